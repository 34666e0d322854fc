package com.aliyun.iotx.linkvisual.media.player.listener;

// Stand-in for the LinkVisual media SDK (not served): marks a listener that renders frames itself.
public interface ILVPlayerExternalRenderListener {
}
