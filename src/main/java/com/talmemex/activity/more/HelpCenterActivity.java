/*
 * Shows the help page at Interfaces.HELP_CENTER in a WebView. A progress bar follows the loading
 * and hides at 100, and both back views close the page.
 */
package com.talmemex.activity.more;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talmemex.R;
import com.talmemex.activity.MyBaseActivty;
import com.talmemex.utils.Interfaces;

/**
 * 帮助中心：在WebView里打开服务器上的帮助页，加载时顶部显示进度条
 */
public class HelpCenterActivity extends MyBaseActivty implements View.OnClickListener {

	private TextView tv_title, tv_back;
	private ImageView iv_back;
	private ProgressBar pb_loading;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.more_help_center);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_back = (TextView) findViewById(R.id.tv_back_content);
		iv_back = (ImageView) findViewById(R.id.iv_title_back);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading_precent);
		webView = (WebView) findViewById(R.id.webview_help_info);

		tv_title.setText(R.string.help);
		tv_back.setText(R.string.goback);
		iv_back.setImageResource(R.drawable.iv_back);
		tv_back.setOnClickListener(this);
		iv_back.setOnClickListener(this);

		// 页内链接仍在本页打开
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress is written on every callback. The bar shows below 100 and is gone at
				// 100, so a later page load that reports lower progress shows it again.
				pb_loading.setProgress(newProgress);
				pb_loading.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}
		});
		// Loading starts only after both clients are set, so the first page's progress already
		// reaches the bar.
		webView.loadUrl(Interfaces.HELP_CENTER);
	}

	@Override
	public void refresh(Object... params) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
		case R.id.tv_back_content:
			finish();
			break;
		default:
			break;
		}
	}
}
