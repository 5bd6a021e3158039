/*
 * Second registration step. Each of three photo buttons opens the gallery. The picked file is
 * Base64-encoded and sent to the image service on a worker thread, and the handler stores the
 * returned name by index and relabels the button. The area comes back through a fresh instance
 * started by LocationMapActivity, and the service type comes back through onActivityResult.
 * register() requires every field and all three names, sends the form with the saved GPS fix, and
 * on success saves the new id and moves to the review screen.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.util.Contants;
import com.jalvovo.ifindyou.commerce.util.DataUtil;
import com.jalvovo.ifindyou.commerce.util.ImgUtil;
import com.jalvovo.ifindyou.commerce.util.NetworkUtil;
import com.jalvovo.ifindyou.commerce.util.Utils;
import com.jalvovo.ifindyou.commerce.util.WEBUtil;

import java.util.Map;

/**
 * 注册第二步：负责人、档位、地区（LocationMapActivity 选定后以新的本页返回）、详细地址、服务类型、
 * 身份证正反面和营业执照照片，然后提交注册，进入审核页。
 */
public class Rrgister2Activity extends Activity implements OnClickListener {
	/**
	 * Tell the handler which kind of worker result a message holds.
	 */
	private static final int UPLOAD = 1;
	private static final int REGISTER = 2;
	/**
	 * Request code for the type picker, kept clear of the photo codes 0 to 2 so onActivityResult
	 * can tell them apart.
	 */
	private static final int SELECT_TYPE = 100;
	/** Photo buttons; their index is the pick's request code and the upload's type less one. */
	private static final int[] PHOTOS = { R.id.userCd1, R.id.userCd2, R.id.licenseCd1 };
	/**
	 * Button captions, indexed like PHOTOS. After a good upload the caption gains an "uploaded"
	 * mark.
	 */
	private static final int[] LABELS = { R.string.identity_card_front, R.string.identity_card_back,
			R.string.business_license };
	private EditText ed_princpal_name, ed_teant_name, ed_address;
	private TextView tx_area;
	private TextView tx_servicetype;
	private View rl_loging;
	/**
	 * area arrives only through the intent and type only through the type picker. register()
	 * refuses while either is null.
	 */
	private String phoneNumber, pwd, area, type;
	/** Names the image service gave: ID card front, ID card back, licence. */
	private String[] images = new String[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_2);
		ed_princpal_name = (EditText) findViewById(R.id.ed_princpal_name);
		ed_teant_name = (EditText) findViewById(R.id.ed_teant_name);
		ed_address = (EditText) findViewById(R.id.ed_address);
		tx_area = (TextView) findViewById(R.id.tx_area);
		tx_servicetype = (TextView) findViewById(R.id.tx_servicetype);
		rl_loging = findViewById(R.id.rl_loging);
		tx_area.setOnClickListener(this);
		tx_servicetype.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		for (int id : PHOTOS) {
			findViewById(id).setOnClickListener(this);
		}
		// From Rrgister1Activity, or a new page from LocationMapActivity with the form so far.
		Intent intent = getIntent();
		// A fresh start from the first step carries no area or form text, so these extras are null
		// and the fields show empty.
		phoneNumber = intent.getStringExtra("phoneNumber");
		pwd = intent.getStringExtra("pwd");
		area = intent.getStringExtra("area");
		ed_princpal_name.setText(intent.getStringExtra("princpalName"));
		ed_teant_name.setText(intent.getStringExtra("teantName"));
		ed_address.setText(intent.getStringExtra("addr"));
		tx_area.setText(area);
	}

	/**
	 * Runs on the main thread. Every message first hides the loading view that upload() or
	 * register() showed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			rl_loging.setVisibility(View.GONE);
			String result = (String) msg.obj;
			switch (msg.what) {
			case UPLOAD:
				// Any reply that begins with "-" counts as failure. arg1 carries the photo index
				// set in upload().
				if (result == null || result.startsWith("-")) {
					Toast.makeText(getApplicationContext(), "图片上传失败，请重试", Toast.LENGTH_LONG).show();
				} else {
					// For example, a good reply for the ID card back (index 1) fills images[1] and
					// relabels the second button.
					images[msg.arg1] = result;
					((Button) findViewById(PHOTOS[msg.arg1])).setText(getString(LABELS[msg.arg1]) + "（已上传）");
				}
				break;
			case REGISTER:
				// A null reply, "-500" or "-501" is a general failure and "-505" means the number
				// is taken. Any other text is taken as the new account id.
				if (result == null || "-500".equals(result) || "-501".equals(result)) {
					Toast.makeText(getApplicationContext(), "注册失败，请重试", Toast.LENGTH_LONG).show();
				} else if ("-505".equals(result)) {
					Toast.makeText(getApplicationContext(), "该号码已注册，请直接登录", Toast.LENGTH_LONG).show();
				} else {
					// The new id, which FeedbackActivity sends while the account is under review.
					SharedPreferences.Editor editor = getSharedPreferences("register", MODE_PRIVATE).edit();
					// commit() writes synchronously, so the id is stored before the review screen
					// starts.
					editor.putString("uid", result);
					editor.commit();
					Toast.makeText(getApplicationContext(), "注册成功，请等待审核", Toast.LENGTH_LONG).show();
					startActivity(new Intent(Rrgister2Activity.this, ExamineActivity.class));
					finish();
				}
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;
		case R.id.tx_area:
			intent = new Intent(this, LocationMapActivity.class);
			intent.putExtra("phoneNumber", phoneNumber);
			intent.putExtra("pwd", pwd);
			intent.putExtra("princpalName", ed_princpal_name.getText().toString());
			intent.putExtra("teantName", ed_teant_name.getText().toString());
			startActivity(intent);
			// Finishing drops this instance, so only the values put in the intent reach the new
			// copy.
			finish();
			break;
		case R.id.tx_servicetype:
			// The picker returns code 200 with a "type" extra, which onActivityResult reads.
			startActivityForResult(new Intent(this, SerlectServerActivity.class), SELECT_TYPE);
			break;
		case R.id.btn_next:
			register();
			break;
		default:
			// The default branch matches the photo buttons. The loop index becomes the request
			// code, so the ID card front asks with 0.
			for (int i = 0; i < PHOTOS.length; i++) {
				if (PHOTOS[i] == v.getId()) {
					intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, i);
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The type picker signals success with 200 rather than RESULT_OK.
		if (requestCode == SELECT_TYPE && resultCode == 200) {
			type = data.getStringExtra("type");
			tx_servicetype.setText(type);
		} else if (requestCode < PHOTOS.length && resultCode == RESULT_OK && data != null) {
			// Codes 0 to 2 are the photo picks. A cancelled pick fails the RESULT_OK test and is
			// ignored.
			upload(requestCode, path(data.getData()));
		}
	}

	/**
	 * A file URI gives its path directly. A content URI is looked up in the media store's DATA
	 * column, and with no row the result is null.
	 */
	private String path(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		String path = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return path;
	}

	/**
	 * Sends the picture, Base64-encoded, to the image service under the phone number; the reply is
	 * the stored image's name.
	 */
	private void upload(final int index, final String path) {
		if (!NetworkUtil.isNetwork(this)) {
			Toast.makeText(this, "网络链接失败", Toast.LENGTH_LONG).show();
			return;
		}
		rl_loging.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				// Reading and encoding happen off the main thread. If they yield null, the message
				// goes out with a null obj and the handler shows the failure toast.
				String img = ImgUtil.imgTransition(path);
				Message msg = handler.obtainMessage(UPLOAD, index, 0);
				if (img != null) {
					// The type sent is the index plus one: front 1, back 2, licence 3.
					msg.obj = WEBUtil.getImgService(Utils.SUBMIT_IMG,
							DataUtil.getImg(img, phoneNumber, String.valueOf(index + 1)),
							Utils.PICTURE_SERVICES_NS, Utils.IMG_SERVICE);
				}
				msg.sendToTarget();
			}
		}.start();
	}

	private void register() {
		String princpalName = ed_princpal_name.getText().toString().trim();
		String teantName = ed_teant_name.getText().toString().trim();
		String addr = ed_address.getText().toString().trim();
		// Text is trimmed first, so a name made only of spaces counts as empty.
		if ("".equals(princpalName) || "".equals(teantName) || area == null || "".equals(addr)
				|| type == null || "".equals(type) || images[0] == null || images[1] == null
				|| images[2] == null) {
			Toast.makeText(this, "请填写完整的注册信息并上传证件照片", Toast.LENGTH_LONG).show();
			return;
		}
		if (!NetworkUtil.isNetwork(this)) {
			Toast.makeText(this, "网络链接失败", Toast.LENGTH_LONG).show();
			return;
		}
		// The last fix that Rrgister1Activity saved, in micro-degrees.
		SharedPreferences gps = getSharedPreferences(Contants.SHARE.gpsLocation, MODE_PRIVATE);
		// Divides micro-degrees by 1E6: 116397000 becomes "116.397". With no saved fix both values
		// are "0.0".
		String x = String.valueOf(gps.getInt(Contants.SHARE.longitude, 0) / 1E6);
		String y = String.valueOf(gps.getInt(Contants.SHARE.latitude, 0) / 1E6);
		// The arguments are positional: the licence name comes before the front, and the back
		// comes after the coordinates.
		final Map<String, String> data = DataUtil.registerData(phoneNumber, teantName,
				princpalName, "2", pwd, area, addr, images[2], images[0], type, x, y, images[1],
				DataUtil.getSoleKnow(this));
		rl_loging.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				String result = WEBUtil.getService(Utils.REG_METHOD, data,
						"http://webservice.example/", Utils.USER_OPERATE);
				// The reply, possibly null, rides in obj for the REGISTER case.
				handler.obtainMessage(REGISTER, result).sendToTarget();
			}
		}.start();
	}

	private void back() {
		// Returns to the first step as a new activity and drops everything entered here.
		startActivity(new Intent(this, Rrgister1Activity.class));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
