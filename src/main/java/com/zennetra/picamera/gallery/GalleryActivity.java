/*
 * Hosts a two-tab gallery of pictures and videos, and lays a full-screen player for one photo or
 * video over it. onCreate sets the layout, reads the touch slop and calls getData, which opens a
 * player at once when the intent carries a file. Back presses, taps on empty space and tab
 * switches first leave check mode in either list, then hide any visible player, and only then
 * close the activity. While the photo player is visible, dispatchTouchEvent turns a mostly
 * downward one-finger drag into a shrink of the play layout and dismisses the player past a
 * threshold.
 */
package com.zennetra.picamera.gallery;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.gallery.adapter.ViewPagerAdapter;
import com.zennetra.picamera.gallery.fragment.PhotoPlayerFragment;
import com.zennetra.picamera.gallery.fragment.SnapshotFragment;
import com.zennetra.picamera.gallery.fragment.VideoPlayerFragment;
import com.zennetra.picamera.gallery.fragment.VideoRecordFragment;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.view.GalleryTitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives back, check-all and cancel clicks from its title bar and selection changes from the tab
 * bar.
 */
public class GalleryActivity extends BaseActivity implements GalleryTitleView.ActionListener,
        TabLayout.OnTabSelectedListener {
    private static final String TAG = "GalleryActivity";

    private ViewPagerEx viewPager;
    private PagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private FrameLayout contentFrame;
    private GalleryTitleView titleView;
    private SnapshotFragment snapshotFragment;
    private VideoRecordFragment videoRecordFragment;
    private PhotoPlayerFragment photoPlayerFragment;
    private VideoPlayerFragment videoPlayerFragment;
    private View playLayout;
    /**
     * Filled in initUI from the default display, and used both for the play layout's pivot and as
     * the divisor of the drag scale.
     */
    private Point screenSize = new Point();
    private boolean dragging = false;     // 是否发生图片下拉
    private int touchSlop;                // 触发下拉事件的滑动距离
    private float downX;                  // 按下点的X坐标
    private float downY;                  // 按下点的Y坐标
    private View coverView;
    private boolean launchedDirectly;     // 是否直接打开了预览界面
    /**
     * Bundle argument keys under which the player fragments receive the absolute path of the file
     * to show.
     */
    public static final String EXTRA_PHOTO_PATH = "photo.path";
    public static final String EXTRA_VIDEO_PATH = "video.path";
    /**
     * Intent extras whose string is passed to JsonUtils and cast to File; getData then opens the
     * matching player directly.
     */
    public static final String EXTRA_PHOTO_DETAIL = "photo.detail.directly";
    public static final String EXTRA_VIDEO_DETAIL = "video.detail.directly";

    /**
     * Puts a single string extra on the intent; using EXTRA_PHOTO_DETAIL or EXTRA_VIDEO_DETAIL
     * makes the gallery open straight into a player.
     */
    public static void start(Context context, String extraName, String extra) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra(extraName, extra);
        context.startActivity(intent);
    }

    /**
     * Reverses hideSystemUi: it clears the fullscreen bit in the window attributes, limits the
     * layout to the window again and shows the action bar if the theme has one.
     */
    private void showSystemUi() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setAttributes(params);
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.show();
        }
    }

    /**
     * Used for landscape video: it sets the fullscreen bit, lets content draw past the window
     * limits and hides the action bar when there is one.
     */
    private void hideSystemUi() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.hide();
        }
    }

    /**
     * The order must match createTabTitles, so position 0 is pictures and 1 is videos; the fields
     * keep both fragments so their check mode can be queried later.
     */
    private List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();

        snapshotFragment = new SnapshotFragment();
        videoRecordFragment = new VideoRecordFragment();

        fragments.add(snapshotFragment);
        fragments.add(videoRecordFragment);

        return fragments;
    }

    private List<String> createTabTitles() {
        List<String> titles = new ArrayList<>();

        titles.add(getString(R.string.picture));
        titles.add(getString(R.string.video));

        return titles;
    }

    @Override
    protected void getData() {
        super.getData();
        // The video extra is read first, so when both extras are present only the video player
        // opens.
        File videoFile = (File) JsonUtils.getInstance().getObject(getIntent().getStringExtra(EXTRA_VIDEO_DETAIL));
        File photoFile = (File) JsonUtils.getInstance().getObject(getIntent().getStringExtra(EXTRA_PHOTO_DETAIL));
        if (videoFile != null) {
            // launchedDirectly makes closing the player finish the whole activity instead of
            // returning to the lists.
            launchedDirectly = true;
            showVideo(videoFile);
        } else if (photoFile != null) {
            launchedDirectly = true;
            showPhoto(photoFile);
        }
    }

    @Override
    protected void initUI() {
        titleView = findViewById(R.id.view_title);
        titleView.setOnClickListener(this);
        viewPager = findViewById(R.id.view_fragment_container);
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(),
                createTabTitles(),
                createFragments());
        viewPager.setAdapter(pagerAdapter);
        tabLayout = findViewById(R.id.view_tab);
        tabLayout.setupWithViewPager(viewPager);
        playLayout = findViewById(R.id.layout_play);
        // Added after setupWithViewPager, so any tab selection also clears check marks through
        // onCancelClick.
        tabLayout.addOnTabSelectedListener(this);
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        // Pivot at bottom centre, so drag scaling shrinks the player toward the bottom edge; on a
        // 1080 by 1920 screen the pivot is (540, 1920).
        playLayout.setPivotX(screenSize.x / 2f);
        playLayout.setPivotY(screenSize.y);
        coverView = findViewById(R.id.view_cover);
    }

    @Override
    public void onBackClick() {
        Logger.info(TAG, "onBackClick");
        onBackPressed();
    }

    @Override
    public void onCheckAllClick() {
        Logger.info(TAG, "onCheckAllClick");
        if (videoRecordFragment != null && videoRecordFragment.isCheckMode()) {
            Logger.info(TAG, "onCheckAllClick: check all videos");
            videoRecordFragment.checkAll();
        } else if (snapshotFragment != null && snapshotFragment.isCheckMode()) {
            Logger.info(TAG, "onCheckAllClick: check all pictures");
            snapshotFragment.checkAll();
        }
    }

    @Override
    public void onCancelClick() {
        Logger.info(TAG, "onCancelClick");
        if (videoRecordFragment != null && videoRecordFragment.isCheckMode()) {
            Logger.info(TAG, "onCheckAllClick: cancel check video");
            videoRecordFragment.uncheckAll();
        } else if (snapshotFragment != null && snapshotFragment.isCheckMode()) {
            Logger.info(TAG, "onCheckAllClick: cancel check picture");
            snapshotFragment.uncheckAll();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Logger.info(TAG, "onTabSelected");
        onCancelClick();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Allows or blocks swiping between the two tabs.
     */
    public void enableScroll() {
        viewPager.setCanScroll(true);
    }

    public void disableScroll() {
        viewPager.setCanScroll(false);
    }

    @Override
    public void onBackPressed() {
        if (snapshotFragment.isCheckMode()) {
            snapshotFragment.exitCheckMode();
        } else if (videoRecordFragment.isCheckMode()) {
            videoRecordFragment.exitCheckMode();
        } else if (videoPlayerFragment != null && videoPlayerFragment.isVisible()) {
            // With launchedDirectly true, a video opened from the intent closes the whole
            // activity.
            hideVideoPlayer(isLaunchedDirectly());
        } else if (photoPlayerFragment != null && photoPlayerFragment.isVisible()) {
            hidePhotoPlayer();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Resets any scale left by an earlier drag, then shows the photo fragment. That one fragment
     * is reused across calls: its arguments are replaced each time, and it is only put into
     * layout_play when it is not yet added, otherwise just shown.
     */
    public void showPhoto(File photo) {
        // The cover view is shown while a player is open; the hide methods set it back to
        // INVISIBLE.
        coverView.setVisibility(View.VISIBLE);
        playLayout.setScaleX(1f);
        playLayout.setScaleY(1f);
        if (photoPlayerFragment == null) {
            photoPlayerFragment = new PhotoPlayerFragment();
        }
        Bundle args = new Bundle();
        args.putString(EXTRA_PHOTO_PATH, photo.getAbsolutePath());
        photoPlayerFragment.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_below, R.anim.slide_out_below);
        if (!photoPlayerFragment.isAdded()) {
            transaction.replace(R.id.layout_play, photoPlayerFragment);
        }
        transaction.show(photoPlayerFragment);
        transaction.commit();
    }

    public void showVideo(File video) {
        coverView.setVisibility(View.VISIBLE);
        playLayout.setScaleX(1f);
        playLayout.setScaleY(1f);
        // Unlike showPhoto, a new fragment is made on every call, so the isAdded check below
        // always passes and replace swaps it in.
        videoPlayerFragment = new VideoPlayerFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_VIDEO_PATH, video.getAbsolutePath());
        videoPlayerFragment.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_below, R.anim.slide_out_below);
        if (!videoPlayerFragment.isAdded()) {
            transaction.replace(R.id.layout_play, videoPlayerFragment);
        }
        transaction.show(videoPlayerFragment);
        transaction.commit();
    }

    public void hideTitleView() {
        titleView.hide();
    }

    public void showTitleView() {
        titleView.show();
    }

    public boolean isLaunchedDirectly() {
        return launchedDirectly;
    }

    /**
     * With finish true the activity closes; otherwise the player slides out, the cover is hidden
     * and the video list is refreshed.
     */
    public void hideVideoPlayer(boolean finish) {
        if (finish) {
            finish();
        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_below, R.anim.slide_out_below);
            transaction.hide(videoPlayerFragment);
            transaction.commit();
            coverView.setVisibility(View.INVISIBLE);
            videoRecordFragment.refresh();
        }
    }

    /**
     * Same as hideVideoPlayer for photos, except it decides whether to finish from
     * launchedDirectly itself.
     */
    public void hidePhotoPlayer() {
        if (isLaunchedDirectly()) {
            finish();
        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_below, R.anim.slide_out_below);
            transaction.hide(photoPlayerFragment);
            transaction.commit();
            coverView.setVisibility(View.INVISIBLE);
            snapshotFragment.refresh();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (snapshotFragment.isCheckMode()) {
                snapshotFragment.exitCheckMode();
                return true;
            } else if (videoRecordFragment.isCheckMode()) {
                videoRecordFragment.exitCheckMode();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (photoPlayerFragment != null && photoPlayerFragment.isVisible()) {
            float moveX = ev.getX();
            float moveY = ev.getY();

            switch(ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = moveX;
                    downY = moveY;
                    break;

                case MotionEvent.ACTION_MOVE:
                    float distanceY = moveY - downY;
                    float distanceX = moveX - downX;
                    // A drag starts only with one finger, after moving down more than the touch
                    // slop, and when vertical movement outweighs horizontal; squares compare
                    // magnitudes without abs.
                    if ((ev.getPointerCount() == 1)
                            && (distanceY > touchSlop)
                            && (distanceY * distanceY > distanceX * distanceX)) {
                        // The scale floors at 0.3 once the drag passes 70% of the screen height.
                        float scale = Math.max(1.0f - distanceY / screenSize.y, 0.3f);
                        playLayout.setScaleY(scale);
                        playLayout.setScaleX(scale);
                        dragging = true;
                    }
                    // Once dragging is set it stays true until up or cancel, so later moves are
                    // consumed here and do not reach the photo view, even ones that fail the test
                    // above.
                    return dragging || super.dispatchTouchEvent(ev);
                case MotionEvent.ACTION_POINTER_UP:
                    // Setting downY to the screen height makes distanceY negative for any later
                    // move, so lifting one finger of a pinch cannot start a drag.
                    downY = screenSize.y;
                    return dragging || super.dispatchTouchEvent(ev);
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // The scale falls below 0.85 once the drag passes 15% of the screen height; a
                    // tap leaves the scale at 1 and simply resets.
                    if (playLayout.getScaleX() < 0.85f) {
                        hidePhotoPlayer();
                    } else {
                        playLayout.setScaleX(1f);
                        playLayout.setScaleY(1f);
                    }
                    // Cleared before the final dispatch below, so the up event also reaches the
                    // children.
                    dragging = false;
                    break;
                default:
                    break;
            }
        }

        return dragging || super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_gallery);
        // Read before getData so the slop is set before any drag can occur.
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        getData();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (null == videoPlayerFragment) return;

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                hideSystemUi();
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                showSystemUi();
                break;
            default:
                Logger.warn(TAG, "onConfigurationChanged unhandle orientation: " +
                        newConfig.orientation);
                return;
        }

        videoPlayerFragment.updateLayout();
    }
}
