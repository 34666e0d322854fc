/*
 * Installs an APK through the hidden PackageManager.installPackage call with the replace-existing
 * flag, then blocks the calling thread until the observer reports a code. The observer's finished
 * flag and result are written under the observer's own monitor, and install2 reads them under that
 * same monitor. When the code is a failure, it is turned into the name of the matching
 * PackageManager constant by reflection.
 */
package com.sky.install;

import android.content.Context;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

class InstallerFroyo implements Installer
{
    private static final String TAG = InstallerFroyo.class.getSimpleName();
    private PackageManager packageManager = null;

    public InstallerFroyo(Context context)
    {
        packageManager = context.getPackageManager();
    }

    /**
     * Binder callback. packageInstalled can run on another thread, so it sets both fields and
     * wakes any waiters while holding its own monitor.
     */
    private static class PackageInstallObserver extends IPackageInstallObserver.Stub
    {
        public boolean finished;
        public int result;

        public void packageInstalled(String packageName, int returnCode)
        {
            synchronized (this)
            {
                finished = true;
                result = returnCode;
                notifyAll();
            }
        }
    }

    /**
     * Scans PackageManager's public static final int fields whose names start with a failure
     * prefix and returns the name of the first one whose value equals the result. For example, a
     * code equal to INSTALL_FAILED_ALREADY_EXISTS yields that name. If no field matches, the
     * number itself is returned as text.
     */
    private String describeFailure(PackageInstallObserver observer)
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
                            // getInt(null) works because only static fields reach this point; a
                            // field that cannot be read is skipped.
                            if (result == field.getInt(null))
                            {
                                StringBuilder namebuf = new StringBuilder(64);
                                namebuf.append(name);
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
        PackageInstallObserver observer = new PackageInstallObserver();
        Uri uri = Uri.fromFile(new File(path));
        packageManager.installPackage(uri, observer, PackageManager.INSTALL_REPLACE_EXISTING, null);
        synchronized (observer)
        {
            // Checking finished before each wait handles both a callback that fired before the
            // wait began and spurious wakeups. Interrupts are swallowed, so the thread keeps
            // waiting until the install reports.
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

        InstallResult result = new InstallResult();
        result.setResultCode(observer.result);
        result.setSuccess(observer.result == PackageManager.INSTALL_SUCCEEDED);

        if (result.isSuccess())
        {
            InstallerUtils.logDebug(TAG, "Success");
        } else
        {
            result.setErrorMessage(describeFailure(observer));
            Log.w(TAG, "Failure [" + describeFailure(observer) + "]");
        }

        return result;
    }
}
