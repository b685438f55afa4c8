// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation (not served): one fix as
// delivered by the LocationClient stand-in. Only the members the project calls.
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String addrStr;
	private final float radius;

	BDLocation(double latitude, double longitude, String addrStr, float radius) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
		this.radius = radius;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The address of the fix, or null when none is known. */
	public String getAddrStr() {
		return addrStr;
	}

	/** The accuracy radius in metres. */
	public float getRadius() {
		return radius;
	}
}
