// Stand-in for the SenseTime silent-liveness SDK's SilentLivenessImageHolder: the image of the last
// liveness check, stored by whoever ran the check.
package com.sensetime.liveness.silent;

import android.graphics.Bitmap;

public class SilentLivenessImageHolder {
    private static Bitmap imageData;

    public static Bitmap getImageData() {
        return imageData;
    }

    public static void setImageData(Bitmap image) {
        imageData = image;
    }
}
