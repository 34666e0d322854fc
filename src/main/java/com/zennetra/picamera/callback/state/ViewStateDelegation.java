package com.zennetra.picamera.callback.state;

/**
 * A piece of player UI whose look follows the player and device state. Batch updates
 * (ViewBatchUtils) reach every delegation; one that does not take part in a kind of update keeps
 * the default, which leaves it as it is.
 */
public interface ViewStateDelegation {

    /** Shown or hidden with the rest of the controls. */
    default void setVisible(boolean visible) {
    }

    /** The device can be used (online, not locked). */
    default void setActive(boolean active) {
    }

    default void setEnabled(boolean enabled) {
    }

    /** The player is ready, so the control may be used. */
    default void setInteractive(boolean interactive) {
    }

    /** Applies the held state to the view again. */
    default void refresh() {
    }
}
