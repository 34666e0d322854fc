/*
 * Feeds a list of call records into a RecyclerView, one UnattendedMessageItemView per row, and
 * reports row taps to an optional listener. The list is held by reference, so getMessages returns
 * the same list the caller passed in.
 */
package com.zennetra.picamera.devicesetting.sky.unattended;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.callback.ItemInsertListener;
import com.zennetra.picamera.callback.SelectionListener;
import com.zennetra.picamera.skyhttp.model.CallRecord;

import java.util.List;

public class UnattendedMessageAdapter extends RecyclerView.Adapter<UnattendedMessageAdapter.ViewHolder> {
    private static final String TAG = "UnattendedMessageAdapter";
    /**
     * Held by reference and never copied. Any change the caller makes shows up here, but the
     * caller must still notify the adapter itself.
     */
    private List<CallRecord> messages;
    private ItemInsertListener clickListener;
    private SelectionListener binder;

    public UnattendedMessageAdapter(List<CallRecord> msgs) {
        this.messages = msgs;
    }

    public void setClickListener(ItemInsertListener listener) {
        this.clickListener = listener;
    }

    public void setBinder(SelectionListener binder) {
        this.binder = binder;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public List<CallRecord> getMessages() {
        return messages;
    }

    @Override
    @NonNull
    public UnattendedMessageAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        UnattendedMessageItemView item = new UnattendedMessageItemView(parent.getContext());
        ViewGroup.LayoutParams params = item.getLayoutParams();
        // A freshly built item view has no layout params yet. It therefore gets full parent width
        // and a fixed height taken from a dimension resource.
        if (params == null) {
            params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getResources().getDimensionPixelSize(R.dimen.lazydimen_202));
        }
        item.setLayoutParams(params);
        UnattendedMessageAdapter.ViewHolder holder = new UnattendedMessageAdapter.ViewHolder(item);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull UnattendedMessageAdapter.ViewHolder holder, int position) {

        // Positions past the end of the list still produce a row, bound to null, which the item
        // view shows blank.
        if (position < messages.size()) {
            CallRecord info = messages.get(position);
            holder.messageView.bindData(info);

            // The listener is replaced on every bind. It reads getAdapterPosition at click time,
            // so it reports the row's current position rather than the one it was bound at.
            holder.messageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemInserted((ViewGroup) v.getParent(), v, holder.getAdapterPosition());
                    }
                }
            });
        } else {
            holder.messageView.bindData(null);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private UnattendedMessageItemView messageView;

        ViewHolder(View consumerView) {
            super(consumerView);
            // Only item views of this type are kept. Any other view leaves messageView null.
            if (consumerView instanceof UnattendedMessageItemView) {
                messageView = (UnattendedMessageItemView) consumerView;
            }
        }
    }
}
