/*
 * Outer gallery list with one row per time group, each row holding a title and a three-column grid
 * of that group's MediaItems. timeGroups gives the row order and the titles, and each title is
 * also the key into itemsByGroup. Each row holder owns a nested RecyclerView whose
 * PictureRecycleAdapter is created once and reused. Binding therefore only swaps the item list,
 * reattaches the click listener and refreshes the grid. The same SelectionCallback goes to every
 * nested adapter and to title taps, so all groups share one select mode.
 */
package com.zennetra.picamera.gallery.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.gallery.MediaItem;
import com.zennetra.picamera.gallery.SelectionCallback;
import com.zennetra.picamera.utils.ResourceNames;

import java.util.List;
import java.util.Map;

public class PictureTimeGroupRecyclerAdapter extends RecyclerView.Adapter<PictureTimeGroupRecyclerAdapter.TimeGroupRecyclerViewHolder> {
    private static final String TAG = "PictureTimeGroupRecyclerAdapter";

    private Context context;

    /**
     * A title with no key in itemsByGroup gets a null list, which the nested adapter shows as zero
     * items.
     */
    private String[] timeGroups;
    private Map<String, List<MediaItem>> itemsByGroup;

    private PictureRecycleAdapter.OnItemClickListener itemClickListener;
    private SelectionCallback selectionCallback;

    public PictureTimeGroupRecyclerAdapter(Context context, String[] timeGroups, Map<String, List<MediaItem>> itemsByGroup,
                                           @NonNull SelectionCallback selectionCallback) {
        this.context = context;
        this.timeGroups = timeGroups;
        this.itemsByGroup = itemsByGroup;
        this.selectionCallback = selectionCallback;
    }

    public void setOnItemClickListener(PictureRecycleAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull TimeGroupRecyclerViewHolder holder, int position) {
        // A reused holder keeps its nested adapter, so the new group's items replace the old ones
        // and notifyDataSetChanged redraws the whole grid.
        String timeTitle = timeGroups[position];
        holder.titleView.setText(timeTitle);

        PictureRecycleAdapter adapter = (PictureRecycleAdapter)holder.contentView.getAdapter();
        if (adapter == null) {
            adapter = new PictureRecycleAdapter(itemsByGroup.get(timeTitle), selectionCallback);
            holder.contentView.setAdapter(adapter);
        }
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setItems(itemsByGroup.get(timeTitle));
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces both structures and redraws every row. Nested grids pick up their new lists when
     * the rows are rebound.
     */
    public void updateData(String[] timeGroups, Map<String, List<MediaItem>> itemsByGroup) {
        this.timeGroups = timeGroups;
        this.itemsByGroup = itemsByGroup;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (timeGroups == null)
            return 0;
        else
            return timeGroups.length;
    }

    @NonNull
    @Override
    public TimeGroupRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_gallery_time_group, parent, false);
        return new TimeGroupRecyclerViewHolder(rootView);
    }

    class TimeGroupRecyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private RecyclerView contentView;

        /**
         * One-time setup lives here because holders are reused. Adding the decoration during bind
         * would stack one more offset on every bind.
         */
        TimeGroupRecyclerViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.view_time_group_item_title);
            contentView = itemView.findViewById(R.id.view_group_content);

            contentView.setLayoutManager(new GridLayoutManager(context,3));
            contentView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Every side of every cell gets 25 dp, so neighbouring cells sit 50 dp apart.
                    int padding = ResourceNames.dpToPx(context, 25.0f);
                    outRect.set(padding, padding, padding, padding);
                }
            });
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A title tap does nothing outside select mode. The title is the group's key.
                    if (selectionCallback != null && selectionCallback.isSelectMode())
                        selectionCallback.selectAllInGroup(titleView.getText().toString());
                }
            });
            // Installs an empty nested adapter (null list, zero items) so the grid always has one,
            // and onBindViewHolder then fills it.
            PictureRecycleAdapter adapter = (PictureRecycleAdapter) contentView.getAdapter();
            if (adapter == null)
                contentView.setAdapter(new PictureRecycleAdapter(null, selectionCallback));
        }
    }
}
