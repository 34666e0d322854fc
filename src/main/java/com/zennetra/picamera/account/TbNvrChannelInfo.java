/*
 * Plain holder for one NVR channel: its own id, the iot id of the NVR it belongs to, the channel
 * number and a display name.
 */
package com.zennetra.picamera.account;

/**
 * One channel of an NVR (table TB_NVR_CHANNEL_INFO).
 */
public class TbNvrChannelInfo {
    private String id;
    /**
     * Links the channel to its NVR, so several rows can share this value, one per channel.
     */
    private String nvrIotId;
    /**
     * A primitive int, 0 unless set.
     */
    private int channel;
    private String channelName;

    public TbNvrChannelInfo() {
    }

    public TbNvrChannelInfo(String id, String nvrIotId, int channel, String channelName) {
        this.id = id;
        this.nvrIotId = nvrIotId;
        this.channel = channel;
        this.channelName = channelName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNvrIotId() {
        return nvrIotId;
    }

    public void setNvrIotId(String nvrIotId) {
        this.nvrIotId = nvrIotId;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }
}
