/*
 * Logs a user in with phone number and password, on a layout shared with registration: the country
 * rows are hidden and the register button is relabelled. initView pre-fills the number saved under
 * the username preference. A button click hides the keyboard and checks that both fields are
 * filled. login then shows a progress dialog, sets three flags on LoginController and passes a
 * Task 1 from loginTask to userLogin with a listener. On success the result goes to
 * parseLoginSuccessResult, NewMainAcitivity opens and this page closes. Each failure callback
 * closes the dialog and reports through a toast or LoginController.
 */
package com.talmemex.activity.logic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quamelio.my_library.logic.UserLoginErrorMsg;
import com.quamelio.my_library.logic.UserLoginListener;
import com.quamelio.my_library.util.Logger;
import com.quamelio.my_library.util.SharedPreferenceUtil;
import com.quamelio.my_library.view.MyProgressDialog;
import com.quamelio.my_library.view.MyToast;
import com.talmemex.R;
import com.talmemex.activity.MyBaseActivty;
import com.talmemex.activity.NewMainAcitivity;
import com.talmemex.activity.more.FindPSWActivity;
import com.talmemex.bean.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录页：手机号和密码，经 LoginController 登录（先取密钥再登录），成功后进入主界面。
 * 与注册页共用 activity_regist 布局，只显示登录用到的控件。
 */
public class LoginActivity extends MyBaseActivty implements View.OnClickListener {

	private static final String TAG = LoginActivity.class.getCanonicalName();

	private TextView tv_title;
	private TextView tv_find_psw;
	private EditText edt_phonenum;
	private EditText edt_psw;
	private Button btn_login;
	private MyProgressDialog progressDialog;
	private SharedPreferenceUtil preferenceUtil;
	private InputMethodManager imm;
	/**
	 * Holds the trimmed input captured on click; login and the success callback read these fields.
	 */
	private String phonenum;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so the views exist before the base class's setup
		// runs.
		setContentView(R.layout.activity_regist);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		// Used for the last saved username and, on success, for the stored countryCode.
		preferenceUtil = SharedPreferenceUtil.getInstance(this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.btn_login);
		// 登录不选国家
		findViewById(R.id.ll_choose_country).setVisibility(View.GONE);
		findViewById(R.id.ll_edt_country).setVisibility(View.GONE);
		edt_phonenum = (EditText) findViewById(R.id.edt_regist_phonenum);
		edt_psw = (EditText) findViewById(R.id.edt_regist_psw);
		// The shared layout's register button serves as the login button, so onClick matches
		// R.id.btn_regist.
		btn_login = (Button) findViewById(R.id.btn_regist);
		btn_login.setText(R.string.btn_login);
		tv_find_psw = (TextView) findViewById(R.id.tv_find_psw);
		tv_find_psw.setVisibility(View.VISIBLE);

		// 上次登录的号码
		String username = preferenceUtil.getString("username");
		if (!TextUtils.isEmpty(username)) {
			edt_phonenum.setText(username);
		}

		btn_login.setOnClickListener(this);
		tv_find_psw.setOnClickListener(this);
	}

	@Override
	public void refresh(Object... params) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_regist:
			// The soft keyboard is hidden first, whatever the validation outcome.
			imm.hideSoftInputFromWindow(btn_login.getWindowToken(), 0);
			// Both values are trimmed. A password of only spaces therefore counts as empty, and a
			// password with outer spaces is sent without them.
			phonenum = edt_phonenum.getText().toString().trim();
			password = edt_psw.getText().toString().trim();
			// The number is checked before the password, so only the first missing field is
			// reported.
			if (TextUtils.isEmpty(phonenum)) {
				new MyToast().showToast(getApplicationContext(), R.string.input_phonenum);
			} else if (TextUtils.isEmpty(password)) {
				new MyToast().showToast(getApplicationContext(), R.string.input_pwd);
			} else {
				login();
			}
			break;
		case R.id.tv_find_psw:
			Intent intent = new Intent(this, FindPSWActivity.class);
			intent.putExtra("fromPage", "LoginActivity");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 登录：Task 1（username、password、loginType），由 LoginController 先取密钥再登录
	 */
	private void login() {
		// A new dialog is created for each attempt; the field keeps the latest one so
		// dismissProgress closes that one.
		progressDialog = new MyProgressDialog(this, getString(R.string.logining));
		progressDialog.show();
		Task task = loginTask(phonenum, password);
		Logger.i(TAG, "login " + phonenum);
		// These flags are set on the shared LoginController instance before userLogin is called;
		// keep them ahead of the call.
		LoginController.getInstance().setInsideLogin(true);
		LoginController.getInstance().setLoginPage(true);
		// 登录页输入的帐号总要经服务器验证，不沿用已登录的状态
		LoginController.getInstance().setUserLoginState(false);
		LoginController.getInstance().userLogin(this, task, new UserLoginListener() {
			@Override
			public void loginSuccess(String[] resultInfo) {
				// Each of the three callbacks closes the dialog first.
				dismissProgress();
				// The stored countryCode preference is passed along with the typed number and
				// password, even though this page hides the country rows.
				LoginController.parseLoginSuccessResult(LoginActivity.this, phonenum, password,
						preferenceUtil.getString("countryCode"), resultInfo);
				startActivity(new Intent(LoginActivity.this, NewMainAcitivity.class));
				// finish takes the login page off the back stack, so Back from the main screen
				// does not return here.
				finish();
			}

			@Override
			public void serverLoginFailed(String errorInfo) {
				dismissProgress();
				new MyToast().showToast(getApplicationContext(), errorInfo);
			}

			@Override
			public void localLoginFailed(UserLoginErrorMsg errorMsg) {
				dismissProgress();
				LoginController.parseLocalLoginFaildInfo(LoginActivity.this, errorMsg);
			}
		});
	}

	/**
	 * 登录的 Task 1：username、password、loginType
	 */
	public static Task loginTask(String username, String password) {
		Task task = new Task(1);
		Map<String, Object> taskParams = new HashMap<String, Object>();
		taskParams.put("username", username);
		taskParams.put("password", password);
		taskParams.put("loginType", "0");
		task.setTaskParams(taskParams);
		return task;
	}

	/**
	 * Checks both for null and for showing, so it does nothing if no dialog was created or it is
	 * already closed.
	 */
	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
