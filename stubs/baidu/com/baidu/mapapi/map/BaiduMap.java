// Stand-in for Baidu's map SDK: the map controller. Nothing is rendered, so settings and overlays
// are accepted and not drawn, the status never changes by itself, and there is no screen
// projection (getProjection returns null, as before a real map is laid out).
package com.baidu.mapapi.map;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus mapStatus);

        void onMapStatusChange(MapStatus mapStatus);

        void onMapStatusChangeFinish(MapStatus mapStatus);
    }

    public void setMapType(int type) {
    }

    public void setMapStatus(MapStatusUpdate update) {
    }

    public void animateMapStatus(MapStatusUpdate update) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
    }

    public void addOverlay(OverlayOptions options) {
    }

    public void clear() {
    }

    public Projection getProjection() {
        return null;
    }
}
