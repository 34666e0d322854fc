/*
 * Singleton that refreshes the user's device list on the app executor and reports the outcome
 * through TaskCallback. requestDeviceList either joins a task that is still running or starts a
 * new DeviceListTask. The task first fills an empty device store from the local database. It then
 * calls loadAccountInfo, which rewrites the TbTvDevice table from the account detail and caches
 * monitor data for call-room devices. Finally it fetches the bound devices, puts them in the
 * device store and the "AliDeviceList" cache, and notifies every collected callback. All network
 * calls use blocking execute() and run on the executor thread that runs the task.
 */
package com.zennetra.picamera.home.tabcamera;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DeviceInfo3;
import com.zennetra.picamera.bean.FriendInfo;
import com.zennetra.picamera.bean.UserInfo2;
import com.zennetra.picamera.bean.account.DataHolderResponse;
import com.zennetra.picamera.db.CacheManager;
import com.zennetra.picamera.db.CacheRecord;
import com.zennetra.picamera.account.LoginUser;
import com.zennetra.picamera.db.TbTvDevice;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.network.device.AccountBindingDeviceList;
import com.zennetra.picamera.skyhttp.RequestBodyFactory;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.SessionManager;
import com.zennetra.picamera.skyhttp.model.MonitorDevice;
import com.zennetra.picamera.skyhttp.model.MonitorListResp;
import com.zennetra.picamera.utils.AppConstants;
import com.zennetra.picamera.utils.DeviceUtils;
import com.sky.clientcommon.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.RequestBody;

import org.greenrobot.greendao.AbstractDao;

import retrofit2.Call;
import retrofit2.Response;

public class DeviceLoader {

    private static String TAG = "DeviceLoader";

    /**
     * Gates the info-level trace logs only; warnings, errors and debug logs are written
     * regardless.
     */
    private static final boolean DEBUG = true;

    private DeviceLoader() {

    }

    /**
     * onNext fires after an empty store was loaded from the database, onSuccess when the
     * bound-device list arrived, and onError when it came back null; all run on the executor
     * thread.
     */
    public interface TaskCallback {
        void onNext();
        void onSuccess();
        void onError();
    }

    private static DeviceLoader instance;

    /**
     * A null or empty input gives a new empty list; otherwise there is one CameraInfo per element,
     * in input order.
     */
    public static List<CameraInfo> convertDevices(List<DeviceInfo2> list) {
        if (list == null || list.isEmpty()) {
            return new ArrayList<>();
        }
        List<CameraInfo> cameraList = new ArrayList<>();
        for (DeviceInfo2 cameraInfo : list) {
            CameraInfo info = new CameraInfo(cameraInfo);
            cameraList.add(info);
        }
        return cameraList;
    }

    //查询通话主机详情
    private void requestCallRoomDetail(List<DeviceInfo3> deviceList) {
        if (deviceList == null || deviceList.isEmpty()) {
            if (DEBUG) Logger.info(TAG, "user has not monitor device");
            return;
        }
        JsonObject jsonObject = new JsonObject();
        JsonArray jsonArray = new JsonArray();
        for (DeviceInfo3 deviceInfo3 : deviceList) {
            if (!TextUtils.equals(deviceInfo3.getClientType(), AppConstants.CallMode.CALLROOM.getValue())) {
                continue;
            }

            jsonArray.add(deviceInfo3.getDeviceId());
        }

        if (jsonArray.size() <= 0) {
            Logger.info(TAG, "call room size is 0, don't need request");
            return;
        }

        // The request body is {"deviceId": [id, ...]}.
        jsonObject.add("deviceId", jsonArray);
        RequestBody requestBody = RequestBodyFactory.create(jsonObject);

        Call<MonitorListResp> call = RetrofitProvider.getApi().getMonitorList(requestBody);
        try {
            Response<MonitorListResp> response = call.execute();
            // The cache is replaced only when both the HTTP status and the body's own code are
            // 200; an HTTP status other than 200 is dropped without a log, and exceptions are
            // printed and swallowed.
            if (response != null && HttpURLConnection.HTTP_OK == response.code()) {
                MonitorListResp resp = response.body();
                if (resp != null && HttpURLConnection.HTTP_OK == resp.getCode()) {
                    saveCameraListSequence(resp.getData());
                } else {
                    Logger.error(TAG, "requestAccountDetail requestAccountDetail failed. response: " + response);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked locking, so only the first call creates the instance and later calls skip the
     * lock.
     */
    public static DeviceLoader getInstance() {
        if (instance == null) {
            synchronized (DeviceLoader.class) {
                if (instance == null) {
                    instance = new DeviceLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Keys the cache by the last-login phone number and "OttAndMonitorRelation". The record is
     * deleted before the empty check, so a null or empty response clears the cache. With no phone
     * number, nothing is deleted or written.
     */
    private void saveCameraListSequence(List<MonitorDevice> response) {
        String phoneNo = DeviceUtils.getLastLoginPhoneNo(App.getInstance());
        if (TextUtils.isEmpty(phoneNo)) {
            Logger.warn(TAG, "saveCameraListSequence, getLastLoginPhoneNo is null, return");
            return;
        }

        //先删除本条数据
        CacheManager.getInstance().delete(phoneNo, "OttAndMonitorRelation");

        if (response == null || response.isEmpty()) {
            return;
        }

        CacheRecord record = new CacheRecord();
        // Same app id as the record in saveDeviceListCache.
        record.setAppId(22307);
        record.setTimestamp(System.currentTimeMillis());
        record.setPhoneNo(phoneNo);
        record.setCacheKey("OttAndMonitorRelation");

        Gson gson = new Gson();
        String s = gson.toJson(response);
        record.setContent(s);

        CacheManager.getInstance().insert(record);
    }

    /**
     * Fetches the account detail and mirrors it into the TbTvDevice table. It returns without
     * touching the table if the data or its id is missing. IOException is printed and swallowed,
     * while runtime exceptions propagate; DeviceListTask.run catches those.
     */
    public void loadAccountInfo() {
        Call<DataHolderResponse> call = RetrofitProvider.getApi().getAccountDetail();
        UserInfo2 userInfo;
        try {
            Response<DataHolderResponse> response = call.execute();
            if (response != null && HttpURLConnection.HTTP_OK == response.code()) {
                DataHolderResponse resp = response.body();
                if (resp != null && HttpURLConnection.HTTP_OK == resp.getCode()) {
                    userInfo = resp.getData();
                    if (userInfo == null) {
                        Logger.error(TAG, "requestAccountDetail requestAccountDetail failed. userInfo: null. response: " + response);
                        return;
                    }
                    if (TextUtils.isEmpty(userInfo.getId())) {
                        Logger.error(TAG, "requestAccountDetail requestAccountDetail failed. userInfo.getId(): null. response: " + response);
                        return;
                    }

                    //将拥有的设备插入数据库
                    AbstractDao tbTvDeviceDao = App.getInstance().getDbSession().getTbTvDeviceDao();
                    // Clears the whole table before inserting, so it holds only this response's
                    // own and friends' devices.
                    tbTvDeviceDao.deleteAll();
                    // Collects own and friends' devices only for the size log further down.
                    List<DeviceInfo3> deviceInfos = new ArrayList<>();
                    deviceInfos.addAll(userInfo.getDevices());

                    for (DeviceInfo3 deviceInfo3 : userInfo.getDevices()) {
                        String clientType = deviceInfo3.getClientType();
                        // A device with no client type is stored as a call room.
                        if (TextUtils.isEmpty(clientType)) {
                            clientType = AppConstants.CallMode.CALLROOM.getValue();
                        }
                        TbTvDevice deviceInfo = new TbTvDevice(deviceInfo3.getDeviceId(), userInfo.getId(), deviceInfo3.getDeviceName(), clientType);
                        Logger.debug(TAG, "tbTvDeviceDao insert=" + deviceInfo.getDeviceName());
                        tbTvDeviceDao.insert(deviceInfo);
                    }

                    for (FriendInfo friendInfo : userInfo.getFriends()) {
                        deviceInfos.addAll(friendInfo.getDevices());
                        for (DeviceInfo3 friendDeviceInfo : friendInfo.getDevices()) {
                            // Friend devices are stored under the friend's id, named friend name +
                            // R.string.de + device name, with the friend call-room type.
                            String deviceName = friendInfo.getFriendName() + App.getInstance().getResources().getString(R.string.de) + friendDeviceInfo.getDeviceName();
                            String clientType = AppConstants.CallMode.CALLROOMFRIEND.getValue();
                            TbTvDevice userDeviceInfo = new TbTvDevice(friendDeviceInfo.getDeviceId(), friendInfo.getFriendId(), deviceName, clientType);
                            tbTvDeviceDao.insert(userDeviceInfo);
                            Logger.debug(TAG, "tbTvDeviceDao friendInfo\u3000insert=" +userDeviceInfo.getDeviceName());
                        }
                    }

                    Logger.debug(TAG, "requestTelephoneCallAccountDetail deviceInfos=" + deviceInfos.size());
                    // Only the user's own devices are passed on; friends' devices never reach the
                    // monitor request.
                    requestCallRoomDetail(userInfo.getDevices());
                } else {
                    Logger.error(TAG, "requestAccountDetail requestAccountDetail failed. response: " + response);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs once and gathers callbacks until finished is set, so concurrent requests share a single
     * network refresh.
     */
    private class DeviceListTask implements Runnable {


        /**
         * lock guards finished. The queue is thread-safe, so the notify loops can iterate while
         * addCallback adds.
         */
        private Object lock = new Object();
        private boolean finished = false;
        private BlockingQueue<TaskCallback> callbacks = new LinkedBlockingQueue<>();

        public DeviceListTask(TaskCallback callback) {
            callbacks.add(callback);
        }

        /**
         * Clears after notifying, so each callback gets at most one final result.
         */
        private void notifyError() {
            for (TaskCallback callback : callbacks) {
                if (callback != null) {
                    callback.onError();
                }
            }
            callbacks.clear();
        }

        /**
         * Keyed by the logged-in user's phone, not the last-login phone used in
         * saveCameraListSequence. The old record is deleted first, so an empty list clears the
         * cache; with no user, nothing changes.
         */
        private void saveDeviceListCache(List<DeviceInfo2> list) {
            LoginUser user = SessionManager.getInstance().getLoginUser();
            if (user == null) {
                return;
            }

            String phoneNo = user.getPhone();
            CacheManager.getInstance().delete(phoneNo, "AliDeviceList");
            if (list == null || list.isEmpty()) {
                return;
            }

            CacheRecord record = new CacheRecord();
            record.setAppId(22307);
            record.setTimestamp(System.currentTimeMillis());
            record.setPhoneNo(phoneNo);
            record.setCacheKey("AliDeviceList");
            Gson gson = new Gson();
            String s = gson.toJson(list);
            record.setContent(s);

            CacheManager.getInstance().insert(record);
        }

        /**
         * Does not clear the queue, because the same callbacks still await onSuccess or onError.
         */
        private void notifyNext() {
            for (TaskCallback callback : callbacks) {
                if (callback != null) {
                    callback.onNext();
                }
            }
        }

        private void notifyComplete() {
            for (TaskCallback callback : callbacks) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
            callbacks.clear();
        }

        /**
         * Returns false once finished is set, which makes requestDeviceList start a new task. A
         * duplicate, found by equals, is not added twice but still counts as joined.
         */
        public boolean addCallback(TaskCallback callback) {

            synchronized (lock) {
                if (finished) {
                    return false;
                }
                if (!callbacks.contains(callback)) {
                    callbacks.add(callback);
                }
                return true;
            }

        }

        @Override
        public void run() {

            // Resets finished at the start of the run.
            synchronized (lock) {
                finished = false;
            }
            if (DEBUG) Logger.info(TAG, "RequestTask start");
            boolean hasDatas = false;
            // The database is read only when the store is empty. A callback that joins after
            // notifyNext misses onNext but still gets the final result.
            List<CameraInfo> cameraList = App.getInstance().getDeviceStore().getCameraList();
            if (cameraList == null || cameraList.isEmpty()) {
                if (DEBUG) Logger.info(TAG, "load camera from database");
                //加载本地数据库
                App.getInstance().getDeviceStore().loadFromDatabase();
                notifyNext();
            }
            // Catching here lets a failed account refresh still go on to the bound-device fetch.
            try {
                loadAccountInfo();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // Only null counts as failure. An empty non-null list empties the store, clears the
            // cache and reports onSuccess.
            List<DeviceInfo2> list = AccountBindingDeviceList.listAccountBindingDevices();
            if (list != null) {
                if (DEBUG) Logger.info(TAG, "onNext: size :" + list.size());
                List<CameraInfo> cList = convertDevices(list);
                App.getInstance().getDeviceStore().setCameraList(cList);
                hasDatas = true;
                saveDeviceListCache(list);
            } else {
                if (DEBUG) Logger.info(TAG, "onNext: list null");
            }

            // Set before notifying, so a request made during notification starts a new task
            // instead of joining one whose callbacks were already called.
            synchronized (lock) {
                finished = true;
            }

            if (DEBUG) Logger.info(TAG, "RequestTask stop");
            if (hasDatas) {
                notifyComplete();
            } else {
                notifyError();
            }

            return;
        }
    }

    /**
     * Holds the most recent task; it is replaced but never reset to null.
     */
    private DeviceListTask deviceTask;


    /**
     * Synchronized so that the join-or-create decision is atomic. For example, A creates and runs
     * a task, B arrives while it runs and only joins, and C arrives after finished and gets a new
     * executed task.
     */
    public synchronized void requestDeviceList(TaskCallback callback) {

        DeviceListTask oldTask = deviceTask;
        if (oldTask == null) {
            if (DEBUG) Logger.info(TAG, "task is null, create task");
            deviceTask = new DeviceListTask(callback);
        } else {
            if (DEBUG) Logger.info(TAG, "requestDeviceList:");
            boolean added = oldTask.addCallback(callback);
            if (DEBUG) Logger.info(TAG, "tryAddCallback:" + added);
            if (added) {
                return;
            } else {
                if (DEBUG) Logger.info(TAG, "add Listener failed, create a new task");
                deviceTask = new DeviceListTask(callback);
            }
        }
        App.getInstance().getExecutor().execute(deviceTask);
    }

}
