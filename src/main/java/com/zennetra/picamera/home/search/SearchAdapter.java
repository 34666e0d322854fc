/*
 * Adapter that lists CameraInfo search results as SearchItemView rows, binding each with the
 * current search keyword. Taps on a row and on its help view are forwarded, with the bound device,
 * to a single OnItemActionListener. updateItems swaps the list and keyword together and redraws
 * every row; a null list shows no rows.
 */
package com.zennetra.picamera.home.search;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.view.SearchItemView;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder> {

    private OnItemActionListener listener;
    private List<CameraInfo> items;
    private String keyword;

    /**
     * Accepts null, which getItemCount reads as zero rows; the keyword starts as null.
     */
    public SearchAdapter(List<CameraInfo> list) {
        updateItems(list, null);
    }

    @NonNull
    @Override
    public SearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are built in code rather than inflated, full width and as tall as their content.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        SearchItemView searchItemView = new SearchItemView(parent.getContext());
        searchItemView.setLayoutParams(lp);
        return new SearchViewHolder(searchItemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchViewHolder holder, int position) {
        final CameraInfo item = items.get(position);
        ((SearchItemView) holder.itemView).bind(item, keyword);
        // Listeners are set again on every bind because holders are recycled; the captured item
        // keeps each click tied to the device shown at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, item);
                }
            }
        });

        if (holder.itemView instanceof SearchItemView) {
            SearchItemView itemView = (SearchItemView) holder.itemView;
            itemView.getHelpView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onHelpClick(v, item);
                    }
                }
            });
        }
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void updateItems(List<CameraInfo> items, String keyword) {
        this.keyword = keyword;
        // The given list is held by reference, so later changes to it appear only after another
        // notify.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public static class SearchViewHolder extends RecyclerView.ViewHolder {

        public SearchViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public interface OnItemActionListener {
        void onItemClick(View view, CameraInfo device);

        void onHelpClick(View view, CameraInfo device);
    }
}
