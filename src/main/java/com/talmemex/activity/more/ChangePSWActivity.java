/*
 * Changes the logged-in user's password. One watcher shared by the old, new and repeat fields
 * copies their trimmed text into fields and enables the change button only when all three are
 * filled. A click validates the new password and its repeat in changePSW, shows a progress dialog
 * and queues a Task numbered 6 with MainService. The reply reaches refresh as a Message whose arg1
 * and "status|message" body decide the toast. On success the stored password is replaced in
 * MyFrameworkParams and shared preferences and the screen closes.
 */
package com.talmemex.activity.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.quamelio.my_library.util.DesUtil;
import com.quamelio.my_library.util.SharedPreferenceUtil;
import com.quamelio.my_library.view.MyProgressDialog;
import com.quamelio.my_library.view.MyToast;
import com.talmemex.R;
import com.talmemex.activity.MyBaseActivty;
import com.talmemex.bean.Task;
import com.talmemex.service.MainService;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangePSWActivity extends MyBaseActivty implements View.OnClickListener {

    private TextView tv_back;
    private TextView tv_forget;
    private Button btn_change;
    private EditText edt_old;
    private EditText edt_new;
    private EditText edt_again;
    /**
     * Set only by mTextWatcher's afterTextChanged; changePSW relies on these values, and the
     * button stays disabled until the watcher has run.
     */
    private String old_psw;
    private String new_psw;
    private String again_psw;
    private MyProgressDialog progressDialog;
    private SharedPreferenceUtil sharedPreferenceUtil;
    private TextView tv_title;
    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_psw);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        sharedPreferenceUtil = SharedPreferenceUtil.getInstance(this);
        tv_back = (TextView) findViewById(R.id.tv_back_content);
        tv_forget = (TextView) findViewById(R.id.tv_froget_psw);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_title_back);
        btn_change = (Button) findViewById(R.id.btn_change);
        edt_again = (EditText) findViewById(R.id.edt_again_psw);
        edt_old = (EditText) findViewById(R.id.edt_old_psw);
        edt_new = (EditText) findViewById(R.id.edt_new_psw);

        tv_title.setText(R.string.change_psw);
        tv_back.setText(R.string.setup);
        iv_back.setImageResource(R.drawable.iv_back);

        // Starts disabled; the watcher enables it only when all three fields hold non-blank text.
        btn_change.setEnabled(false);
        edt_old.addTextChangedListener(mTextWatcher);
        edt_new.addTextChangedListener(mTextWatcher);
        edt_again.addTextChangedListener(mTextWatcher);

        tv_back.setOnClickListener(this);
        tv_forget.setOnClickListener(this);
        btn_change.setOnClickListener(this);

    }

    @Override
    public void refresh(Object... params) {
        // params[0] must be the Message for the finished task; the branch is chosen from arg1
        // alone.
        Message msg = (Message) params[0];
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // An arg1 of -200 shows net_timeout and -300 shows unknow_host; 200 means a reply body in
        // obj, and any other value shows getdata_fail.
        if (msg.arg1 == -200) {
            MyToast calldaToast = new MyToast();
            calldaToast.showToast(getApplicationContext(), R.string.net_timeout);
        } else if (msg.arg1 == -300) {
            MyToast calldaToast = new MyToast();
            calldaToast.showToast(getApplicationContext(), R.string.unknow_host);
        } else {
            if (msg.arg1 == 200) {
                String result = (String) msg.obj;
                String[] content = result.split("\\|");
                // A "1" status shows the server's message as a failure, "0" is success, and any
                // other status shows server_error; for example "0|done" saves the password, toasts
                // "done" and closes.
                if ("1".equals(content[0])) {
                    MyToast calldaToast = new MyToast();
                    calldaToast.showToast(getApplicationContext(), content[1]);
                } else if ("0".equals(content[0])) {
                    try {
                        // MyFrameworkParams gets the DES-encrypted new password keyed by the login
                        // token, while preferences get the typed text under "pd_key", the key
                        // CallSettingActivity reads for SIP registration.
                        String newPassword = DesUtil.encrypt(again_psw, MyFrameworkParams.getInstance().getLoginToken());
                        MyFrameworkParams.getInstance().setPassword(newPassword);
                        sharedPreferenceUtil.putString("pd_key", again_psw);
                        sharedPreferenceUtil.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MyToast calldaToast = new MyToast();
                    calldaToast.showToast(getApplicationContext(), content[1]);
                    finish();
                } else {
                    MyToast calldaToast = new MyToast();
                    calldaToast.showToast(getApplicationContext(), R.string.server_error);
                }

            } else {
                MyToast calldaToast = new MyToast();
                calldaToast.showToast(getApplicationContext(), R.string.getdata_fail);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back_content:
                finish();
                break;
            case R.id.tv_froget_psw:
                Intent intent = new Intent();
                intent.setClass(this, FindPSWActivity.class);
                // FindPSWActivity receives "ChangePSWActivity" under the fromPage extra.
                intent.putExtra("fromPage", "ChangePSWActivity");
                startActivity(intent);
                break;

            case R.id.btn_change:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(btn_change.getWindowToken(), 0);
                changePSW();
                break;
        }
    }

    /**
     * Only the new password is checked: it must be 6 to 16 letters, digits or underscores and
     * equal the repeat. For example "abc123" with repeat "abc124" passes the pattern but fails the
     * equality and shows mmbyz.
     */
    private void changePSW() {
        Pattern p = Pattern.compile("\\w{6,16}");
        Matcher m = p.matcher(new_psw);
        if (!m.matches()) {
            MyToast calldaToast = new MyToast();
            calldaToast.showToast(getApplicationContext(), R.string.pwd_type);
        } else if (!new_psw.equals(again_psw)) {
            MyToast calldaToast = new MyToast();
            calldaToast.showToast(getApplicationContext(), R.string.mmbyz);
        } else {

            progressDialog = new MyProgressDialog(this, getString(R.string.zzxg));
            progressDialog.show();

            Locale locale = getResources().getConfiguration().locale;
            // Country part of the configured locale, for example "CN", sent as "lan".
            String language = locale.getCountry();
            Task task = new Task(6);
            Map<String, Object> taskParams = new HashMap<String, Object>();
            // The request carries the current login name and password from MyFrameworkParams
            // alongside the typed old and new passwords.
            taskParams.put("loginName", MyFrameworkParams.getInstance().getUsername());
            taskParams.put("loginPwd", MyFrameworkParams.getInstance().getPassword());
            taskParams.put("softType", "android");
            taskParams.put("oldPwd", old_psw);
            taskParams.put("newPwd", new_psw);
            taskParams.put("lan", language);
            task.setTaskParams(taskParams);
            MainService.newTask(task);

        }

    }

    /**
     * One instance serves all three fields, so changedText holds whichever field changed last, not
     * one particular field.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence changedText;

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            changedText = charSequence;
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable arg0) {
            // All three fields are reread on every change, keeping old_psw, new_psw and again_psw
            // current for changePSW.
            old_psw = edt_old.getText().toString().trim();
            new_psw = edt_new.getText().toString().trim();
            again_psw = edt_again.getText().toString().trim();


            // The button enables only when the edited field and all three trimmed values are
            // non-empty; typing "a" in the old field while the new field is empty leaves it
            // disabled.
            if (changedText.length() <= 0 || TextUtils.isEmpty(again_psw) || "".equals(old_psw) || "".equals(new_psw)) {
                btn_change.setEnabled(false);
            } else {
                btn_change.setEnabled(true);
            }


        }
    };
}
