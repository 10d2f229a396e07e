package pelvarix;

import android.view.View;

/**
 * Wraps the view it tracks.
 */
public class AdViewTracker {
    private final View view;

    public AdViewTracker(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
