// Stand-in for the old AMap 1.x LocationManagerProxy: requestLocationData delivers like
// AMapLocationClient (one fix from the lorlario.location setting, on the main thread).
package com.amap.api.location;

import android.content.Context;

public class LocationManagerProxy {
    private final AMapLocationClient client;

    private LocationManagerProxy(Context context) {
        client = new AMapLocationClient(context);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        client.setLocationListener(listener);
        client.startLocation();
    }

    public void destroy() {
        client.onDestroy();
    }
}
