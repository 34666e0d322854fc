/*
 * RecyclerView adapter for operation log rows. Each entry's description, "IP:"-prefixed address,
 * model and time (formatted as yyyy-MM-dd HH:mm:ss) are bound to four text views. appendItems
 * grows the same backing list page by page and notifies only the inserted range.
 */
package com.zennetra.picamera.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.account.OperationLogEntity;
import com.zennetra.picamera.utils.DateFormatUtils2;

import java.util.List;

public class OperationLogAdapter extends RecyclerView.Adapter<OperationLogAdapter.LogViewHolder> {
    /**
     * The list passed in is stored by reference, not copied. appendItems calls addAll on it, so it
     * must be mutable.
     */
    private List<OperationLogEntity> items;

    public OperationLogAdapter(List<OperationLogEntity> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull LogViewHolder holder, int position) {
        OperationLogEntity item = items.get(position);
        holder.descView.setText(item.getDesc());
        holder.ipView.setText("IP:" + item.getIp());
        holder.modelView.setText(item.getModel());
        String timeStr = DateFormatUtils2.format(item.getTime(), "yyyy-MM-dd HH:mm:ss");
        holder.dateView.setText(timeStr);
    }

    /**
     * With no list yet, the given list becomes the backing list and every row is refreshed.
     * Otherwise rows are added at the end. For example, with 100 existing rows and 50 new ones,
     * notifyItemRangeInserted(100, 50) is called.
     */
    public void appendItems(List<OperationLogEntity> items) {
        if (this.items == null) {
            this.items = items;
            this.notifyDataSetChanged();
        } else {
            int start = this.items.size();
            this.items.addAll(items);
            this.notifyItemRangeInserted(start, items.size());
        }
    }

    @Override
    public int getItemCount() {
        // A null backing list shows zero rows.
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public LogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_operation_log, parent, false);
        return new LogViewHolder(view);
    }

    /**
     * Looks up the four text views once per inflated row, so binding does not search the view tree
     * again.
     */
    public static class LogViewHolder extends RecyclerView.ViewHolder {
        private TextView descView;
        private TextView ipView;
        private TextView modelView;
        private TextView dateView;

        public LogViewHolder(@NonNull View itemView) {
            super(itemView);
            descView = itemView.findViewById(R.id.view_desc);
            ipView = itemView.findViewById(R.id.view_ip);
            modelView = itemView.findViewById(R.id.view_model);
            dateView = itemView.findViewById(R.id.view_date);
        }
    }
}
