// Stand-in for Baidu's map SDK: an image for a marker, here the drawable resource it names.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
