/*
 * Holds app-wide session and settings state in one lazily created singleton: login credentials and
 * tokens, SIP server address, balance, device flags, country data, and cached contact, call-log
 * and blacklist collections. Most fields live only in memory. Some setters also write the value to
 * SharedPreferenceUtil, and three getters (call setting, auto-answer, keyboard tone) load from
 * preferences on first read while their field is still null. saveGlobalCfg copies a subset of the
 * fields into an Android Bundle, and restoreGlobalCfg reads that subset back by the same keys, so
 * the two methods must stay in step.
 */
package com.quamelio.my_library.cfg;

import android.os.Bundle;

import com.quamelio.my_library.basic.MyApplication;
import com.quamelio.my_library.bean.CallLogBean;
import com.quamelio.my_library.bean.ContactPersonEntity;
import com.quamelio.my_library.bean.Country;
import com.quamelio.my_library.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class MyFrameworkParams {
    /**
     * The one shared instance; it is assigned only inside getInstance and never reset here.
     */
    private static MyFrameworkParams mCalldaFrameworkParams;
    /**
     * Private, so getInstance is the only way to obtain an object and every caller shares the same
     * state.
     */
    private MyFrameworkParams(){
    }
    /** 整个app需要的参数定义***/
    private String username;
    /**
     * Kept in memory only; saveGlobalCfg does not write it, so restoreGlobalCfg leaves whatever
     * value the singleton already has.
     */
    private String hxusername;
    private String password;
    private String encodedPwd;
    private String privateKey;
    private String loginToken;
    private String sipServerIP;
    private String accountBalance;
    private String callSetting;	//回拨呼叫的设置类型
    private boolean isBindKeyBoard;
    private boolean isbindMonkey;
    private boolean isGSMCanUse;
    private boolean isFXOCanUse;
    private List<ContactPersonEntity> blackList;
    private boolean isBindContact;
    private boolean isBindSMS;
    private boolean unbind;

    private String loveNum;
    private String macAddr;

    private int gsmSignal;

    private String MBSSID;

    private String countryCode;     // 国家代码
    /**
     * Like hxusername, this list is not part of the saved Bundle and survives a restore unchanged.
     */
    private List<Country> countryBeans;

    private String ivPath;
    private String videoPath;


    /** 回拨呼叫状态参数***/
    private Boolean isBackCallAutoAnswer;
    /**
     * Memory only, starts false on a new instance, and is not written to the Bundle.
     */
    private boolean isSipServiceRegistered;

    /** 非对应属性状态参数 ***/
    private Boolean isKeyBoardToneOn;
    private long lastInterceptCallTime;



    /** 数据参数***/
    private List<ContactPersonEntity> contactBeans;			//联系人数据集合
    private List<ContactPersonEntity> contactFriendsBeans;	//手机联系人数据集合
    private List<CallLogBean> callLogBeans;


    /**
     * Synchronized so that two threads making the first call at once cannot each create an
     * instance; every later call still takes the class lock.
     */
    public synchronized static MyFrameworkParams getInstance() {
        if (mCalldaFrameworkParams == null){
            mCalldaFrameworkParams = new MyFrameworkParams();
        }
        return mCalldaFrameworkParams;
    }

    public String getUsername() {
        return username;
    }
    public void setUsername(String username) {
        this.username = username;
    }

    public String getHxusername() {
        return hxusername;
    }

    public void setHxusername(String hxusername) {
        this.hxusername = hxusername;
    }

    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    public String getEncodedPwd() {
        return encodedPwd;
    }
    public void setEncodedPwd(String encodedPwd) {
        this.encodedPwd = encodedPwd;
    }
    public String getPrivateKey() {
        return privateKey;
    }
    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }
    public String getLoginToken() {
        return loginToken;
    }
    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }
    public String getSipServerIP() {
        return sipServerIP;
    }
    public void setSipServerIP(String sipServerIP) {
        this.sipServerIP = sipServerIP;
    }
    public String getAccountBalance() {
        return accountBalance;
    }
    public void setAccountBalance(String accountBalance) {
        this.accountBalance = accountBalance;
    }
    public String getCallSetting() {
        // A null field means the value has not been read yet, so the first call loads it from the
        // CallSetting preference. setCallSetting writes both the field and the same key, keeping
        // them equal afterwards.
        if(callSetting == null){
            callSetting = SharedPreferenceUtil.getInstance(MyApplication.getCalldaContext()).getString("CallSetting");
        }
        return callSetting;
    }
    public void setCallSetting(String callSetting) {
        this.callSetting = callSetting;
        SharedPreferenceUtil.getInstance(MyApplication.getCalldaContext()).putString("CallSetting", callSetting, true);
    }

    //下次是否自动登陆
    public boolean isUserAutoLogin() {
        // No field caches this flag, so every call reads the auto_login preference directly.
        return SharedPreferenceUtil.getInstance(MyApplication.getCalldaContext()).getBoolean("auto_login");
    }
    public void setUserAutoLogin(boolean isUserAutoLogin) {
        SharedPreferenceUtil.getInstance(MyApplication.getCalldaContext()).putBoolean("auto_login", isUserAutoLogin, true);
    }
    public boolean isBackCallAutoAnswer() {
        // The Boolean field uses null to mark "not loaded". Once it is loaded, set, or restored
        // from a Bundle, later calls return the field without touching preferences.
        if(isBackCallAutoAnswer == null){
            isBackCallAutoAnswer = SharedPreferenceUtil.getInstance(MyApplication.getCalldaContext()).getBoolean("autoanswer");
        }
        return isBackCallAutoAnswer;
    }
    public void setBackCallAutoAnswer(boolean isBackCallAutoAnswer) {
        // The field is set before the preference write, so reads through this getter see the new
        // value at once.
        this.isBackCallAutoAnswer = isBackCallAutoAnswer;
        SharedPreferenceUtil.getInstance(MyApplication.getCalldaContext()).putBoolean("autoanswer", isBackCallAutoAnswer, true);
    }
    public boolean isSipServiceRegistered() {
        return isSipServiceRegistered;
    }
    public void setSipServiceRegistered(boolean isSipServiceRegistered) {
        this.isSipServiceRegistered = isSipServiceRegistered;
    }
    public boolean isKeyBoardToneOn() {
        if(isKeyBoardToneOn == null){
            // The getter and setKeyBoardToneOn must use the same key004 key, or stored values
            // would not be found on the next load.
            isKeyBoardToneOn = SharedPreferenceUtil.getInstance(MyApplication.getCalldaContext()).getBoolean("key004");
        }
        return isKeyBoardToneOn;
    }
    public void setKeyBoardToneOn(boolean isKeyBoardToneOn) {
        this.isKeyBoardToneOn = isKeyBoardToneOn;
        SharedPreferenceUtil.getInstance(MyApplication.getCalldaContext()).putBoolean("key004", isKeyBoardToneOn, true);
    }
    public long getLastInterceptCallTime() {
        return lastInterceptCallTime;
    }
    public void setLastInterceptCallTime(long lastInterceptCallTime) {
        this.lastInterceptCallTime = lastInterceptCallTime;
    }
    public List<ContactPersonEntity> getContactBeans() {
        return contactBeans;
    }
    public void setContactBeans(List<ContactPersonEntity> contactBeans) {
        this.contactBeans = contactBeans;
    }
    /**
     * The field is primitive, so this getter boxes it and never returns null. A new instance
     * yields false.
     */
    public Boolean getIsBindKeyBoard() {
        return isBindKeyBoard;
    }
    /**
     * Unboxing the Boolean argument into the primitive field throws NullPointerException on null
     * before anything is stored. The same holds for setIsBindContact, setIsBindSMS and setUnbind.
     */
    public void setIsBindKeyBoard(Boolean isBindKeyBoard) {
        this.isBindKeyBoard = isBindKeyBoard;
        // The value goes to the isbindkeyboard preference, but getIsBindKeyBoard returns only the
        // in-memory field, so a fresh instance reports false whatever is stored.
        SharedPreferenceUtil.getInstance(MyApplication.getCalldaContext()).putBoolean("isbindkeyboard", isBindKeyBoard, false);
    }

    public Boolean getIsBindContact() {
        return isBindContact;
    }
    public void setIsBindContact(Boolean isBindContact) {
        this.isBindContact = isBindContact;
        SharedPreferenceUtil.getInstance(MyApplication.getCalldaContext()).putBoolean("isbindcontact", isBindContact, false);
    }

    public Boolean getIsBindSMS() {
        return isBindSMS;
    }
    public void setIsBindSMS(Boolean isBindSMS) {
        this.isBindSMS = isBindSMS;
        SharedPreferenceUtil.getInstance(MyApplication.getCalldaContext()).putBoolean("isbindsms", isBindSMS, false);
    }
    public Boolean getUnbind() {
        return unbind;
    }
    public void setUnbind(Boolean unbind) {
        this.unbind = unbind;
        SharedPreferenceUtil.getInstance(MyApplication.getCalldaContext()).putBoolean("unbind", unbind, false);
    }

    public List<ContactPersonEntity> getBlackList() {
        return blackList;
    }

    public void setBlackList(List<ContactPersonEntity> blackList) {
        this.blackList = blackList;
    }

    public List<ContactPersonEntity> getContactFriendsBeans() {
        return contactFriendsBeans;
    }
    public void setContactFriendsBeans(
            List<ContactPersonEntity> contactFriendsBeans) {
        this.contactFriendsBeans = contactFriendsBeans;
    }

    public List<CallLogBean> getCallLogBeans() {
        return callLogBeans;
    }
    public void setCallLogBeans(List<CallLogBean> callLogBeans) {
        this.callLogBeans = callLogBeans;
    }

    /**
     * Memory-only flag: unlike the other bind flags, its setter does not touch preferences.
     */
    public boolean isIsbindMonkey() {
        return isbindMonkey;
    }

    public boolean isGSMCanUse() {
        return isGSMCanUse;
    }

    public void setGSMCanUse(boolean GSMCanUse) {
        isGSMCanUse = GSMCanUse;
    }

    public boolean isFXOCanUse() {
        return isFXOCanUse;
    }

    public void setFXOCanUse(boolean FXOCanUse) {
        isFXOCanUse = FXOCanUse;
    }

    public void setIsbindMonkey(boolean isbindMonkey) {
        this.isbindMonkey = isbindMonkey;
    }

    public String getLoveNum() {
        return loveNum;
    }
    public void setLoveNum(String loveNum) {
        this.loveNum = loveNum;
        // Persisted under love_number, but getLoveNum reads only the field, so the stored value is
        // not reloaded by this class.
        SharedPreferenceUtil.getInstance(MyApplication.getCalldaContext()).putString("love_number", loveNum, true);
    }
    public String getMacAddr() {
        return macAddr;
    }
    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
        // Persisted under mac_address; as with loveNum, the getter returns only the in-memory
        // field.
        SharedPreferenceUtil.getInstance(MyApplication.getCalldaContext()).putString("mac_address", macAddr, true);
    }

    public String getCountryCode() {
        return countryCode;
    }
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public List<Country> getCountryBeans() {
        return countryBeans;
    }
    public void setCountryBeans(List<Country> countryBeans) {
        this.countryBeans = countryBeans;
    }

    public String getMBSSID() {
        return MBSSID;
    }

    public void setMBSSID(String MBSSID) {
        this.MBSSID = MBSSID;
    }

    public int getGsmSignal() {
        return gsmSignal;
    }

    public void setGsmSignal(int gsmSignal) {
        this.gsmSignal = gsmSignal;
    }

    public String getIvPath() {
        return ivPath;
    }

    public void setIvPath(String ivPath) {
        this.ivPath = ivPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * Writes state under fixed keys that restoreGlobalCfg must read back unchanged. For example,
     * the login token uses the lowercase key logintoken in both methods.
     */
    public void saveGlobalCfg(Bundle outState) {
        outState.putString("username",username);
        outState.putString("password",password);
        outState.putString("encodedPwd",encodedPwd);
        outState.putString("privateKey",privateKey);
        outState.putString("logintoken",loginToken);
        outState.putString("sipServerIP",sipServerIP);
        outState.putString("accountBalance",accountBalance);
        outState.putString("callSetting",callSetting);
        try {
            // Calling the getters rather than reading the fields forces a preference load when the
            // cache is null, so the Bundle holds real values. If the first call throws, the
            // keyboard-tone key is skipped as well, because both share one try block.
            outState.putBoolean("isBackCallAutoAnswer",isBackCallAutoAnswer());
            outState.putBoolean("isKeyBoardToneOn",isKeyBoardToneOn());
        } catch (Exception e) {
        }
        // Primitive fields need no unboxing here, so these puts cannot fail on null.
        outState.putBoolean("isBindKeyBoard",isBindKeyBoard);
        outState.putBoolean("isbindMonkey",isbindMonkey);
        outState.putBoolean("isGSMCanUse",isGSMCanUse);
        outState.putBoolean("isFXOCanUse",isFXOCanUse);

        outState.putString("loveNum",loveNum);
        outState.putString("macAddr",macAddr);
        outState.putString("countryCode",countryCode);
        outState.putString("ivPath",ivPath);
        outState.putString("videoPath",videoPath);

        outState.putInt("gsmSignal",gsmSignal);

        // each list is wrapped as the single element of a parcelable array list
        ArrayList blist = new ArrayList();
        // contactBeans is stored under the key contact, which restoreGlobalCfg reads. A null list
        // still produces a one-element list whose single entry is null.
        blist.add(contactBeans);
        outState.putParcelableArrayList("contact",blist);

        ArrayList flist = new ArrayList();
        flist.add(contactFriendsBeans);
        outState.putParcelableArrayList("contactFriendsBeans",flist);

        ArrayList clist = new ArrayList();
        clist.add(callLogBeans);
        outState.putParcelableArrayList("callLogBeans",clist);

        ArrayList rlist = new ArrayList();
        rlist.add(blackList);
        outState.putParcelableArrayList("blackList",rlist);

    }

    /**
     * Overwrites fields from the Bundle. A missing string key gives null, and a missing boolean or
     * int key gives false or 0 (Bundle defaults). Those defaults replace current values rather
     * than leaving them alone.
     */
    public void restoreGlobalCfg(Bundle savedInstanceState) {
        ivPath = savedInstanceState.getString("ivPath");
        videoPath = savedInstanceState.getString("videoPath");
        username = savedInstanceState.getString("username");
        password = savedInstanceState.getString("password");
        encodedPwd = savedInstanceState.getString("encodedPwd");
        privateKey = savedInstanceState.getString("privateKey");
        loginToken = savedInstanceState.getString("logintoken");
        sipServerIP = savedInstanceState.getString("sipServerIP");
        loveNum = savedInstanceState.getString("loveNum");
        macAddr = savedInstanceState.getString("macAddr");
        accountBalance = savedInstanceState.getString("accountBalance");
        // After this line both Boolean caches are non-null, so the lazy preference load in
        // isBackCallAutoAnswer and isKeyBoardToneOn no longer runs. An absent key sets false, not
        // null, so the stored preference is never consulted afterwards.
        isBackCallAutoAnswer = savedInstanceState.getBoolean("isBackCallAutoAnswer");
        callSetting = savedInstanceState.getString("callSetting");
        countryCode = savedInstanceState.getString("countryCode");
        isKeyBoardToneOn = savedInstanceState.getBoolean("isKeyBoardToneOn");
        isBindKeyBoard = savedInstanceState.getBoolean("isBindKeyBoard");
        isbindMonkey = savedInstanceState.getBoolean("isbindMonkey");
        isFXOCanUse = savedInstanceState.getBoolean("isFXOCanUse");
        isGSMCanUse = savedInstanceState.getBoolean("isGSMCanUse");

        gsmSignal = savedInstanceState.getInt("gsmSignal");

        try {
            // If the key is absent, getParcelableArrayList returns null and get(0) throws. The
            // catch then leaves contactBeans unchanged. If the saved list was null, element 0 is
            // null and the field becomes null.
            contactBeans = (List) savedInstanceState.getParcelableArrayList("contact").get(0);
        } catch (Exception e) {
        }

        try {
            // Same pattern as contact: a missing key or a failed cast keeps the current list, and
            // a saved null restores null.
            contactFriendsBeans = (List) savedInstanceState.getParcelableArrayList("contactFriendsBeans").get(0);
        } catch (Exception e) {
        }

        try {
            // Reads the blackList key written in saveGlobalCfg; any exception keeps the current
            // blacklist.
            blackList = (List) savedInstanceState.getParcelableArrayList("blackList").get(0);
        } catch (Exception e) {
        }

        try {
            // Each list sits in its own try, so a failure here does not undo the lists already
            // restored above.
            callLogBeans = (List) savedInstanceState.getParcelableArrayList("callLogBeans").get(0);
        } catch (Exception e) {
        }
    }
}
