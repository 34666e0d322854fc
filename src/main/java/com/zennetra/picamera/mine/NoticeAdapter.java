/*
 * Shows a list of notices in a RecyclerView, one inflated row per notice with its formatted time,
 * its description, and either agree/disagree buttons or a status label chosen from the notice
 * status. The adapter keeps its own copy of the list passed to the constructor, so later changes
 * to the caller's list do not reach it. Button taps go to the single listener set with
 * setListener, together with the bound notice and whether agree was pressed.
 */
package com.zennetra.picamera.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.Notice;
import com.zennetra.picamera.utils.DateFormatUtils2;

import java.util.ArrayList;
import java.util.List;

public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.ViewHolder> {
    /**
     * Filled once in the constructor; nothing else in the adapter adds or removes items, so the
     * row count stays fixed for the adapter's life.
     */
    private List<Notice> notices = new ArrayList<>();
    private OnNoticeClickListener listener;

    public NoticeAdapter(List<Notice> messages) {
        this.notices.addAll(messages);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Notice notice = notices.get(position);
        holder.dateView.setText(DateFormatUtils2.format(notice.getTime()));
        holder.descriptionView.setText(notice.getDescription());

        // Rows are recycled, so all three controls are hidden first; otherwise a row last bound to
        // a pending notice would keep its buttons. Status -1 shows both buttons, and 0, 1 and 3
        // show a status text. Any other value, such as 2, leaves all three hidden.
        holder.agreeView.setVisibility(View.GONE);
        holder.disagreeView.setVisibility(View.GONE);
        holder.statusView.setVisibility(View.GONE);
        if (notice.getStatus() == -1) {
            holder.agreeView.setVisibility(View.VISIBLE);
            holder.disagreeView.setVisibility(View.VISIBLE);
        } else if(notice.getStatus() == 0){
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(R.string.user_agree);
        } else if(notice.getStatus() == 1){
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(R.string.user_refuse);
        } else if(notice.getStatus() == 3){
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(R.string.out_of_date);
        }
        // New click listeners are set on every bind so each one captures the notice of the current
        // position. The listener field is read at click time, so a listener set after binding
        // still receives taps.
        holder.agreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNoticeClick(v,notice, true);
                }
            }
        });
        holder.disagreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNoticeClick(v,notice, false);
                }
            }
        });
    }

    public void setListener(OnNoticeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return notices == null ? 0 : notices.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // gives the inflated root its layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notice, parent, false);
        return new ViewHolder(view);
    }

    public interface OnNoticeClickListener {
        void onNoticeClick(View view, Notice notice, boolean agree);
    }

    /**
     * Looks up the five views once per inflated row, so binding does not search the view tree
     * again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView dateView;
        private TextView descriptionView;
        private TextView agreeView;
        private TextView disagreeView;
        private TextView statusView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.view_date);
            descriptionView = itemView.findViewById(R.id.view_description);
            agreeView = itemView.findViewById(R.id.view_agree);
            disagreeView = itemView.findViewById(R.id.view_disagree);
            statusView = itemView.findViewById(R.id.view_status);
        }
    }
}
