/*
 * Shows the scanning GIF after the credentials were sent and lets a tap on the title close the
 * activity. On each resume it asks the hosting activity to start binding within its time window;
 * the cast in onResume requires the host to be a FinalNodeActivity.
 */
package com.zennetra.picamera.newcamera.wireless;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zennetra.picamera.R;
import com.zennetra.picamera.newcamera.common.FinalNodeActivity;

public class CountDownFragment extends Fragment {

    public static CountDownFragment newInstance() {
        Bundle args = new Bundle();
        CountDownFragment fragment = new CountDownFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void initViews(View view) {
        ImageView scanAnimationView = view.findViewById(R.id.view_countdown_bar);
        View titleView = view.findViewById(R.id.view_title);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireActivity().finish();
            }
        });
        Glide.with(scanAnimationView)
                .asGif()
                .load(R.drawable.add_equipment_scanner)
                .into(scanAnimationView);
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater,
                      @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_countdown, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        // Runs on every resume, including the first one after showCountDown's replace, so
        // returning to this screen calls startBindByTimeWindow again.
        super.onResume();
        ((FinalNodeActivity) requireActivity()).startBindByTimeWindow();
    }
}
