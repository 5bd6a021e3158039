/*
 * Map picker that returns a chosen place to the activity that started it. The user pans the map,
 * and each time the camera stops, the centre coordinates are stored and reverse-geocoded on a
 * worker thread into addr. The handler then fills the editable address field. Location fixes
 * recentre the camera and record City and District, and onPause/onResume tear down and rebuild the
 * location manager. Confirming returns coordinates, city, district and the field's text with
 * result code 20. Back only finishes.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.search.core.AMapException;
import com.amap.api.search.geocoder.Geocoder;
import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.maputil.AMapUtil;

import java.util.List;

public class LocationSelectActivity extends FragmentActivity implements
		AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.OnMarkerDragListener,
		AMap.InfoWindowAdapter, AMapLocationListener, LocationSource,
		android.view.View.OnClickListener {

	/**
	 * 显示地图需要的变量
	 */
	private AMap aMap;// 地图控制器对象
	/**
	 * 定位需要的声明
	 */
	private LocationManagerProxy mAMapLocationManager;// 定位类
	private LocationSource.OnLocationChangedListener mListener;// 定位监听器
	private double lat;// 纬度
	private double lng;// 经度
	public static final int SUCCESS = 4;
	private Button btn_back;
	private Button btn_select_address;
	private double Longitude;// 经度
	private double Latitude;// 纬度

	private Marker mymarker;

	private Geocoder coder;
	public static final int ERROR = 3;
	/**
	 * Editable, so the text returned on confirm may differ from the geocoded addr.
	 */
	private EditText address;
	private String addr;
	private double targetLng;
	private double targetLat;
	private String City;
	private String District;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.locationselect);
		// Must precede any camera callback, since the handler and camera listener write into
		// address.
		init();
		btn_select_address = (Button) findViewById(R.id.btn_select_address);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_select_address.setOnClickListener(this);
		btn_back.setOnClickListener(this);

		// setupMap has usually created the manager already. This only covers a map that failed
		// AMapUtil.checkReady.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
		}
		// Fixes from this registration arrive in onLocationChanged(AMapLocation).
		mAMapLocationManager.requestLocationUpdates(
				"lbs", 50000000, 10, this);

	}

	/**
	 * 初始化地图
	 */
	public void init() {
		address = (EditText) findViewById(R.id.address);
		if (aMap == null) {
			aMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.wmap)).getMap();
			if (AMapUtil.checkReady(this, aMap)) {
				setupMap();
			}

		}
	}

	/**
	 * 地图控制
	 */
	public void setupMap() {
		// 激活定位事件
		activate(mListener);
		// The activate call above runs with mListener still null. It only ensures a manager, and
		// the map passes its own listener to activate after setLocationSource and
		// setMyLocationEnabled below.
		UiSettings mUiSettings = aMap.getUiSettings();
		mUiSettings.setCompassEnabled(true);
		mUiSettings.setScaleControlsEnabled(true);
		mUiSettings.setTiltGesturesEnabled(true);
		mUiSettings.setZoomControlsEnabled(false);

		LatLng DEFAULT_LAT_LNG = new LatLng(31.261871, 121.397710);

		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(DEFAULT_LAT_LNG,
				CAMERA_ZOOM_LEVEL));

		// 设置标记点击事件监听
		aMap.setOnMarkerClickListener(this);
		// 设置信息窗口点击事件监听
		aMap.setOnInfoWindowClickListener(this);
		// 设置信息窗口自定义类
		aMap.setInfoWindowAdapter(this);
		// 设置标记拖拽监听
		aMap.setOnMarkerDragListener(this);
		// 自定义系统定位蓝点
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.GRAY);// 设置圆形的边框颜色
		myLocationStyle.strokeWidth(3.0f);
		aMap.setMyLocationStyle(myLocationStyle);
		// 初始化定位
		mAMapLocationManager = LocationManagerProxy.getInstance(this);
		// Makes onLocationChanged feed the map's blue dot through mListener.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);// 是否可触发定位并显示定位层
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

			@Override
			public void onCameraChange(CameraPosition arg0) {
				// Emptying the text makes the hint visible while the camera moves.
				address.setText("");
				address.setHint("定位中，请稍后");
			}

			@Override
			public void onCameraChangeFinish(CameraPosition arg0) {
				// defining Latitude and Longitude to get location name from
				// them
				LatLng target = arg0.target;
				coder = new Geocoder(LocationSelectActivity.this);
				final double latitude = target.latitude;
				final double longitude = target.longitude;
				// targetLng and targetLat hold the longitude and latitude of the camera centre. They are set
				// before geocoding, so they change even if the lookup fails.
				targetLng = target.longitude;
				targetLat = target.latitude;
				// 坐标转换成地名
				new Thread() {
					public void run() {
						List<List<Address>> li;
						Message msg;
						try {
							li = coder.getFromLocation(latitude, longitude, 1,
									1, 1, 500);
							// The size check guards get(1). With fewer than two lists, as when the
							// lookup fails, ERROR is posted.
							if (li != null && li.size() > 1) {
								// Takes the first Address of the second inner list. For example,
								// lines "X", "Road 5", null with feature name "Gate" give addr
								// "Road 5Gate".
								List<Address> list = li.get(1);
								list.get(0).getAddressLine(0);
								System.out.println(list.toString());
								if (list.get(0).getAddressLine(2) != null) {
									addr = list.get(0).getAddressLine(1)
											+ list.get(0).getAddressLine(2);
								} else {
									addr = list.get(0).getAddressLine(1)
											+ list.get(0).getFeatureName();
								}
								msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);

							} else {
								// Also sent when li is null.
								handler.sendEmptyMessage(ERROR);
							}
						} catch (AMapException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(ERROR);
						}

					};
				}.start();
			}
		});
	}

	/**
	 * 消息处理
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				address.setText(addr);
				// Puts the cursor after the last character, for example at 12 for a 12-character
				// address, so the user can keep typing.
				address.setSelection(addr.length());
				break;

			case 2:
				address.setText("请稍后");
				break;

			case ERROR:
				// The cleared field keeps no address, so confirming is ignored until one is found.
				addr = null;
				address.setHint("获取地址失败，请移动地图重试");
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Removes updates, destroys the manager and nulls both it and mListener.
		deactivate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// activate makes a new manager after onPause destroyed it, and fixes are asked for again.
		activate(mListener);
		mAMapLocationManager.requestLocationUpdates(
				"lbs", 50000000, 10, this);
	}

	/**
	 * 方法必须重写 逆地理编码显示框--设置点击InfoWindows布局
	 */
	@Override
	public View getInfoContents(Marker marker) {

		return null;
	}

	/**
	 * 方法必须重写 逆地理编码显示框--设置点击InfoWindows内容
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onMarkerDrag(Marker marker) {

	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {

	}

	/**
	 * 对marker标注点点击响应事件
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		if (marker.equals(mymarker)) {
			Toast.makeText(this, "在这里执行点击事件", Toast.LENGTH_SHORT).show();
		}
		// false keeps the map's default marker-click behaviour.
		return false;
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onMarkerDragEnd(Marker marker) {
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onMarkerDragStart(Marker marker) {
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onProviderDisabled(String arg0) {

	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onProviderEnabled(String arg0) {

	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onLocationChanged(Location arg0) {

	}

	private static final int CAMERA_ZOOM_LEVEL = 14;// 定位缩放级别

	/**
	 * 定位监听改变，获取经纬度值
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (mListener != null) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
		}
		// Both coordinate pairs get the same fix. The print above still shows the previous
		// Latitude, since it runs before the update.
		lat = aLocation.getLatitude();
		lng = aLocation.getLongitude();
		LatLng fixLatLng = new LatLng(lat, lng);
		System.out.println("经纬度" + lat + Latitude + "--------------初始化--------------------------");
		Latitude = aLocation.getLatitude();
		Longitude = aLocation.getLongitude();
		// Read by onClick and initgeoPoint. Either may be null, and onClick sends them as they
		// are.
		City = aLocation.getCity(); 
		District = aLocation.getDistrict(); 
		System.out.println("经纬度需要的" + aLocation.getLatitude());
		// Each fix recentres the camera, which replaces a position the user panned to.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(fixLatLng,
				CAMERA_ZOOM_LEVEL));

	}

	/**
	 * 激活定位设置监听
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// Creates a manager only if deactivate or onDestroy has cleared it.
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
		}
	}

	/**
	 * 不激活设置不监听
	 */
	@Override
	public void deactivate() {

		// Nulling the manager lets activate recreate it on resume.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}
 
	/**
	 * 保存定位到的城市、区域和地址
	 */
	public void initgeoPoint() {
		// Latitude and Longitude stay 0.0 until the first fix, so nothing is saved before one.
		// String.valueOf turns a null City, District or addr into the text "null".
		if (Latitude != 0 && Longitude != 0) {
			SharedPreferences sp_area = getSharedPreferences("MapDowntown",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp_area.edit();
			editor.putString("City", String.valueOf(City));
			editor.putString("District", String.valueOf(District));
			editor.putString("addr", String.valueOf(addr));
			editor.commit();
			
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Finishes without setResult, so the caller receives a cancelled result.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (mAMapLocationManager != null) {
			// Handles destruction when onPause has not already destroyed the manager.
			mAMapLocationManager.destory();
			mAMapLocationManager = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Intent data;
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_select_address:
			
			// Confirming needs a reverse-geocode that left non-blank text, with no failed one
			// since. Otherwise the tap is ignored.
			if(addr!=null && !"".equals(addr) && !"".equals(addr.trim())){
				data = new Intent();
				// Coordinates are the last camera centre, sent as decimal strings, for example
				// 121.3977 becomes "121.3977".
				data.putExtra("lng", String.valueOf(targetLng));
				data.putExtra("lat", String.valueOf(targetLat));
				data.putExtra("City", City);
				data.putExtra("District", District);
				// Sends the field's current text, including any edits, rather than addr itself.
				data.putExtra("addr", address.getText().toString());
				// The caller must check for result code 20 to read these extras.
				setResult(20, data);
				finish();
			}
			
			break;
		default:
			break;
		}
	}
}
