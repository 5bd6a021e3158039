package com.jalvovo.ifindyou.commerce.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.util.DLog;
import com.jalvovo.ifindyou.commerce.util.DataUtil;
import com.jalvovo.ifindyou.commerce.util.Utils;
import com.jalvovo.ifindyou.commerce.util.WEBUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 检查更新：向服务器询问最新版本 {"versionCode":2,"url":"http://.../x.apk"}，比本机新时提示下载，
 * 下载完成后交给系统安装。
 */
public class UpdateManager {
	private static final String METHOD = "getNewVersion";
	private static final String NAMESPACE = "http://webservice.appvendor.example/";
	private static final String URL = Utils.HOST + "/messageVersionService";

	/* 检查完成，obj 为服务器的版本号 */
	private static final int CHECK_DONE = 0;
	/* 下载中 */
	private static final int DOWNLOAD = 1;
	/* 下载结束 */
	private static final int DOWNLOAD_FINISH = 2;
	/* 下载失败 */
	private static final int DOWNLOAD_ERROR = 3;
	/* 没有存储卡 */
	private static final int SDCARD_ERROR = 4;

	private Context mContext;
	private String apkUrl;
	private File apkFile;
	private int progress;
	private boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_DONE:
				if ((Integer) msg.obj > DataUtil.getVersionCode(mContext)) {
					showNoticeDialog();
				} else {
					Toast.makeText(mContext, R.string.soft_update_no, Toast.LENGTH_LONG).show();
				}
				break;
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_ERROR:
				mDownloadDialog.dismiss();
				break;
			case SDCARD_ERROR:
				mDownloadDialog.dismiss();
				Toast.makeText(mContext, R.string.sdcarderror, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 在后台询问最新版本，结果在界面线程处理
	 */
	public void checkUpdate() {
		new Thread() {
			@Override
			public void run() {
				String result = WEBUtil.getService(METHOD, NAMESPACE, URL);
				DLog.log("version:" + result);
				try {
					JSONObject json = new JSONObject(result);
					apkUrl = json.getString("url");
					mHandler.obtainMessage(CHECK_DONE, json.getInt("versionCode")).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_updating);
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		downloadApk();
	}

	/**
	 * 在后台把安装包下载到存储卡的 download 目录
	 */
	private void downloadApk() {
		new Thread() {
			@Override
			public void run() {
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					mHandler.sendEmptyMessage(SDCARD_ERROR);
					return;
				}
				try {
					File dir = new File(Environment.getExternalStorageDirectory(), "download");
					dir.mkdirs();
					apkFile = new File(dir, apkUrl.substring(apkUrl.lastIndexOf('/') + 1));
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					byte[] buf = new byte[1024];
					int numread;
					while (!cancelUpdate && (numread = is.read(buf)) > 0) {
						fos.write(buf, 0, numread);
						count += numread;
						progress = length > 0 ? (int) (count * 100L / length) : 0;
						mHandler.sendEmptyMessage(DOWNLOAD);
					}
					fos.close();
					is.close();
					conn.disconnect();
					if (!cancelUpdate) {
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
				}
			}
		}.start();
	}

	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
