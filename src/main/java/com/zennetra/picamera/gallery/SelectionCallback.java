/*
 * Lets gallery adapters read and change multi-select mode and bulk selection.
 */
package com.zennetra.picamera.gallery;

public interface SelectionCallback {
    boolean isSelectMode();
    void enterSelectMode();
    void exitSelectMode();
    void selectAllInGroup(String timeGroup);
    void selectAll();
}
