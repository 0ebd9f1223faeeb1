/*
 * A static registry of response listeners keyed by their toString() text. dispatch hands each
 * response to just one listener, the last entry in the map's insertion order. Because the map is
 * static, listeners stay registered until unregister or clearListeners removes them.
 */
package cn.org.lorlario.lorlario.callback;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class ResponseDispatcher {
    private static LinkedHashMap<String, ResponseListener> listeners = new LinkedHashMap<>();

    public interface ResponseListener {
        void onResponse(String message, int resultCode, JSONObject json);
    }

    public static void register(ResponseListener response) {
        // Listeners whose toString() texts are equal overwrite each other. Registering a key that
        // is already present keeps its original position in the LinkedHashMap, so it does not
        // become the dispatch target again.
        listeners.put(response.toString(), response);
    }

    public static void unregister(ResponseListener response) {
        if (listeners.containsKey(response.toString())) {
            listeners.remove(response.toString());
        }
    }

    // Only the most recently registered listener receives the response
    public static void dispatch(String message, int resultCode, JSONObject json) {
        ResponseListener l = null;
        if (listeners != null && listeners.size() > 0) {
            // The loop runs to the end of the keys, so l holds the listener of the newest key.
            Iterator<String> it = listeners.keySet().iterator();
            while (it.hasNext()) {
                l = listeners.get(it.next());
            }
            if (l != null) {
                l.onResponse(message, resultCode, json);
            }
        }
    }

    public static void clearListeners() {
        listeners.clear();
    }
}
