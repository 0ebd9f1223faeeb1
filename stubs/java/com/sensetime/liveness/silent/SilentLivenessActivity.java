// Stand-in for the SenseTime silent-liveness SDK's SilentLivenessActivity: only FILES_PATH, the folder
// that holds the SDK's licence file "SenseID_Liveness.lic".
package com.sensetime.liveness.silent;

import android.os.Environment;

public class SilentLivenessActivity {
    public static String FILES_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sensetime/";
}
