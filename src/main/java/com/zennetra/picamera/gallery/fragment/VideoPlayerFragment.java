/*
 * Builds a black full-screen pager whose pages come from VideoPagerAdapter over the recorded
 * videos, sorted newest first, with the argument video added if it is missing. A page-change
 * listener hands playback to the page now shown, onPause sets the current page to not playing, and
 * taps on a page arrive through onViewClick.
 */
package com.zennetra.picamera.gallery.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.gallery.adapter.VideoPagerAdapter;
import com.zennetra.picamera.utils.RecordFileCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Plays the recorded videos one page at a time, newest first, starting with the video named by
 * GalleryActivity.EXTRA_VIDEO_PATH. Only the current page plays; a tap pauses or resumes it.
 */
public class VideoPlayerFragment extends Fragment implements VideoView.OnViewClickListener {
    private ViewPager viewPager;
    private VideoPagerAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(0xFF000000);
        // A clickable root keeps taps from reaching views beneath.
        root.setClickable(true);
        viewPager = new ViewPager(inflater.getContext());
        root.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        List<File> videos = new ArrayList<>();
        List<File> saved = new RecordFileCreator(inflater.getContext()).getSavedFiles();
        if (saved != null) {
            videos.addAll(saved);
        }
        Collections.sort(videos, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                return Long.compare(o2.lastModified(), o1.lastModified());
            }
        });
        String path = getArguments() == null ? null : getArguments().getString(GalleryActivity.EXTRA_VIDEO_PATH);
        // A path not among the listed files is put first so it can still be shown; indexOf then
        // finds it at 0.
        if (path != null && !videos.contains(new File(path))) {
            videos.add(0, new File(path));
        }
        adapter = new VideoPagerAdapter(videos, this);
        viewPager.setAdapter(adapter);
        // With no argument, the first page, the newest video, is shown; max guards against -1.
        int index = path == null ? 0 : Math.max(0, videos.indexOf(new File(path)));
        viewPager.setCurrentItem(index, false);
        // The listener is added after the first setCurrentItem, so the opening page gets no
        // onPageSelected call from it.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                adapter.setPlayState(position, false);
                // The view may be null when the adapter holds none for that position; then nothing
                // is started.
                VideoView current = adapter.getItemView(position);
                if (current != null) {
                    current.setPlaying(true);
                }
            }
        });
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            // Sets the current page to not playing when the fragment leaves the foreground.
            adapter.setPlayState(viewPager.getCurrentItem(), false);
        }
    }

    @Override
    public void onViewClick(VideoView view) {
        // Toggles the view's own flag, which also holds a request made before the player is ready.
        view.setPlaying(!view.isPlaying());
    }

    /**
     * Lays the pages out again after the screen turned; in landscape the player fills the
     * screen.
     */
    public void updateLayout() {
        // Before onCreateView there is no pager to lay out.
        if (viewPager == null) {
            return;
        }
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // The pager fills its parent's height in either orientation.
        params.height = landscape ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.MATCH_PARENT;
        viewPager.setLayoutParams(params);
        viewPager.requestLayout();
    }
}
