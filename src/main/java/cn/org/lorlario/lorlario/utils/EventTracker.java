package cn.org.lorlario.lorlario.utils;

/**
 * Usage tracking points ("in|time|screen|..."); each event goes to the app log.
 */
public class EventTracker {

    private static EventTracker instance;

    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public void track(String event) {
        GZJJLog.log(GZJJLog.LOGINFO.I, "EventTracker", event);
    }
}
