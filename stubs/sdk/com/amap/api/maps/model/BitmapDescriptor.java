// Stand-in for AMap's BitmapDescriptor (AMap maps SDK): names the drawable of a map icon.
package com.amap.api.maps.model;

public class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
