/*
 * Loads the account's bound cameras and mirrors them into the local device table.
 * requestDeviceList fetches DeviceInfo2 items on an io thread and wraps each as a CameraInfo on
 * the main thread. updateCameraInfoList then hands that list to the app's device store and, once
 * it is stored, calls saveDeviceList. saveDeviceList reconciles the TbDevice table with the store
 * in one transaction and copies stored cover data back onto the cameras. The listener hears
 * success only after the database step completes, and an error in any of the three chained jobs
 * reports failure.
 */
package com.zennetra.picamera.devices;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sky.clientcommon.MLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.database.TbDevice;
import com.zennetra.picamera.entity.DeviceEntity;
import com.zennetra.picamera.greendao.database.TbDeviceDao;
import com.zennetra.picamera.iotclient.garden.ListAccountBindingDevice;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceLoader {
    private String TAG = "DeviceLoader";
    /**
     * Single receiver of load outcomes, read only when each callback fires, so a listener set
     * after a request starts still gets that request's result; a null one leaves outcomes only
     * logged.
     */
    private OnDeviceLoadedListener loadedListener;

    /**
     * onLoadedSuccess arrives on an io thread; onLoadedFailure arrives on the main thread from the
     * fetch step or on an io thread from the store or database step.
     */
    public interface OnDeviceLoadedListener {
        void onLoadedSuccess();

        void onLoadedFailure();
    }

    /**
     * Returns at once and keeps no Disposable, since onSubscribe ignores it, so a started load
     * runs through to its callbacks.
     */
    public void requestDeviceList() {
        Observable.create(new ObservableOnSubscribe<List<DeviceInfo2>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DeviceInfo2>> emitter) throws Exception {
                // Blocking network call, which is why subscribe runs on Schedulers.io(); any
                // exception it throws leaves subscribe and reaches onError below as a load
                // failure.
                List<DeviceInfo2> list = ListAccountBindingDevice.requestDeviceList();
                emitter.onNext(list);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<DeviceInfo2>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<DeviceInfo2> aliDeviceInfoList) {
                if (aliDeviceInfoList != null) {
                    MLog.d(TAG, "aliDeviceInfoList=" + aliDeviceInfoList.size());
                    // Each DeviceInfo2 becomes one CameraInfo in the same order, and the list is
                    // passed on only after the whole loop, so the store never gets a partial
                    // conversion.
                    List<CameraInfo> tempList = new ArrayList<>();
                    for (DeviceInfo2 aliDeviceInfo : aliDeviceInfoList) {
                        if (TextUtils.isEmpty(aliDeviceInfo.getNickName())) {
                            aliDeviceInfo.setNickName(aliDeviceInfo.getNickName());
                        }
                        CameraInfo cameraInfo = new CameraInfo(aliDeviceInfo);
                        tempList.add(cameraInfo);
                    }
                    updateCameraInfoList(tempList);
                } else {
                    MLog.d(TAG, "onLoadedFailure=");
                    if (loadedListener != null) {
                        loadedListener.onLoadedFailure();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                MLog.d(TAG, "onFailure e: " + e.getMessage());
                if (loadedListener != null) {
                    loadedListener.onLoadedFailure();
                }

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Replaces the store's camera list off the main thread; saveDeviceList starts only after that
     * succeeds, so the database sync reads the freshly stored list. If the store update throws,
     * onError reports failure and the database is left untouched.
     */
    private void updateCameraInfoList(List<CameraInfo> tempList) {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                App.getInstance().getDeviceStore().updateCameraInfoList(tempList);
                emitter.onNext(new Object());
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                MLog.d(TAG, "onNext");
                saveDeviceList();

            }

            @Override
            public void onError(Throwable e) {
                MLog.d(TAG, "onError");
                e.printStackTrace();
                if (loadedListener != null) {
                    loadedListener.onLoadedFailure();
                }

            }

            @Override
            public void onComplete() {
                MLog.d(TAG, "onComplete");
            }
        });
    }


    /**
     * Public, so it can also run on its own, in which case it syncs whatever list the device store
     * holds at that moment.
     */
    public void saveDeviceList() {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                App app = App.getInstance();
                final TbDeviceDao tbDeviceDao = app.getDbSession().getTbDeviceDao();
                List<CameraInfo> currentList = app.getDeviceStore().getCameraInfoList();
                // Shallow copy: matched cameras are removed from this list without touching the
                // store's list, but setCoverInfo and setPosterUri below still change the
                // CameraInfo objects the store holds.
                final List<CameraInfo> cameraInfoList = new ArrayList<>(currentList);
                tbDeviceDao.getSession().runInTx(new Runnable() {
                    @Override
                    public void run() {
                        // 1.判断数据库和最新数据的关系
                        // 对于在两个数据源中都存在的, 进行复制
                        // 只在数据库中存在的, 直接删除
                        // 去除数据库中存在, 最新数据源也存在的
                        // 2.把最新的数据添加到数据库中
                        List<DeviceEntity> dbList = tbDeviceDao.queryBuilder().list();
                        MLog.d(TAG, "run: " + new Gson().toJson(dbList));
                        // Each stored row is checked against every camera still in the working
                        // list. Example: rows A and B, fetched cameras A and C; A matches, is
                        // updated and removed from the list, B finds no match and is deleted, and
                        // C is left for the insert loop, so the table ends as A and C.
                        for (DeviceEntity tbDevice : dbList) {
                            boolean isDeviceExist = false;
                            String dbIotId = tbDevice.getId();
                            Iterator<CameraInfo> iteratorNewCameraInfo = cameraInfoList.iterator();
                            while (iteratorNewCameraInfo.hasNext()) {
                                CameraInfo cameraInfo = iteratorNewCameraInfo.next();
                                String newLocalIotId = cameraInfo.getIotId();
                                // Matching is by iotId alone, and TextUtils.equals counts two null
                                // ids as equal. Several cameras with the same iotId all match this
                                // row and are all removed, and the row ends with the last one's
                                // name and group.
                                if (TextUtils.equals(newLocalIotId, dbIotId)) {
                                    isDeviceExist = true;
                                    // 将数据库中的数据写人最新的设备列表中
                                    tbDevice.setName(cameraInfo.getNickName());
                                    tbDevice.setGroupName(cameraInfo.getGroupName());
                                    // Name and group flow from the fetched list into the row,
                                    // while cover data flows from the row onto the camera, so
                                    // naming follows the fetched list and covers follow the
                                    // database.
                                    tbDeviceDao.update(tbDevice);
                                    cameraInfo.setCoverInfo(tbDevice);
                                    // 没有海报图时, 按封面类型使用数据库中保存的帧图或封面图
                                    if (cameraInfo.getPosterUri() == null) {
                                        // Example: a LAST_FRAME row with a saved frameUri gives a
                                        // poster parsed from that frame URI, as DEFAULT and
                                        // CUSTOM_PICTURE also do, while RECOMMENDATION uses
                                        // coverUri. Any other type, or a null URI for the chosen
                                        // type, leaves the poster null.
                                        switch (tbDevice.getCoverType()) {
                                            case TbDevice.COVER_TYPE_DEFAULT:
                                            case TbDevice.COVER_TYPE_LAST_FRAME:
                                            case TbDevice.COVER_TYPE_CUSTOM_PICTURE:
                                                if (tbDevice.getFrameUri() != null) {
                                                    cameraInfo.setPosterUri(Uri.parse(tbDevice.getFrameUri()));
                                                }
                                                break;
                                            case TbDevice.COVER_TYPE_RECOMMENDATION:
                                                if (tbDevice.getCoverUri() != null) {
                                                    cameraInfo.setPosterUri(Uri.parse(tbDevice.getCoverUri()));
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    // 将已经添加到数据库的最新设备列表中的摄像头去除
                                    iteratorNewCameraInfo.remove();
                                }
                            }
                            // Decided only after the full scan, since a match can sit at any
                            // position in the list.
                            if (!isDeviceExist) {
                                // 如果新获取到的设备列表中没有用户更新前设备列表中的
                                tbDeviceDao.delete(tbDevice);
                            }
                        }
                        // 将最新的设备列表添加到数据库中
                        for (CameraInfo cameraInfo : cameraInfoList) {
                            // Only iotIds that had no database row reach this loop, and each one
                            // becomes a new row, the camera's cover info as a stored row is.
                            DeviceEntity row = new DeviceEntity(cameraInfo);
                            tbDeviceDao.insert(row);
                            cameraInfo.setCoverInfo(row);
                        }
                        // Completion is signalled from inside the transaction runnable; an
                        // exception from the query, update, delete or insert leaves runInTx and
                        // subscribe and reaches onError instead.
                        emitter.onComplete();
                    }
                });

            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                MLog.d(TAG, "onNext");
            }

            @Override
            public void onError(Throwable e) {
                MLog.d(TAG, "onError");
                e.printStackTrace();
                if (loadedListener != null) {
                    loadedListener.onLoadedFailure();
                }
            }

            @Override
            public void onComplete() {
                MLog.d(TAG, "onComplete");
                if (loadedListener != null) {
                    loadedListener.onLoadedSuccess();
                }
            }
        });
    }

    /**
     * Turns JSON text with a "data" array into DeviceInfo2 items. An empty string or a missing
     * "data" key gives an empty list. Each entry must carry deviceName, iotId, productKey, status
     * and owned, because a missing key makes get return null and the getAs call after it throw;
     * nickName is optional.
     */
    private List<DeviceInfo2> parseDeviceList(String message) {
        List<DeviceInfo2> deviceInfoList = new ArrayList<>();
        if (TextUtils.isEmpty(message)) {
            MLog.d(TAG, "json is empty");
            return deviceInfoList;
        }
        JsonElement rootElement = new JsonParser().parse(message);
        JsonObject jsonObject = rootElement.getAsJsonObject();
        JsonElement dataElement = jsonObject.get("data");
        if (dataElement == null) {
            MLog.d(TAG, "dataElement: null");
            return deviceInfoList;
        }
        JsonArray jsonArray = dataElement.getAsJsonArray();
        int arraySize = jsonArray.size();
        MLog.d(TAG, "jsonArray size: " + arraySize);
        for (int i = 0; i < arraySize; i++) {
            JsonObject deviceElement = jsonArray.get(i).getAsJsonObject();
            String deviceName = deviceElement.get("deviceName").getAsString();
            String iotId = deviceElement.get("iotId").getAsString();
            String productKey = deviceElement.get("productKey").getAsString();
            int status = deviceElement.get("status").getAsInt();
            int owned = deviceElement.get("owned").getAsInt();
            DeviceInfo2 deviceInfo = new DeviceInfo2();
            deviceInfo.setDeviceName(deviceName);
            deviceInfo.setIotId(iotId);
            deviceInfo.setProductKey(productKey);
            // status and owned are narrowed to byte, so values above 127 wrap; for example, 300
            // becomes 44.
            deviceInfo.setStatus((byte) status);
            deviceInfo.setOwned((byte) owned);
            if (deviceElement.has("nickName")) {
                String nickname = deviceElement.get("nickName").getAsString();
                deviceInfo.setNickName(nickname);
            }
            deviceInfoList.add(deviceInfo);
        }
        return deviceInfoList;
    }


    public void setLoadedListener(OnDeviceLoadedListener listener) {
        this.loadedListener = listener;
    }

}
