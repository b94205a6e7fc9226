/*
 * Shows the app name with the installed version name, under a title bar whose back arrow and back
 * text both close the page.
 */
package com.talmemex.activity.more;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmemex.R;
import com.talmemex.activity.MyBaseActivty;

/**
 * 关于我们：显示应用名和版本号（取自PackageManager）
 */
public class AboutUsActivity extends MyBaseActivty implements View.OnClickListener {

	private TextView tv_title, tv_back, tv_version;
	private ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.more_about_us_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_back = (TextView) findViewById(R.id.tv_back_content);
		iv_back = (ImageView) findViewById(R.id.iv_title_back);
		tv_version = (TextView) findViewById(R.id.tv_version);

		tv_title.setText(R.string.about_us);
		tv_back.setText(R.string.goback);
		iv_back.setImageResource(R.drawable.iv_back);
		tv_back.setOnClickListener(this);
		iv_back.setOnClickListener(this);

		// Starts empty, so if the package lookup throws, the text is just the app name followed by
		// " V".
		String version = "";
		try {
			// Looks up this app's own package with flags 0, which is enough to get versionName.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The text is the app name, then " V", then versionName.
		tv_version.setText(getString(R.string.app_name) + " V" + version);
	}

	@Override
	public void refresh(Object... params) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
		// The back arrow and the back text both just close the page.
		case R.id.tv_back_content:
			finish();
			break;
		default:
			break;
		}
	}
}
