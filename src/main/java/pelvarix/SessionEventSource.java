package pelvarix;

/**
 * A source of ad session events, delivered to its SessionEventListener.
 */
public interface SessionEventSource {
    interface SessionEventListener {}
}
