package com.zennetra.picamera.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Shows dialog fragments safely: any fragment already shown under the same tag is replaced, and
 * the transaction is committed even after the activity saved its state.
 */
public class FragmentUtils {

    public static void showFragment2(FragmentManager manager, Fragment fragment, String tag) {
        if (manager == null || fragment == null || fragment.isAdded()) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment previous = manager.findFragmentByTag(tag);
        if (previous != null) {
            transaction.remove(previous);
        }
        transaction.add(fragment, tag);
        transaction.commitAllowingStateLoss();
    }

    public static void showFragment(FragmentManager manager, Fragment fragment, String tag) {
        showFragment2(manager, fragment, tag);
    }

    public static void showDialog(FragmentManager manager, Fragment fragment, String tag) {
        showFragment2(manager, fragment, tag);
    }
}
