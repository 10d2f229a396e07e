/*
 * Holds a view registered as an Open Measurement friendly obstruction, together with its purpose
 * and an optional description. The constructor wraps the view in an AdViewTracker and records its
 * class's canonical name once. All four fields are final, and the getters return them.
 */
package pelvarix;

import android.view.View;

import androidx.annotation.Nullable;

import com.iab.omid.library.vpon.adsession.FriendlyObstructionPurpose;

public class ObstructionInfo {
    public final AdViewTracker wrappedView;
    public final String viewClassName;
    public final FriendlyObstructionPurpose purpose;
    public final String description;

    public ObstructionInfo(final View view, final FriendlyObstructionPurpose purpose, @Nullable final String description) {
        this.wrappedView = new AdViewTracker(view);
        // The view must be non-null, and getCanonicalName returns null for anonymous or local view
        // classes.
        this.viewClassName = view.getClass().getCanonicalName();
        this.purpose = purpose;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public FriendlyObstructionPurpose getPurpose() {
        return purpose;
    }

    public AdViewTracker getWrappedView() {
        return wrappedView;
    }

    public String getViewClassName() {
        return viewClassName;
    }
}
