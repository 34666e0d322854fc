/*
 * Installs an APK through a PackageInstaller session. It checks the path, builds full-install
 * parameters with replace-existing, fills in package name, location and size from a lightweight
 * parse, streams the file into the session, commits it and blocks until the status intent arrives.
 * IntentResultWaiter hands that asynchronous callback to the calling thread through a
 * SynchronousQueue. The session status code and its message become the InstallResult.
 */
package com.sky.install;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IIntentReceiver;
import android.content.IIntentSender;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.os.Bundle;
import android.os.UserManager;
import android.provider.Settings;
import android.util.Log;

import com.android.internal.content.PackageHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
class InstallerNougat implements Installer
{
    private static final String TAG = "d";
    private Context context = null;
    private PackageManager packageManager = null;
    private PackageInstaller packageInstaller = null;
    private UserManager userManager = null;

    public InstallerNougat(Context context)
    {
        this.context = context;
        packageManager = context.getPackageManager();
        packageInstaller = packageManager.getPackageInstaller();
        userManager = (UserManager) this.context.getSystemService(Context.USER_SERVICE);
    }

    private boolean isUnknownSourcesRestricted()
    {
        return userManager.hasUserRestriction(UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);
    }

    private boolean isNonMarketAppsAllowed()
    {
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) > 0;
    }

    private PackageInstaller.SessionParams createSessionParams()
    {
        // MODE_FULL_INSTALL installs the whole app, and the OR adds replace-existing while keeping
        // any flags the constructor already set.
        final PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.installFlags |= PackageManager.INSTALL_REPLACE_EXISTING;
        return params;
    }

    /**
     * Passes the single status Intent from the binder thread that calls send to the thread blocked
     * in awaitResult. A SynchronousQueue has no capacity, so offer succeeds only while a taker is
     * waiting. send waits up to 120 seconds for one, and if none arrives the intent is dropped.
     */
    private static class IntentResultWaiter
    {
        private final SynchronousQueue<Intent> results = new SynchronousQueue<Intent>();

        private final IIntentSender.Stub sender = new IIntentSender.Stub()
        {
            @Override
            public void send(int code, Intent intent, String resolvedType, IIntentReceiver finishedReceiver, String permission, Bundle options)
            {
                try
                {
                    results.offer(intent, 120, TimeUnit.SECONDS);
                } catch (InterruptedException e)
                {
                    // send cannot declare InterruptedException, so an interrupt there is rethrown
                    // unchecked.
                    throw new RuntimeException(e);
                }
            }
        };

        public IntentSender getIntentSender()
        {
            // Wraps the local binder stub so the session can call back into this process when the
            // commit finishes.
            return new IntentSender((IIntentSender) sender);
        }

        public Intent awaitResult()
        {
            try
            {
                // take has no timeout and blocks until send hands over the intent.
                return results.take();
            } catch (InterruptedException e)
            {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public InstallResult install2(String path)
    {
        InstallResult installResult = new InstallResult();
        InstallerUtils.logDebug(TAG, "apkPath: " + path);

        // These early returns leave success false, and the result code is the constructor's
        // STATUS_FAILURE because this class runs only on API 24 and above.
        if (null == path || path.trim().isEmpty())
        {
            String errorMsg = "install(), invalid path. apkPath: " + path;
            installResult.setErrorMessage(errorMsg);
            Log.e(TAG, errorMsg);
            return installResult;
        }

        File file = new File(path);
        if (!file.exists())
        {
            String errorMsg = "install(), ##invalid file, file not exist. apkPath: " + path + ", exists: " + file.exists() + ", length: " + file.length();
            Log.e(TAG, errorMsg);
            installResult.setErrorMessage(errorMsg);
            return installResult;
        }

        final PackageInstaller.SessionParams params = createSessionParams();
        PackageParser.PackageLite pkg;
        // The lightweight parse supplies the package name, the install location and an
        // installed-size estimate. If parsing or sizing fails, only the raw file length is set as
        // the size, and the name and location stay unset.
        try
        {
            pkg = PackageParser.parsePackageLite(file, 0);
            params.setAppPackageName(pkg.packageName);
            params.setInstallLocation(pkg.installLocation);
            params.setSize(PackageHelper.calculateInstalledSize(pkg, false, params.abiOverride));
        } catch (PackageParser.PackageParserException | IOException e)
        {
            //fallback to guess size
            params.setSize(file.length());
        }


        PackageInstaller.Session session = null;
        try
        {
            final int sessionId = packageInstaller.createSession(params);
            final byte[] buffer = new byte[65536];
            session = packageInstaller.openSession(sessionId);
            InputStream in = new FileInputStream(file);
            // The file length is given to openWrite as the expected stream size and also drives
            // the progress fractions below.
            long sizeBytes = file.length();
            OutputStream out;
            // If openWrite fails, the input stream is closed here before the exception is
            // rethrown, because the finally below covers only the copy loop.
            try
            {
                out = session.openWrite("BeeInstallation", 0, sizeBytes);
            } catch (IOException | RuntimeException e)
            {
                CloseUtils.closeQuietly(in);
                throw e;
            }
            try
            {
                while (true)
                {
                    int c = in.read(buffer);
                    if (c == -1)
                    {
                        break;
                    }
                    out.write(buffer, 0, c);
                    // The guard keeps a zero-length file from adding an infinite fraction.
                    if (sizeBytes > 0)
                    {
                        // Each chunk adds its share of the total. For a 131072-byte file, two full
                        // 65536-byte reads each add 0.5, for a total of 1.0.
                        float fraction = ((float) c / (float) sizeBytes);
                        session.addProgress(fraction);
                    }
                }
                // fsync forces the written bytes to storage before the streams are closed and the
                // session is committed.
                session.fsync(out);
            } finally
            {
                CloseUtils.closeQuietly(in);
                CloseUtils.closeQuietly(out);
            }

            IntentResultWaiter result = new IntentResultWaiter();
            // commit returns at once and the outcome arrives later through the sender, so
            // awaitResult blocks until it does.
            session.commit(result.getIntentSender());
            Intent intent = result.awaitResult();
            // If the intent has no status extra, it is read as STATUS_FAILURE.
            int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
            installResult.setResultCode(status);
            installResult.setSuccess(status == PackageInstaller.STATUS_SUCCESS);
            if (installResult.isSuccess())
            {
                InstallerUtils.logDebug(TAG, "install succeed.");
            } else
            {
                Log.e(TAG, "install(), install[" + path + "] failed. message: " + intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
                installResult.setErrorMessage(intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
            }
        } catch (IOException e)
        {
            installResult.setErrorMessage(e.getClass().getSimpleName() + " message: " + e.getMessage());
            e.printStackTrace();
        } finally
        {
            CloseUtils.closeQuietly(session);
        }
        return installResult;
    }
}
