/*
 * Registers a new account by phone number and password. initView wires the views and a watcher
 * that enables the register button once the number field has text. A click on that button
 * validates the inputs in checkAndRegist; if they pass, sendRegisterRequest shows a progress
 * dialog and queues a Task numbered 2 with MainService. The reply arrives in refresh as a Message,
 * and a "0" status saves the credentials and opens the main screen. Picking a country starts
 * CountryChooseActivity for a result, and onActivityResult fills the country name and code fields
 * from it.
 */
package com.talmemex.activity.logic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.quamelio.my_library.util.ActivityUtil;
import com.quamelio.my_library.util.Logger;
import com.quamelio.my_library.util.SharedPreferenceUtil;
import com.quamelio.my_library.view.MyProgressDialog;
import com.quamelio.my_library.view.MyToast;
import com.talmemex.R;
import com.talmemex.activity.GuideActivity;
import com.talmemex.activity.MyBaseActivty;
import com.talmemex.activity.NewMainAcitivity;
import com.talmemex.bean.Task;
import com.talmemex.service.MainService;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends MyBaseActivty implements View.OnClickListener {

    private TextView tv_title;
    private TextView tv_cancel ;
    private EditText edt_phonenum;
    private EditText edt_psw ;
    private Button btn_regist ;
    private MyProgressDialog progressDialog ;
    /**
     * Country code as last read from the code field or set by onActivityResult; on success it is
     * saved as the user's country code.
     */
    private String code ;
    private String phonenum ;
    private String password ;
    private SharedPreferenceUtil preferenceUtil ;
    private InputMethodManager imm ;
    /**
     * Country part of the device locale (for example "CN"), sent as the "lan" request parameter;
     * empty until initView runs.
     */
    private String language = "" ;
    private LinearLayout ll_country ;
    private TextView tv_country ;
    private LinearLayout ll_countrycode ;
    private EditText edt_countrycode ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place while the base
        // class's creation runs.
        setContentView(R.layout.activity_regist);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {

        Locale locale = getResources().getConfiguration().locale ;
        language = locale.getCountry();
        preferenceUtil = SharedPreferenceUtil.getInstance(this);
        ll_country = (LinearLayout)findViewById(R.id.ll_choose_country) ;
        ll_countrycode = (LinearLayout)findViewById(R.id.ll_edt_country) ;
        tv_country = (TextView)findViewById(R.id.tv_country);
        tv_cancel = (TextView)findViewById(R.id.tv_back_content) ;
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText(R.string.btn_regist);
        tv_cancel.setText(R.string.cancel);
        edt_countrycode = (EditText)findViewById(R.id.edt_country_code) ;
        edt_phonenum = (EditText)findViewById(R.id.edt_regist_phonenum) ;
        edt_psw = (EditText)findViewById(R.id.edt_regist_psw) ;
        btn_regist = (Button)findViewById(R.id.btn_regist) ;
        // Starts disabled; mTextWatcher turns it on while the phone number field holds any text.
        btn_regist.setEnabled(false);

        edt_phonenum.addTextChangedListener(mTextWatcher);

        ll_country.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        btn_regist.setOnClickListener(this);
        // Both the country row and the code row open the same chooser in onClick.
        ll_countrycode.setOnClickListener(this);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);


    }

    @Override
    public void refresh(Object... params) {
        // params[0] must be the Message for a finished task; any other type fails the cast.
        Message msg = (Message) params[0];
        if(progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        // Only messages whose what is 2, the same number used to build the register Task, are
        // acted on; others just close the dialog.
        if (msg.what == 2){
            if(progressDialog!=null&&progressDialog.isShowing()){
                progressDialog.dismiss();
                progressDialog = null ;
            }
            // An arg1 of 200 means a reply body in obj; any other value shows the generic
            // register_failed toast.
            if (msg.arg1 == 200) {
                String result = (String) msg.obj;
                Logger.i("手动注册", result);
                // The reply has the form "status|message"; for example "0|ok" splits into
                // ["0","ok"], and a leading "0" means success.
                String[] content = result.split("\\|");
                if ("0".equals(content[0])) {
                    // Credentials go both to the in-memory MyFrameworkParams and to shared
                    // preferences; commit persists the preference writes.
                    MyFrameworkParams.getInstance().setUsername(phonenum);
                    MyFrameworkParams.getInstance().setPassword(password);
                    MyFrameworkParams.getInstance().setCountryCode(code);
                    preferenceUtil.putString("username", phonenum);
                    preferenceUtil.putString("pd_key", password);
                    preferenceUtil.putString("countryCode", code);
                    preferenceUtil.commit();
                    Intent intent = new Intent(this,NewMainAcitivity.class) ;
                    intent.putExtra("isLogin", false);
                    LoginController.getInstance().setLoginPage(true);
                    startActivity(intent);

                } else {
                    // The try covers a reply with no "|", where content[1] throws
                    // ArrayIndexOutOfBoundsException and only a stack trace is printed.
                    try {
                        MyToast calldaToast = new MyToast();
                        calldaToast.showToast(getApplicationContext(), content[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                MyToast calldaToast = new MyToast();
                calldaToast.showToast(getApplicationContext(), R.string.register_failed);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tv_back_content:
                // Cancel opens GuideActivity through ActivityUtil; this screen does not call
                // finish itself.
                ActivityUtil.gotoActivity(this,GuideActivity.class);
                break ;
            case R.id.ll_choose_country :
            case R.id.ll_edt_country:
                Logger.i("tiaozhuan","tiaozhuan guo jia");
                Intent intent = new Intent(this,CountryChooseActivity.class);
                // Request code 100 is sent, but onActivityResult acts on the result code alone.
                startActivityForResult(intent, 100);
                break ;
            case R.id.btn_regist :
                imm.hideSoftInputFromWindow(btn_regist.getWindowToken(),0);
                checkAndRegist();
                break ;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: empty number, number
     * under 7 characters, number under 11 characters when the code is "86", empty password,
     * password not 6 to 16 word characters, and the literal "000000". Example: code "86" with
     * "1380013800" (10 characters) is rejected, while code "44" with the same number passes the
     * number checks.
     */
    private void checkAndRegist(){
        // Trimmed values are kept in fields because refresh saves these same values if the server
        // accepts them.
        phonenum =edt_phonenum.getText().toString().trim();
        password = edt_psw.getText().toString().trim();
        code = edt_countrycode.getText().toString().trim() ;
        if (phonenum.equals("") || phonenum.length() < 1) {
            MyToast calldaToast = new MyToast();
            calldaToast.showToast(getApplicationContext(), R.string.input_phonenum);
        } else if(phonenum.length() < 7) {
            MyToast calldaToast = new MyToast();
            calldaToast.showToast(getApplicationContext(), R.string.wrong_phonenum);
        }else if("86".equals(code)&&phonenum.length()<11){
            MyToast calldaToast = new MyToast();
            calldaToast.showToast(getApplicationContext(), R.string.wrong_phonenum);
        } else if (password.equals("") || password.length() < 1) {
            MyToast calldaToast = new MyToast();
            calldaToast.showToast(getApplicationContext(), R.string.input_pwd);
        } else {
            // \w covers letters, digits and underscore, so "abc_123" passes while "abc12" (too
            // short) and "abc-123" (hyphen) fail.
            Pattern p = Pattern.compile("\\w{6,16}");
            Matcher m = p.matcher(password);
            if (!m.matches()) {
                MyToast myToast = new MyToast();
                myToast.showToast(getApplicationContext(), R.string.pwd_type);
            } else {
                // "000000" satisfies the pattern, so it needs its own rejection.
                if("000000".equals(password)){
                    MyToast myToast = new MyToast();
                    myToast.showToast(getApplicationContext(), R.string.pwd_wrong);
                }else {
                    sendRegisterRequest();
                }
            }
        }
    }

    private void sendRegisterRequest(){
        progressDialog = new MyProgressDialog(this,getString(R.string.registering)) ;
        progressDialog.show();
        Task task = new Task(2);
        Map<String, Object> taskParams = new HashMap<String, Object>();
        taskParams.put("phoneNumber", phonenum);
        taskParams.put("password", password);
        taskParams.put("softType", "android");
        taskParams.put("lan", language);
        task.setTaskParams(taskParams);
        Logger.i("发送注册", "phoneNumber=" + phonenum + ", lan=" + language);
        MainService.newTask(task);
    }

    /**
     * Watches only the phone number field; the password field has no watcher, so the button can be
     * enabled with an empty password, which checkAndRegist then rejects.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence changedText ;
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            changedText = charSequence ;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // changedText is untrimmed, so a number made only of spaces still enables the button;
            // the trim in checkAndRegist catches that case.
            if(changedText.length()<=0){
                btn_regist.setEnabled(false);
            }else{
                btn_regist.setEnabled(true);
            }
        }
    } ;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.v("注册", "onActivityResult");
        // Only result code 20 is handled, whatever the request code; data must then carry an
        // extras bundle with "code" and "name".
        if (20 == resultCode) {
            code = data.getExtras().getString("code");
            String name = data.getExtras().getString("name");
            tv_country.setText(name);
            // The field must be updated because checkAndRegist rereads code from it, overwriting
            // the value just stored in the field above.
            edt_countrycode.setText("" + code);
            Logger.v("regesitactivity", "code:" + code + "\nname" + name);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
