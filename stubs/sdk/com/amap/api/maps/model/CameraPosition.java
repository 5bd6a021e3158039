// Stand-in for AMap's CameraPosition (AMap maps SDK): the camera's centre (the stand-in map has
// no zoom).
package com.amap.api.maps.model;

public class CameraPosition {
	public final LatLng target;

	public CameraPosition(LatLng target) {
		this.target = target;
	}
}
