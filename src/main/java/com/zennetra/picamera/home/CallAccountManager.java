/*
 * Registers this app with the Android telecom system as a call provider whose connections are
 * served by the callkeep VoiceConnectionService, and reports incoming calls through
 * TelecomManager. One lazily created instance holds the application context plus the account
 * handle and TelecomManager that registration fills in. activate() must run first: until it does,
 * telecomManager is null, isPhoneAccountEnabled() returns false and addIncomingCall() silently
 * does nothing. Every public method returns early below API 23 (Android M).
 */
package com.zennetra.picamera.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.zennetra.picamera.R;

import io.wazo.callkeep.VoiceConnectionService;

/**
 * Class to handle connections interactions
 */
public class CallAccountManager {

    /**
     * Single shared instance, created on the first getInstance call and never reset.
     */
    private static CallAccountManager instance;

    /**
     * Built in registerPhoneAccount and handed to VoiceConnectionService by activate;
     * addIncomingCall reports calls against it.
     */
    private PhoneAccountHandle accountHandle = null;
    private Context appContext;

    /**
     * Stays null until registerPhoneAccount runs; isPhoneAccountEnabled reads null as "not
     * registered yet" instead of fetching the service itself.
     */
    private TelecomManager telecomManager = null;
    private TelephonyManager telephonyManager = null;

    private CallAccountManager(Context context) {
        // Only the application context is kept, so an Activity passed in is not held by this
        // long-lived singleton.
        appContext = context.getApplicationContext();
    }

    /**
     * The context passed on later calls is ignored once the instance exists.
     */
    public static CallAccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new CallAccountManager(context);
        }
        return instance;
    }

    private void registerPhoneAccount(Context context) {
        if (!isSdkSupported()) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        ComponentName componentName = new ComponentName(applicationContext, VoiceConnectionService.class);
        String applicationName = context.getString(R.string.app_name);
        // The handle id is the app_name string, so the account's identity follows that resource;
        // the same string is the account's display label.
        accountHandle = new PhoneAccountHandle(componentName, applicationName);
        PhoneAccount phoneAccount = new PhoneAccount.Builder(accountHandle, applicationName)
                .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).build();

        telephonyManager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
        telecomManager = (TelecomManager) applicationContext.getSystemService(Context.TELECOM_SERVICE);
        telecomManager.registerPhoneAccount(phoneAccount);
    }

    private boolean isSdkSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public void addIncomingCall(String callUuid, String number, String callerName) {
        if (!isSdkSupported() || !isPhoneAccountEnabled()) {
            return;
        }
        Bundle extras = new Bundle();
        // The number becomes a tel: URI given to Telecom as the caller address; the caller name
        // and call UUID travel in the same extras bundle under plain string keys.
        Uri uri = Uri.fromParts(PhoneAccount.SCHEME_TEL, number, null);
        extras.putParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS, uri);

        extras.putString("EXTRA_CALLER_NAME", callerName);
        extras.putString("EXTRA_CALL_UUID", callUuid);

        TelecomManager telecomManager = (TelecomManager) appContext.getSystemService(Context.TELECOM_SERVICE);
        telecomManager.addNewIncomingCall(accountHandle, extras);
    }

    public boolean isPhoneAccountEnabled() {
        if (!isSdkSupported()) {
            return false;
        }
        // Short-circuit order matters: getPhoneAccount is only reached once telecomManager is set,
        // and the account must both exist and be enabled, which the user can change in the screen
        // openPhoneAccountSettings opens.
        return isSdkSupported()
                && telecomManager != null
                && telecomManager.getPhoneAccount(accountHandle) != null
                && telecomManager.getPhoneAccount(accountHandle).isEnabled();
    }

    public void openPhoneAccountSettings() {
        if (!isSdkSupported()) {
            return;
        }
        Intent phoneAccountSettingsIntent;
        if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
            // Samsung devices need the telecom settings activity opened directly
            phoneAccountSettingsIntent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK is needed on both branches because the activity is started
            // from the application context, not from an Activity.
            phoneAccountSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            ComponentName componentName = new ComponentName(
                    "com.android.server.telecom",
                    "com.android.server.telecom.settings.EnableAccountPreferenceActivity");
            phoneAccountSettingsIntent.setComponent(componentName);
        } else {
            phoneAccountSettingsIntent = new Intent(TelecomManager.ACTION_CHANGE_PHONE_ACCOUNTS);
            phoneAccountSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        appContext.startActivity(phoneAccountSettingsIntent);
    }

    public void activate() {
        // Marked unavailable first so that below API 23 the service stays off; on newer devices
        // the handle reaches the service before it is marked available.
        VoiceConnectionService.setAvailable(false);
        if (!isSdkSupported()) {
            return;
        }
        registerPhoneAccount(appContext);
        VoiceConnectionService.setPhoneAccountHandle(accountHandle);
        VoiceConnectionService.setAvailable(true);
    }
}
