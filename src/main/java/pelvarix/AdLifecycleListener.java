/*
 * Adds refresh and dismiss callbacks to the session event listener contract.
 */
package pelvarix;

public interface AdLifecycleListener extends SessionEventSource.SessionEventListener {
    void onRefresh();
    void onDismiss();
}
