/*
 * Runs password recovery for a phone number in two server steps. Tapping the find button validates
 * the number and queues Task 3 through MainService with the number, source page and locale
 * country, and refresh handles the result messages. A Task 3 reply of the form 0|key|sign makes
 * retrievePwd DES-encrypt the number with that key and queue Task 7. The Task 7 reply's message is
 * toasted and, on code 0, the screen closes. The progress dialog stays open from the first request
 * until the Task 7 reply or an error.
 */
package com.talmemex.activity.more;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamelio.my_library.util.DesUtil;
import com.quamelio.my_library.util.Logger;
import com.quamelio.my_library.util.SharedPreferenceUtil;
import com.quamelio.my_library.view.CleanableEditText;
import com.quamelio.my_library.view.MyProgressDialog;
import com.quamelio.my_library.view.MyToast;
import com.talmemex.R;
import com.talmemex.activity.MyBaseActivty;
import com.talmemex.bean.Task;
import com.talmemex.service.MainService;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FindPSWActivity extends MyBaseActivty implements View.OnClickListener
{
	private TextView tv_title,tv_back;
	private CleanableEditText edt_number;
	private Button btn_sure;
	private ImageView iv_back;
	private MyProgressDialog progressDialog;
	private SharedPreferenceUtil sharedPreferenceUtil;
	private String language = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_find_psw);
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initView() 
	{
		Locale locale = getResources().getConfiguration().locale;   
        // Holds the country code of the current locale, e.g. "CN" for zh_CN, sent as "lan" with
        // both tasks.
        language = locale.getCountry();
		sharedPreferenceUtil = SharedPreferenceUtil.getInstance(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_back = (TextView) findViewById(R.id.tv_back_content);
		iv_back = (ImageView) findViewById(R.id.iv_title_back);
		edt_number = (CleanableEditText) findViewById(R.id.edt_num);
		btn_sure = (Button) findViewById(R.id.btn_find);
		
		// The number field is prefilled with the saved "username" value.
		String phoneNum = sharedPreferenceUtil.getString("username");
		edt_number.setText(phoneNum);
		tv_title.setText(R.string.forget_psw);
		tv_back.setText(R.string.cancel);
		iv_back.setImageResource(R.drawable.iv_back);
		
		//添加监听
		tv_back.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
	}
	
	@Override
	public void refresh(Object... obj) 
	{
		// Expects obj[0] to be a Message; arg1 carries a status code, and what is compared with 3
		// and 7, the same numbers the Tasks here are created with.
		Message msg = (Message) obj[0];
		
		// -200 and -300 are checked before what, so either code ends either step: -200 shows
		// net_timeout and -300 shows unknow_host.
		if (msg.arg1 == -200) {
			
			if (progressDialog != null)
			{
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
			}
			MyToast calldaToast = new MyToast();

			calldaToast.showToast(this.getApplicationContext(),
					R.string.net_timeout);
		} else if (msg.arg1 == -300) {
			if (progressDialog != null)
			{
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
			}
			MyToast calldaToast = new MyToast();

			calldaToast.showToast(this.getApplicationContext(),
					R.string.unknow_host);

		} else {
		switch (msg.what) {
		case 3:
			// Only arg1 200 counts as a delivered reply; any other code ends this step with the
			// rpwd_hqdxmsb toast.
			if (msg.arg1 == 200) {
				try {
					Bundle bundle = (Bundle) msg.obj;
					String result = bundle.getString("result");
					String[] content = result.split("\\|");
					// On code 0, content[1] and content[2] are the key and sign for step two, and
					// the dialog is left open because retrievePwd continues the flow. A reply with
					// fewer fields throws and lands in the catch, which closes the dialog.
					if ("0".equals(content[0])) {
						String smsCodeKey = content[1];
						String verificaSign = content[2];
						retrievePwd(smsCodeKey, verificaSign);

					} else {
						if (progressDialog != null)
						{
							if (progressDialog.isShowing())
							{
								progressDialog.dismiss();
							}
						}
						MyToast calldaToast = new MyToast();

						// For a non-zero code the second field is shown as the server's message.
						calldaToast.showToast(this.getApplicationContext(),
								content[1]);
					}

				} catch (Exception e) {
					if (progressDialog != null)
					{
						if (progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}
					}

					MyToast calldaToast = new MyToast();

					calldaToast.showToast(this.getApplicationContext(),
							R.string.getserverdata_exception);
					e.printStackTrace();
				}

			} else {
				if (progressDialog != null)
				{
					if (progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
				}
				MyToast calldaToast = new MyToast();

				calldaToast.showToast(this.getApplicationContext(),
						R.string.rpwd_hqdxmsb);

			}
			break;
		case 7:
			// The dialog closes first, since this is the last step whatever the outcome.
			if (progressDialog != null)
			{
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
			}
			if (msg.arg1 == 200) {
				try {
					/**
					 * content[0]: "0" on success, anything else on failure.
					 * content[1]: return message.
					 */
					String result = (String) msg.obj;
					String[] content = result.split("\\|");
					// Code 0 toasts the server's message and closes the screen; any other code
					// toasts the message and stays open for another try.
					if ("0".equals(content[0])) {
						Logger.i("找回密码返回",result);
						MyToast calldaToast = new MyToast();

						calldaToast.showToast(this.getApplicationContext(),
								content[1]);
						finish();
					} else {
						MyToast calldaToast = new MyToast();

						calldaToast.showToast(this.getApplicationContext(),
								content[1]);
					}

				} catch (Exception e) {
					MyToast calldaToast = new MyToast();

					calldaToast.showToast(this.getApplicationContext(),
							R.string.getserverdata_exception);
					e.printStackTrace();
				}
			} else {
				MyToast calldaToast = new MyToast();

				calldaToast.showToast(this.getApplicationContext(),
						R.string.rpwd_zhmmsb);
			}
			break;
		}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back_content:
			finish();
			break;
		case R.id.btn_find:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(btn_sure.getWindowToken(), 0);
			getSMSCode();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取短信验证码
	 */
	private void getSMSCode()
	{
		String phoneNumber = edt_number.getText().toString().trim();
		// Both checks mean the trimmed text is not empty. E.g. "1380013" (7 digits) is refused
		// with wrong_phonenum, while 11 or more characters pass, with no upper limit or digit
		// check.
		if (!"".equals(phoneNumber)
				&& phoneNumber.length() >= 1) {
			if (phoneNumber.length() < 11) {
				MyToast calldaToast = new MyToast();

				calldaToast.showToast(this.getApplicationContext(),
						R.string.wrong_phonenum);
			} else {
				// A new dialog is created per request and kept in the field so refresh can dismiss
				// it.
				progressDialog = new MyProgressDialog(FindPSWActivity.this,
						getString(R.string.rpwd_zzzhmm));
				progressDialog.show();
				Task task = new Task(3);
				Map<String, Object> taskParams = new HashMap<String, Object>();
				taskParams.put("phoneNum", phoneNumber);
				taskParams.put("fromPage", "FindPSWActivity");
				taskParams.put("lan", language);
				task.setTaskParams(taskParams);
				MainService.newTask(task);
			}
		} else {
			MyToast calldaToast = new MyToast();

			calldaToast.showToast(this.getApplicationContext(),
					R.string.input_phonenum);
		}
	}
	
	/**
	 * 找回密码
	 * @param smsCodeKey 从服务器获取到的加密密钥
	 * @param sign
	 */
	private void retrievePwd(String smsCodeKey,String sign)
	{
		String phoneNumber = edt_number.getText().toString().trim();
		String encodePhoneNum ="";
		try {
			// If encryption throws, encodePhoneNum stays "" and Task 7 is still queued with it.
			encodePhoneNum = DesUtil.encrypt(phoneNumber, smsCodeKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Task task = new Task(7);
		Map<String, Object> taskParams = new HashMap<String, Object>();
		taskParams.put("phoneNuber", encodePhoneNum);
		taskParams.put("sign", sign);
		taskParams.put("lan", language);
		task.setTaskParams(taskParams);
		MainService.newTask(task);
	}
}
