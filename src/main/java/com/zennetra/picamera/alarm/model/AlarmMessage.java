/*
 * Turns a cloud push message into one flat, mutable alarm record for list screens. Each
 * constructor copies the top-level fields and then lifts device and event fields out of the nested
 * ext data. The rest of the class is getters, setters and a few alias getters over the same
 * fields. Equality and hashing look only at id, so two records with the same id count as one in
 * sets, maps and contains checks, however much their other fields differ. The transient fields
 * hold screen-only state that is set after construction.
 */
package com.zennetra.picamera.alarm.model;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.iotresponse.message.AlarmPushMessage;
import com.zennetra.picamera.iotresponse.message.PushMessage;

public class AlarmMessage {

    private long id;
    private String title;
    private String body;
    private String iotId;
    private int read;
    private long gmtCreate;
    private long expire;

    private String alarmPicId;
    private int alarmType;
    private int picType;
    private String picUrl;
    private String thumbUrl;

    private String remark;
    /**
     * selected, extraData and dateText are transient, so Java serialization and Gson with default
     * settings leave them out. They start as false or null and change only through their setters.
     */
    private transient boolean selected; // 是否被选中
    private transient String extraData = null;
    private transient String dateText = null; // 消息所在日期 (yyyyMMdd)

    /**
     * Copies a generic push message. Several fields come from sources with other names: picUrl
     * gets the event id, alarmPicId gets getType, thumbUrl gets the message type, picType gets the
     * event type, and expire gets the modification time. remark, extraData and dateText stay null.
     */
    public AlarmMessage(PushMessage message) {
        this.id = message.getId();
        this.title = message.getTitle();
        this.body = message.getBody();
        this.read = message.getIsRead();
        PushMessage.ExtData extData = message.getExtData();
        this.picUrl = extData.getExtParam().getEventId();
        this.iotId = extData.getIotId();
        this.alarmType = extData.getExtParam().getAlarmType();
        this.alarmPicId = message.getType();
        this.picType = extData.getExtParam().getEventType();
        this.thumbUrl = message.getMessageType();
        this.gmtCreate = message.getGmtCreate();
        this.expire = message.getGmtModified();
    }

    /**
     * Uses the same field mapping as the PushMessage constructor but copes with missing nested
     * data. With null ext data, iotId, picUrl, alarmType and picType keep their defaults (null or
     * 0) and the message is logged. With ext data but null ext params, only iotId is taken from
     * it. The top-level fields after the check are always copied.
     */
    public AlarmMessage(AlarmPushMessage message) {
        this.id = message.getId();
        this.title = message.getTitle();
        this.body = message.getBody();

        this.read = message.getIsRead();
        AlarmPushMessage.AlarmExtData extData = message.getExtData();
        if (extData != null) {
            this.iotId = extData.getIotId();
            AlarmPushMessage.AlarmExtData.AlarmExtParam alarmExtParam = extData.getExtParam();
            if (alarmExtParam != null) {
                this.picUrl = alarmExtParam.getEventId();
                this.alarmType = alarmExtParam.getAlarmType();
                this.picType = alarmExtParam.getEventType();
            }
        } else {
            Logger.debug("TMOR", "TbAlarmMessage: " + message);
        }


        this.alarmPicId = message.getType();
        this.thumbUrl = message.getMessageType();
        this.gmtCreate = message.getGmtCreate();
        this.expire = message.getGmtModified();
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getBody() {
        return body;
    }

    public void setPicType(int picType) {
        this.picType = picType;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getExtraData() {
        return extraData;
    }

    /**
     * read is kept as the int that the push message's getIsRead delivers, not as a boolean.
     */
    public void setRead(int isRead)
    {
        this.read = isRead;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public int getPicType() {
        return picType;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getExpire() {
        return expire;
    }

    public void setAlarmPicId(String alarmPicId) {
        this.alarmPicId = alarmPicId;
    }

    public long getId() {
        return id;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getIotId() {
        return iotId;
    }

    public int getRead()
    {
        return read;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getAlarmPicId() {
        return alarmPicId;
    }

    public String getRemark() {
        return remark;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean equals(Object obj) {
        // The reference check comes first. After it, any AlarmMessage with an equal id matches,
        // and subclasses also pass the instanceof test.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AlarmMessage)) {
            return false;
        }
        AlarmMessage msg = (AlarmMessage) obj;
        return this.getId() == msg.getId();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves, which is what
        // Long.hashCode returns, so equal ids give equal hashes as equals requires. Example: id
        // 4294967301 (high half 1, low half 5) hashes to 5 ^ 1 = 4.
        return (int) (getId() ^ (getId() >>> 32));
    }

    @Override
    public String toString() {
        // Prints only the identity, text, read state, alarm type, creation time and selection. The
        // picture fields, expire and remark are left out, and read appears under the label isRead.
        return "TbAlarmMessage{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", iotId='" + iotId + '\'' +
                ", isRead=" + read +
                ", alarmType=" + alarmType +
                ", gmtCreate=" + gmtCreate +
                ", selected=" + selected +
                '}';
    }

    /*
     * The playback screens call these members by other names.
     */
    public long getEventTime() {
        // The event time is the creation timestamp copied from the push message's gmtCreate.
        return getGmtCreate();
    }

    public long getMessageId() {
        return getId();
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    /**
     * This method and getDate return the same dateText, which stays null until setDateText is
     * called.
     */
    public String getMessageDate() {
        return dateText;
    }

    public String getDate() {
        return dateText;
    }
}
