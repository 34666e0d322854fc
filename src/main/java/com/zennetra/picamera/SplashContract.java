package com.zennetra.picamera;

/**
 * What the splash screen asks of its presenter: whether a session is stored, signing out, and
 * checking the stored session before going on.
 */
public interface SplashContract {
    boolean hasToken();

    void logout();

    void startLoginFlow();
}
