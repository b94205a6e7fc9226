/*
 * Shows one grouped call log entry passed in through the intent. The screen displays the contact
 * name, the date, a list of the individual call times, and a list of the distinct phone numbers
 * involved. The edit action searches the cached contact list for the entry's number. If the number
 * is found, it opens the system editor for that contact; if not, it opens the insert-contact
 * screen with the number prefilled.
 */
package com.talmemex.activity.call;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamelio.my_library.bean.CallLogBean;
import com.quamelio.my_library.bean.ContactPersonEntity;
import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.quamelio.my_library.util.Logger;
import com.quamelio.my_library.view.MyBaseListView;
import com.talmemex.R;
import com.talmemex.activity.MyBaseActivty;
import com.talmemex.bean.CalllogDetailBean;
import com.talmemex.view.ContactDetailListAdapter;
import com.talmemex.view.LogDetailTimeAdatpter;

import java.util.ArrayList;
import java.util.List;

public class CallLogDetailActivity extends MyBaseActivty implements
		View.OnClickListener {
	private ImageView iv_back;
	private TextView tv_back;
	private TextView tv_edit;
	private MyBaseListView lv_log;
	private MyBaseListView lv_phone;
	private TextView tv_name;
	private TextView tv_day;

	private String fromPage;

	private CalllogDetailBean callLogDetailBean;

	/**
	 * 重写父类创建调用方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, matching the order used by the other activities
		// in this package.
		setContentView(R.layout.activity_log_detail);
		super.onCreate(savedInstanceState);
	}

	/**
	 * @功能：视图初始化
	 */
	@Override
	public void initView() {

		// The extras must hold a "calllog" CalllogDetailBean whose call list has at least one
		// element, since the name is read from index 0 and an empty list throws.
		Bundle bundle = getIntent().getExtras();
		fromPage = bundle.getString("fromPage");
		callLogDetailBean = (CalllogDetailBean) bundle.get("calllog");
		tv_back = (TextView) this.findViewById(R.id.tv_back_content);
		tv_edit = (TextView) this.findViewById(R.id.tv_edit_btn);
		iv_back = (ImageView) this.findViewById(R.id.iv_title_back);

		// Only this one caller changes the back label; any other fromPage keeps the layout's
		// default text.
		if ("MainCallLogFragment".equals(fromPage)) {
			tv_back.setText(R.string.title_common_log);
		}
		iv_back.setImageResource(R.drawable.iv_back);
		tv_edit.setText(R.string.calllog_edit);
		tv_name = (TextView) this.findViewById(R.id.tv_log_detail_name);
		lv_log = (MyBaseListView) this.findViewById(R.id.lv_log_detail);
		lv_phone = (MyBaseListView) this.findViewById(R.id.lv_log_detail_phone);
		tv_day = (TextView) this.findViewById(R.id.tv_log_date);
		tv_name.setText(callLogDetailBean.getCalllogBean().get(0)
				.getDisplayName());
		tv_day.setText(callLogDetailBean.getDate());

		// 去重后的电话号码列表
		List<String> phoneList = new ArrayList<String>();
		// Deduplication keeps first-seen order using List.contains, so numbers A, B, A become [A,
		// B].
		for (CallLogBean bean : callLogDetailBean.getCalllogBean()) {
			String phone = bean.getCallLogNumber();
			if (!phoneList.contains(phone)) {
				phoneList.add(phone);
			}
		}
//		调试代码
		Logger.i("通话记录详情",phoneList.toString());
		// 设置时间
		LogDetailTimeAdatpter detailTimeAdatpter = new LogDetailTimeAdatpter(
				this, callLogDetailBean.getCalllogBean());
		lv_log.setAdapter(detailTimeAdatpter);
		// 设置底部电话号码列表
		ContactDetailListAdapter contactDetailListAdapter = new ContactDetailListAdapter(
				this, phoneList, callLogDetailBean.getCalllogBean().get(0)
						.getDisplayName(), false);
		lv_phone.setAdapter(contactDetailListAdapter);
		tv_back.setOnClickListener(this);
		tv_edit.setOnClickListener(this);
		iv_back.setOnClickListener(this);

	}

	@Override
	public void refresh(Object... param) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back_content:
		case R.id.iv_title_back:
			finish();
			break;
		case R.id.tv_edit_btn:
			editContact();
			break;
		default:
			break;
		}
	}

	private void editContact() {
		String lookup_key = "";
		// Contact lookup uses the detail bean's own number, not the deduplicated list shown on
		// screen; a null number throws at equals below.
		String num = callLogDetailBean.getCallLogNumber();
		List<ContactPersonEntity> contactPersonEntity = MyFrameworkParams
				.getInstance().getContactBeans();
		if (contactPersonEntity != null) {
			// The loop never breaks, so if several cached contacts share the number, the last
			// match supplies the key.
			for (ContactPersonEntity bean : contactPersonEntity) {
				if (num.equals(bean.getPhoneNumber())) {
					lookup_key = bean.get_id();
				}
			}
		}
		try {
			// With no key, a new contact is offered with the number prefilled; otherwise the edit
			// URI is the lookup URI plus "/" and the key, e.g. key 42 gives ".../42".
			if (TextUtils.isEmpty(lookup_key)) {
				Intent intent = new Intent(Intent.ACTION_INSERT);
				intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
				intent.putExtra(ContactsContract.Intents.Insert.PHONE, num);
				startActivity(intent);
			} else {
				Intent intent = new Intent(Intent.ACTION_EDIT);
				intent.setData(Uri.parse(ContactsContract.Contacts.CONTENT_LOOKUP_URI
						+ "/" + lookup_key));
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
