/*
 * Chooses and shows the app-upgrade dialog for the AppDetails found by the version check. Nothing
 * is shown unless the version code exceeds 22307. A forced, non-cancelable single-button dialog is
 * used when upgradeType is 1 or minVersion exceeds 22307; otherwise a two-button dialog offers
 * "later". Choosing upgrade in either dialog dismisses it, starts ApkDownloadTask on a new thread
 * and records an analytics event.
 */
package com.zennetra.picamera.upgrade2;

import androidx.fragment.app.FragmentActivity;

import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.AnalyticsEvents;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.dialog.SingleButtonDialog;
import com.zennetra.picamera.utils.FragmentUtils;

public class UpgradeDialogHelper {

    private static final int UPGRADE_NORMAL = 0;
    private static final int UPGRADE_FORCE = 1;

    public static void showUpgradeDialog(final AppDetails appDetails, final FragmentActivity activity) {
        boolean needsUpgrade = needsUpgrade(appDetails);
        int type = UPGRADE_NORMAL;
        // Worked cases: upgradeType 1 gives force. upgradeType 0 with minVersion 22400 gives
        // force. upgradeType 0 with minVersion 22000 gives normal.
        if (appDetails.getVersion().getUpgradeType() == 1) {
            type = UPGRADE_FORCE;
        } else if (appDetails.getVersion().getMinVersion() > 22307) {
            type = UPGRADE_FORCE;
        } else {
            type = UPGRADE_NORMAL;
        }
        if (needsUpgrade) {
            if (type == UPGRADE_FORCE) {
                showForceDialog(appDetails, activity);
            } else {
                showNormalDialog(appDetails, activity);
            }
        }
    }

    public static boolean needsUpgrade(AppDetails appDetails) {
        if (appDetails == null) {
            return false;
        }
        if (appDetails.getVersion() == null) {
            return false;
        }
        // Strictly greater, the same threshold as CheckApkVersionTask, so 22307 itself needs no
        // upgrade.
        return appDetails.getVersion().getVersionCode() > 22307;
    }

    private static void showForceDialog(final AppDetails appDetails, final FragmentActivity activity) {
        SingleButtonDialog dialog = new SingleButtonDialog()
                .setTitle(activity.getString(R.string.app_upgrade_has_new_version, appDetails.getVersion().getVersionName()))
                .setHint(appDetails.getVersion().getUpdateDesc())
                .setButton(activity.getString(R.string.upgrade_now), true);

        // Not cancelable, so the upgrade button is the only action the dialog offers.
        dialog.setCancelable(false);
        dialog.setClickListener(new SingleButtonDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(SingleButtonDialog resultDialog) {
                // Dismissed before the download starts; each click creates its own ApkDownloadTask
                // on a fresh thread.
                resultDialog.dismiss();
                ApkDownloadTask apkDownloadTask = new ApkDownloadTask(activity, appDetails);
                Thread thread = new Thread(apkDownloadTask);
                thread.start();

                AnalyticsEvents.trackUpgradeForce(activity);
            }
        });
        // The two dialog kinds use different fragment tags.
        FragmentUtils.showFragment2(activity.getSupportFragmentManager(), dialog, "forceUpgradeDialog");
    }

    private static void showNormalDialog(final AppDetails appDetails, final FragmentActivity activity) {
        CenterDialog dialog = new CenterDialog()
                .setTitle(activity.getString(R.string.app_upgrade_has_new_version, appDetails.getVersion().getVersionName()))
                .setHintText(appDetails.getVersion().getUpdateDesc())
                .setLeftText(activity.getString(R.string.later), false)
                .setRightText(activity.getString(R.string.upgrade_now), true);

        dialog.setButtonListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog resultDialog) {
                resultDialog.dismiss();

                // Records that the user declined; onRightClick records the accepted case with
                // true.
                AnalyticsEvents.trackUpgradeDialog(activity, false);
            }

            @Override
            public void onRightClick(CenterDialog resultDialog) {
                resultDialog.dismiss();
                ApkDownloadTask apkDownloadTask = new ApkDownloadTask(activity, appDetails);
                Thread thread = new Thread(apkDownloadTask);
                thread.start();

                AnalyticsEvents.trackUpgradeDialog(activity, true);
            }
        });
        FragmentUtils.showFragment2(activity.getSupportFragmentManager(), dialog, "normalUpgradeDialog");
    }
}
