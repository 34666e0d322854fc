package com.zennetra.picamera.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BuildConfig;
import com.zennetra.picamera.SplashActivity;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.jco.JSettingsActivity;
import com.zennetra.picamera.devicesetting.sky.CameraSettingsActivity;
import com.zennetra.picamera.entity.HostInfo;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.nvrsetting.NvrSettingsActivity;
import com.zennetra.picamera.nvrsetting.sky.SkyNvrSettingsActivity;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * App-wide helpers: build flags, text formats for sizes, speeds and durations, device kinds, and
 * the route to a device's settings screen.
 */
public class PicameraUtils {
    private static final String BUILD_COUNTRY_CHINA = "CHINA";
    /** Product types (manufacturer codes): 03 special (own make), 22 standard. */
    private static final String MANUFACTURER_SPECIAL = "03";
    private static final String MANUFACTURER_STANDARD = "22";
    /** Product keys the device factory builds as the special IPC models. */
    private static final String[] KNOWN_PRODUCT_KEYS = {"a1zgZCfquML", "a1ncKlsNu7i"};

    // ---- build flags ----

    /** Test builds are the develop channel flavour. */
    public static boolean isTestMode() {
        return TextUtils.equals(SkyConstants.FLAVOR_ALI_DEVELOP_CHANNEL, BuildConfig.FLAVOR);
    }

    public static boolean isDebugMode() {
        return BuildConfig.DEBUG;
    }

    public static boolean isOverseas() {
        return !TextUtils.equals(BUILD_COUNTRY_CHINA, BuildConfig.BUILD_COUNTRY);
    }

    public static boolean isOverseasVersion() {
        return isOverseas();
    }

    public static boolean isChineseLocale() {
        return Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage());
    }

    /** This build has no lite edition. */
    public static boolean isLiteEdition() {
        return false;
    }

    /** The hotline is a domestic number: hidden in overseas builds. */
    public static boolean isHotlineHidden() {
        return isOverseas();
    }

    /** Third-party sign-in (WeChat) is offered in domestic builds only. */
    public static boolean isThirdPartyLoginHidden() {
        return isOverseas();
    }

    /** Cloud storage is sold in domestic builds only. */
    public static boolean isCloudServiceDisabled() {
        return isOverseas();
    }

    /** Overseas builds show only the app's own splash ads. */
    public static boolean useSkyworthAdOnly() {
        return isOverseas();
    }

    /**
     * The cloud SDK is initialised at app start in test builds or once the user has agreed to the
     * protocol, and at the moment of agreeing otherwise; so it is initialised exactly when one of
     * these holds.
     */
    public static boolean isAliCloudInitialized() {
        return isTestMode() || DeviceUtils.isProtocolAgreed(App.getInstance());
    }

    // ---- formats ----

    /** Kilobytes (the storage screens pass a card's megabytes times 1024) as B, KB, MB or GB with two decimals above bytes. */
    public static String formatFileSize(double kilobytes) {
        double bytes = kilobytes * 1024;
        if (bytes < 1024) {
            return String.format(Locale.US, "%.0fB", bytes);
        } else if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", bytes / 1024);
        } else if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", bytes / (1024 * 1024));
        }
        return String.format(Locale.US, "%.2fGB", bytes / (1024L * 1024 * 1024));
    }

    public static String formatSize(double kilobytes) {
        return formatFileSize(kilobytes);
    }

    /** Bytes per second as KB/s, or MB/s from 1 MB/s up. */
    public static String formatSpeed(int bytesPerSecond) {
        if (bytesPerSecond < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB/s", bytesPerSecond / 1024f);
        }
        return String.format(Locale.US, "%.1fMB/s", bytesPerSecond / (1024f * 1024f));
    }

    /** Seconds as mm:ss. */
    public static String formatMinutesSeconds(long totalSeconds) {
        return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    /** Milliseconds as mm:ss. */
    public static String formatMinutesSeconds(int millis) {
        return formatMinutesSeconds(millis / 1000L);
    }

    /** Seconds as HH:mm:ss. */
    public static String formatHoursMinutesSeconds(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    /** Today's date as yyyyMMdd, the day format of the playback screens. */
    public static String getTodayDate() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** Start (00:00:00.000) of the day holding timeMillis, in the given time zone. */
    public static long alignToDayStart(TimeZone timeZone, long timeMillis) {
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** Writes a square QR code of the content, size pixels wide, as PNG into out. */
    public static void writeQrCode(String content, int size, ByteArrayOutputStream out) {
        Bitmap bitmap = EncodingHandler.createQRCodeV2(content, size);
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // ---- devices ----

    public static boolean isKnownProductId(String productKey) {
        for (String key : KNOWN_PRODUCT_KEYS) {
            if (TextUtils.equals(key, productKey)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNvrDeviceType03(HostInfo hostInfo) {
        return hostInfo != null && TextUtils.equals(MANUFACTURER_SPECIAL, hostInfo.getProductType());
    }

    public static boolean isNvrDeviceType22(HostInfo hostInfo) {
        return hostInfo != null && TextUtils.equals(MANUFACTURER_STANDARD, hostInfo.getProductType());
    }

    /** A camera shown through another device (an NVR channel) has a live parent. */
    public static boolean isTargetDevice(CameraInfo cameraInfo) {
        return cameraInfo != null && cameraInfo.getLiveParent() != null;
    }

    /** True while the context is an activity that is neither finishing nor destroyed. */
    public static boolean isActivityStarted(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Opens the settings screen of the device's kind: NVRs of the standard make and of the own
     * make, JCO cameras (standard make) and the own cameras.
     */
    public static void openDeviceSettings(Activity activity, CameraInfo cameraInfo) {
        if (activity == null || cameraInfo == null) {
            return;
        }
        if (cameraInfo.isNvrDevice()) {
            if (!isNvrDeviceType03(cameraInfo.getHostInfo())) {
                NvrSettingsActivity.start(activity, cameraInfo);
            } else {
                SkyNvrSettingsActivity.start(activity, cameraInfo);
            }
        } else if (IotDeviceFactory.createDevice(cameraInfo) instanceof CommonDevice) {
            JSettingsActivity.start(activity, cameraInfo);
        } else {
            CameraSettingsActivity.launch(activity, cameraInfo);
        }
    }

    /** NVR settings opened on a channel (1-based). */
    public static void openDeviceSettings(Activity activity, CameraInfo cameraInfo, int channel) {
        if (activity == null || cameraInfo == null) {
            return;
        }
        if (!isNvrDeviceType03(cameraInfo.getHostInfo())) {
            NvrSettingsActivity.startWithChannel(activity, cameraInfo, channel);
        } else {
            SkyNvrSettingsActivity.startWithChannel(activity, cameraInfo, channel);
        }
    }

    /**
     * Reports that a screen was started without its device (as after a crash restart) and
     * restarts the app from its start screen.
     */
    public static void openLoadingAndReportCrash(Activity activity) {
        CrashReport.postCatchedException(new IllegalStateException(
                activity.getClass().getSimpleName() + " started without its device"));
        Intent intent = new Intent(activity, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    public static long getDayStartTime(TimeZone timeZone, long timeMillis) {
        return alignToDayStart(timeZone, timeMillis);
    }

    /** MTU can be set only on a camera that reports its product model. */
    public static boolean isMtuUnsupported(String productModel) {
        return TextUtils.isEmpty(productModel);
    }
}
