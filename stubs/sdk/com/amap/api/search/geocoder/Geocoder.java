// Stand-in for AMap's reverse geocoder (AMap search SDK, a geocoding server): hands on to
// android.location.Geocoder. The reply holds three lists, one per count asked for, each with
// that many of the addresses found; it is empty when none is found. The radius is not used.
package com.amap.api.search.geocoder;

import android.content.Context;
import android.location.Address;

import com.amap.api.search.core.AMapException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Geocoder {
	private final android.location.Geocoder geocoder;

	public Geocoder(Context context) {
		geocoder = new android.location.Geocoder(context);
	}

	public List<List<Address>> getFromLocation(double latitude, double longitude, int first,
			int second, int third, int radius) throws AMapException {
		List<Address> found;
		try {
			found = geocoder.getFromLocation(latitude, longitude,
					Math.max(first, Math.max(second, third)));
		} catch (IOException e) {
			throw new AMapException(e.getMessage());
		}
		List<List<Address>> result = new ArrayList<List<Address>>();
		if (found != null && !found.isEmpty()) {
			for (int count : new int[] { first, second, third }) {
				result.add(new ArrayList<Address>(found.subList(0, Math.min(count, found.size()))));
			}
		}
		return result;
	}
}
