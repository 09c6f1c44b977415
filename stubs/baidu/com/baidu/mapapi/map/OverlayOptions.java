// Stand-in for Baidu's map SDK: common type of what can be added to a map (markers, texts).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
