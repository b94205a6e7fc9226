/*
 * Settings screen whose rows open call settings or password change, whose back views close it, and
 * whose unbind button opens a confirmation dialog. The dialog's message depends on the login state
 * from LoginController, and neither of its buttons does more than dismiss it.
 */
package com.talmemex.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamelio.my_library.util.ActivityUtil;
import com.talmemex.R;
import com.talmemex.activity.MyBaseActivty;
import com.talmemex.activity.logic.LoginController;
import com.talmemex.view.MyNewDialog;

public class MonkeyboxSettingActivity extends MyBaseActivty implements
		View.OnClickListener {
	private static final String TAG = MonkeyboxSettingActivity.class.getCanonicalName();
	private TextView tv_title, tv_back, tv_call, tv_show, tv_change;
	private Button btn_cancel_bind;
	private ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate executes.
		setContentView(R.layout.activity_monkeybox_setting);
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * onResume and onDestroy only call the base class.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_title_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_back = (TextView) findViewById(R.id.tv_back_content);
		tv_call = (TextView) findViewById(R.id.tv_callsetting_item);
		tv_show = (TextView) findViewById(R.id.tv_show_item);
		tv_change = (TextView) findViewById(R.id.tv_change_psw);
		btn_cancel_bind = (Button) findViewById(R.id.tv_cancel_bind);

		tv_title.setText(R.string.setup);
		iv_back.setImageResource(R.drawable.iv_back);
		tv_back.setText(R.string.goback);

		tv_call.setOnClickListener(this);
		tv_show.setOnClickListener(this);
		tv_change.setOnClickListener(this);
		btn_cancel_bind.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tv_back.setOnClickListener(this);
	}

	@Override
	public void refresh(Object... obj) {
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Both back views share one case and simply finish.
		case R.id.iv_title_back:
		case R.id.tv_back_content:
			finish();
			break;
		case R.id.tv_callsetting_item:
			// 呼叫设置
			ActivityUtil.gotoActivity(this, CallSettingActivity.class);
			break;

		case R.id.tv_change_psw:
			// 更改密码
			ActivityUtil.gotoActivity(this, ChangePSWActivity.class);
			break;
		case R.id.tv_cancel_bind:
			// 解除绑定
			cancelbind();
		default:
			break;
		}
	}
	
	private void cancelbind() {
		// Declared final so the anonymous listener below can dismiss the same dialog.
		final MyNewDialog myNewDialog;
		// When LoginController reports no logged-in user, the dialog carries the login_tip text;
		// otherwise its message is empty.
		if (!LoginController.getInstance().getUserLoginState()) {
			myNewDialog = new MyNewDialog(MonkeyboxSettingActivity.this, getString(R.string.dialog_title),getString(R.string.login_tip), getString(R.string.sure),getString(R.string.cancel));
			myNewDialog.show();
			// The listener is attached after show; confirm and cancel both just dismiss, so
			// nothing is unbound here.
			myNewDialog
					.setClicklistener(new MyNewDialog.ClickListenerInterface() {
						@Override
						public void doConfirm() {
							myNewDialog.dismiss();
						}

						@Override
						public void doCancel() {
							myNewDialog.dismiss();
						}
					});
		} else {
			// Logged in: same title and buttons but an empty message, and again both buttons only
			// dismiss.
			myNewDialog = new MyNewDialog(MonkeyboxSettingActivity.this,
					getString(R.string.dialog_title), "", getString(R.string.sure),
					getString(R.string.cancel));
			myNewDialog.show();
			myNewDialog
					.setClicklistener(new MyNewDialog.ClickListenerInterface() {

						@Override
						public void doConfirm() {
							myNewDialog.dismiss();
						}

						@Override
						public void doCancel() {

							myNewDialog.dismiss();
						}
					});
		}
	}
}
