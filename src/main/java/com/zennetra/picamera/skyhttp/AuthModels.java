package com.zennetra.picamera.skyhttp;

import com.zennetra.picamera.login.model.TokenResponse;

/**
 * Types of the vendor account sign-in: the login answer and access to the session.
 */
public class AuthModels {

    /** Answer of the login and token-refresh calls: the token info under "data". */
    public static class LoginResponse extends TokenResponse {
    }

    /** The session of the signed-in account (see skyhttp.SessionManager). */
    public static final class SessionManager {
        private SessionManager() {
        }

        public static com.zennetra.picamera.skyhttp.SessionManager getInstance() {
            return com.zennetra.picamera.skyhttp.SessionManager.getInstance();
        }
    }
}
