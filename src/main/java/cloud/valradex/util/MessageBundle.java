package cloud.valradex.util;

import cloud.valradex.ResultCallback;

import java.io.Serializable;

/**
 * The arguments of one queued client action (connect, publish, (un)subscribe, disconnect) or of
 * one arrived message, carried in a Message's data under "MessageUtils". The third value is a
 * String for connect (the secret key) and an Integer status code for arrived messages.
 */
public class MessageBundle implements Serializable {
    private static final long serialVersionUID = 1L;

    private String type;
    private String first;
    private String second;
    private Object third;
    private String fourth;
    /** Only handed between threads of this process, never written out. */
    private transient ResultCallback callback;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public Object getThird() {
        return third;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public void setThird(Integer third) {
        this.third = third;
    }

    public String getFourth() {
        return fourth;
    }

    public void setFourth(String fourth) {
        this.fourth = fourth;
    }

    public ResultCallback getCallback() {
        return callback;
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }
}
