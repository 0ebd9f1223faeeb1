// Stand-in for the SenseTime silent-liveness SDK's STSilentLivenessDetector. Its licence check stays in
// force: the licence file FILES_PATH + "SenseID_Liveness.lic" is signed by the vendor, and without the
// vendor's key no licence can be found valid, so every restart and frame is refused through onFailure
// with the licence error code (4 no licence file, 8 licence not valid).
package com.sensetime.ssidmobile.sdk.liveness.silent;

import android.graphics.Rect;

import com.sensetime.liveness.silent.SilentLivenessActivity;

import java.io.File;

public class STSilentLivenessDetector {
    public static final int ERROR_LICENSE_FILE_NOT_FOUND = 4;
    public static final int ERROR_LICENSE_INVALID = 8;

    private final OnSilentLivenessListener listener;

    public STSilentLivenessDetector(OnSilentLivenessListener listener) {
        this.listener = listener;
    }

    private int checkLicense() {
        File file = new File(SilentLivenessActivity.FILES_PATH + "SenseID_Liveness.lic");
        return file.length() > 0 ? ERROR_LICENSE_INVALID : ERROR_LICENSE_FILE_NOT_FOUND;
    }

    public void setTargetRect(Rect rect) {
    }

    public void setOrientation(int orientation) {
    }

    public void reStart() {
        listener.onFailure(checkLicense(), null);
    }

    public void input(byte[] data, int width, int height, int rotation) {
        listener.onFailure(checkLicense(), null);
    }
}
