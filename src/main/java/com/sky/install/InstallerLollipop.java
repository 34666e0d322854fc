/*
 * Installs an APK through PackageManager.installPackage using an
 * android.app.PackageInstallObserver, and blocks until onPackageInstalled reports a code. On a
 * duplicate-permission failure the observer also keeps the conflicting permission and the package
 * that owns it, both read from the result extras. describeFailure appends these two values to the
 * matching failure constant name to build the error text.
 */
package com.sky.install;

import android.app.PackageInstallObserver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class InstallerLollipop implements Installer
{
    private static final String TAG = "c";
    private PackageManager packageManager = null;

    public InstallerLollipop(Context context)
    {
        packageManager = context.getPackageManager();
    }

    /**
     * Holds the callback outcome for install2 and describeFailure. finished and result are always
     * set; permissionName and packageName are set only for the duplicate-permission code.
     */
    private static class LollipopInstallObserver extends PackageInstallObserver
    {
        public boolean finished;
        public int result;
        public String packageName;
        public String permissionName;

        @Override
        public void onPackageInstalled(String basePackageName, int returnCode, String msg, Bundle extras)
        {
            synchronized (this)
            {
                finished = true;
                result = returnCode;
                // Only this code reads extras, so for every other failure permissionName and
                // packageName stay null and describeFailure appends nothing.
                if (returnCode == -112)
                { // PackageManager.INSTALL_FAILED_DUPLICATE_PERMISSION
                    permissionName = extras.getString("android.content.pm.extra.FAILURE_EXISTING_PERMISSION");
                    packageName = extras.getString("android.content.pm.extra.FAILURE_EXISTING_PACKAGE");
                }
                notifyAll();
            }
        }
    }

    /**
     * Matches the result against PackageManager's public static final int failure constants by
     * name prefix, then appends any captured extras. For code -112 with both extras set, the text
     * looks like "INSTALL_FAILED_DUPLICATE_PERMISSION perm=<permission> pkg=<package>". If no
     * constant matches, it returns the bare number.
     */
    private String describeFailure(LollipopInstallObserver observer)
    {
        int result = observer.result;
        Field[] fields = PackageManager.class.getFields();
        for (Field field : fields)
        {
            if (field.getType() == int.class)
            {
                int mods = field.getModifiers();
                if ((mods & Modifier.FINAL) != 0 && (mods & Modifier.PUBLIC) != 0 && (mods & Modifier.STATIC) != 0)
                {
                    String name = field.getName();
                    if (name.startsWith("INSTALL_FAILED_") || name.startsWith("INSTALL_PARSE_FAILED_"))
                    {
                        try
                        {
                            if (result == field.getInt(null))
                            {
                                StringBuilder namebuf = new StringBuilder(64);
                                namebuf.append(name);
                                if (observer.permissionName != null)
                                {
                                    namebuf.append(" perm=");
                                    namebuf.append(observer.permissionName);
                                }
                                if (observer.packageName != null)
                                {
                                    namebuf.append(" pkg=" + observer.packageName);
                                }
                                return namebuf.toString();
                            }
                        } catch (IllegalAccessException e)
                        {
                        }
                    }
                }
            }
        }
        return Integer.toString(result);
    }

    @Override
    public InstallResult install2(String path)
    {
        LollipopInstallObserver observer = new LollipopInstallObserver();
        Uri uri = Uri.fromFile(new File(path));
        packageManager.installPackage(uri, observer, 66, null);

        // Waits under the observer's monitor until finished is set. Interrupts are swallowed, so
        // the thread does not return before the callback runs.
        synchronized (observer)
        {
            while (!observer.finished)
            {
                try
                {
                    observer.wait();
                } catch (InterruptedException e)
                {
                }
            }
        }

        InstallResult installResult = new InstallResult();
        installResult.setResultCode(observer.result);
        installResult.setSuccess(observer.result == PackageManager.INSTALL_SUCCEEDED);

        if (installResult.isSuccess())
        {
            InstallerUtils.logDebug(TAG, "Success");
        } else
        {
            installResult.setErrorMessage(describeFailure(observer));
            Log.w(TAG, "Failure [" + describeFailure(observer) + "]");
        }

        return installResult;
    }
}
