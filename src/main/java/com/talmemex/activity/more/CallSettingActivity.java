/*
 * Lets the user pick one of four call modes, stored under the "CallSetting" preference key with
 * "huibo" as the default. initView restores the saved mode into MyFrameworkParams and marks its
 * row with a visible check image. Each row click updates the image, MyFrameworkParams and the
 * preference together. Choosing "zhineng", "shoudong" or "zhibo" starts PhoneService and
 * re-registers the SIP account after a short delay, while "huibo" stops PhoneService.
 */
package com.talmemex.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.quamelio.my_library.util.SharedPreferenceUtil;
import com.talmemex.R;
import com.talmemex.activity.MyBaseActivty;
import com.talmemex.service.PhoneService;

import java.util.ArrayList;
import java.util.List;

import org.linphone.util.SipRegisterService;

public class CallSettingActivity extends MyBaseActivty implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = CallSettingActivity.class.getName();
    private TextView tv_title;
    private TextView tv_back;
    private ImageView iv_back;
    private SharedPreferenceUtil mPreferenceUtil;
    private LinearLayout ll_zhineng;
    private LinearLayout ll_shoudong;
    private LinearLayout ll_zhibo;
    private LinearLayout ll_huibo;
    private ImageView iv_zhineng;
    private ImageView iv_shoudong;
    private ImageView iv_zhibo;
    private ImageView iv_huibo;
    /**
     * Holds the four check images so showOnly can switch them as a group; it is filled in initView
     * before any click can reach showOnly.
     */
    private List<ImageView> imageViews = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_call_setting);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_back = (TextView) findViewById(R.id.tv_back_content);
        iv_back = (ImageView) findViewById(R.id.iv_title_back);
        iv_zhineng = (ImageView)findViewById(R.id.iv_zhineng) ;
        iv_shoudong = (ImageView)findViewById(R.id.iv_shoudong) ;
        iv_zhibo = (ImageView)findViewById(R.id.iv_zhibo) ;
        iv_huibo = (ImageView)findViewById(R.id.iv_huibo) ;
        ll_zhineng = (LinearLayout) findViewById(R.id.ll_callset_zhineng);
        ll_shoudong = (LinearLayout) findViewById(R.id.ll_callset_shoudong);
        ll_zhibo = (LinearLayout) findViewById(R.id.ll_callset_zhibo);
        ll_huibo = (LinearLayout) findViewById(R.id.ll_callset_huibo);

        ll_zhineng.setOnClickListener(this);
        ll_shoudong.setOnClickListener(this);
        ll_zhibo.setOnClickListener(this);
        ll_huibo.setOnClickListener(this);
        imageViews = new ArrayList<ImageView>();
        imageViews.add(iv_zhineng);
        imageViews.add(iv_shoudong);
        imageViews.add(iv_zhibo);
        imageViews.add(iv_huibo);


        tv_title.setText(R.string.callsetting);
        tv_back.setText(R.string.goback);
        iv_back.setImageResource(R.drawable.iv_back);
        tv_back.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        mPreferenceUtil = SharedPreferenceUtil.getInstance(this);
        // A missing preference falls back to "huibo"; a stored value other than the four known
        // names still goes to MyFrameworkParams but leaves every check image at its layout
        // default.
        String CallSetting = mPreferenceUtil.getString("CallSetting", "huibo");
        // MyFrameworkParams is synced each time the screen opens, so it matches the stored choice
        // even before the user touches a row.
        MyFrameworkParams.getInstance().setCallSetting(CallSetting);
        if ("zhineng".equals(CallSetting)) {
            showOnly(iv_zhineng);
        } else if ("shoudong".equals(CallSetting)) {
            showOnly(iv_shoudong);
        } else if ("zhibo".equals(CallSetting)) {
            showOnly(iv_zhibo);
        } else if ("huibo".equals(CallSetting)) {
            showOnly(iv_huibo);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Compares by reference, so only the image passed in is shown; INVISIBLE rather than GONE
     * keeps each row's layout space unchanged.
     */
    private void showOnly(ImageView iv) {
        for (ImageView iview : imageViews) {
            if(iview==iv){
                iview.setVisibility(View.VISIBLE);
            }else{
                iview.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_back:
            case R.id.tv_back_content:
                finish();
                break;
            case R.id.ll_callset_zhineng:
                showOnly(iv_zhineng);
                MyFrameworkParams.getInstance().setCallSetting("zhineng");
                mPreferenceUtil.putString("CallSetting", "zhineng", true);
                // Each of these three choices calls startService and registers again, even when
                // the same mode is picked twice in a row.
                startLinphoneService();
                break;

            case R.id.ll_callset_shoudong:
                showOnly(iv_shoudong);
                MyFrameworkParams.getInstance().setCallSetting("shoudong");
                mPreferenceUtil.putString("CallSetting", "shoudong", true);
                startLinphoneService();
                break;

            case R.id.ll_callset_zhibo:
                showOnly(iv_zhibo);
                MyFrameworkParams.getInstance().setCallSetting("zhibo");
                mPreferenceUtil.putString("CallSetting", "zhibo", true);
                startLinphoneService();
                break;
            case R.id.ll_callset_huibo:
                showOnly(iv_huibo);
                MyFrameworkParams.getInstance().setCallSetting("huibo");
                mPreferenceUtil.putString("CallSetting", "huibo", true);
                // Only "huibo" stops PhoneService, and no SIP call is made for it.
                stopLinphoneService();
                break;
            default:
                break;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        buttonView.getId();
    }

    private void stopLinphoneService() {
        Intent mIntent = new Intent(this, PhoneService.class);
        stopService(mIntent);
    }

    /**
     * startService returns at once; the SIP registration is posted 500 ms later on a Handler bound
     * to the calling thread's looper, here the main thread, rather than run directly.
     */
    private void startLinphoneService() {
        Intent mIntent = new Intent(this, PhoneService.class);
        startService(mIntent);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    // Reads the password saved under "pd_key", the same key the registration and
                    // password-change screens write.
                    String password = mPreferenceUtil.getString("pd_key");
                    SipRegisterService sipRegisterService = SipRegisterService.getInstance();
                    // The account is built from the server IP held in MyFrameworkParams, the fixed
                    // string "5070", and the username prefixed with "86".
                    sipRegisterService.initAccountInfo(MyFrameworkParams.getInstance().getSipServerIP(), "5070",
                            "86" + MyFrameworkParams.getInstance().getUsername(), password);
                    sipRegisterService.refreshRegister();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }
}
