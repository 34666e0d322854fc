/*
 * Full-screen pager over the saved photos, newest first, opened at the photo whose path arrives in
 * the EXTRA_PHOTO_PATH extra. initUI loads and sorts photoFiles, which the inner adapter reads
 * directly for its count, titles and images, and onPageSelected keeps currentIndex on the shown
 * page. The share, delete and download buttons all act on photoFiles at currentIndex. Deleting
 * shrinks that shared list and renumbers the adapter's view cache, so the pager keeps views that
 * still match and rebuilds the rest.
 */
package com.zennetra.picamera.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.BitmapFileSaver;
import com.zennetra.picamera.view.CommonTitleView;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class PhotoPlayerActivity extends BaseActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener {
    private static final String TAG = "PhotoPlayerActivity";

    private ViewPager viewPager;
    private CommonTitleView titleView;
    private ImageButton shareButton;
    private ImageButton deleteButton;
    private ImageButton downloadButton;
    private List<File> photoFiles;
    private int currentIndex;
    private ViewPagerAdapter adapter;

    /**
     * Removes the entry from the list, deletes the file, and closes the activity once no photos
     * remain. Otherwise the cached view at the removed index is dropped and higher keys shift
     * down, so getItemPosition reports the new positions before the pager refreshes.
     */
    private void deleteCurrentPhoto() {
        if (photoFiles.isEmpty()) return;
        File currentPhoto = photoFiles.get(currentIndex);
        if (!currentPhoto.exists()) return;
        // remove(Object) uses File equality, which compares paths, and drops the first matching
        // entry.
        photoFiles.remove(currentPhoto);
        // Finishes when no photos remain.
        currentPhoto.delete();
        if (photoFiles.isEmpty()) {
            finish();
        } else {
            adapter.removeCachedView(currentIndex);
            adapter.notifyDataSetChanged();
            // The title follows the pager's current item after the refresh, not currentIndex.
            titleView.setTitle(adapter.getPageTitle(viewPager.getCurrentItem()));
        }
    }

    /**
     * Copies the photo under its own name into a fixed folder on external storage, then broadcasts
     * a media-scan request for the copy; a copy failure is only printed.
     */
    private void downloadCurrentPhoto() {
        File currentPhoto = photoFiles.get(currentIndex);
        String outputPath = Environment.getExternalStorageDirectory() + "/SkyPiCamera/" +
                currentPhoto.getName();
        File output = new File(outputPath);
        Logger.debug(TAG, "downloadPicture: " + output.getAbsolutePath());
        try {
            FileUtils.copyFile(currentPhoto, output);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + outputPath)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a content URI through FileProvider with the package name as authority and grants the
     * receiver read access, then lets the user pick the target app from a chooser.
     */
    private void shareCurrentPhoto() {
        Uri imageUri = FileProvider.getUriForFile(this,
                getPackageName(),
                photoFiles.get(currentIndex));
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.setType("image/*");
        startActivity(Intent.createChooser(share, getString(R.string.share_with)));
    }

    @Override
    protected void initUI() {
        viewPager = findViewById(R.id.view_pager);
        titleView = findViewById(R.id.view_title);
        shareButton = findViewById(R.id.view_share_button);
        deleteButton = findViewById(R.id.view_delete_button);
        downloadButton = findViewById(R.id.view_download_button);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        String photoPath = getIntent().getStringExtra(GalleryActivity.EXTRA_PHOTO_PATH);
        File currentPhoto = new File(photoPath);
        if (!currentPhoto.exists()) {
            finish();
        }
        titleView.setTitle(currentPhoto.getName());
        photoFiles = BitmapFileSaver.getInstance(this).getSavedFiles();
        Collections.sort(photoFiles, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // 按照修改时间降序排列
                int val = Long.compare(o2.lastModified(), o1.lastModified());
                // Equal times fall back to ascending path order, so the order is fixed even when
                // files share a timestamp.
                if (val == 0) {
                    return o1.getAbsolutePath()
                            .compareTo(o2.getAbsolutePath());
                }
                return val;
            }
        });
        // indexOf compares File paths, so the extra must use the same path form as the saved files
        // to be found.
        int photoIndex = photoFiles.indexOf(currentPhoto);
        adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(photoIndex);
        // Read back from the pager rather than taken from photoIndex, so it matches the page the
        // pager really shows.
        currentIndex = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_share_button:
                shareCurrentPhoto();
                break;
            case R.id.view_delete_button:
                deleteCurrentPhoto();
                break;
            case R.id.view_download_button:
                downloadCurrentPhoto();
                break;
            default:
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        titleView.setTitle(adapter.getPageTitle(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_gallery_photo_player);
    }

    /**
     * Caches each PhotoView under its page position so that getItemPosition can tell the pager
     * which pages survived a deletion.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private SparseArray<PhotoView> photoViews;

        /**
         * Example: with views cached at 2, 3 and 4, removing index 3 leaves 2 in place and moves
         * the view at 4 to key 3; the pager then moves that page left.
         */
        public void removeCachedView(int index) {
            photoViews.remove(index);
            SparseArray<PhotoView> shifted = new SparseArray<>();
            for (int i = 0; i < photoViews.size(); i++) {
                int key = photoViews.keyAt(i);
                shifted.append(key > index ? key - 1 : key, photoViews.valueAt(i));
            }
            photoViews = shifted;
        }

        ViewPagerAdapter() {
            photoViews = new SparseArray<>();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return photoFiles == null ? 0 : photoFiles.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Keys are the current positions of the views. Views not in the cache report
            // POSITION_NONE and get recreated.
            int index = photoViews.indexOfValue((PhotoView) object);
            return index == -1 ? POSITION_NONE : photoViews.keyAt(index);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return photoFiles.get(position).getName();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The item layout's root is a PhotoView, which is why the cast holds; Glide then loads
            // the file into it.
            View view = View.inflate(container.getContext(), R.layout.item_gallery_photo, null);
            PhotoView photoView = (PhotoView) view;
            // A page that is created again overwrites the cache entry for its position.
            photoViews.append(position, photoView);
            photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView view, float x, float y) {
                }
            });
            Glide.with(photoView)
                    .asDrawable()
                    .load(photoFiles.get(position))
                    .into(photoView);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
