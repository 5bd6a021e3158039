/*
 * Reads the device location and saves it to SharedPreferences for other code to read. getLocation
 * first calls openGPSSettings, which stores the LocationManager in a field that every later step
 * uses. It then saves the last known fix, registers for ongoing GPS updates, and returns the GPS
 * provider's last fix. Every fix, from either path, goes through updateGps, which writes latitude
 * and longitude as integer microdegrees.
 */
package com.jalvovo.ifindyou.commerce.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

public class GpsLocation {
	private LocationManager locationManager;

	/**
	 * This must be an Activity because openGPSSettings opens the settings screen with
	 * startActivityForResult.
	 */
	private Activity context = null;
	private GpsStatus gpsstatus;

	public GpsLocation(Activity context) {
		this.context = context;
	}

	/**
	 * Refreshes gpsstatus on each event; none of the individual event cases does anything.
	 */
	private GpsStatus.Listener gpsListener = new GpsStatus.Listener() {
		public void onGpsStatusChanged(int event) {
			gpsstatus = locationManager.getGpsStatus(null);
			switch (event) {
			case GpsStatus.GPS_EVENT_FIRST_FIX:

				break;
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:

				break;
			case GpsStatus.GPS_EVENT_STARTED:

				break;
			case GpsStatus.GPS_EVENT_STOPPED:

				break;
			}
		};
	};

	/**
	 * 监听Gps信息
	 */
	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// 位置状态发生改变

		}

		@Override
		public void onProviderEnabled(String provider) {
			// GPS开启时触发

		}

		@Override
		public void onProviderDisabled(String provider) {

			// GPS禁用时触发
		}

		@Override
		public void onLocationChanged(Location location) {
			// 更新GPS信息
			updateGps(location);
		}
	};

	/**
	 * This also sets locationManager, so it must run before any method that uses that field;
	 * getLocation calls it first.
	 */
	public void openGPSSettings() {
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		boolean gpsEnabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (gpsEnabled) {
			DLog.log("GPS已开启");

		} else {
			Toast.makeText(context, "请开启GPS导航...", Toast.LENGTH_SHORT).show();
			// When GPS is off, the user is sent to the system location settings with request code
			// 0, and execution continues without waiting for a result.
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			context.startActivityForResult(intent, 0);
		}
	}

	public Location getLocation() {
		openGPSSettings();
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		// Passing true limits the choice to enabled providers, so this can return null when none
		// match.
		String provider = locationManager.getBestProvider(criteria, true);
		if (provider != null) {
			Location location = locationManager
					.getLastKnownLocation(provider);
			updateGps(location);
		}
		// The returned value comes from the GPS provider alone, so it can be null even when the
		// best provider's fix was saved above.
		String gpsProvider = locationManager.getProvider(LocationManager.GPS_PROVIDER).getName();
		Location mLocation =locationManager
				.getLastKnownLocation(gpsProvider);
		
		if (mLocation != null) {
			updateGps(mLocation);
		}
		locationManager.addGpsStatusListener(gpsListener);
		// Asks for GPS updates at most every 2000 ms and only after a move of 10 m; each update
		// reaches updateGps through locationListener.
		locationManager.requestLocationUpdates(gpsProvider,
				2000, 10, locationListener);
		return mLocation;
	}

	public void updateGps(Location location) {
		if (location != null) {
			SharedPreferences landing = context.getSharedPreferences(
					Contants.SHARE.gpsLocation, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = landing.edit();
			// Degrees are multiplied by one million and truncated, so 39.9123456 becomes 39912345;
			// even 180 degrees gives 180000000, which is within int range.
			int latitude =(int) (location.getLatitude()*1E6);
			int longitude = (int)(location.getLongitude()*1E6);
			DLog.log("gps get info.............");
			DLog.log("latitude=" + latitude);
			DLog.log("longitude=" + longitude);
			editor.putInt(Contants.SHARE.latitude, latitude);
			editor.putInt(Contants.SHARE.longitude, longitude);
			// commit writes synchronously, so the stored pair can be read as soon as this returns.
			editor.commit();

		} else {
			DLog.log("cannot get gps info.............");
		}
	}
}
