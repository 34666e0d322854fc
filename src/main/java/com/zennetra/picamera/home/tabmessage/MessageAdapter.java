/*
 * Binds paged alarm messages to rows built in code: a check box, a 16:9 picture, and the title
 * above the time. The MessageDataSource, created with this adapter and the diff callback, supplies
 * the item count and the items. The mode decides what a row tap does: it either opens the message
 * through the ItemInsertListener or toggles its selection, keeping the data source's select-all
 * flag and the SelectionListener in step.
 */
package com.zennetra.picamera.home.tabmessage;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zennetra.picamera.R;
import com.zennetra.picamera.alarm.model.AlarmMessage;
import com.zennetra.picamera.callback.ItemInsertListener;
import com.zennetra.picamera.httpd.controller.MessagePictureController;
import com.zennetra.picamera.callback.SelectionListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The message list of the home message tab, paged by its MessageDataSource. Mode 0 opens a
 * message on a tap; mode 1 (edit) shows check boxes and a tap toggles the selection.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageHolder> {
    public static final int MODE_NORMAL = 0;
    public static final int MODE_EDIT = 1;

    /**
     * Rows match by message id. A matched row is rebound only when its read flag or its selection
     * changed, so edits to other fields such as the title don't refresh it.
     */
    private static final DiffUtil.ItemCallback<AlarmMessage> DIFF = new DiffUtil.ItemCallback<AlarmMessage>() {
        @Override
        public boolean areItemsTheSame(@NonNull AlarmMessage oldItem, @NonNull AlarmMessage newItem) {
            return oldItem.getId() == newItem.getId();
        }

        @Override
        public boolean areContentsTheSame(@NonNull AlarmMessage oldItem, @NonNull AlarmMessage newItem) {
            return oldItem.getRead() == newItem.getRead() && oldItem.isSelected() == newItem.isSelected();
        }
    };

    private final MessageDataSource dataSource;
    private int mode = MODE_NORMAL;
    private ItemInsertListener itemInsertListener;
    private SelectionListener selectionListener;

    public MessageAdapter() {
        dataSource = new MessageDataSource(this, DIFF);
    }

    public MessageDataSource getDataSource() {
        return dataSource;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // A full rebind, because every row's check box visibility depends on the mode.
        notifyDataSetChanged();
    }

    public void setItemInsertListener(ItemInsertListener listener) {
        this.itemInsertListener = listener;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public int getItemCount() {
        return dataSource.getCount();
    }

    @NonNull
    @Override
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MessageHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull final MessageHolder holder, int position) {
        final AlarmMessage message = dataSource.getItem2(position);
        holder.titleView.setText(TextUtils.isEmpty(message.getTitle()) ? message.getBody() : message.getTitle());
        // Unread messages (read 0) get a bold title; any other read value gets a normal one.
        holder.titleView.setTypeface(null, message.getRead() == 0 ? Typeface.BOLD : Typeface.NORMAL);
        // gmtCreate is used as epoch milliseconds and shown as local time of day only, e.g.
        // 13:05:09.
        holder.timeView.setText(new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(message.getGmtCreate())));
        // the message carries its event id in picUrl; the local server fetches the event's picture
        String picture = MessagePictureController.createImageUrl(message.getIotId(), message.getPicUrl());
        Glide.with(holder.pictureView).load(picture).placeholder(R.drawable.default_image)
                .error(R.drawable.default_image).into(holder.pictureView);
        holder.checkBox.setVisibility(mode == MODE_EDIT ? View.VISIBLE : View.GONE);
        // Set on every bind because holders are reused and would otherwise show another message's
        // selection.
        holder.checkBox.setChecked(message.isSelected());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time because the bound position goes stale after
                // inserts or removals. NO_POSITION means the row is leaving the adapter, so the
                // tap is ignored.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                if (mode == MODE_EDIT) {
                    // The selection lives on the message object, so it survives rebinding and is
                    // what areContentsTheSame compares.
                    boolean selected = !message.isSelected();
                    message.setSelected(selected);
                    // Unselecting any row clears select-all. Selecting a row sets select-all only
                    // once allSelected reports that every item is selected.
                    if (!selected) {
                        dataSource.setSelectAllFlag(false);
                    } else if (dataSource.allSelected()) {
                        dataSource.setSelectAllFlag(true);
                    }
                    // The check box is not clickable, so this row tap is its only way to change,
                    // and its state is set here directly.
                    holder.checkBox.setChecked(selected);
                    if (selectionListener != null) {
                        selectionListener.onItemSelected(pos, selected);
                    }
                } else if (itemInsertListener != null) {
                    // Outside edit mode the listener gets the RecyclerView, the row and its
                    // current position.
                    itemInsertListener.onItemInserted((ViewGroup) holder.itemView.getParent(), holder.itemView, pos);
                }
            }
        });
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;
        final ImageView pictureView;
        final TextView titleView;
        final TextView timeView;

        MessageHolder(ViewGroup parent) {
            // The row is a horizontal LinearLayout as wide as the list and as tall as its content,
            // with its children centred vertically.
            super(new LinearLayout(parent.getContext()));
            LinearLayout row = (LinearLayout) itemView;
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = parent.getResources().getDimensionPixelOffset(R.dimen.lazydimen_30);
            // Vertical padding is half the horizontal: a 30 px dimension gives 30 px left and
            // right and 15 px top and bottom.
            row.setPadding(padding, padding / 2, padding, padding / 2);
            checkBox = new CheckBox(parent.getContext());
            checkBox.setClickable(false);
            row.addView(checkBox);
            pictureView = new ImageView(parent.getContext());
            pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int size = parent.getResources().getDimensionPixelSize(R.dimen.lazydimen_210);
            // Width is height * 16 / 9 in integer math: a 210 px height gives 3360 / 9 = 373 px.
            row.addView(pictureView, new LinearLayout.LayoutParams(size * 16 / 9, size));
            LinearLayout texts = new LinearLayout(parent.getContext());
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(padding, 0, 0, 0);
            titleView = new TextView(parent.getContext());
            timeView = new TextView(parent.getContext());
            texts.addView(titleView);
            texts.addView(timeView);
            // Zero width with weight 1 lets the text column take whatever width the check box and
            // picture leave.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
    }
}
