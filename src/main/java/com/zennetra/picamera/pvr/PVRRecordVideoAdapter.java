/*
 * Lists recorded clips as focusable RecordTitleView rows, each showing one PVRTimeItem's time
 * range, and supports paging through a larger server-side total. setCount stores that total; add
 * appends a page and reports the inserted range; hasMore and getNewPageIndex compare the loaded
 * size with the total to pick the next 1-based page of 100. A row gaining focus updates selection
 * and tells the selection listener, and a click goes to the click listener. Both listeners are
 * attached when a row is bound, so they must be set before rows are bound.
 */
package com.zennetra.picamera.pvr;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.MLog;
import com.zennetra.picamera.callback.OnItemClickListener;
import com.zennetra.picamera.listener.OnItemSelectedChangeListener;

import java.util.ArrayList;
import java.util.List;

public class PVRRecordVideoAdapter extends RecyclerView.Adapter<PVRRecordVideoAdapter.SkyViewHolder> {
    private static final String TAG = PVRRecordVideoAdapter.class.getSimpleName();
    private Context context;
    private String dateText;

    private OnItemClickListener onItemClickListener = null;
    private OnItemSelectedChangeListener onItemSelectedChangeListener = null;

    /**
     * Total number of items available, used only by hasMore; stays 0 until setCount is called.
     */
    private int count = 0;

    private List<PVRTimeItem> alarmMessageList = new ArrayList<>();

    private int selection = 0;
    /**
     * Fixed page size; it must match the size used when requesting pages, or the computed page
     * index points at the wrong page.
     */
    private int pageSize = 100;

    public void setCount(int count) {
        this.count = count;
        MLog.d(TAG, "setCount:" + count);
    }

    public int getCount() {
        return count;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public String getDateText() {
        return dateText;
    }

    /**
     * 1-based next page from integer division: 200 loaded with count 350 gives 200/100+1 = 3; 150
     * loaded also gives 2. Returns -1 when hasMore is false.
     */
    public int getNewPageIndex() {
        if (!hasMore()) {
            return -1;
        } else {
            MLog.d(TAG, "itemCount:" + getItemCount() + ",pageSize:" + pageSize + ", newPage:" + (alarmMessageList.size() / pageSize + 1));
           return (alarmMessageList.size() / pageSize + 1);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void add(List<PVRTimeItem> list) {
        // Size is taken before addAll so the notification reports where the new rows start: 100
        // existing plus 100 new gives an insert at 100 of 100 items.
        int start = alarmMessageList.size();
        // A null or empty page changes nothing and sends no notification.
        if (list == null || list.isEmpty()) {
            return;
        }
        MLog.d(TAG, "size:" + getItemCount() + "add:" + list.size());
        alarmMessageList.addAll(list);
        MLog.d(TAG, "alarmMessageList:" + alarmMessageList.size());
        notifyItemRangeInserted(start, list.size());
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * reach it; null leaves the adapter empty. A full redraw follows in both cases.
     */
    public void setAlarmMessageList(List<PVRTimeItem> messageList) {
        alarmMessageList.clear();
        if (messageList != null) {
            alarmMessageList.addAll(messageList);
        } else {
            MLog.d(TAG, "setAlarmMessageList, messageList is empty");
        }
        notifyDataSetChanged();
    }

    /**
     * An empty list reports no more even when count is positive, so the first page must come
     * through the constructor, setAlarmMessageList or add. Returns false once loaded size reaches
     * count.
     */
    public boolean hasMore() {
        return getItemCount() != 0 && getItemCount() < count;
    }

    /**
     * Returns the live internal list; changing it without a notify call leaves the RecyclerView
     * out of step.
     */
    public List<PVRTimeItem> getPVRTimeItemList() {
        return alarmMessageList;
    }

    public PVRRecordVideoAdapter(Context context, List<PVRTimeItem> listdata) {
        this.context = context;
        selection = 0;
        setAlarmMessageList(listdata);
    }

    @NonNull
    @Override
    public SkyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each row gets a new RecordTitleView, made focusable and clickable so D-pad focus and
        // center-key clicks reach it.
        RecordTitleView recordVideoTitleView = new RecordTitleView(context);
        recordVideoTitleView.setFocusable(true);
        recordVideoTitleView.setClickable(true);
        return new SkyViewHolder(recordVideoTitleView);
    }

    @Override
    public void onBindViewHolder(@NonNull SkyViewHolder holder, int position) {
        holder.setData(this.alarmMessageList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return null != this.alarmMessageList ? this.alarmMessageList.size() : 0;
    }

    public void setOnItemSelectedChangeListener(OnItemSelectedChangeListener listener) {
        this.onItemSelectedChangeListener = listener;
    }

    public int getSelection() {
        return selection;
    }

    public void setSelection(int selection) {
        this.selection = selection;
    }

    public class SkyViewHolder extends RecyclerView.ViewHolder {
        public SkyViewHolder(@NonNull RecordTitleView itemView) {
            super(itemView);
        }

        /**
         * A null item leaves the row's text and listeners as they were.
         */
        void setData(PVRTimeItem pvrTimeItem, int index) {
            if (pvrTimeItem != null && this.itemView != null) {
                RecordTitleView titleView = (RecordTitleView) this.itemView;
                titleView.initPVRTimeItem(pvrTimeItem);
                initListener(index);
            }
        }

        /**
         * position is the adapter position at bind time and is captured by both listeners.
         */
        private void initListener(final int position) {
            if (onItemSelectedChangeListener != null) {
                ((RecordTitleView) itemView).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Only gaining focus updates selection; losing focus leaves the last
                        // focused position stored.
                        if (hasFocus) {
                            selection = position;
                            onItemSelectedChangeListener.onItemSelected(v, position);
                        }
                    }
                });
            }

            if (onItemClickListener != null) {
                ((RecordTitleView)itemView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The parent argument is passed as null; only the view and position carry
                        // data.
                        onItemClickListener.onItemClick(null, v, position);
                    }
                });
            }
        }
    }
}
