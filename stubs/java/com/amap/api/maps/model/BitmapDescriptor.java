// Stand-in for the AMap 3D map SDK's BitmapDescriptor: a marker icon, here only its hue.
package com.amap.api.maps.model;

public class BitmapDescriptor {
    public final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
