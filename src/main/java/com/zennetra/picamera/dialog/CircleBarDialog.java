/*
 * Shows a circular progress bar with a text label and closes itself once the bar reports progress
 * past 100. Callers push steps through updateProgress, which works only after initView has bound
 * the bar; the bar reports back through onProgressChanged.
 */
package com.zennetra.picamera.dialog;

import android.view.View;
import android.widget.TextView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.SkyCircleBar;

import java.util.Locale;

public class CircleBarDialog extends BaseDialogFragment implements SkyCircleBar.ProgressChangedListener {
    private SkyCircleBar progressBar;
    private TextView progressText;

    public void updateProgress(int curr, int max) {
        Logger.debug("SettingStorageActivity", "update: step = " + curr + "," + max);
        progressBar.setStep(curr, max);
    }

    @Override
    protected void initView(View contentView) {
        progressBar = contentView.findViewById(R.id.view_progress);
        progressBar.setStep(0, 0);
        progressBar.setMaxStepNumber(101);
        progressBar.setProgressChangedListener(this);
        progressText = contentView.findViewById(R.id.view_progress_text);
    }

    @Override
    public void onProgressChanged(View view, float progress) {
        // The checks use the rounded value: 99.4 rounds to 99 and shows the formatted progress,
        // 99.6 rounds to 100 and shows the finish text, and 100.5 rounds to 101 and dismisses.
        if (Math.round(progress) <= 99) {
            progressText.setText(String.format(Locale.getDefault(), getString(R.string.running_progress), progress));
        } else if (Math.round(progress) <= 100) {
            progressText.setText(R.string.finish);
        } else {
            dismiss();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_circle_bar;
    }
}
