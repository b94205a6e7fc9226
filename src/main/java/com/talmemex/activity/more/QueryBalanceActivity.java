package com.talmemex.activity.more;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.quamelio.my_library.util.net.HttpUtils;
import com.quamelio.my_library.view.MyToast;
import com.talmemex.R;
import com.talmemex.activity.MyBaseActivty;
import com.talmemex.utils.Interfaces;

import org.apache.http.conn.ConnectTimeoutException;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 余额查询：显示账户余额（user_balance.jsp）和已订购的套餐（user_suites.jsp）
 */
public class QueryBalanceActivity extends MyBaseActivty implements View.OnClickListener {

	/** 请求号：余额 */
	private static final int QUERY_BALANCE = 1;
	/** 请求号：套餐 */
	private static final int QUERY_MEAL = 2;

	private TextView tv_title, tv_back, tv_yue;
	private ImageView iv_back;
	private ListView lv_meal;

	/** 把工作线程的结果交给refresh（主线程） */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			refresh(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.query_balance_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_back = (TextView) findViewById(R.id.tv_back_content);
		iv_back = (ImageView) findViewById(R.id.iv_title_back);
		tv_yue = (TextView) findViewById(R.id.tv_querymeal_yue);
		lv_meal = (ListView) findViewById(R.id.lv_querymeal);

		tv_title.setText(R.string.query_yue);
		tv_back.setText(R.string.goback);
		iv_back.setImageResource(R.drawable.iv_back);
		tv_back.setOnClickListener(this);
		iv_back.setOnClickListener(this);

		tv_yue.setText(R.string.loading);
		request(QUERY_BALANCE, Interfaces.Query_Balance);
		request(QUERY_MEAL, Interfaces.QUERY_MEAL);
	}

	/**
	 * 在工作线程上POST（loginName、loginPwd），结果以Message交给refresh：what为请求号，
	 * arg1为200（obj为去掉回车换行的应答）、-200（超时）、-300（连不上主机）或-1（其他错误）
	 */
	private void request(final int what, final String url) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("loginName", MyFrameworkParams.getInstance().getUsername());
		params.put("loginPwd", MyFrameworkParams.getInstance().getPassword());
		new Thread() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage(what);
				try {
					String result = HttpUtils.getDataFromHttpPost(url, params);
					msg.arg1 = 200;
					msg.obj = result.replace("\r", "").replace("\n", "");
				} catch (ConnectTimeoutException e) {
					msg.arg1 = -200;
				} catch (UnknownHostException e) {
					msg.arg1 = -300;
				} catch (Exception e) {
					e.printStackTrace();
					msg.arg1 = -1;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void refresh(Object... params) {
		Message msg = (Message) params[0];
		if (msg.what == QUERY_BALANCE) {
			tv_yue.setText("");
		}
		if (msg.arg1 == -200) {
			new MyToast().showToast(getApplicationContext(), R.string.net_timeout);
		} else if (msg.arg1 == -300) {
			new MyToast().showToast(getApplicationContext(), R.string.unknow_host);
		} else if (msg.arg1 != 200) {
			new MyToast().showToast(getApplicationContext(), R.string.getdata_fail);
		} else {
			String[] content = ((String) msg.obj).split("\\|");
			if (!"0".equals(content[0]) || content.length < 2) {
				// 1|原因
				new MyToast().showToast(getApplicationContext(),
						content.length > 1 ? content[1] : getString(R.string.server_error));
			} else if (msg.what == QUERY_BALANCE) {
				// 0|余额
				tv_yue.setText(getString(R.string.qm_ndyew, content[1]));
			} else {
				// 0|套餐名,剩余分钟,到期日;…
				List<Map<String, String>> meals = new ArrayList<Map<String, String>>();
				for (String item : content[1].split(";")) {
					String[] fields = item.split(",");
					if (fields.length < 3) {
						continue;
					}
					Map<String, String> meal = new HashMap<String, String>();
					meal.put("name", fields[0]);
					meal.put("syfz", getString(R.string.remaintime, fields[1]));
					meal.put("jssj", getString(R.string.endtime, fields[2]));
					meals.add(meal);
				}
				lv_meal.setAdapter(new SimpleAdapter(this, meals, R.layout.more_querymeal_lv_item,
						new String[] { "name", "syfz", "jssj" },
						new int[] { R.id.tv_meal_name, R.id.tv_meal_syfz, R.id.tv_meal_jssj }));
			}
		}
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
