/*
 * Changes the logged-in user's password. onClick checks that all three fields are filled and that
 * the new entry matches its confirmation, then asks the user to confirm in a dialog. Confirming
 * shows the rl_loging overlay and sends the old and new passwords to the web service on a
 * background thread, which posts one of three integer codes to handler. handler hides the overlay
 * and shows the outcome, and on success it returns to UserDataActivity, where the back button and
 * back key also lead.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.util.DataUtil;
import com.jalvovo.ifindyou.commerce.util.NetworkUtil;
import com.jalvovo.ifindyou.commerce.util.SharedPreferencesHelp;
import com.jalvovo.ifindyou.commerce.util.Utils;
import com.jalvovo.ifindyou.commerce.util.WEBUtil;

import java.util.Map;

/**
 * 修改密码
 */
public class UpdatePwdActivity extends Activity implements View.OnClickListener {
	private Button btn_back, btn_submit;
	private EditText ed_old_pwd, ed_new_pwd, ed_again_pwd;
	/**
	 * Loading overlay shown while the request runs and hidden again in every handler branch.
	 */
	private RelativeLayout rl_loging;
	/**
	 * What-codes posted by the worker thread and switched on in handler.
	 */
	private final int UPDATE_SUCCESS = 0;
	private final int UPDATE_ERR = 1;
	private final int UPDATE_FAIL = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_password);
		initData();
	}

	private void initData() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		ed_old_pwd = (EditText) findViewById(R.id.ed_old_pwd);
		ed_new_pwd = (EditText) findViewById(R.id.ed_new_pwd);
		ed_again_pwd = (EditText) findViewById(R.id.ed_again_pwd);
		rl_loging = (RelativeLayout) findViewById(R.id.rl_loging);

		btn_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			Intent intent = new Intent(this, UserDataActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_submit:
			String pswOld = ed_old_pwd.getText().toString();
			if (pswOld == null || "".equals(pswOld.trim())) {
				Toast.makeText(getApplicationContext(), "请输入您原来的密码",
						Toast.LENGTH_LONG).show();
				break;
			}
			String pswNew = ed_new_pwd.getText().toString();
			if (pswNew == null || "".equals(pswNew.trim())) {
				Toast.makeText(getApplicationContext(), "请输入您的新密码",
						Toast.LENGTH_LONG).show();
				break;
			}
			String pswAgain = ed_again_pwd.getText().toString();
			if (pswAgain == null || "".equals(pswAgain.trim())) {
				Toast.makeText(getApplicationContext(), "请输入确认密码",
						Toast.LENGTH_LONG).show();
				break;
			}
			// The confirmation is trimmed but the new password is not: a new password "abc"
			// matches a confirmation of "abc ", while a new password "abc " matches no
			// confirmation.
			if (!pswNew.equals(pswAgain.trim())) {
				Toast.makeText(getApplicationContext(), "您两次输入的密码不一致",
						Toast.LENGTH_LONG).show();
				break;
			}
			// Read before the dialog opens so the final local can be captured by the confirm
			// listener.
			final String userId = SharedPreferencesHelp.getParameter(this,
					"landing", "userId");
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("修改密码");
			dialog.setMessage("确认修改密码?");
			dialog.setPositiveButton("修改", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					rl_loging.setVisibility(View.VISIBLE);
					// Only the old and new passwords are sent; the confirmation field serves only
					// the local match check above.
					final Map<String, String> data = DataUtil.updatePwdData(
							userId, ed_old_pwd.getText().toString(),
							ed_new_pwd.getText().toString());
					if (NetworkUtil.isNetwork(UpdatePwdActivity.this)) {
						new Thread() {
							public void run() {
								String returns = WEBUtil.getService(
										"updatePassword", data,
										"http://webService.example/", Utils.USER_OPERATE);
								if (returns != null) {
									Log.i("TAG",returns);
									// Reply "-200" maps to UPDATE_SUCCESS and "-505" to
									// UPDATE_ERR, which shows the wrong-password message; other
									// strings and a null reply map to UPDATE_FAIL.
									if ("-200".equals(returns)) {
										Message msg = new Message();
										msg.what = UPDATE_SUCCESS;
										handler.sendMessage(msg);
									} else if ("-505".equals(returns)) {
										Message msg = new Message();
										msg.what = UPDATE_ERR;
										handler.sendMessage(msg);
									} else {
										Message msg = new Message();
										msg.what = UPDATE_FAIL;
										handler.sendMessage(msg);
									}
								} else {
									handler.sendEmptyMessage(UPDATE_FAIL);
								}
							}
						}.start();
					} else {
						// With no network, the overlay is hidden again and no request or message
						// is sent.
						rl_loging.setVisibility(View.INVISIBLE);
					}
				}
			});
			dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			dialog.show();

			break;

		default:
			break;
		}

	}

	/**
	 * Created with the activity on the main thread, so overlay, toast and navigation changes
	 * caused by the worker happen on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_SUCCESS:
				rl_loging.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "恭喜您，修改成功",
						Toast.LENGTH_LONG).show();
				// Success opens UserDataActivity and finishes this screen.
				Intent intent = new Intent(UpdatePwdActivity.this,
						UserDataActivity.class);
				startActivity(intent);
				UpdatePwdActivity.this.finish();
				break;
			case UPDATE_ERR:
				rl_loging.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "修改失败，请输入正确的密码",
						Toast.LENGTH_LONG).show();
				break;
			case UPDATE_FAIL:
				rl_loging.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "修改失败，请重试",
						Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, UserDataActivity.class);
			startActivity(intent);
			finish();
			// Returning true consumes the back key, so the default handling does not also run
			// after finish.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
