/*
 * Plain bean with one getter and setter per field; numbers default to 0 and text to null until
 * set.
 */
package com.quarebex.bchat.SeiviceReturn;

/**
 * The detail of an out-of-office sign-in: imgs is the JSON array text of the picture urls.
 */
public class WorkSignAttendaceOutEntity {

	private String signAddress;
	private long outSideTime;
	/**
	 * A primitive double defaults to 0.0. Passed as text to BaiduMapActivity, "0.0" for both
	 * coordinates shows the no-position hint instead of a marker.
	 */
	private double longitude;
	private double latitude;
	/**
	 * Parse it with new JSONArray(imgs) to get the urls; malformed text throws JSONException.
	 */
	private String imgs;
	private String content;

	public String getSignAddress() {
		return signAddress;
	}

	public void setSignAddress(String signAddress) {
		this.signAddress = signAddress;
	}

	public long getOutSideTime() {
		return outSideTime;
	}

	public void setOutSideTime(long outSideTime) {
		this.outSideTime = outSideTime;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
