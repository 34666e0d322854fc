/*
 * Chooses one installer implementation from the running SDK level when it is constructed, then
 * forwards every install call to it. Level 24 and above gets the PackageInstaller session
 * installer, 21 to 23 the Lollipop observer installer, 14 to 20 the reflective installer, and
 * anything older the direct hidden-call installer.
 */
package com.sky.install;

import android.content.Context;
import android.os.Build;

public class InstallerFactory
{
    private static final String TAG = "g";
    private Installer installer = null;

    public InstallerFactory(Context context)
    {
        if (android.os.Build.VERSION.SDK_INT >= 24)
        {
            InstallerUtils.logDebug(TAG, "new InstallerNougat");
            installer = new InstallerNougat(context);
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            InstallerUtils.logDebug(TAG, "new InstallerLolli");
            installer = new InstallerLollipop(context);
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            InstallerUtils.logDebug(TAG, "new InstallerIce");
            installer = new InstallerIce(context);
        } else
        {
            InstallerUtils.logDebug(TAG, "new InstallerFroyo");
            installer = new InstallerFroyo(context);
        }
    }

    /**
     * The installer is fixed for the life of the factory, so the SDK level is checked only once.
     */
    public InstallResult install(String apkPath)
    {
        return installer.install2(apkPath);
    }
}
