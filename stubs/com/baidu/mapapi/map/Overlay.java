// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Overlay (not served): an item kept on
// the map.
package com.baidu.mapapi.map;

public abstract class Overlay {

	int zIndex;
}
