// Stand-in for AMap's map controller (AMap maps SDK, a map renderer): nothing is drawn. Each
// camera move calls the camera listener; enabling the location layer activates the location
// source, whose fixes are dropped. The style and the marker and info-window listeners are not
// kept: no markers exist to call them.
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;

public class AMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	private final UiSettings uiSettings = new UiSettings();
	private OnCameraChangeListener cameraListener;
	private LocationSource locationSource;

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void moveCamera(CameraUpdate update) {
		if (cameraListener != null) {
			cameraListener.onCameraChange(update.position);
			cameraListener.onCameraChangeFinish(update.position);
		}
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
	}

	public void setMyLocationStyle(MyLocationStyle style) {
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (enabled && locationSource != null) {
			locationSource.activate(location -> {
			});
		}
	}
}
