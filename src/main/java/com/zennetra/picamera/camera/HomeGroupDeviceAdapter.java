/*
 * Fills a RecyclerView with one HorizontalCameraItemView per camera in the given list. Each tile
 * is sized once, when it is created, as a share of the parent's size at that moment. The list is
 * kept as passed, not copied.
 */
package com.zennetra.picamera.camera;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.home.tabcamera.HorizontalCameraItemView;

import java.util.List;

/**
 * Tiles of the horizontal device strip of the home page; each tile takes a share of the width
 * by the span count and of the height by the row count.
 */
public class HomeGroupDeviceAdapter extends RecyclerView.Adapter<HomeGroupDeviceAdapter.TileHolder> {
    private final int spanCount;
    private final int rowCount;
    private final List<CameraInfo> devices;

    public HomeGroupDeviceAdapter(int spanCount, int rowCount, List<CameraInfo> devices) {
        // Counts below 1 become 1, so the divisions in onCreateViewHolder never divide by zero.
        this.spanCount = Math.max(1, spanCount);
        this.rowCount = Math.max(1, rowCount);
        this.devices = devices;
    }

    @NonNull
    @Override
    public TileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        HorizontalCameraItemView view = new HorizontalCameraItemView(parent.getContext());
        // Before the parent is laid out its width is 0 and the tile wraps its content. Once laid
        // out, a 1080 px parent with a span count of 4 gives 270 px tiles.
        int width = parent.getWidth() > 0 ? parent.getWidth() / spanCount : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = parent.getHeight() > 0 ? parent.getHeight() / rowCount : ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        return new TileHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TileHolder holder, int position) {
        ((HorizontalCameraItemView) holder.itemView).setCameraInfo(devices.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list shows no tiles.
        return devices == null ? 0 : devices.size();
    }

    static class TileHolder extends RecyclerView.ViewHolder {
        TileHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
