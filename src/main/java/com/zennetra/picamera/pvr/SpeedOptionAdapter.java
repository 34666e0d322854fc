/*
 * Feeds seven playback speed labels, from slowest to fastest, to a CentralFlexView: createView
 * inflates one item view per slot, and bindView writes the label for that slot's position.
 */
package com.zennetra.picamera.pvr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.view.CentralFlexView;

import java.util.ArrayList;
import java.util.List;

public class SpeedOptionAdapter extends CentralFlexView.ViewAdapter {

    private List<String> speedLabels = new ArrayList<>();

    public SpeedOptionAdapter() {
        speedLabels.add("X1/8");
        speedLabels.add("X1/4");
        speedLabels.add("X1/2");
        speedLabels.add("X1");
        speedLabels.add("X2");
        speedLabels.add("X3");
        speedLabels.add("X4");
    }

    @Override
    public int getCount() {
        // Fixed to the seven labels added in the constructor, so adding or removing a label means
        // changing this count too.
        return 7;
    }

    @Override
    public View createView(ViewGroup parent) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.item_speed_view, parent, false);
    }

    @Override
    public void bindView(View view, int position) {
        String speedText = speedLabels.get(position);
        // The cast assumes that the item layout's root view is a TextView.
        TextView textView = (TextView) view;
        textView.setText(speedText);
    }
}
