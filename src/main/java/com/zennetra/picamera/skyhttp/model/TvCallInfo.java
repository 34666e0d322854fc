/*
 * Gson-mapped payload of an incoming TV call, read-only after parsing. VideoInActivity turns it
 * into JSON for its intent extra and parses it back. It shows senderAlias to the user and uses
 * roomId both to answer and to close the room.
 */
package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An incoming TV call as the push message carries it: the room, who calls and who is called.
 */
public class TvCallInfo {
    @SerializedName("roomId")
    private String roomId;
    @SerializedName("senderId")
    private String senderId;
    @SerializedName("senderType")
    private String senderType;
    @SerializedName("senderAlias")
    private String senderAlias;
    @SerializedName("senderAvatar")
    private String senderAvatar;
    @SerializedName("receiverId")
    private String receiverId;
    @SerializedName("receiverDeviceInfo")
    private String receiverDeviceInfo;
    /**
     * Each entry is a ReceiverInfo; the single receiverId and receiverDeviceInfo fields above are
     * separate from this list.
     */
    @SerializedName("receiverList")
    private List<ReceiverInfo> receiverList;

    public String getRoomId() {
        return roomId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderType() {
        return senderType;
    }

    public String getSenderAlias() {
        return senderAlias;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getReceiverDeviceInfo() {
        return receiverDeviceInfo;
    }

    public List<ReceiverInfo> getReceiverList() {
        return receiverList;
    }
}
