// Stand-in for AMap's MyLocationStyle (AMap maps SDK), the look of the location layer: the
// stand-in map draws none, so the settings are dropped.
package com.amap.api.maps.model;

public class MyLocationStyle {
	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		return this;
	}
}
