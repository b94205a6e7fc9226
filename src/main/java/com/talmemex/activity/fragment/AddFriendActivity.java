/*
 * A dialog-style screen that adds a friend in two steps through the same text field. The first OK
 * press checks the entered phone number by queuing task 37 on MainService. A "0" reply switches
 * the field to nickname entry and sets isAdd. The second OK press queues task 38 with the
 * remembered number and the nickname. A "0" reply to that downloads the friend list and returns it
 * to the caller with result code 10. Replies arrive in refresh as a Message, and the isAdd flag
 * carries the step between presses.
 */
package com.talmemex.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.quamelio.my_library.view.MyProgressDialog;
import com.quamelio.my_library.view.MyToast;
import com.talmemex.R;
import com.talmemex.activity.MyBaseActivty;
import com.talmemex.bean.Task;
import com.talmemex.service.MainService;
import com.talmemex.utils.download.DownLoadFriends;
import com.talmemex.utils.download.DownLoadFriendsListener;

import java.util.HashMap;
import java.util.Map;

public class AddFriendActivity extends MyBaseActivty implements View.OnClickListener{

	private TextView tv_title;
	private EditText editText;
	private Button btn_cancel,btn_sure;
	private InputMethodManager imm;
	private MyProgressDialog progressDialog;
	private String phoneNum,nick;
	/**
	 * False until a number check replies "0", then true for the rest of this activity's life, so
	 * every later OK press adds instead of checking.
	 */
	private boolean isAdd=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		// The layout is inflated before super.onCreate runs, so the dialog views already exist
		// during the base class setup.
		setContentView(R.layout.mynewdialog_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		tv_title=(TextView) findViewById(R.id.tv_my_dialogtitle);
		editText=(EditText) findViewById(R.id.edt_dialog_message);
		btn_cancel=(Button) findViewById(R.id.bn_cancel);
		btn_sure=(Button) findViewById(R.id.bn_ok);
		tv_title.setText("添加好友");
		btn_cancel.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		imm.hideSoftInputFromWindow(btn_sure.getWindowToken(), 0);
	}

	@Override
	public void refresh(Object... params) {
		// arg1 carries the outcome: -200 shows the timeout toast, -300 shows the unknown-host
		// toast, and 200 means a reply body is in obj, dispatched on what.
		Message msg=(Message) params[0];
		// Only addFriend creates the progress dialog, so after a number check it can be null or
		// already gone; the guard covers both cases.
		if(progressDialog!=null&&progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		 if(msg.arg1==-200){
			MyToast calldaToast=new MyToast();
			calldaToast.showToast(getApplicationContext(), R.string.net_timeout);
		}else if(msg.arg1==-300){
			MyToast calldaToast=new MyToast();
			calldaToast.showToast(getApplicationContext(), R.string.unknow_host);
		}else if(msg.arg1==200){
			if(msg.what==37){
				// The reply is split on a literal pipe; for example "1|some text" shows "some
				// text" as a toast, while "0|..." moves on to nickname entry.
				String[] content = ((String) msg.obj).split("\\|");
				if("1".equals(content[0])){
					MyToast calldaToast=new MyToast();
					calldaToast.showToast(getApplicationContext(), content[1]);
				}else if("0".equals(content[0])){
					// The field is emptied and retyped as plain text so the same EditText can take
					// the nickname, while phoneNum keeps the checked number.
					editText.setText("");
					editText.setHint("请输入好友昵称");
					editText.setInputType(InputType.TYPE_CLASS_TEXT);
					isAdd=true;
				}
			}else if(msg.what==38){
				String[] content = ((String) msg.obj).split("\\|");
				if("1".equals(content[0])){
					MyToast calldaToast=new MyToast();
					calldaToast.showToast(getApplicationContext(), content[1]);
				}else if("0".equals(content[0])){
					// Task 8 is sent with an empty parameter map; on success the downloaded string
					// goes back as the "friends" extra before the screen closes.
					Task task = new Task(8);
					Map<String, Object> taskParams = new HashMap<String, Object>();
					task.setTaskParams(taskParams);
					DownLoadFriends.getInstance().downloadFriends(this, task,
							new DownLoadFriendsListener() {

								@Override
								public void onSuccess(String friends) {
									Intent intent=new Intent();
									intent.putExtra("friends", friends);
									setResult(10, intent);
									finish();
								}

								@Override
								public void onFailed(Object... params) {

								}
							});
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bn_cancel:
			finish();
			break;
		case R.id.bn_ok:
			hideKeyboard();
			// isAdd picks the step, so the first press checks the number and the later presses add
			// the friend.
			if(isAdd){
				addFriend();
			}else{
				isFriend();
			}
			break;
		}
	}

	//是否是好友
	private void isFriend() {
		// phoneNum is stored in a field because addFriend sends it again after the field has been
		// reused for the nickname.
		phoneNum=editText.getText().toString().trim();
		if(TextUtils.isEmpty(phoneNum)){
			new MyToast().showToast(this, "电话号码不能为空");
		}else{
			// The request carries the stored login name and password along with the trimmed
			// number; the reply comes back through refresh with what 37.
			Task task=new Task(37);
			Map<String, Object> taskParams = new HashMap<String, Object>();
			taskParams.put("loginName", MyFrameworkParams.getInstance().getUsername());
			taskParams.put("loginPwd", MyFrameworkParams.getInstance().getPassword());
			taskParams.put("phoneNumber", phoneNum);
			task.setTaskParams(taskParams);
			MainService.newTask(task);
		}
	}
	//添加好友
	private void addFriend() {
		// The dialog is shown before validation, so an empty nickname shows it and dismisses it at
		// once before the toast appears.
		progressDialog=new MyProgressDialog(this, "正在添加好友，请稍后...");
		progressDialog.show();
		nick=editText.getText().toString().trim();
		if(TextUtils.isEmpty(nick)){
			progressDialog.dismiss();
			new MyToast().showToast(this, "昵称不能为空");
		}else{
			Task task=new Task(38);
			Map<String, Object> taskParams = new HashMap<String, Object>();
			taskParams.put("loginName", MyFrameworkParams.getInstance().getUsername());
			taskParams.put("loginPwd", MyFrameworkParams.getInstance().getPassword());
			taskParams.put("phoneNumber", phoneNum);
			taskParams.put("fname", nick);
			task.setTaskParams(taskParams);
			MainService.newTask(task);
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)getSystemService(AddFriendActivity.INPUT_METHOD_SERVICE);
		// Both the active check and the focus check are needed, because getCurrentFocus can be
		// null when no view has focus.
		if(imm.isActive()&&getCurrentFocus()!=null){
			if (getCurrentFocus().getWindowToken()!=null) {
				 imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
}
