// Stand-in for AMap's LocationSource (AMap maps SDK): the map activates it with a listener that
// takes the fixes for its location layer.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}

	void activate(OnLocationChangedListener listener);

	void deactivate();
}
