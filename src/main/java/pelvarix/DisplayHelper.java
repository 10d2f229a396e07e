/*
 * Wraps a context so that its display metrics can be read from its resources on demand.
 */
package pelvarix;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Reads the display metrics of a context.
 */
public final class DisplayHelper {
    private final Context context;

    private DisplayHelper(Context context) {
        this.context = context;
    }

    public static DisplayHelper from(Context context) {
        return new DisplayHelper(context);
    }

    /**
     * Nothing is cached here; each call goes back to the context's resources.
     */
    public DisplayMetrics metrics() {
        return context.getResources().getDisplayMetrics();
    }
}
