// Stand-in for the Baidu map SDK's BaiduMap: holds the overlays its MapView draws and the marker
// click listener the MapView calls. The stand-in always fits every overlay into the view, so the
// centre, map type and my-location flag are only kept.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    final List<Overlay> overlays = new ArrayList<>();
    OnMarkerClickListener markerClickListener;
    private final MapView view;
    private boolean myLocationEnabled;
    private int mapType = MAP_TYPE_NORMAL;
    private LatLng centre;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        centre = update.target;
    }
}
