/*
 * Defines the contract for a controller that loads AdResponse objects through AdLoader and drives
 * how they are shown. Nested listener interfaces group the callbacks by concern. A shared start,
 * end, pause and resume set is extended separately for layout and for playback, and further
 * interfaces carry data-change and WebView lifecycle callbacks.
 */
package pelvarix;

import android.graphics.Rect;
import android.location.Location;
import android.webkit.WebView;

public interface AdDisplayController extends AdLoader<AdResponse>{
    /**
     * Each constant carries the lowercase string that getValue returns; for example, LANDSCAPE
     * gives "landscape".
     */
    enum Orientation {
        NONE("none"),
        PORTRAIT("portrait"),
        LANDSCAPE("landscape"),
        ;

        public String value;
        Orientation(final String valStr){
            value = valStr;
        }

        public String getValue(){
            return value;
        }
    }

    interface AdEventListener {
        void onAdStart();
        void onAdEnd();
        void onAdPause();
        void onAdResume();
    }

    /**
     * Layout listeners receive the four shared events plus readiness, refresh and geometry
     * updates.
     */
    interface AdLayoutListener extends AdEventListener{
        void onReady();
        void updateLayout(double exposure, final Rect visibleRect, final Rect windowRect, final Rect adViewRect);
        void onRefreshed();
    }

    interface AdPlaybackListener extends AdEventListener{
        void updateGeometry(double scale, final Rect r1, final Rect r2, final Rect r3);
        void setSize(int width, int height);
        void loadMarkup(final String url, final String data, final String customData, boolean strict);
        void onShow();
        void onHide();
        void setLocation(Location location);
        void setPlacementType(String type);
        void setVideoType(int type);
    }

    interface DataChangeListener{
        void onDataChanged(final AdResponse adResponse);
    }

    /**
     * Reports WebView attach, detach and ready events; the controller hands out its listener
     * through getWebViewListener.
     */
    interface WebViewListener {
        void onWebViewAttached(final WebView webView);
        void onWebViewDetached(final WebView webView);
        void onWebViewReady(final WebView webView);
    }

    void addParam(final String key, final String value);
    void setDataChangeListener(DataChangeListener listener);
    void setClickable(boolean clickable);
    void setVisibleToUser(final boolean visible);
    boolean isReady();
    Object getTag();
    String getAdUnitId();
    double getScale();
    Rect getVisibleRect();
    WebViewListener getWebViewListener();
    String getMarkup();
    boolean isDestroyed();
}
