/*
 * Lists a device's PTZ presets as square picture cells in a RecyclerView, with the add cell always
 * at the last position. The adapter keeps its own copy of the presets, plus the guard position,
 * the guard switch and the edit flag; each setter replaces its value and rebinds the whole list.
 * Each bind loads the preset's picture from PresetImageStore by the device id and the preset's x
 * and y. It also wires the cell's clicks to the one OnItemClickListener, which receives the preset
 * and the guard position held at click time.
 */
package com.zennetra.picamera.camera;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.bean.aliprotocol.GuardPosition;
import com.zennetra.picamera.data.PtzLocation;
import com.zennetra.picamera.utils.PresetImageStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The PTZ presets (favourite positions) of a device, each shown with the picture saved for it,
 * followed by an add cell. In edit mode each preset shows a delete mark. The preset matching the
 * guard position is marked while guarding is enabled.
 */
public class FavoriteLocationItemAdapter extends RecyclerView.Adapter<FavoriteLocationItemAdapter.ItemHolder> {

    /**
     * Receives the cell events; each click is dropped while no listener is set.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, PtzLocation item);

        /**
         * Called from a preset's delete mark with the guard position held when the mark is
         * clicked, which may be null.
         */
        void onDeleteClick(View view, GuardPosition guardPosition, PtzLocation location);

        /**
         * The return value becomes the long-click result, so returning true consumes the press.
         */
        boolean onItemLongClick(View view, GuardPosition guardPosition, PtzLocation location);

        /**
         * Called from the add cell, which always passes null as the item.
         */
        void onAddClick(View view, PtzLocation item);
    }

    /**
     * View types: a position below the preset count is a preset, and the position equal to the
     * count is the add cell.
     */
    private static final int TYPE_LOCATION = 0;
    private static final int TYPE_ADD = 1;

    /**
     * Together with a preset's x and y, this is the key for the saved picture.
     */
    private final String deviceId;
    /**
     * The adapter's own copy, so later changes to the caller's list only show after setLocations
     * is called again.
     */
    private final List<PtzLocation> locations = new ArrayList<>();
    private GuardPosition guardPosition = null;
    /**
     * Boxed, but bindLocation compares it with Boolean.TRUE, so only a true value marks a guard.
     */
    private Boolean guardEnabled = Boolean.FALSE;
    /**
     * In edit mode the delete marks show and a plain click on a preset does nothing.
     */
    private boolean editable = false;
    private OnItemClickListener onItemClickListener = null;

    public FavoriteLocationItemAdapter(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * A null list leaves only the add cell.
     */
    public void setLocations(List<PtzLocation> locations) {
        this.locations.clear();
        if (locations != null) {
            this.locations.addAll(locations);
        }
        notifyDataSetChanged();
    }

    public void addLocation(PtzLocation location) {
        locations.add(location);
        notifyDataSetChanged();
    }

    public void removeLocation(PtzLocation location) {
        // Removes the first preset equal to the argument; if none matches, the list is unchanged
        // but still rebinds.
        locations.remove(location);
        notifyDataSetChanged();
    }

    public void setGuardPosition(GuardPosition guardPosition) {
        this.guardPosition = guardPosition;
        notifyDataSetChanged();
    }

    public Boolean isGuardEnabled() {
        return guardEnabled;
    }

    public void setGuardEnabled(boolean guardEnabled) {
        this.guardEnabled = guardEnabled;
        notifyDataSetChanged();
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }

    /**
     * The presets plus the add cell.
     */
    @Override
    public int getItemCount() {
        return locations.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // For 3 presets the count is 4: positions 0 to 2 are presets and position 3 is the add
        // cell.
        return position < locations.size() ? TYPE_LOCATION : TYPE_ADD;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // One holder kind serves both view types; bindAdd or bindLocation then sets its content.
        return new ItemHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        if (TYPE_ADD == getItemViewType(position)) {
            holder.bindAdd();
        } else {
            // Only positions below the preset count reach this line, so get stays inside the list.
            holder.bindLocation(locations.get(position));
        }
    }

    /**
     * Builds its cell in code: a square with the picture, a centred label over it, and a delete
     * mark in the top end corner. Holders are reused between the add cell and presets, so every
     * bind sets the listeners, visibility, selection and texts again.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        private final ImageView pictureView;
        private final TextView labelView;
        private final TextView deleteView;

        ItemHolder(Context context) {
            super(new FrameLayout(context));
            FrameLayout root = (FrameLayout) itemView;
            // 64 dp converted to pixels and truncated; at density 2.0 this gives 128.
            int size = (int) (64 * context.getResources().getDisplayMetrics().density);
            root.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            root.setBackgroundColor(0xFF424242);
            pictureView = new ImageView(context);
            pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            root.addView(pictureView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            // The label covers the whole picture, so the tint set on its background at bind time
            // lies over the picture.
            labelView = new TextView(context);
            labelView.setTextColor(0xFFFFFFFF);
            labelView.setGravity(Gravity.CENTER);
            root.addView(labelView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            deleteView = new TextView(context);
            deleteView.setText("\u00D7");
            deleteView.setTextColor(0xFFFFFFFF);
            deleteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            deleteView.setBackgroundColor(0xFFE53935);
            deleteView.setGravity(Gravity.CENTER);
            // A third of the cell by integer division: a 128 px cell gives a 42 px mark.
            int mark = size / 3;
            root.addView(deleteView, new FrameLayout.LayoutParams(mark, mark, Gravity.TOP | Gravity.END));
        }

        void bindAdd() {
            // Clears the picture that a preset bind may have left on a reused holder.
            pictureView.setImageDrawable(null);
            labelView.setText("+");
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            deleteView.setVisibility(View.GONE);
            itemView.setSelected(false);
            // A reused holder may still carry a preset's long-click listener.
            itemView.setOnLongClickListener(null);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onAddClick(v, null);
                    }
                }
            });
        }

        void bindLocation(final PtzLocation location) {
            // A missing path or file clears the picture, so a reused cell never keeps another
            // preset's image.
            String path = PresetImageStore.getImagePath(deviceId, location.getX(), location.getY());
            if (path != null && new File(path).exists()) {
                // Decodes on the calling thread with no sampling options, on every bind.
                pictureView.setImageBitmap(BitmapFactory.decodeFile(path));
            } else {
                pictureView.setImageDrawable(null);
            }
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            labelView.setText(String.valueOf(location.getIndex()));
            // The guard mark needs three things: the switch on, a guard position set, and that
            // position matching this preset.
            boolean isGuard = Boolean.TRUE.equals(guardEnabled) && guardPosition != null && guardPosition.matches(location);
            itemView.setSelected(isGuard);
            // A half-alpha tint for the guarded preset; otherwise transparent, which also clears a
            // tint left on a reused cell.
            labelView.setBackgroundColor(isGuard ? 0x80FFC107 : 0x00000000);
            deleteView.setVisibility(editable ? View.VISIBLE : View.GONE);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onDeleteClick(v, guardPosition, location);
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In edit mode a click on the cell does nothing; only the delete mark acts.
                    if (onItemClickListener != null && !editable) {
                        onItemClickListener.onItemClick(v, location);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Without a listener the press is not consumed.
                    return onItemClickListener != null
                            && onItemClickListener.onItemLongClick(v, guardPosition, location);
                }
            });
        }
    }
}
