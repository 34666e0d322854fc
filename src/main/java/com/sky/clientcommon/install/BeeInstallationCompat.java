/*
 * Installs an APK through a class loaded at runtime from a jar bundled as a raw resource. The
 * constructor first copies the resource into the cache directory (initJar), then builds a
 * DexClassLoader over that copy with its optimized output under the files directory (loadClass).
 * Both steps are guarded by static fields, so later instances skip any step that already
 * succeeded. installApp reflectively constructs the Installation class with a Context, calls
 * install(String), and returns 1 for a true result or -1000000 otherwise.
 */
package com.sky.clientcommon.install;

import android.content.Context;
import android.util.Log;

import com.sky.clientcommon.CommonUtils;
import com.sky.clientcommon.R;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BeeInstallationCompat {
    private static final String TAG = BeeInstallationCompat.class.getSimpleName();
    private static final String JAR_FILE = "beeinstall_v7.jar";
    private static final String CLASS_INSTALLACTION = "cn.bee.install.Installation";

    private Context mContext = null;
    /**
     * These fields are static, so the copied jar and its class loader are shared by every instance
     * in the process.
     */
    private static boolean mInitJar = false;
    private static DexClassLoader mClassLoader = null;

    public BeeInstallationCompat(Context context) {
        this.mContext = context.getApplicationContext();

        initJar();
        loadClass();
    }

    /**
     * The copy overwrites any existing file (append is false). mInitJar is set only after the
     * whole copy finishes, so an IOException leaves it false and a later instance tries again.
     */
    private void initJar() {
        if (mInitJar) {
            return;
        }
        File jarFile = new File(jarPath());
        InputStream input = null;
        OutputStream output = null;
        try {
            input = this.mContext.getResources().openRawResource(R.raw.beeinstall_v7);
            output = new FileOutputStream(jarFile, false);
            byte[] buffer = new byte[16 * 1024];
            int readLen = -1;
            while (-1 != (readLen = input.read(buffer))) {
                output.write(buffer, 0, readLen);
                output.flush();
            }
            mInitJar = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CommonUtils.closeQuietly(input);
            CommonUtils.closeQuietly(output);
        }
    }

    private String jarPath() {
        return this.mContext.getCacheDir().getAbsolutePath() + "/beeinstallation.jar";
    }

    private void loadClass() {
        if (!mInitJar) {
            return;
        }
        if (null != mClassLoader) {
            return;
        }
        // DexClassLoader needs a writable directory for its optimized output; if that directory
        // cannot be created, mClassLoader stays null.
        File dirFile = new File(this.mContext.getFilesDir(), "tempJar");
        if (!dirFile.exists()) {
            if (!dirFile.mkdir()) {
                Log.e(TAG, "loadClass make directory: \"" + dirFile.getAbsolutePath() + "\" failed.");
                return;
            }
        }
        File jarFile = new File(jarPath());
        mClassLoader = new DexClassLoader(jarFile.getAbsolutePath(), dirFile.getAbsolutePath(), null, this.mContext.getClassLoader());
    }

    public int installApp(String apk) {
        if (!mInitJar && null == mClassLoader) {
            return -1000000;
        }
        try {
            Boolean result = null;
            // Every call loads the class and creates a new Installation instance. A null or false
            // result from install, or any of the caught reflection exceptions, yields -1000000.
            Class<?> clazz = mClassLoader.loadClass(CLASS_INSTALLACTION);
            Constructor<?> constructor = clazz.getConstructor(Context.class);
            Object installation = constructor.newInstance(this.mContext);
            Method method = clazz.getMethod("install", String.class);
            result = (Boolean) method.invoke(installation, apk);
            if (null != result && result) {
                return 1;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return -1000000;
    }
}
