/*
 * Fills in manufacturer product info for a batch of cameras. It tries the local product table
 * first, then asks the server for whatever is still missing, and stores newly learned products in
 * that table. run calls fromDatabase before fromSkyworthServer, so cameras matched locally already
 * carry product info and are left out of the HTTP request. Both steps select cameras that have an
 * Aliyun device info with a non-empty product key and no product info yet. Both write their
 * results straight onto the shared CameraInfo objects. The outcome of the server step is recorded
 * in success, code and exception.
 */
package com.zennetra.picamera.utils;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sky.clientcommon.MLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.SkyworthDeviceInfo;
import com.zennetra.picamera.database.TbDeviceProductInfo;
import com.zennetra.picamera.devicesetting.response.MultiDeviceBaseResponse;
import com.zennetra.picamera.greendao.database.TbDeviceProductInfoDao;
import com.zennetra.picamera.skyhttp.RequestBodyUtils;
import com.zennetra.picamera.skyhttp.RetrofitInterfaceFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import okhttp3.RequestBody;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Desicription: 批量通过DeviceName查询厂商信息
 */
public class DeviceManufactureTask implements Runnable {
    private static final String TAG = "DeviceManufactureTask";

    /**
     * A private list holding the same CameraInfo references as the caller's list. Later changes to
     * the caller's list don't affect the batch, but product info set here is visible through the
     * caller's objects.
     */
    private List<CameraInfo> cameraInfoList = new ArrayList<>();
    /**
     * Set to true only when the server step finishes: either no camera needed asking, or the
     * response was fully processed. Any HTTP, body, status or IO failure leaves it false.
     */
    private boolean success = false;
    /**
     * Holds the HTTP status only when the server answered with something other than 200; it stays
     * -1 for every other outcome.
     */
    private int code = -1;
    /**
     * Holds the IOException thrown by the server call, or null if none was thrown.
     */
    private Exception exception = null;

    public DeviceManufactureTask(List<CameraInfo> cameraInfoList) {
        // A null argument fails here in addAll.
        this.cameraInfoList.addAll(cameraInfoList);
    }

    @Override
    public void run() {
        fromDatabase();
        fromSkyworthServer();
    }

    private void fromDatabase() {

        QueryBuilder<TbDeviceProductInfo> queryBuilder = App.getInstance().getDbSession().getTbDeviceProductInfoDao()
                .queryBuilder();

        List<WhereCondition> conditionList = new ArrayList<>();

        for (CameraInfo cameraInfo : cameraInfoList) {

            if (cameraInfo.getAliDeviceInfo() == null) {
                MLog.w(TAG, "fromDatabase cameraInfo.getAliDeviceInfo is null.");
                continue;
            }

            String productKey = cameraInfo.getAliDeviceInfo().getProductKey();
            if (TextUtils.isEmpty(productKey)) {
                MLog.w(TAG, "fromDatabase productKey is empty");
                continue;
            }

            // Cameras already holding product info are skipped. A product key shared by several
            // unresolved cameras adds one equal condition per camera, which only repeats the same
            // OR term.
            if (cameraInfo.getDeviceProductInfo() == null) {
                conditionList.add(TbDeviceProductInfoDao.Properties.AliProductKey.eq(productKey));
            }

        }


        // greenDAO's whereOr takes two conditions plus a varargs rest. So a single condition goes
        // through where, and longer lists are split into the first two conditions and the
        // remainder.
        if (conditionList.isEmpty()) {
            MLog.i(TAG, "fromDatabase conditionList is empty not need to update");
            return;
        } else if (1 == conditionList.size()) {
            queryBuilder.where(conditionList.get(0));
        } else if (1 == conditionList.size()) {
            queryBuilder.whereOr(conditionList.get(0), conditionList.get(1));
        } else {
            // With n conditions the rest array has n - 2 slots; for example, 5 conditions put
            // conditions 2 to 4 into a 3-element array, and exactly two leave it empty.
            WhereCondition whereConditionRest[] = new WhereCondition[conditionList.size() - 2];
            WhereCondition[] whereConditionArray = conditionList.subList(2, conditionList.size())
                    .toArray(whereConditionRest);
            queryBuilder.whereOr(conditionList.get(0), conditionList.get(1), whereConditionArray);
        }

        List<TbDeviceProductInfo> deviceProductInfoList = queryBuilder.list();
        if (deviceProductInfoList != null) {
            // Indexes the rows by product key; if the result held two rows with one key, the later
            // one wins.
            Map<String, TbDeviceProductInfo> productInfoMap = new ArrayMap<>();
            for (TbDeviceProductInfo productInfo : deviceProductInfoList) {
                productInfoMap.put(productInfo.getAliProductKey(), productInfo);
            }

            // Every camera whose product key has a row is given that row, including one that
            // already had product info but shares a key with a queried camera. Cameras with no row
            // keep null product info and go to the server step.
            for (CameraInfo cameraInfo : cameraInfoList) {
                DeviceInfo2 aliDeviceInfo = cameraInfo.getAliDeviceInfo();
                if (aliDeviceInfo == null || TextUtils.isEmpty(aliDeviceInfo.getProductKey())) {
                    continue;
                }

                TbDeviceProductInfo productInfo = productInfoMap.get(aliDeviceInfo.getProductKey());
                if (productInfo != null) {
                    cameraInfo.setDeviceProductInfo(productInfo);
                }
            }
        }
    }

    private void fromSkyworthServer() {

        List<DeviceInfo2> conditionList = new ArrayList<>();

        for (CameraInfo cameraInfo : cameraInfoList) {

            if (cameraInfo.getAliDeviceInfo() == null) {
                MLog.w(TAG, "fromSkyworthServer cameraInfo.getAliDeviceInfo is null.");
                continue;
            }

            if (TextUtils.isEmpty(cameraInfo.getAliDeviceInfo().getProductKey())) {
                MLog.w(TAG, "fromSkyworthServer productKey is empty");
                continue;
            }

            // Only cameras still without product info after the database step are sent, so a batch
            // fully resolved locally makes no request.
            if (cameraInfo.getDeviceProductInfo() == null) {
                conditionList.add(cameraInfo.getAliDeviceInfo());
            }

        }


        if (conditionList.isEmpty()) {
            MLog.i(TAG, "fromSkyworthServer conditionList is empty not need to update");
            // An empty request counts as success, with code left at -1.
            success = true;
            return;
        }

        JsonArray jsonArray = new JsonArray();

        for (DeviceInfo2 aliDeviceInfo : conditionList) {
            JsonObject jsonObject = new JsonObject();
            // Each entry sends the product key and the device name; the reply is matched back to
            // cameras by device name below.
            jsonObject.addProperty("aliyunProductKey", aliDeviceInfo.getProductKey());
            jsonObject.addProperty("aliyunDeviceName",aliDeviceInfo.getDeviceName());
            jsonArray.add(jsonObject);
        }


        RequestBody requestBody = RequestBodyUtils.getJsonRequestBody(jsonArray);
        Call<MultiDeviceBaseResponse> call = RetrofitInterfaceFactory.getAutoRefreshTokenInterface()
                .getDeviceBaseForAliyunDevice(requestBody);


        try {
            // execute blocks the calling thread, so run belongs on a worker thread.
            Response<MultiDeviceBaseResponse> response = call.execute();
            if (HttpURLConnection.HTTP_OK != response.code()) {
                MLog.e(TAG, "fromSkyworthServer request failed. http code: " + response.code()
                        + ", message: " + response.message());
                this.code = response.code();
                return;
            }

            // A 200 reply with no body returns with success false and code still -1.
            if (response.body() == null) {
                MLog.e(TAG, "fromSkyworthServer request failed. parse response body failed.");
                return;
            }

            MultiDeviceBaseResponse dataResponse = response.body();

            // The body carries its own status code, which is also compared against 200; a mismatch
            // leaves code at -1 and success false.
            if (HttpURLConnection.HTTP_OK != dataResponse.getCode()) {
                MLog.e(TAG, "fromSkyworthServer request failed. dataResponse is error. data response's code: "
                        + dataResponse.getCode() + ", data response's message: " + dataResponse.getMsg());
                return;
            }

            if (dataResponse.getDeviceInfoList() == null) {
                MLog.e(TAG, "fromSkyworthServer request failed. dataResponse is error. dataResponse's SkyworthDeviceInfoList is null");
                return;
            }

            Map<String, SkyworthDeviceInfo> skyworthDeviceInfoMap = new ArrayMap<>();

            for (SkyworthDeviceInfo skyworthDeviceInfo : dataResponse.getDeviceInfoList()) {
                // Entries without a device name can't be matched back and are skipped. When device
                // names repeat, the last entry is kept.
                if (skyworthDeviceInfo == null || skyworthDeviceInfo.getAliyunDeviceName() == null) {
                    MLog.e(TAG, "fromSkyworthServer error. skyworthDeviceInfo is invalid");
                    continue;
                }

                skyworthDeviceInfoMap.put(skyworthDeviceInfo.getAliyunDeviceName(), skyworthDeviceInfo);
            }


            List<TbDeviceProductInfo> deviceProductInfoList = new ArrayList<>();

            // Matches over every camera in the batch, so a camera is updated whenever the reply
            // lists its device name. A camera whose entry lacks a manufacturer code or product key
            // keeps its current product info.
            for (CameraInfo cameraInfo : cameraInfoList) {

                DeviceInfo2 aliDeviceInfo = cameraInfo.getAliDeviceInfo();

                if (aliDeviceInfo == null || TextUtils.isEmpty(aliDeviceInfo.getDeviceName())) {
                    continue;
                }

                SkyworthDeviceInfo skyworthDeviceInfo = skyworthDeviceInfoMap.get(aliDeviceInfo.getDeviceName());
                if (skyworthDeviceInfo == null || TextUtils.isEmpty(skyworthDeviceInfo.getManufacturerCode())
                        || TextUtils.isEmpty(skyworthDeviceInfo.getAliyunProductKey())) {
                    continue;
                }

                TbDeviceProductInfo tbDeviceProductInfo = new TbDeviceProductInfo(skyworthDeviceInfo);
                cameraInfo.setDeviceProductInfo(tbDeviceProductInfo);
                deviceProductInfoList.add(tbDeviceProductInfo);
            }

            // Inserts only products whose key is neither in the table nor already queued; for
            // example, three cameras of one new key add one row. The whole table is loaded and
            // scanned once per new product, and nothing is inserted if that query returns null.
            if (deviceProductInfoList.size() > 0) {
                TbDeviceProductInfoDao tbDeviceProductInfoDao = App.getInstance().getDbSession().getTbDeviceProductInfoDao();
                List<TbDeviceProductInfo> tbDeviceProductInfoList = tbDeviceProductInfoDao.queryBuilder().list();
                Set<String> productKeySet = new TreeSet<>();
                List<TbDeviceProductInfo> needInsertList = new ArrayList<>();
                if (tbDeviceProductInfoList != null) {
                    for (TbDeviceProductInfo productInfo : deviceProductInfoList) {

                        boolean productHasExist = false;

                        for (TbDeviceProductInfo dbProduct : tbDeviceProductInfoList) {
                            if (TextUtils.equals(productInfo.getAliProductKey(), dbProduct.getAliProductKey())) {
                                productHasExist = true;
                                break;
                            }

                        }

                        if (!productHasExist && !productKeySet.contains(productInfo.getAliProductKey())) {
                            productKeySet.add(productInfo.getAliProductKey());
                            needInsertList.add(productInfo);
                        }

                    }
                }

                if (needInsertList.size() > 0) {
                    // insertInTx writes the whole batch in one transaction.
                    tbDeviceProductInfoDao.insertInTx(needInsertList);
                }
            }

            success = true;

        } catch (IOException e) {
            // An IO failure keeps the exception and leaves success false. Product info already set
            // on cameras by the database step stays in place.
            this.exception = e;
            e.printStackTrace();
        }


    }
}
