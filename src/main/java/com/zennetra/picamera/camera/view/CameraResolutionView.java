/*
 * Builds a vertical pair: a text with the selected resolution's name and, below it, a list holding
 * one text per NamedItem. Tapping the name toggles the list, and tapping an option closes it and
 * hands the item to the listener. setSelectedPosition rebuilds the option views whenever their
 * count differs from the list's size, and the same call sets the name text and marks the chosen
 * option selected.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.picamera.bean.NamedItem;

import java.util.List;

/**
 * Resolution switch of the landscape live screen: shows the selected resolution; a tap opens the
 * list of resolutions below it, and choosing one reports it and closes the list.
 */
public class CameraResolutionView extends LinearLayout {

    public interface ResolutionClickListener {
        void onResolutionClick(NamedItem item);
    }

    private List<NamedItem> resolutions = null;
    /**
     * -1 means nothing is selected, and the name text is then empty.
     */
    private int selectedPosition = -1;
    private ResolutionClickListener resolutionClickListener = null;
    private final TextView selectedView;
    private final LinearLayout optionsLayout;

    public CameraResolutionView(Context context) {
        this(context, null);
    }

    public CameraResolutionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        selectedView = createTextView(context);
        addView(selectedView);
        optionsLayout = new LinearLayout(context);
        optionsLayout.setOrientation(VERTICAL);
        optionsLayout.setVisibility(GONE);
        addView(optionsLayout);
        selectedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the list between shown and gone.
                optionsLayout.setVisibility(optionsLayout.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
    }

    private TextView createTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(0xFFFFFFFF);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // 8dp padding on all sides, shared by the name text and every option.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    public void setOnResolutionClickListener(ResolutionClickListener listener) {
        this.resolutionClickListener = listener;
    }

    public List<NamedItem> getResolutions() {
        return resolutions;
    }

    /**
     * The list is kept, not copied: one filled later (as the players fill theirs once the camera's
     * capability is read) gets its options at the next selection.
     */
    public void setResolutions(List<NamedItem> resolutions) {
        this.resolutions = resolutions;
        // Clearing first makes setSelectedPosition rebuild from the new list whenever it is
        // non-empty, and the kept position is applied again to the new options.
        optionsLayout.removeAllViews();
        setSelectedPosition(selectedPosition);
    }

    private void addOptions() {
        for (final NamedItem item : resolutions) {
            TextView option = createTextView(getContext());
            option.setText(item.getName());
            option.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is not changed here; the shown name changes only when
                    // setSelectedPosition is called with the new position.
                    optionsLayout.setVisibility(GONE);
                    if (resolutionClickListener != null) {
                        resolutionClickListener.onResolutionClick(item);
                    }
                }
            });
            optionsLayout.addView(option);
        }
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Only the count is compared, so a list of the same size is not rebuilt. Example: options
        // built from an empty list (0 views), a list then filled to 3 items, and the next call
        // sees 0 != 3 and builds 3 options.
        if (resolutions != null && optionsLayout.getChildCount() != resolutions.size()) {
            optionsLayout.removeAllViews();
            addOptions();
        }
        // An out-of-range position, such as -1, or 3 with three items, clears the name and selects
        // no option, while selectedPosition still keeps the value given.
        boolean valid = resolutions != null && position >= 0 && position < resolutions.size();
        selectedView.setText(valid ? resolutions.get(position).getName() : "");
        for (int i = 0; i < optionsLayout.getChildCount(); i++) {
            optionsLayout.getChildAt(i).setSelected(i == position);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        selectedView.setEnabled(enabled);
        // Disabled shows the name at 40% opacity and closes any open list.
        selectedView.setAlpha(enabled ? 1.0f : 0.4f);
        if (!enabled) {
            optionsLayout.setVisibility(GONE);
        }
    }
}
