// Shared by the ad SDK stand-ins (not itself a stand-in): main-looper delivery, the placeholder creative and the interstitial dialog.
package standin;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AdPlaceholder {
    private AdPlaceholder() {}

    /** Runs the callback on the main looper, where the real SDKs deliver theirs. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** The one load rule of the stand-ins: an empty or null ad unit id is an invalid request. */
    public static boolean isInvalid(String adUnitId) {
        return adUnitId == null || adUnitId.isEmpty();
    }

    /** The placeholder creative: a solid-coloured view with the word "Ad". */
    public static View creative(Context context) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF1E88E5);
        return view;
    }

    /** Puts a fresh creative in the ad view, sized in dp; a size of 0 or less fills the ad view. */
    public static void fill(ViewGroup adView, int widthDp, int heightDp) {
        float density = adView.getResources().getDisplayMetrics().density;
        adView.removeAllViews();
        adView.addView(creative(adView.getContext()), new ViewGroup.LayoutParams(
                widthDp > 0 ? Math.round(widthDp * density) : ViewGroup.LayoutParams.MATCH_PARENT,
                heightDp > 0 ? Math.round(heightDp * density) : ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Shows the creative full screen with a "Close" button; onClosed runs once the button or back closes it. */
    public static void showInterstitial(Context context, final Runnable onClosed) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(creative(context), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        layout.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(layout);
        dialog.setOnDismissListener(d -> onClosed.run());
        dialog.show();
    }
}
