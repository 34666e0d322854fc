/*
 * Lazily created process-wide singleton holding one Context; getAppContext returns null until some
 * caller runs setAppContext.
 */
package com.sky.clientcommon;

import android.content.Context;

public class AppContextHolder
{
    private static volatile AppContextHolder instance;

    private Context                 appContext;

    public static AppContextHolder getInstance()
    {
        if (instance != null)
        {
            return instance;
        }

        // Double-checked locking: the volatile field makes the unlocked read see a fully built
        // instance.
        synchronized (AppContextHolder.class)
        {
            if (instance == null)
            {
                instance = new AppContextHolder();
            }
            return instance;
        }
    }

    public Context getAppContext()
    {
        return appContext;
    }

    public void setAppContext(Context appContext)
    {
        this.appContext = appContext;
    }
}
