/*
 * Grid adapter for one group of gallery items, nested inside each row of the time-group list.
 * Binding shows a thumbnail and a selection icon and installs click handlers. Outside select mode,
 * a tap opens the file through OnItemClickListener and a long press enters select mode through
 * SelectionCallback. Inside select mode, a tap toggles the item's selected flag. Selection state
 * lives on the MediaItem objects, so it survives rebinding and is seen by any holder of the same
 * list.
 */
package com.zennetra.picamera.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.analytics.AnalyticsEvents;
import com.zennetra.picamera.gallery.MediaItem;
import com.zennetra.picamera.gallery.SelectionCallback;

import java.io.File;
import java.util.List;

public class PictureRecycleAdapter extends RecyclerView.Adapter<PictureRecyclerHolder> {
    private final static String TAG = "PictureRecycleAdapter";

    public interface OnItemClickListener {
        void onItemClick(View view, File file);
    }

    /**
     * Held by reference. setItems swaps it without notifying, so the caller must call a notify
     * method afterwards.
     */
    private List<MediaItem> items;
    private OnItemClickListener itemClickListener;
    private SelectionCallback selectionCallback;
    /**
     * Taken from the parent in onCreateViewHolder, which always runs before any bind. It is used
     * only for the long-press analytics event.
     */
    private Context context;

    public PictureRecycleAdapter(List<MediaItem> items, SelectionCallback selectionCallback) {
        setItems(items);
        this.selectionCallback = selectionCallback;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull PictureRecyclerHolder holder, int position) {
        final MediaItem item = items.get(position);
        holder.bindImage(item.getFile());
        holder.setSelectIconVisible(selectionCallback.isSelectMode());
        holder.setSelectIconShown(item.isSelected());
        // Listeners are replaced on every bind, so they capture the item currently at this
        // position and this holder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectionCallback.isSelectMode() && itemClickListener != null) {
                    itemClickListener.onItemClick(v, item.getFile());
                } else if (selectionCallback.isSelectMode()) {
                    item.setSelected(!item.isSelected());
                    holder.setSelectIconShown(item.isSelected());
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // In select mode the long press is returned unconsumed and nothing else happens.
                if (selectionCallback.isSelectMode())
                    return false;
                AnalyticsEvents.trackHomeSettingGalleryPictureItemLongPress(context);
                selectionCallback.enterSelectMode();
                return true;
            }
        });
    }

    public void setItems(List<MediaItem> files) {
        this.items = files;
    }

    @Override
    public int getItemCount() {
        if (items == null)
            return 0;
        else
            return items.size();
    }

    @NonNull
    @Override
    public PictureRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(PictureRecyclerHolder.LAYOUT_ID, parent, false);
        return new PictureRecyclerHolder(rootView);
    }
}
