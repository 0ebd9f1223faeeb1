// Stand-in for the SenseTime silent-liveness SDK's SilentResult (a type only).
package com.sensetime.ssidmobile.sdk.liveness.silent.model;

public class SilentResult {
}
