/*
 * Builds lists of name/value string pairs for request headers, either computed from the running
 * device and package or read from bundled asset files. getCommonHeaders gathers channel, device
 * type, device id, package name, version code, serial number and SDK level. getCommonHeadersA and
 * getCommonHeadersB load fixed sets from JSON files under httpheader in the assets. Every call
 * returns a new CopyOnWriteArrayList, so the caller owns it and may iterate it while other threads
 * add to it.
 */
package com.sky.clientcommon.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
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

    public static final String CHANNEL_ID = "customerid";
    public static final String DEVICE_TYPE_ID = "devicetypeid";
    public static final String DEVICE_ID = "deviceid";
    public static final String PACKAGE_NAME = "storePackageName";
    public static final String VERSION_CODE = "storeVersionCode";
    public static final String SERIAL_NUMBER = "sn";
    public static final String ANDROID_SDK_VERSION = "androidSDKVersion";
    public static final String PREVIEW = "preview";

    public static CopyOnWriteArrayList<Pair<String, String>> getCommonHeaders(Context context) {
        // The package info of the app's own package supplies the package name and the integer
        // versionCode, which is converted to decimal text below.
        PackageInfo info = PackageUtils.getPackageInfo(context, context.getPackageName());

        // Seven pairs, added in this order and keyed by the constants above.
        CopyOnWriteArrayList<Pair<String, String>> list = new CopyOnWriteArrayList<Pair<String, String>>();
        list.add(new Pair<String, String>(CHANNEL_ID, SkyDeviceHelper.getCustomerid()));
        list.add(new Pair<String, String>(DEVICE_TYPE_ID, SkyDeviceHelper.getDeviceTypeId()));
        list.add(new Pair<String, String>(DEVICE_ID, DeviceHelper.getDeviceId(context)));
        list.add(new Pair<String, String>(PACKAGE_NAME, info.packageName));
        list.add(new Pair<String, String>(VERSION_CODE, String.valueOf(info.versionCode)));
        list.add(new Pair<String, String>(SERIAL_NUMBER, SkyDeviceHelper.getSerialNumber()));
        list.add(new Pair<String, String>(ANDROID_SDK_VERSION, String.valueOf(Build.VERSION.SDK_INT)));
        return list;
    }

    public static CopyOnWriteArrayList<Pair<String, String>> getCommonHeadersA(Context context) {
        return readFromAsset(context, "httpheader/pi.json");
    }

    public static CopyOnWriteArrayList<Pair<String, String>> getCommonHeadersB(Context context) {
        return readFromAsset(context, "httpheader/i71S.json");
    }

    /**
     * Expects the asset to hold one flat JSON object whose values are strings or numbers. Each
     * member becomes one pair in file order, and a repeated name gives a repeated pair. A missing
     * asset or a read error is printed, and the pairs read up to that point, possibly none, are
     * returned.
     */
    public static CopyOnWriteArrayList<Pair<String, String>> readFromAsset(Context context, String fileName) {
        CopyOnWriteArrayList<Pair<String, String>> list = new CopyOnWriteArrayList<Pair<String, String>>();

        InputStreamReader isr = null;
        String name = "";
        String value = "";
        try {
            isr = new InputStreamReader(context.getAssets().open(fileName));
            JsonReader reader = new JsonReader(isr);
            reader.beginObject();
            while (reader.hasNext()) {
                name = reader.nextName();
                value = reader.nextString();
                list.add(new Pair<String, String>(name, value));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the stream reader here releases the asset stream on both success and
            // failure; the JsonReader wrapping it is not closed separately.
            CommonUtils.closeQuietly(isr);
        }

        return list;
    }
}
