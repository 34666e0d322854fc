package android.view;

// Stand-in for a hidden platform helper (not on the class path): sets or clears a view's internal focused flag, so the view can build a focused drawable state without taking focus; where the platform does not allow it, nothing changes.

import java.lang.reflect.Field;

public class ViewAgency {
    private static final int PFLAG_FOCUSED = 0x00000002;

    public static void setFocusFlag(View view, boolean focused) {
        try {
            Field field = View.class.getDeclaredField("mPrivateFlags");
            field.setAccessible(true);
            int flags = field.getInt(view);
            field.setInt(view, focused ? (flags | PFLAG_FOCUSED) : (flags & ~PFLAG_FOCUSED));
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // Hidden field not reachable on this platform.
        }
    }
}
