/*
 * Shows a list of UploadImage cells as square, center-cropped image views and reports taps to one
 * listener. Each cell's view type comes from its own item, so the add button and the pictures are
 * told apart per item rather than by position. The add cell shows a fixed drawable, and picture
 * cells load their uri through Glide. The list is held by reference: getItems returns that same
 * list, and setItems and replaceItem change what is shown and notify the RecyclerView.
 */
package com.zennetra.picamera.uploadlog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zennetra.picamera.R;
import com.zennetra.picamera.uploadlog.bean.UploadImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the pictures attached to a log upload. The add cell (view type 1) picks a new
 * picture, a picture cell picks one to replace it.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {

    public interface OnItemClickListener {
        void onAddClick(View view, int position);

        void onImageClick(View view, int position);
    }

    private final Context context;
    /**
     * Not null once set: the constructor and setItems replace null with an empty list.
     */
    private List<UploadImage> items;
    private OnItemClickListener listener;

    public ImageAdapter(Context context, List<UploadImage> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<>() : items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public List<UploadImage> getItems() {
        return items;
    }

    public void setItems(List<UploadImage> items) {
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    /**
     * Out-of-range positions are ignored; otherwise only the one changed cell is rebound.
     */
    public void replaceItem(int position, UploadImage item) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        items.set(position, item);
        notifyItemChanged(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the item's own type, 0 for a picture and 1 for the add cell; onCreateViewHolder
        // builds the same view for both.
        return items.get(position).getViewType();
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        // Width and height come from one dimension, so every cell is square.
        int size = context.getResources().getDimensionPixelSize(R.dimen.lazydimen_210);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ImageHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ImageHolder holder, int position) {
        final UploadImage item = items.get(position);
        ImageView imageView = (ImageView) holder.itemView;
        if (item.getViewType() == UploadImage.TYPE_ADD) {
            imageView.setImageResource(R.drawable.h_add_picture);
        } else {
            // Glide.with(view) ties the load to the view, and loading into a recycled view
            // replaces its earlier request.
            Glide.with(imageView).load(item.getUri()).into(imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // The position is read from the holder at click time rather than captured at bind,
                // so it stays right after items move. It is RecyclerView.NO_POSITION (-1) if the
                // cell has left the adapter.
                int pos = holder.getAdapterPosition();
                // The type comes from the item captured at bind; binding again after replaceItem
                // sets a new click listener.
                if (item.getViewType() == UploadImage.TYPE_ADD) {
                    listener.onAddClick(v, pos);
                } else {
                    listener.onImageClick(v, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        ImageHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
