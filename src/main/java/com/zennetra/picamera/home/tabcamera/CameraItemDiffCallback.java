/*
 * Tells DiffUtil which devices are the same and what changed on them. Devices are matched by
 * iotId, and four fields are compared to build a Bundle of change flags. areContentsTheSame is
 * defined through getChangePayload, so the two never disagree.
 */
package com.zennetra.picamera.home.tabcamera;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.zennetra.picamera.bean.CameraInfo;

import java.util.List;
import java.util.Objects;

/**
 * Compares two device lists by iotId. A changed device gets a Bundle payload naming what
 * changed (name, online state, device status, cover), which the adapters turn into partial
 * refreshes.
 */
public class CameraItemDiffCallback extends DiffUtil.Callback {
    private final List<CameraInfo> oldList;
    private final List<CameraInfo> newList;

    public CameraItemDiffCallback(List<CameraInfo> oldList, List<CameraInfo> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        // A null list counts as empty.
        return oldList == null ? 0 : oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList == null ? 0 : newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // TextUtils.equals treats two null iotIds as the same device.
        return TextUtils.equals(oldList.get(oldItemPosition).getDeviceIotId(), newList.get(newItemPosition).getDeviceIotId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return getChangePayload(oldItemPosition, newItemPosition) == null;
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        CameraInfo oldItem = oldList.get(oldItemPosition);
        CameraInfo newItem = newList.get(newItemPosition);
        // One flag per changed field; for example, a device that was renamed and went offline
        // gives KEY_NICK_NAME and KEY_ONLINE, both true, and nothing else.
        Bundle payload = new Bundle();
        if (!TextUtils.equals(oldItem.getDisplayName(), newItem.getDisplayName())) {
            payload.putBoolean(CameraListAdapter.KEY_NICK_NAME, true);
        }
        if (oldItem.isDeviceOnline() != newItem.isDeviceOnline()) {
            payload.putBoolean(CameraListAdapter.KEY_ONLINE, true);
        }
        if (oldItem.getDeviceStatus() != newItem.getDeviceStatus()) {
            payload.putBoolean(CameraListAdapter.KEY_IPC_STATUS, true);
        }
        // Objects.equals lets a null cover on either side compare without error.
        if (!Objects.equals(oldItem.getSnapshotUri(), newItem.getSnapshotUri())) {
            payload.putBoolean(CameraListAdapter.KEY_IMAGE, true);
        }
        // No flag means unchanged contents, so null is returned.
        return payload.isEmpty() ? null : payload;
    }
}
