/*
 * Builds the list of common HTTP request headers that describe the device, its customer and device
 * type, the store package and version, the serial number and the Android SDK level. The list comes
 * either from live device and package data or from a flat JSON file in the app's assets. Both
 * paths append a preview header when StoreSettings holds a non-empty preview value, and each call
 * builds a new list.
 */
package com.mirezo.store;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.JsonReader;

import androidx.core.util.Pair;

import com.sky.clientcommon.CommonUtils;
import com.sky.clientcommon.DeviceHelper;
import com.sky.clientcommon.SkyDeviceHelper;
import com.sky.clientcommon.install.PackageUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.CopyOnWriteArrayList;

public class StoreHttp {

    public final static String DATA_HOST = "data-host.example";// 数据请求Host
    // 通用请求头参数
    private final static String CHANNEL_ID = "customerid";
    private final static String DEVICE_TYPE_ID = "devicetypeid";
    private final static String DEVICE_ID = "deviceid";
    private final static String PACKAGE_NAME = "storePackageName";
    private final static String VERSION_CODE = "storeVersionCode";
    private final static String SERIAL_NUMBER = "sn";
    private final static String ANDROID_SDK_VERSION = "androidSDKVersion";
    /**
     * Header name added only when StoreSettings.getPreview() is non-empty.
     */
    private final static String PREVIEW = "preview";

    /**
     * Headers are added in a fixed order; package name and version code come from the PackageInfo
     * of this app's own package.
     */
    public static CopyOnWriteArrayList<Pair<String, String>> getCommonHeaders(Context context) {
        String packageName = context.getPackageName();
        PackageInfo info = PackageUtils.getPackageInfo(context, packageName);
        CopyOnWriteArrayList<Pair<String, String>> headers = new CopyOnWriteArrayList<>();
        headers.add(new Pair<>(CHANNEL_ID, SkyDeviceHelper.getCustomerid()));
        headers.add(new Pair<>(DEVICE_TYPE_ID, SkyDeviceHelper.getDeviceTypeId()));
        headers.add(new Pair<>(DEVICE_ID, DeviceHelper.getDeviceId(context)));
        headers.add(new Pair<>(PACKAGE_NAME, info.packageName));
        // The integer version code is sent as text, e.g. 120 becomes "120".
        headers.add(new Pair<>(VERSION_CODE,
                String.valueOf(info.versionCode)));
        headers.add(new Pair<>(SERIAL_NUMBER, SkyDeviceHelper.getSerialNumber()));
        headers.add(new Pair<>(ANDROID_SDK_VERSION, String.valueOf(Build.VERSION.SDK_INT)));

        // TextUtils.isEmpty treats null and "" alike, so either value leaves the preview header
        // out.
        if (!TextUtils.isEmpty(StoreSettings.getPreview()))
            headers.add(new Pair<>(PREVIEW, String.valueOf(StoreSettings.getPreview())));
        return headers;
    }

    /**
     * Returns the fixed header set stored in the asset file, plus the preview header when set.
     */
    public static CopyOnWriteArrayList<Pair<String, String>> getCommonHeadersA(Context context) {
        return readFromAsset(context, "httpheader/pi.json");
    }

    public static CopyOnWriteArrayList<Pair<String, String>> getCommonHeadersB(Context context) {
        return readFromAsset(context, "httpheader/i71S.json");
    }

    /**
     * Each member of the top-level JSON object becomes one pair in file order, e.g.
     * {"a":"1","b":"2"} gives [(a,1),(b,2)].
     */
    public static CopyOnWriteArrayList<Pair<String, String>> readFromAsset(Context context, String filename) {
        CopyOnWriteArrayList<Pair<String, String>> headers = new CopyOnWriteArrayList<>();
        InputStreamReader reader = null;
        JsonReader jsonReader;

        try {
            reader = new InputStreamReader(context.getAssets().open(filename));
            jsonReader = new JsonReader(reader);
            // The file's top level must be a JSON object, not an array.
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                headers.add(new Pair<>(jsonReader.nextName(), jsonReader.nextString()));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            // Closing the underlying reader in finally releases the asset stream on success and on
            // failure alike.
            CommonUtils.closeQuietly(reader);
        }

        if (!TextUtils.isEmpty(StoreSettings.getPreview()))
            headers.add(new Pair<>(PREVIEW, String.valueOf(StoreSettings.getPreview())));

        return headers;
    }
}
