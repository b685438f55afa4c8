// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BitmapDescriptor (not served): names the
// image of a marker; nothing is drawn.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
