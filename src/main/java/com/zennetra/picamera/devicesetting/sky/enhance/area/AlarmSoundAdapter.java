/*
 * Displays a mixed list of alarm sound rows in a RecyclerView, choosing a title, selectable sound
 * or add layout by each item's type and reporting taps to one OnSoundActionListener. The adapter
 * keeps the caller's list reference, so removeItem changes that same list. setSelectedKey stores
 * the key that normal rows compare with their item keys to mark the selected row, and both methods
 * trigger a full rebind. Each holder implements ItemHolder, whose isDeletable lets callers ask
 * whether a row may be removed; normal rows answer by checking the type of the row after them.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.devicesetting.sky.enhance.AlarmSoundItem;

import java.util.List;

public class AlarmSoundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<AlarmSoundItem> items;
    /**
     * Empty at first; normal rows whose item key equals it by TextUtils.equals show as selected.
     */
    private String selectedKey = "";
    private OnSoundActionListener listener;

    public AlarmSoundAdapter(List<AlarmSoundItem> list) {
        items = list;
    }

    public void setListener(OnSoundActionListener listener) {
        this.listener = listener;
    }

    /**
     * Removes only the first row that isSameAs the given item, then rebinds everything; nothing
     * changes when the list is empty or no row matches.
     */
    public void removeItem(AlarmSoundItem item) {
        if (getItemCount() == 0) {
            return;
        }
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            AlarmSoundItem target = items.get(i);
            if (target != null && target.isSameAs(item)) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            items.remove(index);
            notifyDataSetChanged();
        }
    }

    public void setSelectedKey(String key) {
        selectedKey = key;
        notifyDataSetChanged();
    }

    /**
     * Returns the type of the row after position, or 0 when position is the last row: with 5 rows,
     * position 3 reads row 4's type and position 4 returns 0.
     */
    public int getNextItemType(int position) {
        if (position + 2 <= getItemCount()) {
            return items.get(position + 1).getType();
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The item type doubles as the view type that onCreateViewHolder receives.
        return items.get(position).getType();
    }

    public List<AlarmSoundItem> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Every holder this adapter creates implements ItemHolder, so the cast holds.
        ItemHolder holder = (ItemHolder) viewHolder;
        holder.bind(items.get(i), i);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        View view;
        if (type == AlarmSoundItem.TYPE_NAME) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_alarm_sound_title, viewGroup, false);
            return new TitleViewHolder(view);
        } else if (type == AlarmSoundItem.TYPE_VALUE || type == AlarmSoundItem.TYPE_SOUND) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_alarm_sound, viewGroup, false);
            return new NormalViewHolder(view);
        } else if (type == AlarmSoundItem.TYPE_ADD) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_alarm_add, viewGroup, false);
            return new AddViewHolder(view);
        }
        // Any unknown type falls back to the normal sound layout.
        view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_alarm_sound, viewGroup, false);
        return new NormalViewHolder(view);
    }

    /**
     * Common contract for all row holders: bind fills the row, and isDeletable reports whether it
     * may be removed.
     */
    public interface ItemHolder {
        void bind(AlarmSoundItem item, int position);

        boolean isDeletable();
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder implements ItemHolder {

        private TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.view_title);
        }

        @Override
        public void bind(AlarmSoundItem item, int position) {
            titleView.setText(item.getDisplayName());
        }

        @Override
        public boolean isDeletable() {
            return false;
        }
    }

    public class NormalViewHolder extends RecyclerView.ViewHolder implements ItemHolder {

        private TextView titleView;
        private ImageView iconView;
        /**
         * Adapter position saved at bind time for isDeletable's look-ahead.
         */
        private int position;

        public NormalViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.view_main_title);
            iconView = itemView.findViewById(R.id.view_right_icon);
        }

        @Override
        public void bind(final AlarmSoundItem item, final int pos) {
            position = pos;
            titleView.setText(item.getDisplayName());
            // Both the icon and the whole row take the selected state.
            boolean value = TextUtils.equals(selectedKey, item.getKey());
            iconView.setSelected(value);
            itemView.setSelected(value);
            // Sound rows get a click and a long click; value rows get a click only and have their
            // long-click listener cleared, since a recycled holder may still carry one from a
            // sound row.
            if (item.getType() == AlarmSoundItem.TYPE_SOUND) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onDeviceClick(v, pos, item);
                        }
                    }
                });
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (listener != null) {
                            listener.onDeviceLongClick(v, pos, item);
                        }
                        // Returning true consumes the long press even without a listener, so no
                        // click follows it.
                        return true;
                    }
                });
            } else if (item.getType() == AlarmSoundItem.TYPE_VALUE) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onValueClick(v, pos, item);
                        }
                    }
                });
                itemView.setOnLongClickListener(null);
            }
        }

        /*  如果下一个是标题栏，则不允许删除。 */
        @Override
        public boolean isDeletable() {
            // A last row gets 0 from getNextItemType and so stays deletable.
            int nextType = getNextItemType(position);
            if (nextType == AlarmSoundItem.TYPE_NAME) {
                return false;
            }
            return true;
        }
    }

    public class AddViewHolder extends RecyclerView.ViewHolder implements ItemHolder {

        private TextView addButton;

        public AddViewHolder(@NonNull View itemView) {
            super(itemView);
            addButton = itemView.findViewById(R.id.view_add);
        }

        @Override
        public void bind(AlarmSoundItem item, int position) {
            // The click reads the adapter's listener when tapped, so a listener set after binding
            // still receives it.
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddClick();
                    }
                }
            });
        }

        @Override
        public boolean isDeletable() {
            return false;
        }
    }

    /**
     * Value and device callbacks get the tapped view, the bind-time position and the item; add
     * taps carry no data.
     */
    public interface OnSoundActionListener {

        void onValueClick(View view, int position, AlarmSoundItem sound);

        void onDeviceClick(View view, int position, AlarmSoundItem sound);

        void onDeviceLongClick(View view, int position, AlarmSoundItem sound);

        void onAddClick();
    }
}
