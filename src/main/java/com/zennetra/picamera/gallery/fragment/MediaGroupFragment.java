/*
 * Builds a gallery tab in code: a list grouped by day, an empty-state text over it and a delete
 * bar below. Subclasses supply the files and how to open one. refresh reads them, fills the shared
 * map of day to items and passes it to the adapter. The selection callbacks switch check mode, and
 * enterSelectMode and exitCheckMode keep checkMode, the delete bar and the activity's title bar
 * and paging in step.
 */
package com.zennetra.picamera.gallery.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.gallery.MediaItem;
import com.zennetra.picamera.gallery.SelectionCallback;
import com.zennetra.picamera.gallery.adapter.PictureRecycleAdapter;
import com.zennetra.picamera.gallery.adapter.PictureTimeGroupRecyclerAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A gallery tab: the saved files grouped by day, newest first. A long press enters check mode,
 * where files are checked and deleted; a tap otherwise opens the file in the gallery's player.
 */
abstract class MediaGroupFragment extends Fragment implements SelectionCallback {
    /**
     * Created in onCreateView and null before that, which refresh checks.
     */
    private PictureTimeGroupRecyclerAdapter adapter;
    /**
     * Maps day text to that day's items. LinkedHashMap keeps keys in insertion order, so groups
     * follow the sorted item order; the same map object is handed to the adapter.
     */
    private final Map<String, List<MediaItem>> itemsByGroup = new LinkedHashMap<>();
    private TextView emptyView;
    private TextView deleteView;
    private boolean checkMode;

    /** The files of this tab. */
    protected abstract List<File> loadFiles();

    /** Opens a file in the gallery's player. */
    protected abstract void open(GalleryActivity activity, File file);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout content = new FrameLayout(inflater.getContext());
        RecyclerView listView = new RecyclerView(inflater.getContext());
        listView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // Starts with no group titles and the still empty map; the refresh in onResume fills both.
        adapter = new PictureTimeGroupRecyclerAdapter(inflater.getContext(), new String[0], itemsByGroup, this);
        adapter.setOnItemClickListener(new PictureRecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, File file) {
                // The tap is ignored unless the host is a GalleryActivity, the only type open
                // accepts.
                if (getActivity() instanceof GalleryActivity) {
                    open((GalleryActivity) getActivity(), file);
                }
            }
        });
        listView.setAdapter(adapter);
        content.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = new TextView(inflater.getContext());
        emptyView.setText(R.string.h_gallery_empty);
        emptyView.setGravity(Gravity.CENTER);
        content.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Weight 1 with zero height lets the list take all the space the delete bar leaves.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        deleteView = new TextView(inflater.getContext());
        deleteView.setText(R.string.delete);
        deleteView.setGravity(Gravity.CENTER);
        int padding = getResources().getDimensionPixelOffset(R.dimen.lazydimen_30);
        deleteView.setPadding(padding, padding, padding, padding);
        // Hidden until check mode starts.
        deleteView.setVisibility(View.GONE);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteChecked();
            }
        });
        root.addView(deleteView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up files added or removed while the tab was away.
        refresh();
    }

    /**
     * Reads the files again and regroups them by day.
     */
    public void refresh() {
        if (adapter == null) {
            return;
        }
        List<MediaItem> items = new ArrayList<>();
        // A null result is treated like an empty list; null entries and anything that is not a
        // plain file are skipped.
        List<File> files = loadFiles();
        if (files != null) {
            for (File file : files) {
                if (file != null && file.isFile()) {
                    items.add(new MediaItem(file));
                }
            }
        }
        // Sorted by MediaItem's own ordering, so the grouping below keeps that order inside each
        // day.
        Collections.sort(items);
        itemsByGroup.clear();
        // Created on each call; the day key uses the default locale and time zone. For example,
        // three files, two modified on one day and one on the next, give two keys holding two
        // items and one item.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        for (MediaItem item : items) {
            String day = format.format(new Date(item.getFile().lastModified()));
            List<MediaItem> group = itemsByGroup.get(day);
            if (group == null) {
                group = new ArrayList<>();
                itemsByGroup.put(day, group);
            }
            group.add(item);
        }
        // Group titles come from the map's keys, in group order.
        adapter.updateData(itemsByGroup.keySet().toArray(new String[0]), itemsByGroup);
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets every item's flag, then redraws the whole list.
     */
    private void setAllChecked(boolean checked) {
        for (List<MediaItem> group : itemsByGroup.values()) {
            for (MediaItem item : group) {
                item.setSelected(checked);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Deletes the file of each checked item. Whatever delete returns, refresh rereads the files,
     * so the list shows what is left on disk.
     */
    private void deleteChecked() {
        for (List<MediaItem> group : itemsByGroup.values()) {
            for (MediaItem item : group) {
                if (item.isSelected()) {
                    item.getFile().delete();
                }
            }
        }
        // Leaves check mode first, so the rebuilt list is drawn without check marks.
        exitCheckMode();
        refresh();
    }

    public boolean isCheckMode() {
        return checkMode;
    }

    public void checkAll() {
        setAllChecked(true);
    }

    /**
     * Clears the checks and leaves check mode.
     */
    public void uncheckAll() {
        exitCheckMode();
    }

    public void exitCheckMode() {
        // Repeated calls do nothing, so the activity's title bar and paging are touched only on a
        // real exit.
        if (!checkMode) {
            return;
        }
        // Cleared before setAllChecked so that its redraw already sees check mode off.
        checkMode = false;
        setAllChecked(false);
        deleteView.setVisibility(View.GONE);
        if (getActivity() instanceof GalleryActivity) {
            GalleryActivity activity = (GalleryActivity) getActivity();
            activity.hideTitleView();
            // Swiping between tabs comes back once checking is done.
            activity.enableScroll();
        }
    }

    @Override
    public boolean isSelectMode() {
        return checkMode;
    }

    @Override
    public void enterSelectMode() {
        // Unlike exit, entering has no guard; a second call repeats the same steps.
        checkMode = true;
        deleteView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        if (getActivity() instanceof GalleryActivity) {
            GalleryActivity activity = (GalleryActivity) getActivity();
            activity.showTitleView();
            // Stops the activity's tab swiping while files are checked.
            activity.disableScroll();
        }
    }

    @Override
    public void exitSelectMode() {
        exitCheckMode();
    }

    /**
     * Checks every file of the group whose title was tapped.
     */
    @Override
    public void selectAllInGroup(String timeGroup) {
        // The key must be a current group title; items of other days keep their state.
        for (MediaItem item : itemsByGroup.get(timeGroup)) {
            item.setSelected(true);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void selectAll() {
        checkAll();
    }
}
