package com.zennetra.picamera.iotdevice;

/**
 * Adds typed data, plus whether converting it succeeded and a message about it.
 */
public class PanelResponse2<T> extends PanelResponse {
    private boolean parseDataSuccess;
    private String parseDataMessage;
    private T data;

    public PanelResponse2() {
        super();
    }

    /**
     * data is shared with p, not cloned.
     */
    public PanelResponse2(PanelResponse2<T> p) {
        super(p);
        this.parseDataSuccess = p.parseDataSuccess;
        this.parseDataMessage = p.parseDataMessage;
        this.data = p.data;
    }

    /**
     * Copies everything except data, because W may differ from T. The data field keeps its current
     * value.
     */
    public <W> void roughCopy(PanelResponse2<W> otherPanelResponse2) {
        super.copy(otherPanelResponse2);
        this.parseDataSuccess = otherPanelResponse2.parseDataSuccess;
        this.parseDataMessage = otherPanelResponse2.parseDataMessage;
    }

    public boolean isParseDataSuccess() {
        return parseDataSuccess;
    }

    public void setParseDataSuccess(boolean parseDataSuccess) {
        this.parseDataSuccess = parseDataSuccess;
    }

    public String getParseDataMessage() {
        return parseDataMessage;
    }

    public void setParseDataMessage(String parseDataMessage) {
        this.parseDataMessage = parseDataMessage;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "PanelResponse2 {" +
                super.toString() +
                ", parseSuccess: " + parseDataSuccess +
                ", parseDataMessage: " + parseDataMessage +
                '}';
    }
}
