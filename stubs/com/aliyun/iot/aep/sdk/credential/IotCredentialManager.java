package com.aliyun.iot.aep.sdk.credential;

// Stand-in for the IoT platform SDK (not served): the credential of the platform session kept by
// LoginBusiness; a refresh asks the stand-in cloud (picamera.server) for a new token of the session.

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.google.gson.JsonObject;
import com.zennetra.picamera.ServerSetting;

public class IotCredentialManager {

    public interface IoTCredentialListener {
        void onRefreshIoTCredentialFailed(IoTCredentialManageError error);

        void onRefreshIoTCredentialSuccess(IoTCredentialData data);
    }

    public static class IoTCredentialManageError {
        public final int errorCode;
        public final String detail;

        public IoTCredentialManageError(int errorCode, String detail) {
            this.errorCode = errorCode;
            this.detail = detail;
        }

        @Override
        public String toString() {
            return "IoTCredentialManageError{errorCode=" + errorCode + ", detail=" + detail + "}";
        }
    }

    public interface IoTCredentialManage {
        String getIoTToken();

        String getIoTIdentity();

        boolean isIoTRefreshTokenExpired();

        void asyncRefreshIoTCredential(IoTCredentialListener listener);
    }

    public static class IoTCredentialManageImpl implements IoTCredentialManage {
        private static IoTCredentialManageImpl sInstance;
        private final Handler main = new Handler(Looper.getMainLooper());

        public static synchronized IoTCredentialManageImpl getInstance(Context context) {
            if (sInstance == null) {
                sInstance = new IoTCredentialManageImpl();
            }
            return sInstance;
        }

        @Override
        public String getIoTToken() {
            return LoginBusiness.getToken();
        }

        @Override
        public String getIoTIdentity() {
            return LoginBusiness.getIdentity();
        }

        /** Expired when no platform session is open. */
        @Override
        public boolean isIoTRefreshTokenExpired() {
            // Here expiry only means that no session is open, while the SDK checks whether the
            // stored refresh token's lifetime has run out.
            return !LoginBusiness.isLogin();
        }

        /** Asks the cloud for a new token of the session; answers on the main thread. */
        @Override
        public void asyncRefreshIoTCredential(final IoTCredentialListener listener) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    IoTCredentialData data = null;
                    IoTCredentialManageError error = null;
                    String identity = LoginBusiness.getIdentity();
                    if (identity == null) {
                        error = new IoTCredentialManageError(-1, "not signed in");
                    } else if (ServerSetting.base() == null) {
                        data = new IoTCredentialData();
                        data.identity = identity;
                        data.iotToken = LoginBusiness.getToken();
                    } else {
                        JsonObject params = new JsonObject();
                        params.addProperty("identityId", identity);
                        params.addProperty("refreshToken", LoginBusiness.getRefreshToken());
                        try {
                            LoginBusiness.openSession("/account/refreshToken", params);
                            data = new IoTCredentialData();
                            data.identity = LoginBusiness.getIdentity();
                            data.iotToken = LoginBusiness.getToken();
                        } catch (LoginBusiness.LoginException e) {
                            error = new IoTCredentialManageError(e.code, e.getMessage());
                        } catch (Exception e) {
                            error = new IoTCredentialManageError(-1, String.valueOf(e.getMessage()));
                        }
                    }
                    final IoTCredentialData result = data;
                    final IoTCredentialManageError failure = error;
                    if (listener != null) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (result != null) {
                                    listener.onRefreshIoTCredentialSuccess(result);
                                } else {
                                    listener.onRefreshIoTCredentialFailed(failure);
                                }
                            }
                        });
                    }
                }
            }, "IoTCredential").start();
        }
    }
}
