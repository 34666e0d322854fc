/*
 * Mutable holder for the outcome of one package install: a success flag, the platform result code
 * and an optional error text, filled in by the installer that ran.
 */
package com.sky.install;

import android.content.pm.PackageInstaller;
import android.os.Build;

public class InstallResult
{
    private boolean success = false;
    private int resultCode;
    private String errorMessage;

    public InstallResult()
    {
        // Below API 24 the default code is 0. From API 24 it starts as
        // PackageInstaller.STATUS_FAILURE, so a result that is returned early without a code set
        // still reads as a failure among session status codes.
        resultCode = android.os.Build.VERSION.SDK_INT < 24 ? 0 : PackageInstaller.STATUS_FAILURE;
    }

    public void setResultCode(int resultCode)
    {
        this.resultCode = resultCode;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    public int getResultCode()
    {
        return resultCode;
    }

    public boolean isSuccess()
    {
        return success;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    @Override
    public String toString()
    {
        return "success: " + success + ", resultCode: " + resultCode + ", errorMessage: " + errorMessage;
    }
}
