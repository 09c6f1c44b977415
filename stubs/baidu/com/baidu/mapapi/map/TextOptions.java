// Stand-in for Baidu's map SDK: a text label to add to the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Each setter stores its value and returns this for chaining; BaiduMap.addOverlay here draws
 * nothing.
 */
public class TextOptions extends OverlayOptions {
    String text;
    int fontColor;
    int fontSize;
    int alignX;
    int alignY;
    LatLng position;
    int zIndex;

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions fontColor(int color) {
        this.fontColor = color;
        return this;
    }

    public TextOptions fontSize(int size) {
        this.fontSize = size;
        return this;
    }

    public TextOptions align(int alignX, int alignY) {
        this.alignX = alignX;
        this.alignY = alignY;
        return this;
    }

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public TextOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
