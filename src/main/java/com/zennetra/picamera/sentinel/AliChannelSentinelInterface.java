package com.zennetra.picamera.sentinel;

/**
 * 渠道哨兵接口，不同渠道的配置可能不同
 */
public interface AliChannelSentinelInterface extends SentinelInterface {

}
