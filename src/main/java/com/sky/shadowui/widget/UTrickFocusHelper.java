package com.sky.shadowui.widget;

/**
 * A view that can show the focused look ("trick focus") while real focus stays elsewhere, e.g.
 * the selected item of a list whose container holds the focus.
 */
public interface UTrickFocusHelper {

    void onTrickFocusChanged(boolean trickFocused);

    boolean isTrickFocused();
}
