/*
 * RecyclerView adapter that lists weekly time periods, one TimePeriodsItemView per entry, and
 * keeps the backing list and the RecyclerView's change notifications in step. Callers add,
 * replace, remove or clear entries through the adapter so that each change is announced. A list
 * passed to the constructor or to setItems is held as that same list object. Row clicks and check
 * changes go to the two listener interfaces along with the bound position. The conflict checks
 * compare a candidate period against every other entry using DayOfWeekTimeInfo's overlap methods.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TimePeriodsAdapter extends RecyclerView.Adapter<TimePeriodsAdapter.ViewHolder> {

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are built in code: their width fills the list and their height comes from the
        // lazydimen_160 dimension, so every row has the same fixed height.
        TimePeriodsItemView view = new TimePeriodsItemView(parent.getContext());

        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                parent.getResources().getDimensionPixelSize(R.dimen.lazydimen_160));

        view.setLayoutParams(params);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Listeners are set anew on every bind and replace those of the row's previous item. Each
        // closure keeps the position it was bound with, so the rows must be rebound when items
        // shift, as removeItem does.
        TimePeriodsItemView view = (TimePeriodsItemView) holder.itemView;
        view.setTimeInfo(items.get(position));
        view.setEnabled(enabled);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, items.get(position));
                }
            }
        });
        view.setOnCheckChangedListener(new TimePeriodsItemView.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(View v, boolean isChecked) {
                if (checkChangedListener != null) {
                    checkChangedListener.onPeriodCheck(isChecked, position, items.get(position));
                }
            }
        });
        Logger.debug(TAG, "onBindViewHolder: " + enabled);
    }

    private static final String TAG = "TimePeriodsAdapter";
    /**
     * That is 86400 seconds; isAllDay expects an end of 86399, the last second of the day.
     */
    private static final int SECONDS_PER_DAY = 24 * 60 * 60;

    public TimePeriodsAdapter() {
        this.items = new ArrayList<>();
    }

    public TimePeriodsAdapter(List<DayOfWeekTimeInfo> items) {
        this.items = items;
    }

    // True only when all seven days cover the whole day (0 to 86399 seconds)
    public static boolean isAllDay(DayOfWeekTimeInfo[] timePeriods) {
        if (timePeriods == null || timePeriods.length != 7) {
            return false;
        }
        for (DayOfWeekTimeInfo info : timePeriods) {
            if (info.getBeginTime() == 0 && info.getEndTime() == SECONDS_PER_DAY - 1) {
                continue;
            }
            return false;
        }
        return true;
    }

    public void setCheckChangedListener(OnPeriodCheckListener checkChangedListener) {
        this.checkChangedListener = checkChangedListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemsEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    private static final DayOfWeekTimeInfo[] EMPTY_ARRAY = new DayOfWeekTimeInfo[0];
    private OnItemClickListener itemClickListener;
    private OnPeriodCheckListener checkChangedListener;
    private boolean enabled = true;
    private List<DayOfWeekTimeInfo> items;

    /**
     * Returns true at the first other entry that overlaps. The entry at index is skipped so that
     * an entry being edited is not compared with itself. An empty list gives false.
     */
    public boolean hasConflict(int index, DayOfWeekTimeInfo timeInfo) {
        for (int i = 0; i < items.size(); ++i) {
            if (index == i) {
                continue;
            }
            DayOfWeekTimeInfo item = items.get(i);
            if (item.overlaps(timeInfo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the same scan as hasConflict, but uses overlapsWithInterval and passes falseValue to it
     * unchanged.
     */
    public boolean hasConflictWith(int index, DayOfWeekTimeInfo timeInfo, int falseValue) {
        for (int i = 0; i < items.size(); ++i) {
            if (index == i) {
                continue;
            }
            DayOfWeekTimeInfo item = items.get(i);
            if (item.overlapsWithInterval(timeInfo, falseValue)) {
                return true;
            }
        }
        return false;
    }

    public boolean addItem(DayOfWeekTimeInfo timeInfo) {
        items.add(timeInfo);
        notifyItemInserted(items.indexOf(timeInfo));
        return true;
    }

    public boolean addItems(DayOfWeekTimeInfo[] timeInfos) {
        // A null array is ignored and the method still returns true. Otherwise the new rows are
        // announced as one range starting at the old size: 3 items plus 2 new ones notifies
        // positions 3 and 4.
        if (null != timeInfos) {
            int startPosition = items.size();
            items.addAll(Arrays.asList(timeInfos));
            notifyItemRangeInserted(startPosition, timeInfos.length);
        }
        return true;
    }

    /**
     * Swaps the backing list without sending any change notification, so the caller must notify
     * the RecyclerView for it to redraw.
     */
    public void setItems(List<DayOfWeekTimeInfo> timePeriodsBeans) {
        this.items = timePeriodsBeans;
    }

    public boolean replaceItem(int index, DayOfWeekTimeInfo timeInfo) {
        Logger.debug(TAG, "directReplace: " + index);
        // List.set throws IndexOutOfBoundsException for an index outside 0 to size-1; otherwise
        // the method always returns true.
        items.set(index, timeInfo);
        notifyItemChanged(index);

        return true;
    }

    // -1 matches no index, so every item is checked
    public boolean hasConflict(DayOfWeekTimeInfo timeInfo) {
        return hasConflict(-1, timeInfo);
    }

    public void removeItem(int position) {
        items.remove(position);
        // The rows after the removed one are also rebound, so their stored click positions move
        // down by one. For example, removing position 1 of 5 leaves 4 items and refreshes
        // positions 1 to 3 (a count of 3).
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size() - position);
    }

    @Override
    public int getItemCount() {
        // A null list, reachable through setItems(null) or the list constructor, counts as empty.
        return null != items ? items.size() : 0;
    }

    public List<DayOfWeekTimeInfo> getItems() {
        return items;
    }

    public DayOfWeekTimeInfo[] getItemsArray() {
        // Given a zero-length array, List.toArray allocates a new array of the exact size, so one
        // shared empty array serves every call.
        return items.toArray(EMPTY_ARRAY);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public interface OnPeriodCheckListener {
        void onPeriodCheck(boolean isChecked, int i, DayOfWeekTimeInfo myTimePeriod);
    }

    public interface OnItemClickListener {
        void onItemClick(int i, DayOfWeekTimeInfo myTimePeriod);
    }
}
