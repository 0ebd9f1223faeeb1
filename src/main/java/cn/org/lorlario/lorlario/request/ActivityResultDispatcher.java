package cn.org.lorlario.lorlario.request;

import cn.org.lorlario.lorlario.callback.ResponseDispatcher;

import org.json.JSONObject;

/**
 * Request errors (the codes that HttpRequestTask sends to ResponseDispatcher) for a screen that
 * hosts other activities. A registered listener takes part in ResponseDispatcher like any other.
 */
public class ActivityResultDispatcher {

    public interface ActivityResultListener {
        void onError(String errorMsg, int errorCode);
    }

    public static void register(ActivityResultListener listener) {
        ResponseDispatcher.register(new Forwarder(listener));
    }

    public static void unregister(ActivityResultListener listener) {
        ResponseDispatcher.unregister(new Forwarder(listener));
    }

    /**
     * Keyed by the listener, so the forwarder made by unregister removes the one made by register.
     */
    private static class Forwarder implements ResponseDispatcher.ResponseListener {
        private final ActivityResultListener listener;

        Forwarder(ActivityResultListener listener) {
            this.listener = listener;
        }

        @Override
        public void onResponse(String message, int resultCode, JSONObject json) {
            listener.onError(message, resultCode);
        }

        @Override
        public String toString() {
            return "ActivityResultDispatcher:" + listener;
        }
    }
}
