// Stand-in for the AMap location SDK's AMapLocationListener. The four android.location callbacks of
// the old 1.x listener are default no-ops, so callers may implement only onLocationChanged(AMapLocation).
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);

    default void onLocationChanged(Location location) {
    }

    default void onStatusChanged(String provider, int status, Bundle extras) {
    }

    default void onProviderEnabled(String provider) {
    }

    default void onProviderDisabled(String provider) {
    }
}
