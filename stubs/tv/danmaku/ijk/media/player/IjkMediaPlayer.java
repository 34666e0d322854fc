package tv.danmaku.ijk.media.player;

// Stand-in for ijkplayer (not served): the native library set-up calls; this build has no native player, so they only keep the log level.
public class IjkMediaPlayer {
    public static final int IJK_LOG_ERROR = 6;
    private static int sLogLevel;

    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public static void native_setLogLevel(int level) {
        sLogLevel = level;
    }
}
