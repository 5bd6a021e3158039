// Stand-in for AMap's UiSettings (AMap maps SDK): no controls are drawn, so the settings are dropped.
package com.amap.api.maps;

public class UiSettings {
	public void setCompassEnabled(boolean enabled) {
	}

	public void setScaleControlsEnabled(boolean enabled) {
	}

	public void setTiltGesturesEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
