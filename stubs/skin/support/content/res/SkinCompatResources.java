package skin.support.content.res;

// Stand-in for the skin-support library (not served): no skin packs are loaded in this build, so resources come from the app itself.

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

public class SkinCompatResources {

    public static Drawable getDrawableCompat(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }
}
