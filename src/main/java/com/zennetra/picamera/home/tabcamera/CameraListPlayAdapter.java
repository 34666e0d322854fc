/*
 * Feeds a RecyclerView of cameras from a list of CameraInfo, picking an NVR or camera item view
 * for each entry and forwarding binds and recycling to the item views. updateList keeps two lists:
 * itemList, the list handed in and served to the RecyclerView, and copiedList, a snapshot of
 * copies taken at the previous update. DiffUtil compares that snapshot with the new list and
 * dispatches the changes as notify calls. A payload bind reads boolean flags from a Bundle to
 * drive partial refreshes instead of a full rebind. resetItemList, part of the ItemListProvider
 * contract with getItemList, retakes the snapshot from the live list.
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
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.home.RecyItemTouchHelperCallback;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;

import java.util.ArrayList;
import java.util.List;

public class CameraListPlayAdapter extends RecyclerView.Adapter<CameraListPlayAdapter.CameraListViewHolder> implements RecyItemTouchHelperCallback.ItemListProvider {
    /**
     * TYPE_CAMERA and TYPE_NVR are the view types; the *_KEY strings are the boolean flag names
     * read from Bundle payloads in the partial bind.
     */
    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_NVR = 2;
    public static final String NICK_NAME_KEY="nickName";
    public static final String ONLINE_KEY="online";
    public static final String IMAGE_KEY="image";
    public static final String IPC_STATUS_KEY="ipcStatus";
    public static final String MESSAGE_KEY="message";
    public static final String SETTING_KEY="setting";
    public static final String PROPERTY_KEY="property";

    private static final String TAG = CameraListPlayAdapter.class.getSimpleName();
    /**
     * Live list returned by getItemList; it is the caller's own list object, not a copy, so
     * changes made through getItemList change the adapter's data.
     */
    private List<CameraInfo> itemList;
    /**
     * Snapshot of copies from the last updateList or resetItemList, used as the old side of the
     * next diff; the constructor and updateList keep it non-null.
     */
    private List<CameraInfo> copiedList;

    public CameraListPlayAdapter() {
        copiedList = new ArrayList<>();
        itemList =new ArrayList<>();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull CameraListViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        Logger.debug(TAG, "onViewAttachedToWindow:" + holder);
    }

    @Override
    public void onBindViewHolder(@NonNull CameraListViewHolder holder, int position) {
        Logger.info(TAG,"onBindViewHolder position:"+position);
        // Full bind: hands the item's CameraInfo to the holder, which forwards it to the item
        // view.
        holder.setCameraInfo(itemList.get(position));
    }

    @Override
    public void onBindViewHolder(@NonNull CameraListViewHolder holder, int position, @NonNull List<Object> payloads) {
        Logger.info(TAG, "onBindViewHolder:" + position);
        // Empty payloads, or a first payload that is not a Bundle, fall through to the full bind
        // at the end; only the first payload is inspected and any others are ignored.
        if (payloads.isEmpty()) {
            Logger.info(TAG,"onBindViewHolder payloads is empty:"+position);
        } else {
            Logger.info(TAG,"payloads:"+payloads.size());
            Object obj = payloads.get(0);
            // A Bundle payload is handled only through its flags and returns without a full
            // rebind. Each flag is independent, so one Bundle can trigger several actions. The
            // casts require the item view to be a TabCameraView.
            if(obj instanceof Bundle) {
                Bundle bundle = (Bundle) obj;
                Logger.info(TAG,"bundle size:"+bundle.size()+","+bundle);
                boolean updateName = bundle.getBoolean(NICK_NAME_KEY,false);
                if (updateName) {
                    ((TabCameraView) (holder.itemView)).onResume();
                }
                boolean updateOnline= bundle.getBoolean(ONLINE_KEY,false);
                if (updateOnline) {
                    ((TabCameraView) (holder.itemView)).refresh();
                }
                boolean updateImage= bundle.getBoolean(IMAGE_KEY,false);
                if (updateImage) {
                    ((TabCameraView) (holder.itemView)).showLoading();
                }
                boolean updateIpcStatus= bundle.getBoolean(IPC_STATUS_KEY,false);
                if (updateIpcStatus) {
                    ((TabCameraView) (holder.itemView)).refresh();
                }

                boolean updateMessage= bundle.getBoolean(MESSAGE_KEY,false);
                if (updateMessage) {
                    ((TabCameraView) (holder.itemView)).onPause();
                }

                boolean updateSetting= bundle.getBoolean(SETTING_KEY,false);
                if (updateSetting) {
                    ((TabCameraView) (holder.itemView)).onDestroy();
                }

                boolean updateProperty= bundle.getBoolean(PROPERTY_KEY,false);
                if (updateProperty) {
                    // The property refresh works on the data item at this bind position rather
                    // than on the view.
                    refreshProperty(itemList.get(position));
                }
                return;
            }

            Logger.info(TAG,"obj:"+obj+", type:"+obj.getClass());
        }
       onBindViewHolder(holder,position);
    }

    //局部刷新相机属性数据
    private void refreshProperty(CameraInfo cameraInfo) {
        // NVRs and items whose isSupportedFeature is true are skipped before any fetch.
        if(cameraInfo.isNvrDevice()||cameraInfo.isSupportedFeature()) {
           Logger.info(TAG, "NVR or sub device don't need refresh property");
           return;
        }
        // Both callbacks only log; the item view is not touched by the result.
        DevicePropertyManager.getInstance().fetchProperty(cameraInfo, new DevicePropertyManager.PropertyCallback() {

            @Override
            public void onSuccess(@NonNull BasePropertyValue basePropertyValue) {
                Logger.debug(TAG, "onSuccess: ");
            }

            @Override
            public void onFailed() {
                Log.d(TAG, "onFailed: ");
            }
        });
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull CameraListViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        Logger.debug(TAG,"onViewDetachedFromWindow:"+holder);
    }

    /**
     * Builds new CameraInfo objects, each wrapping a new DeviceInfo2 made from the source's device
     * info and then filled by copyFrom, so the snapshot holds different instances from the
     * caller's list; null in gives null out.
     */
    private  List<CameraInfo> copyList(List<CameraInfo> list) {
        if (list==null) {
            return null;
        }
        List<CameraInfo> copyList = new ArrayList<>(list.size());
        for(CameraInfo cameraInfo : list) {
            DeviceInfo2 device=new DeviceInfo2(cameraInfo.getAliDeviceInfo());
            CameraInfo copyCameraInfo = new CameraInfo(device);
            copyCameraInfo.copyFrom(cameraInfo);
            copyList.add(copyCameraInfo);
        }
        return copyList;
    }

    public void updateList(List<CameraInfo> newList) {
        Logger.info(TAG,"updateList");
        // The incoming list is snapshotted first, and the old snapshot is set aside as the diff's
        // old side. A null newList leaves both lists empty, so with 3 old items the diff reports
        // the removal of all 3.
        List<CameraInfo> oldCopyList = copyList(newList);
        List<CameraInfo> oldList = copiedList;
        copiedList = oldCopyList;
        if (oldCopyList == null) {
            copiedList = new ArrayList<>();
        }
        // itemList keeps the caller's own list, so the diff compares copies of the previous state
        // against the live objects.
        itemList = newList;
        if (newList == null) {
            itemList = new ArrayList<>();
        }
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new CameraItemDiffCallback(oldList, itemList));
        // Sends DiffUtil's inserts, removals, moves and payload changes to the adapter's notify
        // methods through the inner callback.
        result.dispatchUpdatesTo((ListUpdateCallback) new CameraListUpdateCallback(this));
    }

    @Override
    public void onViewRecycled(@NonNull CameraListViewHolder holder) {
        super.onViewRecycled(holder);
        Logger.debug(TAG,"onViewRecycled:"+holder);
        // Stops the item view's camera whenever its holder is recycled, through the CameraCallback
        // forward.
        holder.onCameraStop();
    }

    @Override
    public int getItemCount() {
        if (itemList != null) {
            return itemList.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // NVR entries get TYPE_NVR; every other entry gets TYPE_CAMERA.
        if(itemList.get(position).isNvrDevice()){
            return TYPE_NVR;
        }
        return TYPE_CAMERA;
    }

    @Override
    public List<CameraInfo> getItemList() {
        return itemList;
    }

    @Override
    public void resetItemList() {
        // The snapshot becomes a copy of the live list as it is now. The next updateList then diffs
        // against that copy.
        copiedList = copyList(itemList);
    }

    @Override
    public View getEmptyView() {
        return null;
    }

    @NonNull
    @Override
    public CameraListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Logger.info(TAG,"onCreateViewHolder:, viewType:"+viewType);
        CameraListViewHolder holder;
        // Any view type other than TYPE_NVR gets a CameraItemView2.
        if( viewType == TYPE_CAMERA) {
            CameraItemView2 view = new CameraItemView2(parent.getContext(),null);
            holder = new CameraListViewHolder(view);
        }else if(viewType ==TYPE_NVR) {
            NVRItemView view = new   NVRItemView(parent.getContext(),null);
            holder = new CameraListViewHolder(view);
        }else {
            CameraItemView2 view = new CameraItemView2(parent.getContext(),null);
            holder = new CameraListViewHolder(view);
        }
        Logger.info(TAG,"onCreateViewHolder:"+holder);

        return holder;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        Logger.debug(TAG,"onViewDetachedFromWindow:"+recyclerView);
    }


    /**
     * Maps each ListUpdateCallback event to the matching adapter notify call, passing change
     * payloads through unchanged so they reach the payload bind.
     */
    private class CameraListUpdateCallback implements ListUpdateCallback {
        @NonNull
        private CameraListPlayAdapter adapter;

        public CameraListUpdateCallback(@NonNull CameraListPlayAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onChanged(int position, int count, Object payload) {
            adapter.notifyItemRangeChanged(position, count, payload);
        }

        @Override
        public void onInserted(int position, int count) {
            adapter.notifyItemRangeInserted(position, count);
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            adapter.notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onRemoved(int position, int count) {
            adapter.notifyItemRangeRemoved(position, count);
        }
    }
    /**
     * Forwards every CameraCallback call to its item view, which must implement CameraCallback or
     * the cast throws ClassCastException.
     */
    public class CameraListViewHolder extends RecyclerView.ViewHolder implements CameraCallback {


        public CameraListViewHolder(@NonNull View itemView) {
            super(itemView);
        }
        @Override
        public void onCameraStart() {
            ((CameraCallback) itemView).onCameraStart();
        }

        @Override
        public void onCameraStop() {
            ((CameraCallback) itemView).onCameraStop();
        }

        @Override
        public void onCameraRefresh(){
            ((CameraCallback) itemView).onCameraRefresh();
        }

        @Override
        public void setCameraInfo(CameraInfo cameraInfo) {
            ((CameraCallback) itemView).setCameraInfo(cameraInfo);
        }
    }
}
