/*
 * Builds a fixed two-by-two grid of SimplePlayView cells and forwards calls to them. setCameras
 * fills all four cells in reading order. The CameraCallback start, refresh and stop calls go to
 * every cell, whether it holds a camera or not.
 */
package com.zennetra.picamera.home.tabcamera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zennetra.picamera.bean.CameraInfo;

/**
 * Four small players in two rows, for the channels of an NVR card. A null camera leaves its
 * cell empty.
 */
public class FourPlayView extends LinearLayout implements CameraCallback {
    /**
     * Always four cells, created once in the constructor; the index is row times two plus column.
     */
    private final SimplePlayView[] players = new SimplePlayView[4];

    public FourPlayView(Context context) {
        this(context, null);
    }

    public FourPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int row = 0; row < 2; row++) {
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(HORIZONTAL);
            for (int col = 0; col < 2; col++) {
                SimplePlayView player = new SimplePlayView(context);
                // Row 0, column 1 gives index 1 and row 1, column 0 gives index 2, matching the
                // argument order of setCameras.
                players[row * 2 + col] = player;
                // Width 0 with weight 1 splits each row into two equal halves.
                rowLayout.addView(player, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
            addView(rowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setCameras(CameraInfo leftTop, CameraInfo rightTop, CameraInfo leftBottom, CameraInfo rightBottom) {
        players[0].setCameraInfo(leftTop);
        players[1].setCameraInfo(rightTop);
        players[2].setCameraInfo(leftBottom);
        players[3].setCameraInfo(rightBottom);
    }

    /**
     * The first camera of the grid, for the card's own use.
     */
    @Override
    public void setCameraInfo(CameraInfo cameraInfo) {
        players[0].setCameraInfo(cameraInfo);
    }

    @Override
    public void onCameraStart() {
        // Loops over all four cells, so a cell with a null camera gets the call too.
        for (SimplePlayView player : players) {
            player.onCameraStart();
        }
    }

    @Override
    public void onCameraRefresh() {
        for (SimplePlayView player : players) {
            player.onCameraRefresh();
        }
    }

    @Override
    public void onCameraStop() {
        for (SimplePlayView player : players) {
            player.onCameraStop();
        }
    }
}
