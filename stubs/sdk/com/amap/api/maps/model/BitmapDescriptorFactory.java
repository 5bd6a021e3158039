// Stand-in for AMap's BitmapDescriptorFactory (AMap maps SDK): makes the icons the stand-in map does not draw.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		// The resource id is ignored here; the library decodes that drawable into the icon.
		return new BitmapDescriptor();
	}
}
