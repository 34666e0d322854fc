/*
 * Proxies alarm-event pictures through the local HTTP server. service reads iotId, eventId and
 * mode, then blocks its thread while an IoT request fetches the event's picture list. The callback
 * takes the first picture, downloads its thumbnail or full URL with OkHttp, buffers it in memory,
 * and passes the response back through a CallbackSyncHelper. Each failure path passes back the
 * single ERROR_RESPONSE instead, and the waiting thread returns whatever was set.
 */
package com.zennetra.picamera.httpd.controller;

import android.text.TextUtils;
import android.util.Log;

import com.sky.clientcommon.MLog;
import com.zennetra.picamera.database.TbAlarmPicture;
import com.zennetra.picamera.httpd.Controller;
import com.zennetra.picamera.httpd.LocalHttpServer;
import com.zennetra.picamera.iotclient.IOTCallback;
import com.zennetra.picamera.iotclient.IOTRequest;
import com.zennetra.picamera.iotclient.IOTRequestHelper;
import com.zennetra.picamera.iotclient.IOTResponse;
import com.zennetra.picamera.iotdevice.CallbackSyncHelper;
import com.zennetra.picamera.api.plan.GetPicturesByEventRequest;
import com.zennetra.picamera.iotresponse.linkvisual.PictureList;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public class MessagePictureController implements Controller{
    private static final String TAG = "MessagePictureController";

    public static final String REQUEST_PATH = "/message/picture";
    /**
     * One static client is shared by all instances of this controller.
     */
    private static OkHttpClient client = new OkHttpClient.Builder().build();
    /**
     * Every failure path stores this same object, and requestPictureByMessageInfo detects failure
     * by comparing references with ==.
     */
    private final NanoHTTPD.Response ERROR_RESPONSE = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/html;charset=UTF-8", "not found");

    public static String createImageUrl(String iotId, String eventId) {
        return "http://localhost:" + LocalHttpServer.getInstance().getListeningPort() + REQUEST_PATH
                + "?iotId=" + iotId+ "&eventId=" + eventId + "&mode=thumb";
    }

    @Override
    public NanoHTTPD.Response service(NanoHTTPD.IHTTPSession request) {
        final Map<String,String> parms = request.getParms();
        String iotId = parms.get("iotId");
        String eventId = parms.get("eventId");
        // Any mode other than exactly "thumb", including an absent one, requests the full-size
        // picture.
        boolean isThumb = TextUtils.equals(parms.get("mode"),"thumb");
        NanoHTTPD.Response response = requestPictureByMessageInfo(iotId, eventId, isThumb);
        return response;
    }

    private NanoHTTPD.Response requestPictureByMessageInfo(String iotId, String eventId, final boolean isThumb) {
        final String pictureInfoText = "iotId: " + iotId + ", eventId: " + eventId + ", isThumb: " + isThumb;
        // Carries the result from the callback thread to this thread. Each callback path sets the
        // data, then calls setComplete(true) and signalAll, which the await at the end waits for.
        final CallbackSyncHelper<NanoHTTPD.Response> syncHelper = new CallbackSyncHelper<>();

        final IOTRequestHelper<GetPicturesByEventRequest> requestHelper = new IOTRequestHelper<>();
        final GetPicturesByEventRequest getPictureUrlByEventIdRequestInfo = new GetPicturesByEventRequest();
        getPictureUrlByEventIdRequestInfo.setIotId(iotId);
        // Only one event id is sent, and only the first picture in the returned list is used.
        getPictureUrlByEventIdRequestInfo.addEventIds(eventId);
        requestHelper.setRequestInfo(getPictureUrlByEventIdRequestInfo);
        requestHelper.send(new IOTCallback<GetPicturesByEventRequest, PictureList>(){
            @Override
            public void onResponse(IOTRequest<GetPicturesByEventRequest> request, IOTResponse<PictureList> response) {
                // Declared outside the try so that the IOException log can include the URL that
                // failed.
                String imageUrl = null;
                try {
                    // A code other than 200 is treated as failure. The early return still passes
                    // through finally, so the waiter is released.
                    if (HttpURLConnection.HTTP_OK != response.getCode()) {
                        Log.w(TAG, "requestPictureByMessageInfo#onResponse request failed."
                                + " iotResponse code: " + response.getCode() + ", message: " + response.getMessage() + ", " + pictureInfoText);
                        syncHelper.setData(ERROR_RESPONSE);
                        return;
                    }
                    final List<TbAlarmPicture> pictureList = response.getData().getPictureList();
                    if (pictureList == null || pictureList.isEmpty()) {
                        Log.w(TAG, "requestPictureByMessageInfo#onResponse request failed. pictureList is empty. " + pictureInfoText);
                        syncHelper.setData(ERROR_RESPONSE);
                    }else {
                        TbAlarmPicture picture = pictureList.get(0);
                        imageUrl = isThumb ? picture.getThumbUrl() : picture.getPicUrl();
                        NanoHTTPD.Response realResponse = responsePicture(imageUrl);
                        syncHelper.setData(realResponse);
                    }
                } catch (IOException e) {
                    Log.w(TAG, "requestPictureByMessageInfo#onResponse IOException "+ e.getMessage()+ ", " + pictureInfoText + ", imageUrl: " + imageUrl);
                    syncHelper.setData(ERROR_RESPONSE);
                    e.printStackTrace();
                } finally {
                    // finally runs on every exit from the try, including a throw from
                    // responsePicture, so the waiting thread is always signalled.
                    syncHelper.setComplete(true);
                    syncHelper.signalAll();
                }
            }

            // Downloads synchronously on the callback thread. The MIME type is copied from the
            // upstream Content-Type header, and the body is read fully into memory. This lets the
            // returned response outlive the upstream connection that is closed in finally.
            private NanoHTTPD.Response responsePicture(String imageUrl) throws IOException {
                //request real image
                Request realRequest = new Request.Builder().url(imageUrl).build();
                okhttp3.Response realResponse = client.newCall(realRequest).execute();
                try {
                String mimeType = realResponse.header("Content-Type");
                ResponseBody realResponseBody = realResponse.body();
                if (realResponseBody == null) {
                    Log.w(TAG, "requestPictureByMessageInfo#responsePicture body: null. " + pictureInfoText + ", imageUrl: " + imageUrl);
                    return ERROR_RESPONSE;
                }
                InputStream byteStream = realResponseBody.byteStream();
                if (byteStream == null) {
                    Log.w(TAG, "requestPictureByMessageInfo#responsePicture body.byteStream(): null." + pictureInfoText + ", imageUrl: " + imageUrl);
                    return ERROR_RESPONSE;
                }
                byte[] buffer = new byte[4096];
                int len;
                ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
                // Copies the body in chunks of up to 4096 bytes until read returns -1.
                while (-1 != (len = byteStream.read(buffer))) {
                    byteOutputStream.write(buffer, 0, len);
                }
                return NanoHTTPD.newChunkedResponse(NanoHTTPD.Response.Status.OK, mimeType, new ByteArrayInputStream(byteOutputStream.toByteArray()));
                } finally {
                    // The returned response reads from the copied byte array, so closing the
                    // upstream connection here does not cut it short.
                    realResponse.close();
                }
            }

            @Override
            public void onFailed(IOTRequest<GetPicturesByEventRequest> request, Exception e) {
                MLog.w(TAG, "requestPictureByMessageInfo#onResponse: retrieve picture info error :" + e + ", " + pictureInfoText);
                syncHelper.setData(ERROR_RESPONSE);
                syncHelper.setComplete(true);
                syncHelper.signalAll();
            }

            @Override
            public boolean isPostToMainThread() {
                return false;
            }

            @Override
            public void onTimeout(IOTRequest<GetPicturesByEventRequest> request) {
                Log.w(TAG, "requestPictureByMessageInfo#onTimeout: retrieve picture info time out. " + pictureInfoText);
                syncHelper.setData(ERROR_RESPONSE);
                syncHelper.setComplete(true);
                syncHelper.signalAll();
            }

            @Override
            public Class<PictureList> getDataType() {
                return PictureList.class;
            }
        });
        // Blocks this request thread until one of the callbacks signals, whether from success,
        // failure or onTimeout.
        syncHelper.await();
        // The identity check works because all failure paths store the same ERROR_RESPONSE
        // instance.
        if (ERROR_RESPONSE == syncHelper.getData()) {
            Log.w(TAG, "requestPictureByMessageInfo request failed. " + pictureInfoText);
        }
        return syncHelper.getData();
    }

}
