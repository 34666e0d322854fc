/*
 * Returns a device identifier for an Android context, or a constant string of f characters when
 * the context is null.
 */
package com.ta.utdid2.device;

import android.content.Context;

public class UTDevice {
    public UTDevice() {
    }

    @Deprecated
    public static String getUtdid(Context context) {
        if(context == null) {
            return "ffffffffffffffffffffffff";
        } else {
            e.i.a.b_2.a().a(context);
            return a_2.a().getUtdid(context);
        }
    }
}
