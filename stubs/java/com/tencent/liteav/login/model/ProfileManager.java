// Stand-in for the video-call (TRTC) sign-in ProfileManager: there is no video-call service here, so
// login reports failure and logout reports success, both through the callback.
package com.tencent.liteav.login.model;

public class ProfileManager {
    public interface ActionCallback {
        void onSuccess();

        void onFailed(int code, String msg);
    }

    private static final ProfileManager INSTANCE = new ProfileManager();

    public static ProfileManager getInstance() {
        return INSTANCE;
    }

    public void login(String userId, String userSig, ActionCallback callback) {
        callback.onFailed(-1, "video call service not available");
    }

    public void logout(ActionCallback callback) {
        callback.onSuccess();
    }
}
