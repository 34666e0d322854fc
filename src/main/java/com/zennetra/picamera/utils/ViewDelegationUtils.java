/*
 * Turns one screen-wide state (playing, online or owner) into a call on each control's delegation.
 * A control that implements the matching listener interface gets the state itself; any other has
 * its plain active, enabled or interactive flag set. Unlike ViewBatchUtils there is no null check,
 * so every entry must be non-null.
 */
package com.zennetra.picamera.utils;

import com.zennetra.picamera.callback.state.EnableStateListener;
import com.zennetra.picamera.callback.state.OwnerStateListener;
import com.zennetra.picamera.callback.state.PlayerStartedListener;
import com.zennetra.picamera.callback.state.ViewStateDelegation;

import java.util.List;

/**
 * Hands one device or player state to every control of a screen.
 */
public class ViewDelegationUtils {

    private ViewDelegationUtils() {
    }

    /**
     * Controls work only while the player plays; those that follow the player are told it started.
     */
    public static void setPlaying(List<ViewStateDelegation> list, boolean playing) {
        for (ViewStateDelegation delegation : list) {
            // A PlayerStartedListener gets the playing state and is not sent setActive; what it
            // does with the state is up to it.
            if (delegation instanceof PlayerStartedListener) {
                ((PlayerStartedListener) delegation).setPlayerStarted(playing);
            } else {
                delegation.setActive(playing);
            }
        }
    }

    /**
     * A failed player leaves every control inactive.
     */
    public static void setFailed(List<ViewStateDelegation> list) {
        // Same as setPlaying(list, false): listeners hear that the player stopped and the other
        // controls go inactive.
        setPlaying(list, false);
    }

    public static void setOnline(List<ViewStateDelegation> list, boolean online) {
        for (ViewStateDelegation delegation : list) {
            // Controls that don't listen for online state are simply enabled or disabled by it.
            if (delegation instanceof EnableStateListener) {
                ((EnableStateListener) delegation).setOnline(online);
            } else {
                delegation.setEnabled(online);
            }
        }
    }

    public static void setDeviceOwner(List<ViewStateDelegation> list, boolean owner) {
        for (ViewStateDelegation delegation : list) {
            // OwnerStateListener is checked before EnableStateListener, so a control implementing
            // both goes through the first branch. Controls implementing neither lose interactivity
            // when the user isn't the owner.
            if (delegation instanceof OwnerStateListener) {
                ((OwnerStateListener) delegation).setOwner(owner);
            } else if (delegation instanceof EnableStateListener) {
                ((EnableStateListener) delegation).setOwner(owner);
            } else {
                delegation.setInteractive(owner);
            }
        }
    }
}
