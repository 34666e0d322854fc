/*
 * ViewPager adapter that shows one VideoView per video file and tracks the live views in a
 * SparseArray keyed by page position. instantiateItem builds a view for the file's absolute path
 * with the current autoPlay flag, and destroyItem drops it. setPlayState pushes a play or pause
 * state to the page at a position and to both neighbours, which a ViewPager keeps alive by
 * default. It also stores that state for pages created later.
 */
package com.zennetra.picamera.gallery.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.gallery.fragment.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoPagerAdapter extends PagerAdapter {
    private List<File> files;
    private SparseArray<VideoView> views;
    private VideoView.OnViewClickListener viewClickListener;
    /**
     * The last state given to setPlayState. New pages start with it, and it is true until the
     * first call.
     */
    private boolean autoPlay = true;

    public VideoPagerAdapter(List<File> videoFiles, VideoView.OnViewClickListener listener) {
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        if (videoFiles != null) {
            files = videoFiles;
            views = new SparseArray<>(videoFiles.size());
        } else {
            files = new ArrayList<>();
            views = new SparseArray<>();
        }
        viewClickListener = listener;
    }

    private void applyPlayState(VideoView view, boolean play) {
        if (view == null)
            return;

        view.setPlaying(play);
    }

    public String getFilePath(int position) {
        return files.get(position).getAbsolutePath();
    }

    public void setPlayState(int position, boolean play) {
        autoPlay = play;
        applyPlayState(getItemView(position), play);
        applyPlayState(getItemView(position - 1), play);
        applyPlayState(getItemView(position + 1), play);
    }

    /**
     * Returns null for out-of-range positions and for pages not currently instantiated. This lets
     * setPlayState pass position-1 or position+1 at either edge; position 0 asks for -1 and gets
     * null.
     */
    public VideoView getItemView(int position) {
        Logger.log("VideoPagerAdapter", "getItemView: " + getCount() + " pos: " + position);
        if (position < 0 || position > (getCount() - 1))
            return null;
        else
            return views.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        // The entry is removed only if it still maps to this view, so a newer view already stored
        // for the same position is kept.
        if (views.get(position) == object) views.remove(position);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        VideoView view = new VideoView(container.getContext(), getFilePath(position), autoPlay);
        view.setOnViewClickListener(viewClickListener);
        container.addView(view);
        views.put(position, view);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return (view == object);
    }
}
