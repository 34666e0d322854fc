/*
 * Loads an ONVIF device's details in sequence on the thread that runs it: device information, then
 * profiles, then an RTSP URI per profile, then a lookback URL and the login mode through
 * system-data commands. It then stores the credentials if the device needs authentication and
 * marks the device ready. Results reach the listener through the main handler: `onInfoReady` on
 * success, or `onInfoResult` with an auth-error flag when the information or profile request
 * fails. After an auth error, the whole sequence reruns once with credentials stored locally for
 * this camera and host device.
 */
package com.zennetra.picamera.onvif.info;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.account.OnvifAccount;
import com.zennetra.picamera.bean.skydata.LookBackResponse;
import com.zennetra.picamera.bean.skydata.PasswordResponse;
import com.zennetra.picamera.greendao.database.TbOnvifAccountDao;
import com.zennetra.picamera.onvif.bean.DeviceInformation;
import com.zennetra.picamera.onvif.bean.GetStreamUriResponse;
import com.zennetra.picamera.onvif.bean.LoginModeResponse;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.OnvifProfiles;
import com.zennetra.picamera.onvif.bean.OnvifResponse;
import com.zennetra.picamera.onvif.bean.Profile;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.iot.IoTRequestUtils;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.CommandBuilder;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;

public class DeviceInfoTask implements Runnable {
    private static final String TAG = "GetInformationThread";
    private OnvifDevice device;
    private DeviceInfoListener listener;
    private Handler handler;
    /**
     * Local-account retry budget. The constructor sets it to 1, each retry attempt spends one, and
     * a full success restores it to 1.
     */
    private int retryCount = 0;


    public DeviceInfoTask(OnvifDevice device, DeviceInfoListener listener) {
        this.device = device;
        this.listener = listener;
        // Taken once at construction; every listener callback is posted through this handler to
        // the main thread.
        handler = IoTRequestUtils.getHandlerHelper().getMainHandler();
        retryCount = 1;
    }

    private void fetchInformation() {
        Logger.debug(TAG, "device address:" + device.getAddress());
        Logger.debug(TAG, "account:" + device.getAccount()
                + " pwd:******");

        DeviceInformation information = (DeviceInformation) OnvifUtils.getDeviceInformation(device);
        if (information == null || !information.isSuccess()) {
            Logger.error(TAG, "request OnvifDeviceInformation error:" + device.getAddress());
            device.setInfoReady(false);
            // May rerun `fetchInformation` synchronously with stored credentials instead of
            // reporting right away.
            reportResult(information);
            return;
        }
        Logger.debug(TAG, "information:" + information);
        device.setInformation(information);

        OnvifProfiles profiles = (OnvifProfiles) OnvifUtils.getProfiles(device);
        if (profiles == null || !profiles.isSuccess()) {
            Logger.error(TAG, "request profiles error:" + device.getAddress());
            device.setInfoReady(false);
            reportResult(profiles);
            return;
        }
        Logger.debug(TAG, "profiles:" + profiles);
        device.setProfileList(profiles.getProfileList());

        // A profile whose stream URI request fails is only logged and does not fail the task.
        if (profiles.getProfileList() != null) {
            for (Profile profile : profiles.getProfileList()) {
                GetStreamUriResponse rtspUrl = (GetStreamUriResponse) OnvifUtils.getStreamUri(device, "RTSP", profile.getToken());
                if (rtspUrl != null && rtspUrl.isSuccess()) {
                    device.addRtspUrl(profile.getName(), rtspUrl.getUrl());
                    Logger.debug(TAG, "rtspUrl:" + rtspUrl);
                } else {
                    Logger.debug(TAG, "rtspUrl is null:" + device.getAddress());
                }
            }
        }
        // Failures in the lookback URL or login mode step are logged only; the task still reports
        // success.
        loadLookBackUrl();
        loadLoginMode();
        // Must follow `loadLoginMode`, because login mode "1" sets `needAuth`, which decides
        // whether the account is saved.
        saveAccount();
        device.setInfoReady(true);
        retryCount = 1;
        notifySuccess();
    }

    // login mode "1": the device requires a password
    private void loadLoginMode() {
        String loginModeCommand = CommandBuilder.buildCommand("SK_SETTING_GET_LOGINMODE");
        String loginModeJson = OnvifUtils.callSkySystemData(device, loginModeCommand.toString());
        final Gson gson = new Gson();
        try {
            LoginModeResponse loginModeResponse = gson.fromJson(loginModeJson, LoginModeResponse.class);
            // `Gson.fromJson` returns null for a null or empty input string, which this check
            // treats as a failed request.
            if (loginModeResponse == null) {
                Logger.error(TAG, "get login mode error:");
                return;
            }
            final String loginMode = loginModeResponse.getLoginMode();
            // Only the exact string "1" triggers the password fetch; any other value, or a missing
            // one, leaves `needAuth` unchanged.
            if (TextUtils.equals(loginMode, "1")) {
                String passwordCommand = CommandBuilder.buildCommand("SK_SETTING_GET_PASSWORD");
                String pwdJson = OnvifUtils.callSkySystemData(device, passwordCommand.toString());
                PasswordResponse pwdResponse = gson.fromJson(pwdJson, PasswordResponse.class);
                if (pwdResponse == null) {
                    Logger.error(TAG, "get password error:");
                    return;
                }
                String password = pwdResponse.getPassword();
                // Stored through `setDevicePassword`, which is separate from the ONVIF account
                // password that `saveAccount` persists.
                device.setDevicePassword(password);
                device.setNeedAuth(true);
            }
        } catch (JsonSyntaxException e) {
            Logger.debug(TAG, "parse login mode error:" + e.toString());
        }
    }

    private void loadLookBackUrl() {
        String skyDataResponse;
        String lookbackUrlJson = CommandBuilder.buildCommandString("SK_SETTING_GET_LOOKBACK_VIDEO_URL");
        skyDataResponse = OnvifUtils.callSkySystemData(device, lookbackUrlJson);
        try {
            LookBackResponse lookBackResponse = new Gson().fromJson(skyDataResponse, LookBackResponse.class);
            if (lookBackResponse != null && lookBackResponse.isSuccess()) {
                device.setLookBackUrl(lookBackResponse.getUrl());
            } else {
                Logger.error(TAG, "get look back url error:");
            }
        } catch (JsonSyntaxException e) {
            Logger.debug(TAG, "parse look back url error:" + e.toString());
        }
    }

    /**
     * Joins the camera uuid and this host's device id, e.g. "cam1_hostA", so saved credentials are
     * kept per camera per host device.
     */
    private String buildAccountUuid() {
        return device.getUuid() + "_" + DeviceUtils.getDeviceId(App.getInstance());
    }


    /**
     * An auth error with retry budget left and a stored account reruns the fetch on the current
     * thread. Because each attempt spends the budget, this recursion stops after one rerun. Any
     * other failure, including a null response, is posted as a result whose flag is true only for
     * a non-null auth error.
     */
    private void reportResult(final OnvifResponse result) {
        if (result != null && result.isAuthError() && retryWithLocalAccount()) {
            fetchInformation();
            return;
        }
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    boolean authError = result != null && result.isAuthError();
                    listener.onInfoResult(device, authError);
                }
            });
        }
    }

    private void notifySuccess() {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInfoReady(device);
                }
            });
        }
    }

    private void saveAccount() {
        if (device.isNeedAuth()) {
            AbstractDao<OnvifAccount, ?> dao = App.getInstance().getDbSession().getTbOnvifAccountDao();
            String uuid = buildAccountUuid();
            // `insertOrReplace` overwrites any existing row with the same primary key, so repeated
            // successes do not pile up duplicates.
            dao.insertOrReplace(new OnvifAccount(uuid, device.getAccount(), device.getPassword()));
        }
    }

    private boolean retryWithLocalAccount() {
        Logger.debug(TAG, "tryWithLocalAccount retry count:" + retryCount);
        // The budget is spent before the lookup, so an attempt that finds no stored account still
        // uses it up.
        if (retryCount <= 0) {
            return false;
        }
        retryCount -= 1;
        String uuid = buildAccountUuid();
        List<OnvifAccount> accountList = App.getInstance().getDbSession().getTbOnvifAccountDao().queryBuilder()
                .where(TbOnvifAccountDao.Properties.Uuid.eq(uuid))
                .list();
        Logger.debug(TAG, "query result:" + (accountList != null ? accountList.size() : -1));
        if (accountList != null && !accountList.isEmpty()) {
            // Only the first matching row is used, and it forces `needAuth` so a successful retry
            // saves the credentials again.
            OnvifAccount account = accountList.get(0);
            device.setAccount(account.getAccount());
            device.setPassword(account.getPassword());
            device.setNeedAuth(true);
            return true;
        }
        return false;
    }


    @Override
    public void run() {
        fetchInformation();
    }


    /**
     * Both callbacks run on the main thread via the task's handler, never on the thread that ran
     * the task.
     */
    public interface DeviceInfoListener {
        void onInfoReady(OnvifDevice device);

        void onInfoResult(OnvifDevice device, boolean isAuthError);
    }
}
