/*
 * Serves a camera's cover image through the app's local HTTP server. createImageUrl builds a
 * loopback URL that carries the device's IoT id, and service answers that URL by parsing deviceId
 * from the raw query string, looking the camera up in the app's device store and streaming an
 * image labelled image/png. The source is chosen in order: an in-memory snapshot bitmap;
 * otherwise, when there is no snapshot URI, the cover URI stored in the database row (or the
 * bundled asset cover); otherwise the snapshot URI. readStream opens only asset URIs and files
 * under the app's poster directory, and anything else ends in a NO_CONTENT response.
 */
package com.zennetra.picamera.httpd.controller;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.sky.clientcommon.MLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.database.TbDevice;
import com.zennetra.picamera.greendao.database.TbDeviceDao;
import com.zennetra.picamera.httpd.Controller;
import com.zennetra.picamera.httpd.LocalHttpServer;
import com.zennetra.picamera.utils.ImageUtils;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.net.URLCodec;

public class CameraCoverController implements Controller {
    private static final String TAG = "CameraCoverController";

    public static final String REQUEST_PATH = "/requestCover";
    public static final String PARAM_DEVICE_ID = "deviceId";
    public static final String URI_PATH_COVER_DEVICE = "file:///android_asset/cover/home_indow_photos02.jpg";
    public static final String PROTOCOL_ASSET = "file:///android_asset/";
    public static final String CAMERA_POSTER_DIR = "camera_poster_dir";

    /**
     * Decodes the deviceId value, because service reads the raw query string rather than parsed
     * parameters.
     */
    private URLCodec urlCodec = new URLCodec();

    public static String createImageUrl(CameraInfo deviceInfo){
        int listeningPort = LocalHttpServer.getInstance().getListeningPort();
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("http://127.0.0.1:");
            sb.append(listeningPort);
            sb.append(REQUEST_PATH);
            sb.append("?");
            sb.append(PARAM_DEVICE_ID);
            sb.append("=");
            sb.append(URLEncoder.encode(deviceInfo.getIotId(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    @Override
    public NanoHTTPD.Response service(NanoHTTPD.IHTTPSession request) {
        String deviceId = null;
        final String queryParameter = request.getQueryParameterString();
        if (TextUtils.isEmpty(queryParameter)) {
            final String errorMsg = "serveCover failed. queryParameter.";
            Log.w(TAG, "serveCover " + errorMsg);
            return errorResponse(NanoHTTPD.Response.Status.BAD_REQUEST, errorMsg);
        }
        MLog.d(TAG, "queryParameter: "+ queryParameter);
        // Splits the query into key=value pairs. getQueryValue picks the first pair that starts
        // with the key.
        String[] split = queryParameter.split("\\&");
        try {
            // An absent or empty value comes back as "", which the emptiness check below rejects.
            // A malformed %-escape throws DecoderException and leaves deviceId null, which is
            // rejected the same way.
            deviceId = urlCodec.decode(getQueryValue(split, PARAM_DEVICE_ID));
        } catch (DecoderException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(deviceId)) {
            final String errorMsg = "serveCover failed. get deviceId failed.";
            Log.w(TAG, "serveCover " + errorMsg);
            return errorResponse(NanoHTTPD.Response.Status.BAD_REQUEST, errorMsg);
        }else {
            MLog.e(TAG, "serveCover: deviceId:" + deviceId);
        }
        CameraInfo deviceInfo = App.getInstance().getDeviceStore().getCameraInfoByAliIotId(deviceId);
        if (deviceInfo == null) {
            final String errorMsg = "serveCover failed. get DeviceInfo from CameraInfoManager failed. deviceId: "
                    + deviceId;
            Log.w(TAG, "serveCover " + errorMsg);
            return errorResponse(NanoHTTPD.Response.Status.BAD_REQUEST, errorMsg);
        }

        InputStream in;
        // The snapshot bitmap is compressed to PNG bytes on every request and served from memory.
        if (deviceInfo.getSnapshot() != null) {
            MLog.d(TAG, "serveCover: have bitmap");
            in = new ByteArrayInputStream(ImageUtils.bitMap2bytes(deviceInfo.getSnapshot(), Bitmap.CompressFormat.PNG));
        } else if (deviceInfo.getSnapshotUri() == null) {
            TbDeviceDao tbDeviceDao = App.getInstance().getDbSession().getTbDeviceDao();
            // unique() yields null when no row has this id, and getDbCoverPath then falls back to
            // the bundled asset cover.
            TbDevice unique = tbDeviceDao.queryBuilder().where(TbDeviceDao.Properties.Id.eq(deviceInfo.getIotId())).unique();
            MLog.d(TAG, "serveCover: use system cover");
            in = readStream(getDbCoverPath(unique));
        } else {
            String posterPath = deviceInfo.getSnapshotUri().toString();
            MLog.d(TAG, "serveCover: have poster uri: " + posterPath);
            in = readStream(posterPath);
        }

        // in is null when readStream rejected the path or the open threw IOException.
        if (in != null) {
            return NanoHTTPD.newChunkedResponse(NanoHTTPD.Response.Status.OK, "image/png", in);
        } else {
            MLog.w(TAG, "serveCover: error");
            return errorResponse(NanoHTTPD.Response.Status.NO_CONTENT, "have no cover image");
        }
    }

    private String getDbCoverPath(TbDevice unique) {
        if (unique == null || TextUtils.isEmpty(unique.getCoverUri())) {
            return URI_PATH_COVER_DEVICE;
        } else
            return unique.getCoverUri();
    }

    /**
     * Example: the default cover URI becomes "cover/home_indow_photos02.jpg", a path relative to
     * the assets root as AssetManager.open expects.
     */
    private String getAssetPath(String uri) {
        return uri.replaceFirst(PROTOCOL_ASSET, "");
    }

    private boolean isAssetUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        return uri.startsWith(PROTOCOL_ASSET);
    }

    /**
     * Accepts only file URIs under filesDir/camera_poster_dir. readStream has already rejected
     * empty paths before calling this.
     */
    private boolean isAppFile(String uri) {
        return uri.startsWith("file://" + App.getInstance().getFilesDir().getAbsolutePath() + "/" + CAMERA_POSTER_DIR);
    }

    /**
     * Returns null for empty paths, for paths that are neither asset nor app-poster URIs, and when
     * opening throws IOException.
     */
    private InputStream readStream(String posterPath) {
        if (TextUtils.isEmpty(posterPath)) {
            return null;
        }
        InputStream inputStream = null;
        try {
            if (isAssetUri(posterPath)) {
                String assetPath = getAssetPath(posterPath);
                inputStream = App.getInstance().getAssets().open(assetPath);
            } else if (isAppFile(posterPath)) {
                Uri fileUri = Uri.parse(posterPath);
                inputStream = App.getInstance().getContentResolver().openInputStream(fileUri);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    private NanoHTTPD.Response errorResponse(NanoHTTPD.Response.Status code, String errorMsg) {
        return NanoHTTPD.newFixedLengthResponse(code, NanoHTTPD.MIME_PLAINTEXT, errorMsg);
    }

    /**
     * Matches by prefix, so "deviceIdX=1" also matches the key "deviceId". Returns "" when no pair
     * matches, when '=' is missing, or when nothing follows it. Example: "deviceId=abc" gives
     * "abc".
     */
    private String getQueryValue(String[] split, String queryKey) {
        if (split == null) {
            return "";
        }
        for (String text : split) {
            MLog.d(TAG, "text: " + text + ", queryKey: " + queryKey);
            if (text != null && text.startsWith(queryKey)) {
                final int i = text.indexOf('=');
                if (i <= 0 || i == text.length() -1) {
                    return "";
                }
                return text.substring(i + 1);
            }
        }
        return "";
    }
}
