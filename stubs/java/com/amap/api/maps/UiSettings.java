// Stand-in for the AMap 3D map SDK's UiSettings: keeps the one setting the app makes.
package com.amap.api.maps;

public class UiSettings {
    public boolean myLocationButtonEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
