/*
 * Builds a full-screen picture viewer in code: a name bar, a ViewPager and a share and delete row.
 * load rereads the saved pictures into photos, sorts them by modification time, refreshes the
 * pager and jumps to the argument picture. onResume then moves back to the picture that was on
 * screen, if it still exists. The inner adapter draws pages straight from photos, so every change
 * to that list is followed by notifyDataSetChanged.
 */
package com.zennetra.picamera.gallery.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.zennetra.picamera.R;
import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.utils.BitmapFileSaver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows the saved pictures one page at a time, newest first, opening at the picture named by
 * GalleryActivity.EXTRA_PHOTO_PATH; the current one can be shared or deleted.
 */
public class PhotoPlayerFragment extends Fragment {
    /**
     * The page list: index i is page i, with the newest modification time first.
     */
    private final List<File> photos = new ArrayList<>();
    private ViewPager viewPager;
    private TextView titleView;
    private PagerAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFF000000);
        // A clickable root keeps taps from passing through to views beneath this overlay.
        root.setClickable(true);
        titleView = new TextView(inflater.getContext());
        titleView.setTextColor(0xFFFFFFFF);
        int padding = getResources().getDimensionPixelOffset(R.dimen.lazydimen_30);
        titleView.setPadding(padding, padding, padding, padding);
        root.addView(titleView);
        viewPager = new ViewPager(inflater.getContext());
        // Zero height with weight 1 gives the pager all the space between the name bar and the
        // action row.
        root.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout actions = new LinearLayout(inflater.getContext());
        actions.addView(newAction(R.string.h_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCurrent();
            }
        }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        actions.addView(newAction(R.string.delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCurrent();
            }
        }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(actions);
        adapter = new PhotoAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        return root;
    }

    private TextView newAction(int text, View.OnClickListener listener) {
        TextView view = new TextView(requireContext());
        view.setText(text);
        view.setTextColor(0xFFFFFFFF);
        view.setGravity(android.view.Gravity.CENTER);
        int padding = getResources().getDimensionPixelOffset(R.dimen.lazydimen_30);
        view.setPadding(padding, padding, padding, padding);
        view.setOnClickListener(listener);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The picture on screen is remembered by file, since load reorders the list and moves to
        // the argument picture.
        int current = viewPager.getCurrentItem();
        File viewed = current < photos.size() ? photos.get(current) : null;
        load();
        // For example, while page 3 is shown, a newer picture saved meanwhile shifts it to index
        // 4; indexOf finds 4 and the pager returns there. If the file is gone, the page load chose
        // stands.
        int index = viewed == null ? -1 : photos.indexOf(viewed);
        if (index >= 0) {
            viewPager.setCurrentItem(index, false);
            updateTitle();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Showing the fragment again rereads the pictures and jumps back to the argument
            // picture.
            load();
        }
    }

    private void load() {
        photos.clear();
        List<File> saved = BitmapFileSaver.getInstance(requireContext()).getSavedFiles();
        if (saved != null) {
            photos.addAll(saved);
        }
        // Newest first; pictures with equal times keep the order from getSavedFiles, since
        // Collections.sort is stable.
        Collections.sort(photos, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                return Long.compare(o2.lastModified(), o1.lastModified());
            }
        });
        adapter.notifyDataSetChanged();
        String path = getArguments() == null ? null : getArguments().getString(GalleryActivity.EXTRA_PHOTO_PATH);
        // indexOf gives -1 when the argument file is not in the list; max turns that, like the
        // no-argument case, into the first page.
        int index = path == null ? 0 : photos.indexOf(new File(path));
        viewPager.setCurrentItem(Math.max(0, index), false);
        updateTitle();
    }

    private void updateTitle() {
        int index = viewPager.getCurrentItem();
        // Shows empty text when there is no picture at that index, as with an empty list.
        titleView.setText(index < photos.size() ? photos.get(index).getName() : "");
    }

    private void shareCurrent() {
        if (photos.isEmpty()) {
            return;
        }
        File photo = photos.get(viewPager.getCurrentItem());
        // The authority is the package name, so a FileProvider must be declared with that
        // authority and cover this folder, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName(), photo);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the chosen app read the content URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.setType("image/*");
        startActivity(Intent.createChooser(share, getString(R.string.share_with)));
    }

    private void deleteCurrent() {
        if (photos.isEmpty()) {
            return;
        }
        // Removed from the list before the file is deleted, so the pager stops offering it
        // whatever delete returns.
        File photo = photos.remove(viewPager.getCurrentItem());
        photo.delete();
        adapter.notifyDataSetChanged();
        // With no picture left the player is closed; otherwise the name bar follows the page that
        // is now current.
        if (photos.isEmpty() && getActivity() instanceof GalleryActivity) {
            ((GalleryActivity) getActivity()).hidePhotoPlayer();
        } else {
            updateTitle();
        }
    }

    private class PhotoAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // so a deleted or reordered picture never stays on screen.
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Glide loads off the main thread and ties the request to the view's lifecycle.
            Glide.with(imageView).load(photos.get(position)).into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The object is the ImageView itself, as instantiateItem returns it.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
