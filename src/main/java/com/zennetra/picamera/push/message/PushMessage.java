/*
 * Holds one push message decoded by Gson. It carries text fields, a type code, a trigger-event
 * code, expiry and creation times, an image file name with its size string, and two lists of
 * buttons. Each field is bound to the JSON key in its annotation, and the nested ButtonInfo and
 * ImgButton classes are decoded the same way for each element of the two lists. No method checks
 * or converts values, and the getters return the stored lists themselves, so changing a returned
 * list changes this message.
 */
package com.zennetra.picamera.push.message;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PushMessage {
    @SerializedName("messageName")
    private String messageName;
    @SerializedName("messageDescribe")
    private String messageDescribe;
    /**
     * The int and long fields take 0 when the JSON lacks their key, while the String and List
     * fields stay null.
     */
    @SerializedName("messageType")
    private int messageType;
    @SerializedName("messageTitle")
    private String messageTitle;
    @SerializedName("messageText")
    private String messageText;
    @SerializedName("messageBody")
    private String messageBody;
    /**
     * The JSON key has an extra word compared with the Java name, so only the annotation value
     * decides what is read.
     */
    @SerializedName("selectTheTriggerEventType")
    private int selectTriggerEventType;
    /**
     * Both time fields are plain longs copied from the JSON; their unit and epoch are not
     * converted here.
     */
    @SerializedName("messageExpireTime")
    private long messageExpireTime;
    @SerializedName("messageCreateTime")
    private long messageCreateTime;
    @SerializedName("fileName")
    private String fileName;
    /**
     * The key and the field share this spelling, so correcting only one of them breaks decoding of
     * the image size string.
     */
    @SerializedName("imgWidthAndHight")
    private String imgWidthAndHight;
    /**
     * Both lists are null, not empty, when their key is absent, so callers that iterate them need
     * a null check.
     */
    @SerializedName("imgButtons")
    private List<ImgButton> imgButtons;
    @SerializedName("buttonSetUps")
    private List<ButtonInfo> buttonSetUps;

    public List<ButtonInfo> getButtonSetUps() {
        return buttonSetUps;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setMessageCreateTime(long messageCreateTime) {
        this.messageCreateTime = messageCreateTime;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setButtonSetUps(List<ButtonInfo> buttonSetUps) {
        this.buttonSetUps = buttonSetUps;
    }

    public long getMessageCreateTime() {
        return messageCreateTime;
    }

    public void setSelectTriggerEventType(int selectTriggerEventType) {
        this.selectTriggerEventType = selectTriggerEventType;
    }

    public void setMessageExpireTime(long messageExpireTime) {
        this.messageExpireTime = messageExpireTime;
    }

    public void setImgWidthAndHight(String imgWidthAndHight) {
        this.imgWidthAndHight = imgWidthAndHight;
    }

    public void setImgButtons(List<ImgButton> imgButtons) {
        this.imgButtons = imgButtons;
    }

    public long getMessageExpireTime() {
        return messageExpireTime;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public String getFileName() {
        return fileName;
    }

    public void setMessageDescribe(String messageDescribe) {
        this.messageDescribe = messageDescribe;
    }

    public List<ImgButton> getImgButtons() {
        return imgButtons;
    }

    public void setMessageName(String messageName) {
        this.messageName = messageName;
    }

    public String getImgWidthAndHight() {
        return imgWidthAndHight;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public String getMessageDescribe() {
        return messageDescribe;
    }

    public String getMessageName() {
        return messageName;
    }

    public String getMessageText() {
        return messageText;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public int getMessageType() {
        return messageType;
    }

    public int getSelectTriggerEventType() {
        return selectTriggerEventType;
    }

    /**
     * Describes one configurable button; Gson fills one instance for each element of the
     * buttonSetUps array.
     */
    public static class ButtonInfo {
        /**
         * These are codes one to five for buttonType, but buttonType is a plain int, so a decoded
         * value outside this set is stored unchanged.
         */
        public static final int BUTTON_TYPE_1 = 0x01;
        public static final int BUTTON_TYPE_2 = 0x02;
        public static final int BUTTON_TYPE_3 = 0x03;
        public static final int BUTTON_TYPE_4 = 0x04;
        public static final int BUTTON_TYPE_5 = 0x05;
        @SerializedName("buttonId")
        private String buttonId; //按钮的唯一ID
        /**
         * Compare this field against the BUTTON_TYPE constants above; neither its setter nor its
         * getter validates it.
         */
        @SerializedName("buttonType")
        private int buttonType;
        @SerializedName("buttonText")
        private String buttonText;  //按钮文字描述
        @SerializedName("jumpAroundUrl")
        private String jumpAroundUrl; //跳转地址
        /**
         * The two platform strings are independent fields, and neither getter falls back to the
         * other when its own value is null.
         */
        @SerializedName("androidParameters")
        private String androidParameters;//android所属产品的跳转参数
        @SerializedName("iosParameters")
        private String iosParameters;//ios所属产品的跳转参数

        public String getAndroidParameters() {
            return androidParameters;
        }

        public void setButtonType(int buttonType) {
            this.buttonType = buttonType;
        }

        public void setAndroidParameters(String androidParameters) {
            this.androidParameters = androidParameters;
        }

        public String getButtonId() {
            return buttonId;
        }

        public void setButtonId(String buttonId) {
            this.buttonId = buttonId;
        }

        public String getButtonText() {
            return buttonText;
        }

        public void setButtonText(String buttonText) {
            this.buttonText = buttonText;
        }

        public int getButtonType() {
            return buttonType;
        }

        public void setIosParameters(String iosParameters) {
            this.iosParameters = iosParameters;
        }

        public String getIosParameters() {
            return iosParameters;
        }

        public void setJumpAroundUrl(String jumpAroundUrl) {
            this.jumpAroundUrl = jumpAroundUrl;
        }

        public String getJumpAroundUrl() {
            return jumpAroundUrl;
        }
    }

    /**
     * Pairs an int image-button type with a jump URL; Gson fills one instance for each element of
     * imgButtons.
     */
    public static class ImgButton {
        @SerializedName("imgButtonType")
        private int imgButtonType;
        /**
         * This uses the same JSON key as ButtonInfo, but the two classes are separate and share no
         * code.
         */
        @SerializedName("jumpAroundUrl")
        private String jumpAroundUrl; //跳转地址

        public int getImgButtonType() {
            return imgButtonType;
        }

        public void setImgButtonType(int imgButtonType) {
            this.imgButtonType = imgButtonType;
        }

        public void setJumpAroundUrl(String jumpAroundUrl) {
            this.jumpAroundUrl = jumpAroundUrl;
        }

        public String getJumpAroundUrl() {
            return jumpAroundUrl;
        }
    }
}
