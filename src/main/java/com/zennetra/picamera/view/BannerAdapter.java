/*
 * Shows each URL of the given list as a centre-cropped image that fills the RecyclerView, loaded
 * by Glide with a placeholder until it arrives. The list is kept by reference, so later changes to
 * it show only after the adapter is notified. Clicks report the holder's adapter position read at
 * tap time, not the position it was bound at.
 */
package com.zennetra.picamera.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zennetra.picamera.R;

import java.util.List;

/**
 * One full-width picture per banner URL; a tap reports the banner's index.
 */
public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerHolder> {

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    /**
     * May be null, in which case getItemCount reports 0 and no bind ever reads it.
     */
    private final List<String> urls;
    private OnItemClickListener listener;

    public BannerAdapter(List<String> urls) {
        this.urls = urls;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public BannerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        // The view is added straight to the RecyclerView, so it needs RecyclerView.LayoutParams;
        // MATCH_PARENT in both directions makes each banner fill the whole list area.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new BannerHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull final BannerHolder holder, int position) {
        ImageView imageView = (ImageView) holder.itemView;
        Glide.with(imageView).load(urls.get(position)).placeholder(R.drawable.default_image).into(imageView);
        // Each bind sets a new listener that replaces the one left from the view's previous item.
        // The position is read when the tap happens, so it stays right after items move, and it is
        // RecyclerView.NO_POSITION (-1) if the holder has been removed.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return urls == null ? 0 : urls.size();
    }

    static class BannerHolder extends RecyclerView.ViewHolder {
        BannerHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
