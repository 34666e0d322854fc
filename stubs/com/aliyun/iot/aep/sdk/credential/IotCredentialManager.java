package com.aliyun.iot.aep.sdk.credential;

// Stand-in for the IoT platform SDK (not served): the credential of the platform session kept by LoginBusiness.

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;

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
            return LoginBusiness.getIdentity();
        }

        @Override
        public String getIoTIdentity() {
            return LoginBusiness.getIdentity();
        }

        /** Expired when no platform session is open. */
        @Override
        public boolean isIoTRefreshTokenExpired() {
            return !LoginBusiness.isLogin();
        }

        @Override
        public void asyncRefreshIoTCredential(final IoTCredentialListener listener) {
            if (listener == null) {
                return;
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    String identity = LoginBusiness.getIdentity();
                    if (identity != null) {
                        IoTCredentialData data = new IoTCredentialData();
                        data.identity = identity;
                        data.iotToken = identity;
                        listener.onRefreshIoTCredentialSuccess(data);
                    } else {
                        listener.onRefreshIoTCredentialFailed(new IoTCredentialManageError(-1, "not signed in"));
                    }
                }
            });
        }
    }
}
