package com.quarebex.bchat.SeiviceReturn;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

/**
 * A place on the map: latx is the longitude and laty the latitude as text; click marks the
 * chosen row.
 */
public class BaiDuAdrsEntity {

	private LatLng latLng;
	private String latx;
	private String laty;
	private String title;
	private Marker marker;
	private boolean click;

	public LatLng getLatLng() {
		return latLng;
	}

	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}

	public String getLatx() {
		return latx;
	}

	public void setLatx(String latx) {
		this.latx = latx;
	}

	public String getLaty() {
		return laty;
	}

	public void setLaty(String laty) {
		this.laty = laty;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Marker getMarker() {
		return marker;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	public boolean isClick() {
		return click;
	}

	public void setClick(boolean click) {
		this.click = click;
	}

}
