package com.zennetra.picamera.iotdevice;

/**
 * The older device classes' name for a typed panel response: a PanelObjectResponse with the
 * method names those classes use.
 */
public class PanelResponse2<T> extends PanelObjectResponse<T> {

    public PanelResponse2() {
        super();
    }

    /**
     * data is shared with p, not cloned.
     */
    public PanelResponse2(PanelResponse2<T> p) {
        super(p);
    }

    /**
     * Copies everything except data, because W may differ from T. The data field keeps its current
     * value.
     */
    public <W> void roughCopy(PanelResponse2<W> otherPanelResponse2) {
        copyFromResponse(otherPanelResponse2);
    }

    /**
     * Copies the base response fields (code, message, raw content), not data.
     */
    public void copy(PanelResponse other) {
        copyFrom(other);
    }

    public boolean isParseDataSuccess() {
        return isParseSuccess();
    }

    public void setParseDataSuccess(boolean parseDataSuccess) {
        setParseSuccess(parseDataSuccess);
    }

    public void setLocalizedMessage(String localizedMessage) {
        setLocalizedMsg(localizedMessage);
    }
}
