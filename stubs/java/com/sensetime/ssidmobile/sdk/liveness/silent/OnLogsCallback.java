// Stand-in for the SenseTime silent-liveness SDK's OnLogsCallback.
package com.sensetime.ssidmobile.sdk.liveness.silent;

public interface OnLogsCallback {
    void onLogs(int logLevel, String message);
}
