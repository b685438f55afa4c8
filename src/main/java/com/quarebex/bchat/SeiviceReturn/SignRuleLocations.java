/*
 * Serializable holder for one point of a sign-in place; the coordinates default to 0.0 and the
 * radius to 0 until set.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;

/**
 * A point of a sign-in place with its radius in metres.
 */
public class SignRuleLocations implements Serializable {

	private static final long serialVersionUID = 1L;

	private double latitude;
	private double longitude;
	/**
	 * Whole metres only, as the field is an int.
	 */
	private int radius;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

}
