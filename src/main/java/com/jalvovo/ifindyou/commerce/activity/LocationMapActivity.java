/*
 * Lets the user pan an AMap map to pick a spot, shows the reverse-geocoded address of the camera
 * centre, and hands it back to Rrgister2Activity along with the registration extras it was started
 * with. onCreate reads the phone number and password, and init/setupMap wire the map's UI,
 * listeners and custom location dot. Each time the camera stops, a worker thread geocodes the
 * centre into addr and posts a message, and the handler writes the result into the address
 * TextView on the main thread. Location fixes arrive in onLocationChanged(AMapLocation), which
 * records City and District and recentres the camera. The back key and both buttons start
 * Rrgister2Activity and finish this activity.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.ServiceConnection;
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
import android.widget.TextView;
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
import com.amap.api.search.poisearch.PoiPagedResult;
import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.maputil.AMapUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class LocationMapActivity extends FragmentActivity implements
		AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.OnMarkerDragListener,
		AMap.InfoWindowAdapter, AMapLocationListener, LocationSource,
		android.view.View.OnClickListener {
	private ProgressDialog progDialog = null;// 进度条
	private PoiPagedResult result;

	private Marker myLocMarker;
	/**
	 * 显示地图需要的变量
	 */
	private AMap aMap;// 地图控制器对象
	/**
	 * 定位需要的声明
	 */
	private LocationSource.OnLocationChangedListener mListener;// 定位监听器
	private double lat;// 纬度
	private double lng;// 经度
	private LatLng myLocation;// 我的当前位置的坐标
	public static final int SUCCESS = 4;
	private Button btn_back;
	private Button btn_select_address;
	private double Longitude;// 经度
	private double Latitude;// 纬度

	private LocationManagerProxy mAMapLocationManager;
	private Marker mymarker;

	private int curpage = 1;// 当前页面
	private int cnt = 0;
	private Geocoder coder;
	public static final int ERROR = 3;
	private TextView address;
	private ServiceConnection sc;
	private boolean isBind;
	private String addr;
	private String City;
	private String District;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.location_map);
		// 获取手机号和密码
		phoneNumber = getIntent().getSerializableExtra("phoneNumber")
				.toString();
		// Both this line and the one above call toString on the extra, so the launching intent
		// must carry phoneNumber and pwd or onCreate throws.
		pwd = getIntent().getSerializableExtra("pwd").toString();

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		// init must run before any camera callback, because it binds the address view that the
		// handler writes into.
		init();
		btn_select_address = (Button) findViewById(R.id.btn_select_address);
		btn_select_address.setOnClickListener(this);

		// When the map was ready, setupMap has already created the manager, so this null check
		// only matters if the map failed AMapUtil.checkReady.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
		}
		// Registers this activity as the AMapLocationListener, so fixes are delivered to
		// onLocationChanged(AMapLocation) below.
		mAMapLocationManager.requestLocationUpdates(
				"lbs", 50000000, 10, this);

	}

	/**
	 * 初始化地图
	 */
	public void init() {
		address = (TextView) findViewById(R.id.address);
		if (aMap == null) {
			aMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.wmap)).getMap();
			// If the check fails, setupMap is skipped, and the map gets no listeners, no custom
			// dot and no camera tracking.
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
		// mListener is still null at the activate call above, so that call only makes sure a
		// manager exists. The map supplies its own listener through activate once
		// setLocationSource and setMyLocationEnabled run further down.
		UiSettings mUiSettings = aMap.getUiSettings();
		mUiSettings.setCompassEnabled(true);
		mUiSettings.setScaleControlsEnabled(true);
		mUiSettings.setTiltGesturesEnabled(true);
		mUiSettings.setZoomControlsEnabled(false);

		// Starting centre used until the first fix moves the camera.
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
		// With this activity set as the LocationSource, the map's blue dot is fed by
		// onLocationChanged forwarding each fix to mListener.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);// 是否可触发定位并显示定位层
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

			@Override
			public void onCameraChange(CameraPosition arg0) {
				// This fires repeatedly while the camera moves. The placeholder stays until the
				// reverse-geocode for the final position posts what 1 or ERROR.
				address.setText("定位中，请稍后");

			}

			@Override
			public void onCameraChangeFinish(CameraPosition arg0) {
				// defining Latitude and Longitude to get location name from
				// them
				LatLng target = arg0.target;
				coder = new Geocoder(LocationMapActivity.this);
				// Final copies let the anonymous thread read the target coordinates after this
				// callback returns.
				final double latitude = target.latitude;
				final double longitude = target.longitude;
				// 坐标转换成地名
				new Thread() {
					public void run() {
						List<List<Address>> li;
						Message msg;
						try {
							li = coder.getFromLocation(latitude, longitude, 1,
									1, 1, 500);
							if (li != null && li.size() > 1) {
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
								// addr is written on this worker thread before the message is
								// sent, and the handler reads it back on the main thread.
								handler.sendMessage(msg);

							} else {
								Message msg2 = new Message();
								msg2.what = ERROR;
								handler.sendMessage(msg2);
							}
						} catch (AMapException e) {
							e.printStackTrace();
							// A geocoder exception is handled like an empty result, so the text
							// view still leaves its placeholder.
							handler.sendEmptyMessage(ERROR);
						}

					};
				}.start();
			}
		});
	}

	public void toSetView(View view) {
	};

	/**
	 * 唯一的handler，用于自己来处理
	 */
	private Handler handler = new Handler() {
		// The handler is created without a Looper while the activity is constructed on the main
		// thread, so messages are handled where views may be touched. what 1 shows addr, what 2
		// shows a waiting text, and ERROR drops addr and says the lookup failed.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				address.setText(addr);
				break;

			case 2:
				address.setText("请稍后");
				break;

			case ERROR:
				addr = null;
				address.setText("获取地址失败，请移动地图重试");
				break;
			}
		}
	};

	/**
	 * Set once in onCreate and forwarded by every path back to Rrgister2Activity.
	 */
	private String phoneNumber;
	private String pwd;

	@Override
	protected void onPause() {
		super.onPause();
		// deactivate removes updates, destroys the manager and nulls it, which is why onResume has
		// to go through activate again.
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

		// Both adapter methods return null, so the map falls back to its default info window.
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
		// Returning false leaves the map's default marker-click handling in place after the toast.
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
		// mListener is non-null only between the map's activate and deactivate calls, so fixes
		// that arrive outside that window are not drawn.
		if (mListener != null) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
		}
		// The same fix is stored twice, in lat/lng and in Latitude/Longitude.
		lat = aLocation.getLatitude();
		lng = aLocation.getLongitude();
		LatLng fixLatLng = new LatLng(lat, lng);
		Latitude = aLocation.getLatitude();
		Longitude = aLocation.getLongitude();
		System.out.println("经纬度"+Longitude+Latitude+"----------------------------------------");
		// City and District feed the "area" extra sent by the select button.
		City=aLocation.getCity();
		District=aLocation.getDistrict();
		// Every fix recentres the camera at zoom 14, so a spot the user has panned to is
		// overridden on the next fix.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(fixLatLng,
				CAMERA_ZOOM_LEVEL));
	}

	/**
	 * 激活定位设置监听
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// A null listener is accepted and stored as is. The manager is created only when none
		// exists.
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

		// Updates are removed before the manager is destroyed, and the field is nulled so that
		// activate can build a fresh one.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	/**
	 * 返回键监听
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the key-down of back. It starts Rrgister2Activity with the same extras as
		// btn_back, so the previous screen is rebuilt rather than returned to.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent i = new Intent(LocationMapActivity.this,
					Rrgister2Activity.class);
			// Sent only by the back paths. The select-address path omits it.
			i.putExtra("isNull", "isNull");
			// 传递名称
			if (getIntent().getSerializableExtra("princpalName") != null) {
				i.putExtra("princpalName", getIntent()
						.getSerializableExtra("princpalName").toString());
			}
			if (getIntent().getSerializableExtra("teantName") != null) {
				i.putExtra("teantName", getIntent()
						.getSerializableExtra("teantName").toString());
			}
			// 传递性别
			if (getIntent().getSerializableExtra("sex") != null) {
				i.putExtra("sex", getIntent().getSerializableExtra("sex")
						.toString());
			}
			i.putExtra("isLocation", "yes");
			if (phoneNumber != null) {
				i.putExtra("phoneNumber", phoneNumber);
			}

			// pwd is put unconditionally, but phoneNumber only when it is non-null.
			i.putExtra("pwd", pwd);
			startActivity(i);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Covers destruction without a preceding onPause, when the manager is still alive.
		if (mAMapLocationManager != null) {
			mAMapLocationManager.destory();
			mAMapLocationManager = null;
		}
		super.onDestroy();
	}

	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyyMMddHHmmss", Locale.CHINA);

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_back:
			intent = new Intent(this, Rrgister2Activity.class);
			intent.putExtra("isNull", "isNull");
			// 传递名称
			if (getIntent().getSerializableExtra("princpalName") != null) {
				intent.putExtra("princpalName", getIntent()
						.getSerializableExtra("princpalName").toString());
			}
			if (getIntent().getSerializableExtra("teantName") != null) {
				intent.putExtra("teantName", getIntent()
						.getSerializableExtra("teantName").toString());
			}
			// 传递性别
			if (getIntent().getSerializableExtra("sex") != null) {
				intent.putExtra("sex", getIntent().getSerializableExtra("sex")
						.toString());
			}
			intent.putExtra("isLocation", "yes");
			if (phoneNumber != null) {
				intent.putExtra("phoneNumber", phoneNumber);
			}
			intent.putExtra("pwd", pwd);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_select_address:
			intent = new Intent(this, Rrgister2Activity.class);
			// 传递名称
			if (getIntent().getSerializableExtra("princpalName") != null) {
				intent.putExtra("princpalName", getIntent()
						.getSerializableExtra("princpalName").toString());
			}
			if (getIntent().getSerializableExtra("teantName") != null) {
				intent.putExtra("teantName", getIntent()
						.getSerializableExtra("teantName").toString());
			}
			// area is the plain concatenation of city and district, for example "X" and "Y" give
			// "XY", and it is sent only after a fix has set both.
			if(City!=null && District !=null){
				intent.putExtra("area", City+District);
			}
			// addr is null until a reverse-geocode succeeds and after one fails, and then no addr
			// extra is sent.
			if (addr != null) {
				intent.putExtra("addr", addr);
			}
			// 传递性别
			if (getIntent().getSerializableExtra("sex") != null) {
				intent.putExtra("sex", getIntent().getSerializableExtra("sex")
						.toString());
			}
			intent.putExtra("isLocation", "yes");
			if (phoneNumber != null) {
				intent.putExtra("phoneNumber", phoneNumber);
			}
			intent.putExtra("pwd", pwd);
			startActivity(intent);
			finish();
		default:
			break;
		}
	}

}
