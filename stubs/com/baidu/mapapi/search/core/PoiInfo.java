// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.core.PoiInfo (not served): a point of
// interest; the project reads its location and address.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

	public LatLng location;
	public String address;
}
