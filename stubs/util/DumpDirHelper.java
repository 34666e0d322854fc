package util;

// Part of the LinkVisual media SDK stand-in (not served): the folder the media layer may write debug dumps to.

import android.content.Context;

import java.io.File;

public class DumpDirHelper {

    /** "lv_dump" under the app's external files folder, or its internal files folder; null without a context. */
    public static String getDumpDir(Context context) {
        if (context == null) {
            return null;
        }
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, "lv_dump");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
