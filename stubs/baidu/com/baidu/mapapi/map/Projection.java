// Stand-in for Baidu's map SDK: conversion between map points and screen pixels.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public interface Projection {
    Point toScreenLocation(LatLng latLng);

    LatLng fromScreenLocation(Point point);
}
