package com.zennetra.picamera.home;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.bean.CameraInfo;

import java.util.Collections;
import java.util.List;

/**
 * Long-press drag to reorder the items of a device list. The adapter tells through
 * ItemListProvider which list it shows and which views (header, empty view) do not move; the
 * screen hears the start and end of a drag through SwipeStateListener.
 */
public class RecyItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * What the dragged adapter offers. Each adapter overrides the members it has.
     */
    public interface ItemListProvider {
        /** The list shown, in display order; the drag moves items inside it. */
        default List<CameraInfo> getItemList() {
            return null;
        }

        /** Same as getItemList, for adapters that keep a snapshot beside the live list. */
        default List<CameraInfo> getSourceItems() {
            return null;
        }

        /** A header at adapter position 0 that does not move, or null. */
        default View getHeaderView() {
            return null;
        }

        default View getEmptyView() {
            return null;
        }

        /** A view that does not move, or null. */
        default View getDragView() {
            return null;
        }

        /** The order was changed by a drag: the snapshot takes the live list. */
        default void resetItemList() {
        }

        /** Same as resetItemList. */
        default void syncDisplayItems() {
        }

        default void onDragFinished() {
        }
    }

    public interface SwipeStateListener {
        void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState);

        void onClearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);
    }

    private final ItemListProvider provider;
    private final RecyclerView.Adapter<?> adapter;
    private SwipeStateListener swipeStateListener;

    public <A extends RecyclerView.Adapter<?> & ItemListProvider> RecyItemTouchHelperCallback(A adapter) {
        this.adapter = adapter;
        this.provider = adapter;
    }

    public void setSwipeStateListener(SwipeStateListener listener) {
        this.swipeStateListener = listener;
    }

    private List<CameraInfo> items() {
        List<CameraInfo> list = provider.getItemList();
        return list != null ? list : provider.getSourceItems();
    }

    private boolean isFixed(View view) {
        return view != null && (view == provider.getHeaderView() || view == provider.getEmptyView()
                || view == provider.getDragView());
    }

    private int offset() {
        return provider.getHeaderView() == null ? 0 : 1;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (isFixed(viewHolder.itemView)) {
            return makeMovementFlags(0, 0);
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        if (!(recyclerView.getLayoutManager() instanceof androidx.recyclerview.widget.LinearLayoutManager)
                || recyclerView.getLayoutManager() instanceof androidx.recyclerview.widget.GridLayoutManager) {
            dragFlags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        if (isFixed(target.itemView)) {
            return false;
        }
        List<CameraInfo> list = items();
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        int fromData = from - offset();
        int toData = to - offset();
        if (list == null || fromData < 0 || toData < 0 || fromData >= list.size() || toData >= list.size()) {
            return false;
        }
        if (fromData < toData) {
            for (int i = fromData; i < toData; i++) {
                Collections.swap(list, i, i + 1);
            }
        } else {
            for (int i = fromData; i > toData; i--) {
                Collections.swap(list, i, i - 1);
            }
        }
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (swipeStateListener != null) {
            swipeStateListener.onSelectedChanged(viewHolder, actionState);
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        provider.resetItemList();
        provider.syncDisplayItems();
        provider.onDragFinished();
        if (swipeStateListener != null) {
            swipeStateListener.onClearView(recyclerView, viewHolder);
        }
    }

    /**
     * A drag has begun: a short vibration tells the user the item is lifted.
     */
    public void onDragStart(Context context) {
        performDragFeedback(context);
    }

    public void performDragFeedback(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(30);
        }
    }
}
