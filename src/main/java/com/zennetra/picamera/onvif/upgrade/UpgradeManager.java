/*
 * Drives a per-device firmware upgrade as a state machine. It checks for a new version, waits for
 * the user, downloads the package, sends it to the device, and then polls until the device reports
 * the new firmware. Managers are cached per device UUID in a static map of soft references, and
 * static helpers scan that map to report pending or active upgrades. All transitions go through
 * doNextStatus, which ignores a repeat of the current status, notifies the listener, and then runs
 * the action for the new state. Network and socket work runs on io threads, and the results
 * re-enter the machine on the main thread.
 */
package com.zennetra.picamera.onvif.upgrade;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.upgrade.model.UpgradeInfo;
import com.zennetra.picamera.ota.model.ResponseData;
import com.zennetra.picamera.onvif.bean.DeviceInformation;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.skyhttp.model.UpgradeResponse;
import com.zennetra.picamera.utils.UpgradeChecker;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

public final class UpgradeManager {
    private final static String TAG = "a";

    /**
     * The numeric order matters: PREPARING(3) through RETRY_WAIT(5) is treated as "upgrade in
     * progress" by hasActiveUpgrade and retainUpgradingDevices. Renumbering these constants
     * changes those checks.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_CHECKING = 1;
    public static final int STATUS_READY = 2;
    public static final int STATUS_PREPARING = 3;
    public static final int STATUS_SENDING = 4;
    public static final int STATUS_RETRY_WAIT = 5;
    public static final int STATUS_DONE = 6;

    private static final int MAX_RETRY_COUNT = 3;
    private static final int RETRY_DELAY_SECONDS = 5;

    private OnvifDevice mDevice;
    private UpgradeManager.UpgradeListener mListener;
    /**
     * Starts at 0, which is STATUS_IDLE, through the int default.
     */
    private int mStatus;
    private UpgradeResponse mUpgradeInfo;
    private boolean mPendingCheck;
    private boolean mAutoDownload;
    private boolean mUpgrading;

    /**
     * The values are soft references, so a manager can be collected under memory pressure.
     * getInstance then creates a fresh manager at STATUS_IDLE, and the old progress is lost.
     */
    private static ArrayMap<String, SoftReference<UpgradeManager>> sInstances = new ArrayMap<>();

    private UpgradeManager(OnvifDevice device) {
        mDevice = device;
    }

    private String extractHost(String address) {
        String host = "";
        try {
            host = new URL(address).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return host;
    }

    private void doNextStatus(int status) {
        Logger.debug(TAG, "doNextStatus: status:" + status + ", onvifDevice:" + mDevice);
        // Re-entering the current state does nothing. For example, a second CHECKING while a check
        // is running starts no new request.
        if (mStatus == status) {
            Logger.debug(TAG, "doNextStatus: ignore.");
            return;
        }

        mStatus = status;

        // The listener hears about the change before the action runs, so the UI can show the new
        // status before a download or check begins.
        notifyStatusChanged(status);

        doStatusAction(status);
    }

    /**
     * Returns the cached manager for this device's UUID, creating and storing a new one when there
     * is no entry or its referent has been collected.
     */
    public static UpgradeManager getInstance(OnvifDevice device) {
        if (sInstances.get(device.getUuid()) == null ||
                sInstances.get(device.getUuid()).get() == null) {
            Logger.debug(TAG, device.getAddress() + "create new SoftReference:" + device.getUuid());
            sInstances.put(device.getUuid(), new SoftReference<UpgradeManager>(new UpgradeManager(device)));
        }
        return sInstances.get(device.getUuid()).get();
    }

    /**
     * mUpgrading becomes true in CHECKING and PREPARING and false in READY, RETRY_WAIT and DONE.
     * SENDING keeps the true value set by PREPARING, so bindListener leaves the manager alone
     * during a transfer.
     */
    private void doStatusAction(int status) {
        switch (status) {
            case STATUS_IDLE:
                break;
            case STATUS_CHECKING:
                mUpgrading = true;
                checkNewVersion();
                break;
            case STATUS_READY:
                mUpgrading = false;
                if (mListener != null) {
                    mListener.onUpgradeReady(this);
                }
                break;
            case STATUS_PREPARING:
                mUpgrading = true;
                if (mListener != null) {
                    mListener.onDownloadStart();
                }
                downloadPackage();
                break;
            case STATUS_SENDING:
                sendPackage();
                break;
            case STATUS_RETRY_WAIT:
                mUpgrading = false;
                if (mListener != null) {
                    mListener.onUpgradeStopped();
                }
                // After a failed download or send, the manager returns to READY 3 seconds later.
                // This happens only if nothing else has changed the status in the meantime, which
                // is checked on completion.
                Observable.timer(3L, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Long>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Long aLong) {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {
                                if (mStatus == STATUS_RETRY_WAIT) {
                                    doNextStatus(STATUS_READY);
                                }
                            }
                        });
                break;
            case STATUS_DONE:
                mUpgrading = false;
                if (mListener != null) {
                    mListener.onUpgradeStopped();
                }
                break;
            default:
                Logger.error(TAG, String.format("doStatusAction: invalid mStatus:%d, please check!" + status));
                break;
        }
    }

    /**
     * Runs on the io thread started by sendPackage and blocks it. It polls every 5 s, and repeats
     * drops by 5 from 300, giving up to 60 polls, about 5 minutes in total. Failed reads still use
     * up a poll. Each good read is stored on the device. An interrupt ends the wait early and is
     * reported the same way as a timeout.
     */
    private boolean waitForFirmwareVersion(String targetVersion) {
        int repeats = 300;
        while (repeats > 0) {
            try {
                Thread.sleep(5 * 1000);
                //每5秒查询一次设备信息，直到设备固件号与升级包版本一致

                DeviceInformation deviceInformation = (DeviceInformation) OnvifUtils.getDeviceInformation(mDevice);
                Logger.verbose(TAG, mDevice.getAddress() + ", information:" + deviceInformation + ", " + repeats);

                if (deviceInformation != null && deviceInformation.isSuccess()) {
                    mDevice.setInformation(deviceInformation);
                    if (TextUtils.equals(deviceInformation.getFirmwareVersion(), targetVersion)) {
                        if (mListener != null) {
                            mListener.onFirmwareVerified(false, mDevice);
                        }
                        return true;
                    }
                }

                repeats -= 5;
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }

        // timedOut is true here on both ends: polls used up and thread interrupted.
        if (mListener != null) {
            mListener.onFirmwareVerified(true, mDevice);
        }
        return false;
    }

    /**
     * The listener receives only the device; the new state can be read through getStatus.
     */
    private void notifyStatusChanged(int status) {
        if (mListener != null) {
            mListener.onDeviceUpdated(mDevice);
        }
    }

    /**
     * True only while a manager for this UUID is cached and has not been collected.
     */
    public static boolean hasCachedDevice(OnvifDevice device) {
        return sInstances.get(device.getUuid()) != null &&
                sInstances.get(device.getUuid()).get() != null;
    }

    /**
     * Pending means an update was found but is not being downloaded or sent: READY, or RETRY_WAIT
     * waiting to return to READY. Null or collected references are skipped.
     */
    public static boolean hasPendingUpgrade() {
        for (SoftReference<UpgradeManager> softReference : sInstances.values()) {
            if (softReference == null) {
                Logger.error(TAG, "hasUpgradingDevice: soft reference is null.");
                continue;
            }
            UpgradeManager manager = softReference.get();
            if (manager == null) {
                Logger.error(TAG, "hasUpgradingDevice: has soft reference,but object is null.");
                continue;
            }
            if (manager.mStatus == STATUS_READY) {
                return true;
            }
            if (manager.mStatus == STATUS_RETRY_WAIT) {
                return true;
            }
        }
        return false;
    }

    /**
     * Active means mPendingCheck is set or the status is PREPARING, SENDING or RETRY_WAIT.
     * RETRY_WAIT therefore counts as both pending and active.
     */
    public static boolean hasActiveUpgrade() {
        for (SoftReference<UpgradeManager> softReference : sInstances.values()) {
            if (softReference == null) {
                Logger.error(TAG, "hasUpgradingDevice: soft reference is null.");
                continue;
            }
            UpgradeManager manager = softReference.get();
            if (manager == null) {
                Logger.error(TAG, "hasUpgradingDevice: has soft reference,but object is null.");
                continue;
            }
            if (manager.mPendingCheck) {
                return true;
            }
            if (manager.mStatus >= STATUS_PREPARING &&
                    manager.mStatus <= STATUS_RETRY_WAIT) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps only managers whose status is from 3 to 5 and drops the rest. Later getInstance calls
     * for dropped devices build fresh IDLE managers. Entries are re-keyed by each manager's
     * current device UUID.
     */
    public static void retainUpgradingDevices() {
        Collection<SoftReference<UpgradeManager>> softReferences = sInstances.values();
        ArrayMap<String, SoftReference<UpgradeManager>> retainInstances = new ArrayMap<>();
        for (SoftReference<UpgradeManager> softReference : softReferences) {
            if (softReference == null) {
                Logger.error(TAG, "hasUpgradingDevice: soft reference is null.");
                continue;
            }
            UpgradeManager manager = softReference.get();
            if (manager == null) {
                Logger.error(TAG, "hasUpgradingDevice: has soft reference,but object is null.");
                continue;
            }
            if (manager.mStatus >= STATUS_PREPARING &&
                    manager.mStatus <= STATUS_RETRY_WAIT) {
                retainInstances.put(manager.getDevice().getUuid(), softReference);
            }
        }

        sInstances.clear();
        sInstances = retainInstances;
    }

    /**
     * The callback arrives on the main thread. When a new version is found, the state becomes
     * PREPARING if mPendingCheck is set, otherwise READY. When there is no update or the check
     * fails, the flags are cleared and the state becomes IDLE. A toast is shown only when
     * mAutoDownload is true, as after handleClick or an active bind.
     */
    private void checkNewVersion() {
        OtaPackage.queryDeviceInfo(mDevice, new UpgradeChecker.UpgradeCallback() {
            @Override
            public void onResult(boolean hasNewVersion, UpgradeInfo info, UpgradeResponse upgradeResponse, ResponseData responseData) {
                Logger.debug("DeviceAdapter", "onSuccess: hasNew:" + hasNewVersion);
                if (hasNewVersion) {
                    // This must be stored before leaving CHECKING, because downloadPackage and
                    // sendPackage read the URL, MD5 and target version from it.
                    mUpgradeInfo = upgradeResponse;
                    if (mPendingCheck) {
                        mPendingCheck = false;
                        doNextStatus(STATUS_PREPARING);
                    } else {
                        doNextStatus(STATUS_READY);
                    }
                } else {
                    mPendingCheck = false;
                    mUpgrading = false;
                    doNextStatus(STATUS_IDLE);
                    if (mAutoDownload) {
                        ToastUtils.show(App.getInstance().getString(R.string.version_already_newest));
                    }
                }
            }

            @Override
            public void onFailure() {
                mPendingCheck = false;
                mUpgrading = false;
                doNextStatus(STATUS_IDLE);
                if (mAutoDownload) {
                    ToastUtils.show(App.getInstance().getString(R.string.upgrade_check_failure));
                }
            }

            @Override
            public void onMessage(String s) {

            }
        });
    }

    private void downloadPackage() {
        Logger.debug(TAG, "startGetPackage");

        // A cached file with a matching MD5 is reused; otherwise the package is downloaded. An
        // empty MD5 or URL counts as failure. An exception thrown inside subscribe, such as from
        // missing data, reaches onError. Both failure paths lead to RETRY_WAIT.
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                String packageMd5 = mUpgradeInfo.getData().getUpgradeInfo().getPackageMd5();
                String url = mUpgradeInfo.getData().getUpgradeInfo().getPackageUrl();
                if (TextUtils.isEmpty(packageMd5) || TextUtils.isEmpty(url)) {
                    emitter.onSuccess(false);
                    return;
                }

                boolean success;
                if (OtaPackage.hasLocalPackage(packageMd5)) {
                    Logger.debug(TAG, "startGetPackage: has local package.");
                    success = true;
                } else {
                    success = OtaPackage.downloadPackage(url, packageMd5);
                }
                emitter.onSuccess(success);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Boolean success) {
                        if (success) {
                            doNextStatus(STATUS_SENDING);
                        } else {
                            doNextStatus(STATUS_RETRY_WAIT);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        doNextStatus(STATUS_RETRY_WAIT);
                    }
                });
    }

    private void sendPackage() {
        Logger.debug(TAG, "startSendPackage");

        // Sends the package, notifies onPackageSent from this io thread, then blocks in
        // waitForFirmwareVersion for up to about 5 minutes. An exception from transmit skips the
        // wait and goes to onError. A matching firmware version leads to DONE; anything else leads
        // to RETRY_WAIT.
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                String host = extractHost(mDevice.getAddress());
                PackageSender sender = new PackageSender(host, mUpgradeInfo.getData().getUpgradeInfo().getPackageMd5());
                sender.transmit();

                if (mListener != null) {
                    mListener.onPackageSent(mDevice);
                }

                emitter.onSuccess(waitForFirmwareVersion(mUpgradeInfo.getData().getUpgradeInfo().getFirmwareVersion()));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Boolean success) {
                        if (success) {
                            doNextStatus(STATUS_DONE);
                        } else {
                            doNextStatus(STATUS_RETRY_WAIT);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        doNextStatus(STATUS_RETRY_WAIT);
                    }
                });
    }

    /**
     * From IDLE, a click starts a check with mAutoDownload set so the outcome is shown as a toast.
     * From READY, it starts the download. Any other state logs an error and moves to IDLE.
     */
    public void handleClick() {
        int status;
        switch (mStatus) {
            case STATUS_IDLE:
                mAutoDownload = true;
                status = STATUS_CHECKING;
                break;
            case STATUS_READY:
                status = STATUS_PREPARING;
                break;
            default:
                Logger.error(TAG, "doClick: invalid mStatus:" + mStatus);
                status = STATUS_IDLE;
                break;
        }
        doNextStatus(status);
    }

    /**
     * Moves the cached entry from the old UUID to the new device's UUID, keeping the same soft
     * reference. If the old key had no entry, remove returns null and null is stored, which is why
     * the map scans skip null references.
     */
    public void changeDevice(OnvifDevice device) {
        String oldUuid = mDevice.getUuid();
        mDevice = device;
        sInstances.put(device.getUuid(), sInstances.remove(oldUuid));
    }

    /**
     * active=true stores the flag and starts the download only if an update is already READY.
     * active=false leaves a running operation alone; otherwise it starts a new check from IDLE,
     * DONE or RETRY_WAIT, and a READY manager stays as it is. The active flag also decides later
     * whether check results are shown as toasts.
     */
    public void bindListener(boolean active, UpgradeManager.UpgradeListener listener) {
        mListener = listener;
        mAutoDownload = active;
        if (active) {
            Logger.debug(TAG, "bindUpgradeListener: auto download.");
            if (mStatus != STATUS_READY) {
                return;
            }

            doNextStatus(STATUS_PREPARING);
        } else {
            if (mUpgrading) {
                Logger.debug(TAG, "bindUpgradeListener: status:" + mStatus);
                return;
            }
            Logger.debug(TAG, "bindUpgradeListener: normal enter.:" + mStatus);
            switch (mStatus) {
                case STATUS_RETRY_WAIT:
                case STATUS_IDLE:
                case STATUS_DONE:
                    doNextStatus(STATUS_CHECKING);
                    break;
                default:
                    break;
            }
        }
    }

    public UpgradeListener getUpgradeListener() {
        return mListener;
    }

    public OnvifDevice getDevice() {
        return mDevice;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * onPackageSent and onFirmwareVerified are called on the io thread used for sending. The other
     * callbacks come from doNextStatus on whatever thread drives it, which is the main thread for
     * asynchronous results.
     */
    public interface UpgradeListener {
        void onDownloadStart();

        void onUpgradeStopped();

        default void onUpgradeReady(UpgradeManager upgradeManager) {
        }

        /**
         * timedOut is true when polling ends without the device reporting the target firmware
         * version.
         */
        void onFirmwareVerified(boolean timedOut, OnvifDevice onvifDevice);

        void onPackageSent(OnvifDevice onvifDevice);

        default void onUpgradeDetached(UpgradeManager upgradeManager) {
        }

        void onDeviceUpdated(OnvifDevice onvifDevice);
    }
}
