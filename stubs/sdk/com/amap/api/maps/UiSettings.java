// Stand-in for AMap's UiSettings (AMap maps SDK): holds the settings; no controls are drawn.
package com.amap.api.maps;

public class UiSettings {
	private boolean compassEnabled;
	private boolean scaleControlsEnabled;
	private boolean tiltGesturesEnabled;
	private boolean zoomControlsEnabled = true;

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControlsEnabled = enabled;
	}

	public void setTiltGesturesEnabled(boolean enabled) {
		tiltGesturesEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
