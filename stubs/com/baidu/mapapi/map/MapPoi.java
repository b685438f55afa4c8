// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapPoi (not served): a point of interest
// tapped on the map; the project uses it as a parameter type only.
package com.baidu.mapapi.map;

public final class MapPoi {
}
