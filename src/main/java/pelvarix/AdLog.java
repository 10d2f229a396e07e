package pelvarix;

import android.util.Log;

/**
 * Writes the library's messages to the Android log.
 */
public final class AdLog {
    private AdLog() {}

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
