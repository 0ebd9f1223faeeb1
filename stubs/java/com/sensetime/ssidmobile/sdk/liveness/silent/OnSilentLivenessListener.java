// Stand-in for the SenseTime silent-liveness SDK's OnSilentLivenessListener.
package com.sensetime.ssidmobile.sdk.liveness.silent;

import com.sensetime.ssidmobile.sdk.liveness.silent.model.Location;
import com.sensetime.ssidmobile.sdk.liveness.silent.model.SilentResult;

public interface OnSilentLivenessListener {
    void onFaceLocation(Location location);

    void onFaceCount(int count);

    void onFaceStatus(int status);

    void onSuccess(SilentResult result);

    void onFailure(int code, SilentResult result);
}
