// Stand-in for the video-call (TRTC) GenerateTestUserSig: only the app id the app sets.
package com.tencent.liteav.login.ui.utils;

public class GenerateTestUserSig {
    public static int SDKAPPID;
}
