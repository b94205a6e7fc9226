/*
 * Shows the account balance and the list of subscribed plans. initView sets the balance text to
 * loading and sends two MainService tasks, balance and plans, each with the stored login name and
 * password. Both answers arrive in refresh, where msg.what tells them apart, and either order is
 * handled. A successful balance answer shows the second |-field, and a successful plan answer
 * becomes rows of name, remaining time and end time in a SimpleAdapter.
 */
package com.talmemex.activity.more;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.quamelio.my_library.view.MyToast;
import com.talmemex.R;
import com.talmemex.activity.MyBaseActivty;
import com.talmemex.bean.Task;
import com.talmemex.service.MainService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 余额查询：显示账户余额（user_balance.jsp）和已订购的套餐（user_suites.jsp）
 */
public class QueryBalanceActivity extends MyBaseActivty implements View.OnClickListener {

	/** 任务号：余额 */
	private static final int QUERY_BALANCE = 9;
	/** 任务号：套餐 */
	private static final int QUERY_MEAL = 10;

	private TextView tv_title, tv_back, tv_yue;
	private ImageView iv_back;
	private ListView lv_meal;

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
		request(QUERY_BALANCE);
		request(QUERY_MEAL);
	}

	/**
	 * 经 MainService 请求（loginName、loginPwd），结果交给refresh
	 */
	private void request(int taskID) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", MyFrameworkParams.getInstance().getUsername());
		params.put("loginPwd", MyFrameworkParams.getInstance().getPassword());
		Task task = new Task(taskID);
		task.setTaskParams(params);
		MainService.newTask(task);
	}

	@Override
	public void refresh(Object... params) {
		Message msg = (Message) params[0];
		if (msg.what == QUERY_BALANCE) {
			// Cleared on every balance answer, before the outcome is checked, so the loading text
			// never stays, even on failure.
			tv_yue.setText("");
		}
		// Network statuses map to toasts for both tasks. A failed plan request leaves the list as
		// it was.
		if (msg.arg1 == -200) {
			new MyToast().showToast(getApplicationContext(), R.string.net_timeout);
		} else if (msg.arg1 == -300) {
			new MyToast().showToast(getApplicationContext(), R.string.unknow_host);
		} else if (msg.arg1 != 200) {
			new MyToast().showToast(getApplicationContext(), R.string.getdata_fail);
		} else {
			String[] content = ((String) msg.obj).split("\\|");
			// A first field other than 0, or a reply with only one field, is a server failure. The
			// reason is shown when there is one.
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
				// Items with fewer than three comma fields are skipped, and fields beyond the
				// third are ignored. For example, "Basic,120,end;bad" gives one row.
				for (String item : content[1].split(";")) {
					String[] fields = item.split(",");
					if (fields.length < 3) {
						continue;
					}
					Map<String, String> meal = new HashMap<String, String>();
					meal.put("name", fields[0]);
					// The remaining time and end time are inserted into string resources without
					// conversion.
					meal.put("syfz", getString(R.string.remaintime, fields[1]));
					meal.put("jssj", getString(R.string.endtime, fields[2]));
					meals.add(meal);
				}
				// A new adapter replaces the list content on each successful plan answer.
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
