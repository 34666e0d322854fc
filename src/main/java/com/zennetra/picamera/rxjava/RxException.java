/*
 * Checked exception whose cause-taking constructor folds the cause's message into its own.
 */
package com.zennetra.picamera.rxjava;

import android.text.TextUtils;

public class RxException extends Exception{
    private static final String TAG= "RxException";

    public RxException(String message) {
        super(message);
    }

    public RxException(String message, Throwable cause) {
        super(mergeThrowable(message, cause), cause);
    }

    /**
     * For "load failed" with a cause saying "timeout" this yields "load failed--prev
     * message-->timeout"; an empty cause message leaves the message unchanged.
     */
    private static String mergeThrowable(String message, Throwable cause) {
        return TextUtils.isEmpty(cause.getMessage()) ? message
                : message + "--prev message-->" + cause.getMessage();
    }

}
