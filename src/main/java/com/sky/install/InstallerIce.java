/*
 * Runs the same observer-and-wait install as the Froyo variant, but looks up installPackage by
 * reflection and invokes it with the replace-existing flag 0x2. Any failure in the lookup or the
 * call is caught and recorded as the exception's class and message. In that case success stays
 * false and the result code stays at the constructor default.
 */
package com.sky.install;

import android.content.Context;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class InstallerIce implements Installer
{
    private static final String TAG = InstallerIce.class.getSimpleName();
    private Context context = null;
    /**
     * Passed as the flags argument so that an already installed package with the same name is
     * replaced.
     */
    public static final int INSTALL_FLAG_REPLACE_EXISTING = 0x2;

    public InstallerIce(Context context)
    {
        this.context = context;
    }

    /**
     * Binder callback that may run on another thread. It sets both fields and wakes any waiters
     * under its own monitor, and install2 reads them under that same monitor.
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
     * Returns the name of the first public static final int PackageManager field with an
     * INSTALL_FAILED_ or INSTALL_PARSE_FAILED_ prefix whose value equals the result. If none
     * matches, it returns the decimal code, for example a code of 7 with no match gives "7".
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
        InstallResult installResult = new InstallResult();
        Uri uri = Uri.fromFile(new File(path));
        PackageInstallObserver observer = new PackageInstallObserver();
        PackageManager packageManager = context.getPackageManager();
        try
        {
            // These parameter types must match the hidden signature exactly, or getDeclaredMethod
            // throws NoSuchMethodException and no install is attempted.
            Class<?>[] types = new Class[]{Uri.class, IPackageInstallObserver.class, int.class, String.class};
            Method method = PackageManager.class.getDeclaredMethod("installPackage", types);
            // setAccessible allows the invocation even when the method is not accessible to this
            // caller.
            method.setAccessible(true);
            // The trailing null is passed for the String parameter, which is the installer package
            // name.
            method.invoke(packageManager, uri, observer, INSTALL_FLAG_REPLACE_EXISTING, null);
            synchronized (observer)
            {
                // The finished check guards against a callback that arrived before the wait and
                // against spurious wakeups. Interrupts are ignored, so this loop ends only when
                // packageInstalled runs.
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
        } catch (NoSuchMethodException e)
        {
            installResult.setErrorMessage(e.getClass().getSimpleName() + " message: " + e.getMessage());
            e.printStackTrace();
        } catch (IllegalAccessException e)
        {
            installResult.setErrorMessage(e.getClass().getSimpleName() + " message: " + e.getMessage());
            e.printStackTrace();
        } catch (IllegalArgumentException e)
        {
            installResult.setErrorMessage(e.getClass().getSimpleName() + " message: " + e.getMessage());
            e.printStackTrace();
        } catch (InvocationTargetException e)
        {
            installResult.setErrorMessage(e.getClass().getSimpleName() + " message: " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e)
        {
            installResult.setErrorMessage(e.getClass().getSimpleName() + " message: " + e.getMessage());
            e.printStackTrace();
        }
        // After any caught exception the result keeps the constructor defaults: success false and
        // code 0, because the factory only uses this class below API 24.
        return installResult;
    }
}
