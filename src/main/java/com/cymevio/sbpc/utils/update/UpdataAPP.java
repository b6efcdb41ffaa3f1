/*
 * Compares a server-supplied UpdateInfo with the installed version code and shows a forced or
 * optional UpdataDialog. On confirmation it downloads the APK behind a progress dialog and
 * launches the package installer. updateAPP must be called first, because it stores the info and
 * version label and creates the callback the dialog invokes. Background threads only post to the
 * handler, so the version check, progress label, completion and failure all run on the thread
 * whose Looper the handler was created with.
 */
package com.cymevio.sbpc.utils.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cymevio.sbpc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdataAPP{

	private ProgressDialog pBar;
	public Context context;
	/**
	 * 更新信息
	 */
	private UpdateInfo info;
	private UpdataDialog.HandleCallBack mHandleCallBack;
	/**
	 * 下载完成后保存APK的名字
	 */
	private String AppName = "sbpc.apk";
	/**
	 * 版本号
	 */
	private String version = "";

	private ProgressBar pb;
	private TextView textView;


	/**
	 * The context must be an Activity, because both dialog methods cast it to one.
	 */
	public UpdataAPP(Context context) {
		super();
		this.context = context;
	}

	public void updateAPP(UpdateInfo info) {
		this.info = info;
		version  = String.valueOf(this.info.getViewVersion());
		new Thread(){
			public void run() {
				mHandleCallBack = new UpdataDialog.HandleCallBack() {

					@Override
					public void handle() {
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							downFile(UpdataAPP.this.info.getUrl());
						} else {
							Toast.makeText(context, "SD卡不可用，请插入SD卡", Toast.LENGTH_SHORT).show();
						}
					}
				};

				try {
					// The empty message triggers handleMessage below, which decides which dialog,
					// if any, to show.
					handler.sendEmptyMessage(0);// 显示升级对话框
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	private void showUpdateDialog(String contex) {
		new UpdataDialog((Activity)context,info.getUpdateContext(),version,mHandleCallBack, false);
	}

	private void showUpdateDialogMustUpdate(String title) {
		new UpdataDialog((Activity)context,info.getUpdateContext(),version,mHandleCallBack, true);
	}
	
	/**
	 * The update is forced when the installed code is below the minimum, for example installed 5
	 * with minimum 6.
	 */
	private boolean isMustUpdate() {
		int minVerson = info.getMinVersion();
		return getVersion() < minVerson;
	}

	/**
	 * With installed 6, minimum 4 and server 7, the optional dialog appears. With server 6,
	 * nothing is shown.
	 */
	private boolean isNeedUpdate() {
		int v = info.getVersionNo();
		Log.i("update", v+"");
		return v > getVersion();
	}

	/**
	 * A failed package lookup yields -1, which makes any minimum of 0 or more force the update.
	 */
	private int getVersion() {
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			return packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return -1;
	}

	void downFile(final String url) {
		pBar = new ProgressDialog(context, R.style.dialogUpdate);
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pBar.setTitle("");
		pBar.setMessage("");
		pBar.setProgress(0);
		pBar.setCancelable(false);
		pBar.show();
		// Called after show, since show builds the standard progress views that would otherwise
		// replace this layout; pb and textView come from this layout.
		pBar.setContentView(R.layout.update_view);
		pBar.findViewById(R.id.ll_update_view_parent).setBackgroundColor(0x08999999);
		pBar.findViewById(R.id.ll_icon_parent).setBackgroundColor(0x08999999);
		textView = (TextView) pBar.findViewById(R.id.tv_process_num);

		 left = textView.getLeft() + textView.getWidth();
		pb = (ProgressBar) pBar.findViewById(R.id.pb_update_view);
		pb.setProgress(0);
		new Thread() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				InputStream is = null;
				FileOutputStream fileOutputStream = null;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// The content length becomes the maximum for both bars, so progress is counted
					// in bytes.
					int length = (int) entity.getContentLength();
					pBar.setMax(length);
					pb.setMax(length);
					is = entity.getContent();
					if (is != null) {
						// 保存在应用自己的目录中，其他应用无法在安装前替换
						File file = new File(context.getExternalFilesDir(null), AppName);
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						int process = 0;
						while ((ch = is.read(buf)) != -1) { //循环读取缓冲区的大小
							fileOutputStream.write(buf, 0, ch);
							process += ch;
							// Multiplying by 100L keeps the product in long; 512000 of 2048000
							// bytes gives 25.
							processPercent = (int) (process * 100L / length);

							new Thread(){
								@Override
								public void run() {
									// The shared runnable reads processPercent when it runs, so
									// the label shows the latest value rather than the value at
									// the moment of posting.
									handler.post(runnable);
								}
							}.start();
							
							pBar.setProgress(process);
							pb.setProgress(process);
						}
					}
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					// Reached only after the whole body is written and the file is closed. down
					// then hands off to the installer on the handler's thread.
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					downError();
				} catch (IOException e) {
					e.printStackTrace();
					downError();
				} finally {
					// Closes the streams on every path, including after an exception partway
					// through the copy.
					try {
						if (is != null) {
							is.close();
						}
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	int processPercent = 0;
	int left;
	Runnable runnable = new Runnable() {
		public void run() {
			textView.setText(processPercent+"%");
		}
	};

	void down() {
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				update();
			}
		});
	}

	void downError() {
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				Toast.makeText(context, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	void update() {

		// Sets firstOpenJudge to true in the isFirst preferences before the installer starts.
		SharedPreferences checkSP = context.getSharedPreferences("isFirst", Context.MODE_PRIVATE);
		checkSP.edit().putBoolean("firstOpenJudge",true).apply();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// From Android N, a file URI handed to another app throws, so the APK is shared through a
		// FileProvider content URI with read permission granted. The authority must match the
		// app's declared provider.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri contentUri = FileProvider.getUriForFile(context, "com.cymevio.sbpc.fileProvider",
					new File(context.getExternalFilesDir(null), AppName));
			intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
		} else {
			intent.setDataAndType(Uri.fromFile(new File(context.getExternalFilesDir(null), AppName)),
					"application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		}
		context.startActivity(intent);
	}
	
	/**
	 * Created during construction, so it is bound to the constructing thread's Looper.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The forced check runs first, so an installed code below the minimum gets the forced
			// dialog even when versionNo is not higher.
			if (isMustUpdate()) {
				showUpdateDialogMustUpdate("强制升级提示");
			} else if (isNeedUpdate()) {
				showUpdateDialog("升级提示");
			}
		}
	};
	
}
