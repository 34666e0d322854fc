/*
 * Feeds a RecyclerView with camera entries, optionally preceded by one header view at adapter
 * position 0. updateList keeps the caller's list as the bound source and a copied snapshot of the
 * previous list. DiffUtil compares that snapshot with the new list, and CameraListUpdateCallback
 * shifts the resulting data positions past the header before notifying the adapter. Each item's
 * view type comes from its CameraInfo flags and picks the view class built in onCreateViewHolder.
 * Partial rebinds read boolean flags from a Bundle payload to make targeted TabCameraView calls or
 * request device properties, and otherwise fall back to a full bind.
 */
package com.zennetra.picamera.home.tabcamera;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.home.RecyItemTouchHelperCallback;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the camera list with an optional header view.
 */
public class CameraListAdapter extends RecyclerView.Adapter<CameraListViewHolder> implements RecyItemTouchHelperCallback.ItemListProvider {
    private static final String TAG = "CameraListAdapter";

    /**
     * TYPE_HEADER doubles as the header's adapter position in getItemViewType, so it has to stay
     * 0.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;

    private View headerView;
    private CameraItemView.OnUnreadButtonListener unreadListener;
    /**
     * Snapshot built from copies and used as the old side of the next diff; it is never bound to
     * views.
     */
    private List<CameraInfo> displayItems = new ArrayList<>();
    /**
     * The list exactly as passed to updateList, not copied; binds and the item count read from it.
     */
    private List<CameraInfo> sourceItems = new ArrayList<>();

    /**
     * View types for OTT and call-room entries, picked by getItemViewType from CameraInfo flags.
     */
    private static final int TYPE_TVCALL = 11;
    private static final int TYPE_OTT = 12;
    /**
     * Boolean keys read from the Bundle payload in the partial onBindViewHolder; each true flag
     * triggers its own view call, and KEY_PROPERTY triggers a property request.
     */
    public static final String KEY_NICK_NAME = "nickName";
    public static final String KEY_ONLINE = "online";
    public static final String KEY_IMAGE = "image";
    public static final String KEY_IPC_STATUS = "ipcStatus";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_SETTING = "setting";
    public static final String KEY_PROPERTY = "property";

    public CameraListAdapter(CameraItemView.OnUnreadButtonListener listener) {
        this.unreadListener = listener;
    }

    /**
     * Requests properties only when the camera is neither an NVR device nor reports
     * isSupportedFeature; both callbacks only log, so nothing here rebinds the item afterwards.
     */
    private void refreshDeviceProperty(CameraInfo camera){
        if(!camera.isNvrDevice() && !camera.isSupportedFeature()){
            DevicePropertyManager.getInstance().requestProperties(camera, new DevicePropertyManager.PropertyCallback() {
                @Override
                public void onSuccess(@NonNull BasePropertyValue data) {
                    Logger.debug(TAG, "onSuccess: ");
                }

                @Override
                public void onFailed() {
                    Log.d(TAG, "onFailed: ");
                }
            });
        }else{
            Logger.info(TAG, "NVR or sub device don't need refresh property");
        }
    }

    /**
     * Returns null for null input. Otherwise each entry becomes a new CameraInfo built around a
     * new DeviceInfo2 from the source's device info and then filled by copyFrom, so the snapshot
     * shares no CameraInfo instances with the source.
     */
    private List<CameraInfo> copyDevices(List<CameraInfo> source) {
        if(source == null){
            return null;
        }
        List<CameraInfo> target = new ArrayList<>(source.size());
        for (CameraInfo sourceCamera : source) {
            DeviceInfo2 aliInfo = new DeviceInfo2(sourceCamera.getAliDeviceInfo());
            DeviceInfo2 copyAliInfo = aliInfo;
            CameraInfo targetCamera = new CameraInfo(copyAliInfo);
            targetCamera.copyFrom(sourceCamera);
            target.add(targetCamera);
        }
        return target;
    }

    /**
     * Maps an adapter position to an index in sourceItems: with a header, adapter position 3 gives
     * index 2; without one the value is unchanged.
     */
    public int toDataPosition(int position){
        return headerView == null ? position : position - 1;
    }

    /**
     * 绑定特定Position的view
     *
     * @param holder   自定义ViewHolder
     * @param position item 位置
     */
    @Override
    public void onBindViewHolder(@NonNull CameraListViewHolder holder, int position) {
        // The header holder carries no CameraInfo, so binding stops here.
        if (getItemViewType(position) == TYPE_HEADER) {
            Logger.info(TAG, "position:" + position + " is header view, ignore onBindViewHolder");
            return;
        }
        Logger.info(TAG, "onBindViewHolder position:" + position);
        int dataPos = toDataPosition(position);
        holder.setCameraInfo(sourceItems.get(dataPos));
    }

    @Override
    public void onBindViewHolder(@NonNull CameraListViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (getItemViewType(position) == TYPE_HEADER) {
            Logger.info(TAG, "position:" + position + " is header view, ignore onBindViewHolder1");
            return;
        }

        // Call-room items ignore payloads and always get a full bind.
        if(getItemViewType(position) == TYPE_TVCALL){
            Logger.info(TAG, "itemType is TVCALL_TYPE, refresh item");
            onBindViewHolder(holder, position);
            return;
        }

        Logger.info(TAG, "onBindViewHolder:" + position);
        // An empty payload list means a full rebind was requested.
        if(payloads.isEmpty()){
            Logger.info(TAG, "onBindViewHolder payloads is empty:" + position);
            onBindViewHolder(holder, position);
        }else{
            Logger.info(TAG, "payloads:" + payloads.size());
            // Only the first payload is read, and it is cast to Bundle; any further payloads
            // RecyclerView merged are ignored.
            Bundle bundle = (Bundle) payloads.get(0);
            // An empty Bundle carries no changed flags, so it is treated as a full rebind.
            if(bundle.isEmpty()){
                onBindViewHolder(holder, position);
            }else {
                Logger.info(TAG, "bundle size:" + bundle.size() + "," + bundle);
                // Only TabCameraView items get targeted calls, and other item views are fully
                // rebound instead. Several flags can be set at once, and each matching call runs
                // in the order below.
                if (holder.itemView instanceof TabCameraView) {
                    if (bundle.getBoolean(KEY_NICK_NAME, false)) {
                        ((TabCameraView) holder.itemView).onResume();
                    }
                    if (bundle.getBoolean(KEY_ONLINE, false)) {
                        ((TabCameraView) holder.itemView).refresh();
                    }
                    if (bundle.getBoolean(KEY_IPC_STATUS, false)) {
                        ((TabCameraView) holder.itemView).refresh();
                    }
                    if (bundle.getBoolean(KEY_IMAGE, false)) {
                        ((TabCameraView) holder.itemView).showLoading();
                    }
                    if (bundle.getBoolean(KEY_MESSAGE, false)) {
                        ((TabCameraView) holder.itemView).onPause();
                    }
                    if (bundle.getBoolean(KEY_SETTING, false)) {
                        ((TabCameraView) holder.itemView).onDestroy();
                    }
                } else {
                    onBindViewHolder(holder, position);
                }

                // The property request runs for any item view type, after the view updates above.
                if (bundle.getBoolean(KEY_PROPERTY, false)) {
                    int dataPos = toDataPosition(position);
                    refreshDeviceProperty(sourceItems.get(dataPos));
                }
            }
        }
    }

    /**
     * A null list is treated as empty. Example: with a header, a 3-camera snapshot and a 4-camera
     * new list, an insertion DiffUtil reports at data position 3 reaches RecyclerView as adapter
     * position 4.
     */
    public void updateList(List<CameraInfo> newList) {
        Logger.info(TAG, "updateList");

        List<CameraInfo> copyList = copyDevices(newList);
        List<CameraInfo> oldList = displayItems;
        // The snapshot is replaced before the diff, but oldList still holds the previous one. The
        // new side of the diff is the passed list itself, not its copy.
        displayItems = copyList == null ? new ArrayList<>() : copyList;
        sourceItems = newList == null ? new ArrayList<>() : newList;
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new CameraItemDiffCallback(oldList, sourceItems));
        diffResult.dispatchUpdatesTo(new CameraListUpdateCallback(this));
        return;
    }

    /**
     * Reports one insertion at position 0, matching the one extra slot getItemCount adds while
     * headerView is non-null.
     */
    public void setHeaderView(View view) {
        headerView = view;
        notifyItemInserted(0);
    }

    @Override
    public int getItemCount() {
        // Example: 4 cameras plus a header give 5 items.
        int size = sourceItems != null ? sourceItems.size() : 0;
        return headerView != null ? size + 1 : size;
    }

    @Override
    public int getItemViewType(int position) {
        if(headerView != null && position == TYPE_HEADER){
            return TYPE_HEADER;
        }
        // A position outside sourceItems or a null entry throws here, is caught, and falls through
        // to TYPE_NORMAL.
        try{
            CameraInfo cameraInfo = sourceItems.get(toDataPosition(position));
            // OTT is checked first, so an entry that is both OTT and a call room gets the OTT
            // view.
            if(cameraInfo.isOtt()){
                return TYPE_OTT;
            }
            if(cameraInfo.isCallRoom()){
                return TYPE_TVCALL;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return TYPE_NORMAL;
    }


    /**
     * Receives data positions from DiffUtil and adds 1 when a header exists, the inverse of
     * toDataPosition, before forwarding to the adapter's notify methods. The header is checked
     * again on every call.
     */
    private class CameraListUpdateCallback implements ListUpdateCallback {
        @NonNull
        private CameraListAdapter adapter;

        public CameraListUpdateCallback(@NonNull CameraListAdapter adapter) {
            this.adapter = adapter;
        }

        public int toAdapterPosition(int position) {
            return adapter.getHeaderView() == null ? position : position + 1;
        }

        @Override
        public void onChanged(int position, int count, Object payload) {
            int adapterPos = toAdapterPosition(position);
            adapter.notifyItemRangeChanged(adapterPos, count, payload);
        }
        @Override
        public void onInserted(int position, int count) {
            int adapterPos = toAdapterPosition(position);
            adapter.notifyItemRangeInserted(adapterPos, count);
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            int adapterFrom = toAdapterPosition(fromPosition);
            int adapterTo = toAdapterPosition(toPosition);
            adapter.notifyItemMoved(adapterFrom, adapterTo);
        }

        @Override
        public void onRemoved(int position, int count){
            int adapterPos = toAdapterPosition(position);
            adapter.notifyItemRangeRemoved(adapterPos, count);
        }
    }

    /**
     * Returns the live list, so any reordering a caller does there changes what onBindViewHolder
     * binds.
     */
    @Override
    public List<CameraInfo> getSourceItems() {
        return sourceItems;
    }

    /**
     * After this, displayItems is a copy of sourceItems in its current order, so the next diff
     * compares against a snapshot rather than live objects.
     */
    @Override
    public void syncDisplayItems() {
        displayItems = copyDevices(sourceItems);
    }

    @Override
    public View getHeaderView() {
        return headerView;
    }

    @NonNull
    @Override
    public CameraListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Logger.info(TAG, "onCreateViewHolder:" + headerView + ", viewType:" + viewType);
        // The supplied header view is wrapped directly rather than created here.
        if (headerView != null && viewType == TYPE_HEADER) {
            return new CameraListViewHolder(headerView);
        }
        if (viewType == TYPE_TVCALL) {
            TvVideoCallItemView cameraItemView = new TvVideoCallItemView(parent.getContext(), null);
            return new CameraListViewHolder(cameraItemView);
        }
        if (viewType == TYPE_OTT) {
            OttItemView cameraItemView = new OttItemView(parent.getContext(), null);
            return new CameraListViewHolder(cameraItemView);
        }
        // Only the default camera item view gets the unread-button listener; call-room and OTT
        // views do not.
        CameraItemView cameraItemView = new CameraItemView(parent.getContext(), null);
        cameraItemView.setOnUnreadButtonListener(unreadListener);
        return new CameraListViewHolder(cameraItemView);
    }
}
