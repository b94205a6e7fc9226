/*
 * Backs up the phone's contacts to the server and restores them. Every server call goes through
 * request, which adds the login name and password from MyFrameworkParams, wraps the map in a Task
 * with one of the four task numbers and passes it to MainService. The answer comes to refresh as a
 * Message: what is the task number, arg1 the status and obj a |-separated text. backup turns
 * localContacts into name,number pairs joined by ;, and parseContacts reverses that for the view
 * dialog or for restore. localContacts starts empty and is replaced each time the contact query
 * completes.
 */
package com.talmemex.activity.more;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quamelio.my_library.bean.ContactMutliNumBean;
import com.quamelio.my_library.bean.ContactPersonEntity;
import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.quamelio.my_library.util.contact.ContactUtils;
import com.quamelio.my_library.util.contact.QueryContactCallback;
import com.quamelio.my_library.util.contact.QueryContacts;
import com.quamelio.my_library.view.MyToast;
import com.talmemex.R;
import com.talmemex.activity.MyBaseActivty;
import com.talmemex.bean.Task;
import com.talmemex.service.MainService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 通讯录备份：显示本机和服务器上的联系人数，把手机通讯录备份到服务器（整份替换旧备份），
 * 查看服务器上的备份，把备份里手机没有的号码恢复到手机
 */
public class ContactBackupActivity extends MyBaseActivty implements View.OnClickListener {

	/** 任务号：服务器联系人数 */
	private static final int GET_COUNT = 14;
	/** 任务号：备份 */
	private static final int BACKUP = 15;
	/** 任务号：取备份来查看 */
	private static final int LOOK = 16;
	/** 任务号：取备份来恢复 */
	private static final int RESTORE = 17;

	private TextView tv_title, tv_back, tv_user_name, tv_local, tv_net, tv_backup_state, tv_restore_state;
	private ImageView iv_back;
	private Button btn_backup, btn_look, btn_download;
	/** 手机里的联系人（一个号码一项） */
	private List<ContactPersonEntity> localContacts = new ArrayList<ContactPersonEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.contact_backup);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_back = (TextView) findViewById(R.id.tv_back_content);
		iv_back = (ImageView) findViewById(R.id.iv_title_back);
		tv_user_name = (TextView) findViewById(R.id.user_name);
		tv_local = (TextView) findViewById(R.id.local_contact);
		tv_net = (TextView) findViewById(R.id.net_contact);
		btn_backup = (Button) findViewById(R.id.contact_beifeng);
		tv_backup_state = (TextView) findViewById(R.id.tongbu_tv11);
		btn_look = (Button) findViewById(R.id.contact_look);
		btn_download = (Button) findViewById(R.id.contact_download);
		tv_restore_state = (TextView) findViewById(R.id.tongbu_tv12);

		tv_title.setText(R.string.backup_title);
		tv_back.setText(R.string.goback);
		iv_back.setImageResource(R.drawable.iv_back);
		// The account label is followed directly by the stored login name.
		tv_user_name.setText(getString(R.string.account) + MyFrameworkParams.getInstance().getUsername());
		tv_back.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		btn_backup.setOnClickListener(this);
		btn_look.setOnClickListener(this);
		btn_download.setOnClickListener(this);

		// The count shows 0 first and the real number once the query calls back. The server count
		// request is sent at the same time.
		showLocalCount();
		loadLocalContacts();
		request(GET_COUNT, new HashMap<String, Object>());
	}

	private void showLocalCount() {
		tv_local.setText(getString(R.string.bdlxr, localContacts.size()));
	}

	/**
	 * 重新读手机通讯录（QueryContacts，回调在主线程），存进MyFrameworkParams。
	 * 通讯录为空时回调空列表（本页从空列表开始，不用MyFrameworkParams里可能过时的）
	 */
	private void loadLocalContacts() {
		new QueryContacts(new QueryContactCallback() {
			@Override
			public void queryCompleted(List<ContactPersonEntity> contactPersonEntities) {
				// The list is also stored in MyFrameworkParams, replacing the contact list held
				// there.
				MyFrameworkParams.getInstance().setContactBeans(contactPersonEntities);
				// The callback's list itself is kept; backup and restore read it later.
				localContacts = contactPersonEntities;
				showLocalCount();
			}
		}).loadContact(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
		case R.id.tv_back_content:
			finish();
			break;
		case R.id.contact_beifeng:
			backup();
			break;
		case R.id.contact_look:
			request(LOOK, new HashMap<String, Object>());
			break;
		case R.id.contact_download:
			// The status text is set before the request; refresh overwrites it with the result or
			// a failure message.
			tv_restore_state.setText(R.string.gettingremotedata);
			request(RESTORE, new HashMap<String, Object>());
			break;
		default:
			break;
		}
	}

	/**
	 * 备份：contacts=姓名,号码;姓名,号码…（姓名里的 , ; 换成空格，没有姓名的用号码）
	 */
	private void backup() {
		// An empty list means either no contacts or a query that has not called back yet. Either
		// way a toast is shown and nothing is sent.
		if (localContacts.isEmpty()) {
			new MyToast().showToast(getApplicationContext(), R.string.contactempty);
			return;
		}
		StringBuilder contacts = new StringBuilder();
		for (ContactPersonEntity contact : localContacts) {
			String number = contact.getPhoneNumber();
			// A null display name falls back to the number, so the name part is never null.
			String name = contact.getDisplayName() == null ? number : contact.getDisplayName();
			if (contacts.length() > 0) {
				contacts.append(';');
			}
			// Commas and semicolons in names become spaces, so the separators stay unambiguous.
			// For example, "Ann;B" with 123, plus a nameless 456, gives "Ann B,123;456,456".
			contacts.append(name.replace(',', ' ').replace(';', ' ')).append(',').append(number);
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("contacts", contacts.toString());
		// The status line shows backing-up until refresh replaces it.
		tv_backup_state.setText(R.string.zzbflxr);
		request(BACKUP, params);
	}

	/**
	 * 经 MainService 请求（params加上loginName、loginPwd），结果交给refresh
	 */
	private void request(int taskID, Map<String, Object> params) {
		// Credentials are added to the caller's map, which may already hold task fields such as
		// contacts.
		params.put("loginName", MyFrameworkParams.getInstance().getUsername());
		params.put("loginPwd", MyFrameworkParams.getInstance().getPassword());
		Task task = new Task(taskID);
		task.setTaskParams(params);
		MainService.newTask(task);
	}

	@Override
	public void refresh(Object... params) {
		Message msg = (Message) params[0];
		// Only arg1 200 is parsed; any other status leaves content null. For example, "0|12"
		// becomes {"0","12"}.
		String[] content = msg.arg1 == 200 ? ((String) msg.obj).split("\\|") : null;
		// A reply fails if the status is not 200, the first field is not 0, or there is no second
		// field. content[0] is read only after the null check.
		if (content == null || !"0".equals(content[0]) || content.length < 2) {
			// Only BACKUP and RESTORE have status lines to reset; GET_COUNT and LOOK failures only
			// show a toast.
			if (msg.what == BACKUP) {
				tv_backup_state.setText(R.string.backup_failed);
			} else if (msg.what == RESTORE) {
				tv_restore_state.setText(R.string.download_remote_failed);
			}
			// -200 and -300 pick the timeout and unknown-host toasts. A null content here always
			// means a status other than 200, because split never returns null.
			if (msg.arg1 == -200) {
				new MyToast().showToast(getApplicationContext(), R.string.net_timeout);
			} else if (msg.arg1 == -300) {
				new MyToast().showToast(getApplicationContext(), R.string.unknow_host);
			} else if (content == null) {
				new MyToast().showToast(getApplicationContext(), R.string.getdata_fail);
			} else {
				// 1|原因
				new MyToast().showToast(getApplicationContext(),
						content.length > 1 ? content[1] : getString(R.string.server_error));
			}
			return;
		}
		switch (msg.what) {
		case GET_COUNT:
			// 0|条数
			tv_net.setText(getString(R.string.ydlxr, content[1]));
			break;
		case BACKUP:
			// 0|备份成功|条数
			String count = content.length > 2 ? content[2] : "";
			tv_backup_state.setText(getString(R.string.backup_success, count));
			tv_net.setText(getString(R.string.ydlxr, count));
			break;
		case LOOK:
			// LOOK and RESTORE parse the same backup text and differ only in what they do with the
			// pairs.
			showRemoteContacts(parseContacts(content[1]));
			break;
		case RESTORE:
			restore(parseContacts(content[1]));
			break;
		default:
			break;
		}
	}

	/**
	 * 服务器的备份 "姓名,号码;姓名,号码…" 拆成 {姓名, 号码}
	 */
	private List<String[]> parseContacts(String text) {
		List<String[]> contacts = new ArrayList<String[]>();
		// Each item is split at its last comma, so a comma left in a name keeps the name whole.
		// Items with no comma, or nothing after it, are dropped. For example, "Ann B,123;bad;x,"
		// gives one pair, and an empty text gives an empty list.
		for (String item : text.split(";")) {
			int comma = item.lastIndexOf(',');
			if (comma >= 0 && comma < item.length() - 1) {
				contacts.add(new String[] { item.substring(0, comma), item.substring(comma + 1) });
			}
		}
		return contacts;
	}

	/**
	 * 对话框里列出服务器上备份的联系人
	 */
	private void showRemoteContacts(List<String[]> contacts) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (String[] contact : contacts) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", contact[0]);
			row.put("phone", contact[1]);
			rows.add(row);
		}
		// Inflated without a parent because the view goes into a dialog.
		View view = getLayoutInflater().inflate(R.layout.look_remote_contact, null);
		ListView listView = (ListView) view.findViewById(R.id.lv_remotecontact_contact);
		listView.setAdapter(new SimpleAdapter(this, rows, R.layout.remote_contact_lv_item,
				new String[] { "name", "phone" }, new int[] { R.id.tv_remote_name, R.id.tv_remote_phone }));
		// The positive button has no listener, so it only closes the dialog.
		new AlertDialog.Builder(this).setTitle(R.string.remotecontact_title).setView(view)
				.setPositiveButton(R.string.sure, null).show();
	}

	/**
	 * 备份里手机没有的号码（同一号码只加一次）用ContactUtils加进手机通讯录，然后重读本机联系人
	 */
	private void restore(List<String[]> contacts) {
		// The set is seeded with the phone's numbers. add returns false for a number already
		// present, which skips numbers the phone already has and repeats inside the backup. For
		// example, with 123 on the phone and a backup of 123, 456, 456, only one 456 is inserted
		// and added is 1.
		Set<String> numbers = new HashSet<String>();
		for (ContactPersonEntity contact : localContacts) {
			numbers.add(contact.getPhoneNumber());
		}
		ContactUtils contactUtils = new ContactUtils(null);
		int added = 0;
		for (String[] contact : contacts) {
			if (numbers.add(contact[1])) {
				ContactMutliNumBean bean = new ContactMutliNumBean();
				bean.setDisplayName(contact[0]);
				bean.setPhoneNumber(contact[1]);
				contactUtils.insertPhoneContact(this, bean);
				added++;
			}
		}
		// Zero covers both an empty backup and a backup whose numbers are all on the phone
		// already.
		if (added == 0) {
			tv_restore_state.setText(R.string.restore_failed_empty);
		} else {
			tv_restore_state.setText(getString(R.string.download_contact_tip, added));
			// Re-reads the phone so localContacts and the local count include the inserted
			// contacts.
			loadLocalContacts();
		}
	}
}
