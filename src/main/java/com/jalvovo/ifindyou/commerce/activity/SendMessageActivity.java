/*
 * Shows the contact names passed in the intent and, when send is tapped and the SIM is ready,
 * texts the message in tv_smssage to every number passed in. Each message carries a PendingIntent
 * that broadcasts "SENT_SMS_ACTION". After sending, sentReceiver is registered for that action and
 * shows a toast chosen by the result code. The registered flag makes onDestroy unregister only
 * after a send has registered the receiver.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvovo.ifindyou.commerce.R;

import java.util.List;

public class SendMessageActivity extends Activity implements View.OnClickListener {

	private TextView tv_linkMans, tv_smssage;
	/**
	 * Filled from the "names" and "numbers" extras in initView; setText reads names and onClick
	 * reads numbers.
	 */
	private List<String> names = null, numbers = null;
	private Button btn_sendMessage;
	private Button btn_back;
	private boolean registered = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.send_message);
		initView();

	}

	private void initView() {
		tv_linkMans = (TextView) findViewById(R.id.tv_linkMans);
		tv_smssage = (TextView) findViewById(R.id.tv_smssage);
		btn_sendMessage = (Button) findViewById(R.id.btn_sendMessage);

		names = getIntent().getStringArrayListExtra("names");
		numbers = getIntent().getStringArrayListExtra("numbers");
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SendMessageActivity.this,
						LinkManActivity.class);
				startActivity(intent);
				finish();
			}
		});
		btn_sendMessage.setOnClickListener(this);
		setText();
	}
	
	public void setText(){
		StringBuilder builder=new StringBuilder();
		// Each name is followed by ", ", the last one included; example: names A and B give "A, B,
		// ".
		for (int i = 0; i < names.size(); i++) {
			builder.append(names.get(i).toString()+", ");
		}
		tv_linkMans.setText(builder);
	}

	@Override
	public void onClick(View v) {
		System.out.println(isCanUseSim());
		if(isCanUseSim()){
			for (int i = 0; i < numbers.size(); i++) {
				SmsManager sms = SmsManager.getDefault();
				// The same request code 0 and the same action are used for every number, so these
				// pending intents all match one another.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent("SENT_SMS_ACTION"), 0);
				sms.sendTextMessage(numbers.get(i), null, tv_smssage.getText() + "", pendingIntent, null);
			}
			registerReceiver(sentReceiver, new IntentFilter("SENT_SMS_ACTION"));
			registered = true;
			Toast.makeText(this, "短信已经发送，快通知你的亲友吧", Toast.LENGTH_LONG).show();
			// finish comes right after registering, so onDestroy soon unregisters sentReceiver.
			finish();
		}else{
			Toast.makeText(this, "没有SIM卡", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (registered) {
			unregisterReceiver(sentReceiver);
		}
	}
	 private BroadcastReceiver sentReceiver=new BroadcastReceiver() {

	        @Override
	        public void onReceive(Context context, Intent intent) {
	            switch(getResultCode()){

	                case Activity.RESULT_OK:{
	                    Toast.makeText(context, "短信已经发送，快通知你的亲友吧", Toast.LENGTH_SHORT).show();
	                }break;

	                default:
	                    Toast.makeText(SendMessageActivity.this, "发送失败", Toast.LENGTH_LONG).show();
	            }
	            }
	        };
	 /*
	     * 检查是否有SIM卡
	     * */
	    public boolean isCanUseSim() {
	        try {
	            TelephonyManager mgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
	            // Only SIM_STATE_READY counts as usable, and any exception during the lookup gives
	            // false.
	            return TelephonyManager.SIM_STATE_READY == mgr.getSimState();
	        } catch (Exception e) {
	            e.printStackTrace();
	            return false;
	        }

	    }
}
