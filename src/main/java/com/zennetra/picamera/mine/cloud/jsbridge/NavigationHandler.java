/*
 * Carries out navigation and session requests from web pages against one activity. Device pages
 * find the CameraInfo by iotId in the app's device store and start the unattended info list or
 * settings screen. Token and user info come from SessionManager. Home and login navigation finish
 * the current activity and then launch the target screen.
 */
package com.zennetra.picamera.mine.cloud.jsbridge;

import android.app.Activity;

import com.google.gson.Gson;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.sky.unattended.UnattendedDeviceSettingsActivity;
import com.zennetra.picamera.devicesetting.sky.unattended.UnattendedInfoListActivity;
import com.zennetra.picamera.account.LoginUser;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.mine.cloud.model.UserInfo2;
import com.zennetra.picamera.skyhttp.SessionManager;
import com.zennetra.picamera.utils.LoginNavigator;

public class NavigationHandler implements NavigationApi {
    private String TAG = NavigationHandler.class.getSimpleName();
    private Activity activity;

    public NavigationHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void openInfoList(String iotId) {
        // The store result is passed to the started screen without a null check.
        CameraInfo device = App.getInstance().getDeviceStore().findDeviceByIotId(iotId);
        UnattendedInfoListActivity.start(activity, device);
    }

    @Override
    public void openDeviceSettings(String iotId) {
        CameraInfo device = App.getInstance().getDeviceStore().findDeviceByIotId(iotId);
        UnattendedDeviceSettingsActivity.start(activity, device, false);
    }

    @Override
    public void closePage() {
        Logger.i(TAG, "close page");
        activity.finish();
    }

    @Override
    public void enterPhoneRemindGuide(String iotId) {
        CameraInfo device = App.getInstance().getDeviceStore().findDeviceByIotId(iotId);
        // Opens the same settings screen as openDeviceSettings, but with the last argument true
        // instead of false.
        UnattendedDeviceSettingsActivity.start(activity, device, true);
    }

    @Override
    public String getNewToken() {
        Logger.v(TAG, "refreshToken: thread:" + Thread.currentThread().getName());
        SessionManager sessionMgr = SessionManager.getInstance();
        // Returns the token only when the session is logged in and a user object exists; otherwise
        // it returns an empty string, never null.
        if (sessionMgr.isLoggedIn()) {
            LoginUser oldSession = sessionMgr.getUser();
            if (oldSession != null) {
                return oldSession.getToken();
            }
        }
        return "";
    }

    @Override
    public String getUserInfo() {
        // Without a user, token and phone stay null and Gson drops them, so the JSON holds only
        // tenantId, appKey and countryCode.
        UserInfo2 userInfo = new UserInfo2();
        userInfo.setTenantId("YOUR_TENANT_ID");
        LoginUser user = SessionManager.getInstance().getUser();
        if (user != null) {
            userInfo.setToken(user.getToken());
            userInfo.setPhone(user.getPhone());
        }
        userInfo.setAppKey("YOUR_APP_KEY");

        userInfo.setCountryCode(App.getInstance().getRegionInfo().getDomainAbbreviation());

        return new Gson().toJson(userInfo);
    }

    @Override
    public void gotoHomePage() {
        Logger.i(TAG, "go to home page");
        // finish only schedules the activity's end, so the activity is still a valid context for
        // starting the next screen on the following line.
        activity.finish();
        HomeActivity.launchWithCamera(activity, true);
    }

    @Override
    public void gotoLoginPage() {
        Logger.i(TAG, "go to login page");
        activity.finish();
        LoginNavigator.launch(activity);
    }
}
