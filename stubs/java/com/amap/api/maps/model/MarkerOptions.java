// Stand-in for the AMap 3D map SDK's MarkerOptions: keeps what the app sets on a marker.
package com.amap.api.maps.model;

public class MarkerOptions {
    public LatLng position;
    public boolean draggable;
    public BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
