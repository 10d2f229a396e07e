package pelvarix;

/**
 * The object a web view exposes to its page scripts; it holds the ad's controller and lifecycle
 * listener.
 */
public class VponJsBridge {
    private final AdDisplayController displayController;
    private final AdLifecycleListener lifecycleListener;

    public VponJsBridge(AdDisplayController displayController, AdLifecycleListener lifecycleListener) {
        this.displayController = displayController;
        this.lifecycleListener = lifecycleListener;
    }
}
