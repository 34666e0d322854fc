/*
 * Drives one full-screen control view from seven flags: every setter stores its flag and calls
 * updateView, which recomputes the whole view from all flags, so the order of setter calls does
 * not matter. In portrait the view is unregistered from its parent player layout and hidden;
 * otherwise it is registered there. It is enabled only when the user is owner or has privilege,
 * capacity is set, the player has started and no panorama is being made, and it is selected while
 * the panel is shown.
 */
package com.zennetra.picamera.nvr.state;

import android.view.View;

import com.zennetra.picamera.callback.state.OwnerState;
import com.zennetra.picamera.callback.state.PanoramaState;
import com.zennetra.picamera.callback.state.PlayerLayoutAware;
import com.zennetra.picamera.callback.state.PlayerState;
import com.zennetra.picamera.callback.state.PrivilegeState;
import com.zennetra.picamera.nvr.view.NVRFourPlayerLayout;
import com.zennetra.picamera.view.BasePlayerLayout;

/**
 * NVR: 以下几个条件会影响全屏按钮的有效性和显示：
 * 0、硬件能力(Capacity)
 * 1、权限(Privilege)或主人(Owner)
 * 2、是否正在播放(PlayerState)
 * 3、是否帧全景(Panorama)
 * <p>
 * 当且仅当有能力、有权限或是主人、正在播放且不在帧全景时，全屏按钮可用
 */
public class FullPlayerState implements OwnerState, PlayerState, PrivilegeState, PanoramaState, PlayerLayoutAware {


    private boolean hasCapacity = false; // 是否有能力

    private boolean hasPrivilege = false; // 是否有权限

    private boolean playerStarted = false; // 是否开始了拉流

    private boolean owner = false; // 当前用户是否是主人

    private boolean showPanel = false; // 是否显示控制面板

    private boolean onMakingPanorama = false; // 是否正在帧全景

    private boolean portrait = false; // 是否是竖屏

    /**
     * Must be non-null, since updateView dereferences it on every setter call.
     */
    private View view = null;

    private View parentLayout = null;


    /**
     * @param view 当前对应的view
     */
    public FullPlayerState(View parentLayout, View view) {
        // updateView is not run here, so the view keeps its own state until the first setter call.
        this.view = view;
        this.parentLayout = parentLayout;
    }

    private void updateView() {
        boolean enabled = false;

        if (portrait) {
            // A parent of neither layout type is not touched, but in portrait the view is still
            // hidden below.
            if (parentLayout instanceof BasePlayerLayout) {
                ((BasePlayerLayout) (parentLayout)).unregisterControllerView(view);
            } else if (parentLayout instanceof NVRFourPlayerLayout) {
                ((NVRFourPlayerLayout) (parentLayout)).unregisterControllerView(view);
            }
            view.setVisibility(View.INVISIBLE);
        } else {
            if (parentLayout instanceof BasePlayerLayout) {
                ((BasePlayerLayout) (parentLayout)).registerControllerView(view);
            } else if (parentLayout instanceof NVRFourPlayerLayout) {
                ((NVRFourPlayerLayout) (parentLayout)).registerControllerView(view);
            }

        }

        // Example: owner true, privilege false, capacity true, started true, panorama false gives
        // enabled; clearing capacity alone disables it.
        if ((owner || hasPrivilege) && hasCapacity && playerStarted && !onMakingPanorama) {
            enabled = true;
        }

        view.setEnabled(enabled);
        view.setSelected(showPanel);
    }

    @Override
    public void stop() {
        // Goes through the setter so the view is refreshed as well.
        setPlayerStarted(false);
    }

    @Override
    public void setPlayerStarted(boolean playerStarted) {
        this.playerStarted = playerStarted;
        updateView();
    }

    @Override
    public void setPortrait(boolean isPortrait) {
        this.portrait = isPortrait;
        updateView();
    }

    @Override
    public boolean isOnMakingPanorama() {
        return onMakingPanorama;
    }

    @Override
    public void setPrivilege(boolean flag) {
        this.hasPrivilege = flag;
        updateView();
    }

    @Override
    public void setOnMakingPanorama(boolean onMakingPanorama) {
        this.onMakingPanorama = onMakingPanorama;
        updateView();
    }

    @Override
    public void setOwner(boolean isOwner) {
        this.owner = isOwner;
        updateView();
    }

    @Override
    public void setCapacity(boolean flag) {
        this.hasCapacity = flag;
        updateView();
    }

    public void setShowPanel(boolean show) {
        this.showPanel = show;
        updateView();
    }

    @Override
    public String toString() {
        return "isPlayerStarted: " + this.playerStarted +
                ", hasCapacity: " + this.hasCapacity +
                ", hasPrivilege: " + this.hasPrivilege +
                ", isOwner: " + this.owner +
                ", isShowPanel: " + this.showPanel +
                ", isOnMakingPanorama: " + this.onMakingPanorama;
    }
}
