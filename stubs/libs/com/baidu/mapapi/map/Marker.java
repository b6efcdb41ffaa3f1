// Stand-in for the Baidu map SDK's Marker: an icon at a point, its anchor on the point.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    final LatLng position;
    final BitmapDescriptor icon;
    final float anchorX;
    final float anchorY;
    final float alpha;

    Marker(LatLng position, BitmapDescriptor icon, float anchorX, float anchorY, float alpha) {
        this.position = position;
        this.icon = icon;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.alpha = alpha;
    }
}
