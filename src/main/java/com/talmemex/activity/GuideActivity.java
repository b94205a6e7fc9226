/*
 * Start screen that offers login and registration. It sets its layout before super.onCreate, which
 * then calls initView. initView starts the background service, loads the phone's contacts,
 * requests the listed permissions and wires both buttons to onClick, which opens the matching
 * activity.
 */
package com.talmemex.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quamelio.my_library.util.ActivityUtil;
import com.quamelio.my_library.util.contact.QueryContacts;
import com.talmemex.R;
import com.talmemex.activity.logic.LoginActivity;
import com.talmemex.activity.logic.RegisterActivity;
import com.talmemex.service.MainService;

/**
 * 启动页：选择登录或注册
 */
public class GuideActivity extends MyBaseActivty implements View.OnClickListener {

	private Button bn_login;
	private Button bn_regist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must exist before super.onCreate, because the base class runs initView from
		// there and initView looks up the buttons.
		setContentView(R.layout.activity_guide);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		// 后台任务服务随应用启动
		startService(new Intent(this, MainService.class));
		// 手机通讯录随应用启动读入 MyFrameworkParams（各标签页和登录后的好友下载都要用）
		new QueryContacts(null).loadContact(this);
		// 申请清单里声明的危险权限：通讯录、通话记录、电话、麦克风、存储
		requestPermissions(new String[] { Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
				Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);

		bn_login = (Button) findViewById(R.id.bn_guide_login);
		bn_regist = (Button) findViewById(R.id.bn_guide_regist);
		bn_login.setOnClickListener(this);
		bn_regist.setOnClickListener(this);
	}

	/**
	 * This screen does nothing with task results.
	 */
	@Override
	public void refresh(Object... params) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bn_guide_login:
			ActivityUtil.gotoActivity(this, LoginActivity.class);
			break;
		case R.id.bn_guide_regist:
			ActivityUtil.gotoActivity(this, RegisterActivity.class);
			break;
		default:
			break;
		}
	}
}
