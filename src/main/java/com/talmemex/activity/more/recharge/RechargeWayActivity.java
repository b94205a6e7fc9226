/*
 * Tops up the logged-in account with a prepaid card. recharge checks that card number and card
 * password are filled after trimming, shows a progress dialog and sends task 11 through
 * MainService. The task carries the stored login name and password plus the card fields. refresh
 * closes the dialog, maps network statuses to toasts and, for a 200 reply, shows the server's
 * second |-field. A first field of 0 also clears the inputs and, when a third field exists, adds
 * the new balance under the account line.
 */
package com.talmemex.activity.more.recharge;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.quamelio.my_library.view.MyProgressDialog;
import com.quamelio.my_library.view.MyToast;
import com.talmemex.R;
import com.talmemex.activity.MyBaseActivty;
import com.talmemex.bean.Task;
import com.talmemex.service.MainService;

import java.util.HashMap;
import java.util.Map;

/**
 * 账户充值：输入充值卡卡号和密码，交给服务器（pay_card.jsp）充入当前账号，显示服务器的结果和新余额
 */
public class RechargeWayActivity extends MyBaseActivty implements View.OnClickListener {

	private TextView tv_title, tv_back, tv_account;
	private ImageView iv_back;
	private EditText et_cardno, et_cardpass;
	private Button bn_recharge;
	private MyProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.recharge_way);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_back = (TextView) findViewById(R.id.tv_back_content);
		iv_back = (ImageView) findViewById(R.id.iv_title_back);
		tv_account = (TextView) findViewById(R.id.tv_current_account);
		et_cardno = (EditText) findViewById(R.id.et_cardno);
		et_cardpass = (EditText) findViewById(R.id.et_recharge_cardpass);
		bn_recharge = (Button) findViewById(R.id.bn_recharge_callda);

		tv_title.setText(R.string.balance_recharge);
		tv_back.setText(R.string.goback);
		iv_back.setImageResource(R.drawable.iv_back);
		// refresh later rebuilds this text with the balance appended.
		tv_account.setText(getString(R.string.account) + MyFrameworkParams.getInstance().getUsername());
		tv_back.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		bn_recharge.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
		case R.id.tv_back_content:
			finish();
			break;
		case R.id.bn_recharge_callda:
			recharge();
			break;
		default:
			break;
		}
	}

	/**
	 * 卡号和密码都填了才提交：经 MainService 的任务 11 POST（loginName、loginPwd、cardNo、cardPwd），结果交给refresh
	 */
	private void recharge() {
		String cardNo = et_cardno.getText().toString().trim();
		String cardPwd = et_cardpass.getText().toString().trim();
		// The card number is checked first. A blank field gives a toast and returns before any
		// dialog or request.
		if (TextUtils.isEmpty(cardNo)) {
			new MyToast().showToast(getApplicationContext(), R.string.input_card);
			return;
		}
		if (TextUtils.isEmpty(cardPwd)) {
			new MyToast().showToast(getApplicationContext(), R.string.reccard_srczkmm);
			return;
		}
		// The dialog opens only after validation, so a failed check leaves no dialog behind.
		progressDialog = new MyProgressDialog(this, getString(R.string.wait_please));
		progressDialog.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", MyFrameworkParams.getInstance().getUsername());
		params.put("loginPwd", MyFrameworkParams.getInstance().getPassword());
		params.put("cardNo", cardNo);
		params.put("cardPwd", cardPwd);
		Task task = new Task(11);
		task.setTaskParams(params);
		MainService.newTask(task);
	}

	@Override
	public void refresh(Object... params) {
		Message msg = (Message) params[0];
		// Closed first for every answer, success or failure.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// -200 and -300 get their own toasts; any other non-200 status shows getdata_fail.
		if (msg.arg1 == -200) {
			new MyToast().showToast(getApplicationContext(), R.string.net_timeout);
		} else if (msg.arg1 == -300) {
			new MyToast().showToast(getApplicationContext(), R.string.unknow_host);
		} else if (msg.arg1 != 200) {
			new MyToast().showToast(getApplicationContext(), R.string.getdata_fail);
		} else {
			String[] content = ((String) msg.obj).split("\\|");
			// A reply without a second field has no message to show, so server_error is shown and
			// the inputs are kept.
			if (content.length < 2) {
				new MyToast().showToast(getApplicationContext(), R.string.server_error);
				return;
			}
			// 0|充值成功，到账<面值>元|<新余额>；1|原因
			new MyToast().showToast(getApplicationContext(), content[1]);
			if ("0".equals(content[0])) {
				et_cardno.setText("");
				et_cardpass.setText("");
				if (content.length > 2) {
					// The whole account text is rebuilt, so repeated top-ups replace the balance
					// line instead of stacking more lines.
					tv_account.setText(getString(R.string.account) + MyFrameworkParams.getInstance().getUsername()
							+ "\n" + getString(R.string.qm_ndyew, content[2]));
				}
			}
		}
	}
}
