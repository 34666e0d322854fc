/*
 * Adapts a list of Selectable items to a RecyclerView using one caller-given item layout, loading
 * a picture for items that are SelectableItems and reflecting each item's selected flag in the
 * row. The list passed in is stored as given and getItems returns that same list, so
 * PictureSelectorRecyclerView can flip selection flags on it directly and then ask for a redraw.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.Selectable;
import com.zennetra.picamera.bean.SelectableItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Pictures to choose from, each shown with the item layout given: the picture at the subtitle's
 * address goes into view_picture (or the root, when the root is the image), and a selected item
 * shows its view_selected_mark and is drawn selected.
 */
public class OptionalAdapter<T extends Selectable> extends RecyclerView.Adapter<OptionalAdapter.ViewHolder> {
    private final int itemLayoutId;
    private final List<T> items;

    public OptionalAdapter(int itemLayoutId, List<T> items) {
        this.itemLayoutId = itemLayoutId;
        // A null list becomes an empty one, so getItemCount returns 0 instead of throwing.
        this.items = items != null ? items : new ArrayList<T>();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public List<T> getItems() {
        return items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        T item = items.get(position);
        // Items that are not SelectableItems, or layouts with no image view, get no picture load;
        // the subtitle is the source handed to Glide.
        if (holder.pictureView != null && item instanceof SelectableItem) {
            Glide.with(holder.pictureView).load(((SelectableItem) item).getSubtitle()).into(holder.pictureView);
        }
        holder.itemView.setSelected(item.isSelected());
        if (holder.selectedMark != null) {
            // INVISIBLE rather than GONE keeps the mark's space, so the row does not change size
            // when selection moves.
            holder.selectedMark.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView pictureView;
        final View selectedMark;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            View picture = itemView.findViewById(R.id.view_picture);
            // Looks up view_picture first and falls back to the root; a layout with neither leaves
            // pictureView null, which onBindViewHolder skips.
            if (picture instanceof ImageView) {
                pictureView = (ImageView) picture;
            } else {
                pictureView = itemView instanceof ImageView ? (ImageView) itemView : null;
            }
            selectedMark = itemView.findViewById(R.id.view_selected_mark);
        }
    }
}
