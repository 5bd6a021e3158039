// Stand-in for AMap's MyLocationStyle (AMap maps SDK): holds the look of the location layer.
package com.amap.api.maps.model;

public class MyLocationStyle {
	private BitmapDescriptor icon;
	private int strokeColor;
	private float strokeWidth;

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		strokeWidth = width;
		return this;
	}
}
