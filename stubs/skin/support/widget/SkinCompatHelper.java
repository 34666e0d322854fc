package skin.support.widget;

// Stand-in for the skin-support library (not served): tells usable resource ids from unset ones.
public class SkinCompatHelper {
    public static final int INVALID_ID = -1;

    /** The id itself, or -1 when it is unset (0 or -1). */
    public static int checkResourceId(int resId) {
        return resId == 0 || resId == INVALID_ID ? INVALID_ID : resId;
    }
}
