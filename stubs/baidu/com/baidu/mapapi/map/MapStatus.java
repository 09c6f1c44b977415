// Stand-in for Baidu's map SDK: the map's state as handed to status-change listeners.
package com.baidu.mapapi.map;

public class MapStatus {
}
