/*
 * Login screen that restores remembered credentials from the "SAVE_USENAME" preferences, validates
 * input, posts a login, and routes the user by role. In onCreate, readSP must run before
 * initViews, because initViews fills the fields from what was read. checkServerUrl must run before
 * isUpDateApp and any login, so that every request uses a server address saved under "ServerUrl".
 * A hidden tap counter on the top area opens a screen for changing that address. Returning from it
 * resets the counter and, on RESULT_OK, repeats the update check. A successful login stores the
 * user in Config.userinfo, which later screens read, and finishes this activity.
 */
package com.cymevio.sbpc.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymevio.sbpc.Net;
import com.cymevio.sbpc.R;
import com.cymevio.sbpc.application.SBPC_Application;
import com.cymevio.sbpc.base.BaseActivity;
import com.cymevio.sbpc.config.Config;
import com.cymevio.sbpc.dataclass.LoginData;
import com.cymevio.sbpc.dataclass.UpdateCallBack;
import com.cymevio.sbpc.utils.BaseTools;
import com.cymevio.sbpc.utils.SPreferencesmyy;
import com.cymevio.sbpc.view.webview.WebUrlActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginActivity extends BaseActivity {
	private CheckBox cb_rember;
	private CheckBox cb_userPrivate;
	private EditText edit_useName = null;
	private EditText edit_passWord = null;
	private String useName = null;
	private String passWord = null;
	private boolean ischeck = false;
	/**
	 * Defaults to true when nothing has been saved yet, so a first launch starts with "remember"
	 * checked and empty fields.
	 */
	private boolean remember_flag = true;
	private boolean ischeckUserPrivate = false;
	private TextView bt_login ;
	private TextView bt_loginOther ;
	private TextView tv_emailadd ;
	private TextView tv_version ;
	private TextView tv_userPrivate;
	private LinearLayout ll_login_top;


	private static final int CHANGE_URL = 11;
	/**
	 * Counts taps on the top area; it is reset only in onActivityResult.
	 */
	private int clickCount ;//点击次数


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window win = getWindow();
		 win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		//去除title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		readSP();
		initViews();
		checkServerUrl();
		isUpDateApp();
	}

	private void checkServerUrl() {
		String serverUrl = (String) SPreferencesmyy.getData(mContext, "ServerUrl", "");
		if (!TextUtils.isEmpty(serverUrl)){
			Net.URL = serverUrl;
		}
	}

	private void initViews() {
		ll_login_top = (LinearLayout) findViewById(R.id.ll_login_top);

		ll_login_top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The test runs before the increment, so the 11th tap (count 10) opens the screen,
				// and every later tap opens it again until the count is reset.
				if (clickCount>=10){
					Intent intent = new Intent(mContext,ChangeServerUrlActivity.class);
					startActivityForResult(intent, CHANGE_URL);
				}
				clickCount++;
			}
		});

		tv_version = (TextView)findViewById(R.id.tv_version);
		tv_version.setText(SBPC_Application.os);
		edit_useName = (EditText) findViewById(R.id.et_name);
		edit_passWord = (EditText) findViewById(R.id.et_pwd);
		tv_emailadd = (TextView) findViewById(R.id.tv_emailadd);
		tv_emailadd.setText("  ");
		bt_login = (TextView) findViewById(R.id.tv_login);
		bt_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		cb_rember = (CheckBox) findViewById(R.id.cbrember);
		cb_rember
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						ischeck = isChecked;
						// Unchecking clears the password field and writes the current name, an
						// empty password and remember=false to preferences at once, without
						// waiting for a login.
						if (!ischeck) {
							edit_passWord.setText("");
							clearUseName();
						}
					}
				});
		if (remember_flag) {
			// Going from unchecked to checked fires the listener above, which sets ischeck;
			// savaUseName depends on that flag after a login.
			cb_rember.setChecked(true);
			edit_useName.setText(useName);
			// useName is never null here because readSP reads it with an empty-string default, so
			// length() is safe and the cursor lands at the end.
			edit_useName.setSelection(useName.length());
			edit_passWord.setText(passWord);
		} else {
			edit_useName.setText("");
			edit_passWord.setText("");
		}

		// This watcher is added after the remembered values are filled in, so restoring the name
		// does not wipe the restored password; any later edit to the name does.
		edit_useName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				edit_passWord.setText("");
			}
		});


		cb_userPrivate = (CheckBox) findViewById(R.id.cbUserPrivate);
		cb_userPrivate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// login refuses to proceed while this flag is false.
				ischeckUserPrivate = isChecked;
			}
		});
		tv_userPrivate = (TextView)findViewById(R.id.tvUserPrivate);
		tv_userPrivate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WebUrlActivity.class);
				intent.putExtra("intentUrl", "http://app.example/Privacy.html");
				intent.putExtra("title", "隐私政策");
				startActivity(intent);
			}
		});

	}

	private void readSP() {
		SharedPreferences sp = getSharedPreferences("SAVE_USENAME",
				Activity.MODE_PRIVATE);
		remember_flag = sp.getBoolean("remember", true);
		useName = sp.getString("name", "");
		passWord = sp.getString("pwd", "");
	}

	private void savaUseName() {
		SharedPreferences sp = getSharedPreferences("SAVE_USENAME",
				Activity.MODE_PRIVATE);
		// The three values are written with separate commits; "remember" takes ischeck, which is
		// true whenever login calls this method.
		sp.edit()
				.putString("name",
						edit_useName.getText().toString().trim()).commit();
		sp.edit()
				.putString("pwd",
						edit_passWord.getText().toString().trim())
				.commit();
		sp.edit().putBoolean("remember", ischeck).commit();
	}

	private void clearUseName() {
		SharedPreferences sp = getSharedPreferences("SAVE_USENAME",
				Activity.MODE_PRIVATE);
		sp.edit()
				.putString("name",
						edit_useName.getText().toString().trim()).commit();
		sp.edit()
				.putString("pwd",
						"").commit();
		sp.edit().putBoolean("remember", false).commit();
	}

	/**
	 * 登陆
	 */
	private void login() {
		String userName = edit_useName.getText().toString().trim();
		String passWord = edit_passWord.getText().toString().trim();
		// The checks run in order (name, password, privacy consent), and only the first failure
		// shows a toast.
		if (TextUtils.isEmpty(userName)){
			BaseTools.getInstance().showToast(this,"请输入用户名");
			return;
		}
		if (TextUtils.isEmpty(passWord)){
			BaseTools.getInstance().showToast(this,"请输入密码");
			return;
		}
		if (!ischeckUserPrivate){
			BaseTools.getInstance().showToast(this,"请先阅读并勾选隐私政策");
			return;
		}

		// The dialog is dismissed in onFinished, which runs after success, error or cancel.
		showProgressDialog("登陆中...");
		RequestParams requestParams = new RequestParams(Net.URL+"api/auth/login");
		requestParams.addBodyParameter("UserName", userName);
		requestParams.addBodyParameter("Password", passWord);
		requestParams.addBodyParameter("phoneCode", SBPC_Application.device_code);
		requestParams.setAsJsonContent(true);
		x.http().post(requestParams, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String jsonDT) {
				try {
					Gson gs = new Gson();
					LoginData backdata = gs.fromJson(jsonDT, LoginData.class);
					if (backdata.status_code == 200) {
						// A 200 status can still carry an error flag; in that case the server
						// message is shown and nothing is saved or stored.
						if (backdata.is_error) {
							showToast(backdata.message);
							return;
						}
						// Credentials are saved only after a successful, non-error response, so a
						// failed attempt never overwrites the stored ones.
						if (ischeck) {
							savaUseName();
						}
						Config.userinfo = backdata.data;
						// If the returned user has no token, the screen stays open with no
						// message.
						if (Config.userinfo != null && !TextUtils.isEmpty(Config.userinfo.Token)) {
							//司机角色用户不需进入首屏
							if (backdata.data.InternalRole == 4) {
								//司机跳转至运输页面，需传司机手机号过去
								Intent intent = new Intent(LoginActivity.this, DriverOrderListActivity.class);
								// The typed user name is passed as the driver's phone number;
								// DriverOrderListActivity sends nothing when it is empty.
								intent.putExtra("phoneNum",edit_useName.getText().toString());
								startActivity(intent);

								BaseTools.getInstance().openActivityAnimation_RightIn(LoginActivity.this);

								// Finishing removes the login screen from the back stack for both
								// roles.
								finish();
							} else {
								startActivity(new Intent(LoginActivity.this, HomeActivity.class));
								BaseTools.getInstance().openActivityAnimation_RightIn(LoginActivity.this);
								finish();
							}
						}
					} else {
						BaseTools.getInstance().showToast(LoginActivity.this,backdata.message);
					}

				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				showToast("登陆失败，请检查网络");
			}

			@Override
			public void onCancelled(CancelledException e) {

			}

			@Override
			public void onFinished() {
				dismissProgressDialog();
			}
		});

	}

	/**
	 * 	判断是否需要更新APP
	 */
	private void isUpDateApp() {
		// Sends type "1" as a GET and passes the returned data to UpDataAppMethod on status 200; a
		// network failure is silent.
		RequestParams params = new RequestParams(Net.URL+"api/default/GetAppLastVersion");
		params.addBodyParameter("type", "1");
		params.setAsJsonContent(true);
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String jsonDT) {
				try {
					Gson gs = new Gson();
					UpdateCallBack backdata = gs.fromJson(jsonDT, UpdateCallBack.class);
					if (backdata.status_code == 200) {
						UpDataAppMethod(backdata.data);
					} else {
						BaseTools.getInstance().showToast(LoginActivity.this,backdata.message);
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {

			}

			@Override
			public void onCancelled(CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		});




	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Resets the counter for every returned result, so opening the screen again needs another
		// 11 taps.
		clickCount = 0;
		// The update check is repeated only when the address screen returns RESULT_OK, so it runs
		// against the newly chosen server.
		if (resultCode==RESULT_OK &&requestCode==CHANGE_URL){
			isUpDateApp();
		}
	}
}
