package com.sky.shadowui.widget;

/**
 * A view that grows past its bounds when focused (zoom and shadow); tells how far on each side,
 * in pixels, so a parent can keep that room.
 */
public interface FocusActiveExtender {

    int getExtendLeft();

    int getExtendTop();

    int getExtendRight();

    int getExtendBottom();
}
