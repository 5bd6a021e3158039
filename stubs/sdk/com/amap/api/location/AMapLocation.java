// Stand-in for AMap's location fix (AMap location SDK): an Android Location with the city and
// district that LocationManagerProxy looked up for it.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final String city;
	private final String district;

	public AMapLocation(Location location, String city, String district) {
		super(location);
		this.city = city;
		this.district = district;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
