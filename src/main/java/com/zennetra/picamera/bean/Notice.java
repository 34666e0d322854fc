/*
 * Turns either a friend record or a share invitation into one list row. The constructor used sets
 * the type and fills only the ids that apply to that type. Rows sort newest first by creation
 * time.
 */
package com.zennetra.picamera.bean;

/**
 * One row of the notice list: a friend request (type 1) or a device share (type 2). Status -1
 * waits for an answer, 0 was agreed, 1 refused and 3 expired.
 */
public class Notice implements Comparable<Notice> {
    public static final int TYPE_FRIEND = 1;
    public static final int TYPE_SHARE = 2;

    private int type;
    private int status;
    private long time;
    private String description;
    private String friendId;
    private String batchId;
    private String shareId;
    private String iotId;

    /**
     * A friend notice keeps the user id as a string. Its batch, share and iot ids stay null.
     */
    public Notice(FriendRecord record) {
        type = TYPE_FRIEND;
        status = record.getStatus();
        time = record.getCreateTime();
        description = record.getDescription();
        friendId = String.valueOf(record.getUserId());
    }

    /**
     * A share notice keeps the batch, record and target ids. Its friendId stays null.
     */
    public Notice(ShareInvitation invitation) {
        type = TYPE_SHARE;
        status = invitation.getStatus();
        time = invitation.getGmtCreate();
        description = invitation.getDescription();
        batchId = invitation.getBatchId();
        shareId = invitation.getRecordId();
        iotId = invitation.getTargetId();
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }

    public String getDescription() {
        return description;
    }

    public String getFriendId() {
        return friendId;
    }

    public String getBatchId() {
        return batchId;
    }

    public String getShareId() {
        return shareId;
    }

    public String getIotId() {
        return iotId;
    }

    /**
     * Newest first.
     */
    @Override
    public int compareTo(Notice other) {
        // The arguments are swapped on purpose, so times of 100 and 200 sort the row with 200
        // first. Equal times compare as 0.
        return Long.compare(other.time, time);
    }
}
