// Stand-in for the SenseTime silent-liveness SDK's face Location (a type only).
package com.sensetime.ssidmobile.sdk.liveness.silent.model;

public class Location {
}
