/*
 * Callbacks for focus moving down from a bottom area and for focus changes on it.
 */
package com.zennetra.picamera.message;

public interface IBottomFocusDownListener {
    /**
     * 底部焦点向下移动时的监听
     */
    void focusDown();

    void bottomFocus(boolean hasFocus);
}
