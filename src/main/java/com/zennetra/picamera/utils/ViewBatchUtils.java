/*
 * Applies one ViewStateDelegation call to each non-null entry of a list, in list order. The list
 * itself must not be null, since the for-each would throw.
 */
package com.zennetra.picamera.utils;

import com.zennetra.picamera.callback.state.ViewStateDelegation;

import java.util.List;

/**
 * Applies one state change to every view delegation of a list (null entries are skipped).
 */
public class ViewBatchUtils {

    private ViewBatchUtils() {
    }

    public static void refreshAll(List<ViewStateDelegation> delegations) {
        // Null entries are skipped, so a list with gaps for absent controls is fine; an empty list
        // does nothing.
        for (ViewStateDelegation delegation : delegations) {
            if (null != delegation) {
                delegation.refresh();
            }
        }
    }

    /**
     * Walks the list the same way as refreshAll. Active, enabled, interactive and visible are each
     * set by their own method and don't touch each other here.
     */
    public static void setActiveAll(List<ViewStateDelegation> delegations, boolean active) {
        for (ViewStateDelegation delegation : delegations) {
            if (null != delegation) {
                delegation.setActive(active);
            }
        }
    }

    public static void setEnabledAll(List<ViewStateDelegation> delegations, boolean enabled) {
        for (ViewStateDelegation delegation : delegations) {
            if (null != delegation) {
                delegation.setEnabled(enabled);
            }
        }
    }

    public static void setInteractiveAll(List<ViewStateDelegation> delegations, boolean interactive) {
        for (ViewStateDelegation delegation : delegations) {
            if (null != delegation) {
                delegation.setInteractive(interactive);
            }
        }
    }

    public static void setVisibleAll(List<ViewStateDelegation> delegations, boolean visible) {
        for (ViewStateDelegation delegation : delegations) {
            if (null != delegation) {
                delegation.setVisible(visible);
            }
        }
    }
}
