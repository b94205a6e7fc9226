/*
 * Runs a user login against an HTTP endpoint on a worker thread and turns the reply into listener
 * callbacks, retrying when the server replies with a timeout. The Handler that receives the result
 * is bound to the calling thread. Static fields carry state from the request side (userLogin,
 * asyncUserLogin, login) to the result side (handleLoginResult and parseLoginSuccessResult): the
 * login flag, the language, the request start time and the login-page flag.
 * parseLoginSuccessResult takes the reply fields, stores the credentials, starts SIP registration
 * and the friend download, then fetches an advertisement descriptor whose video is downloaded once
 * and reused afterwards. Error enums map to toasts, and an SMS JSON array maps to beans.
 */
package com.talmemex.activity.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.quamelio.my_library.bean.SMSBean;
import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.quamelio.my_library.logic.UserLoginErrorMsg;
import com.quamelio.my_library.logic.UserLoginListener;
import com.quamelio.my_library.util.ActivityUtil;
import com.quamelio.my_library.util.DesUtil;
import com.quamelio.my_library.util.Logger;
import com.quamelio.my_library.util.NetworkUtil;
import com.quamelio.my_library.util.SDCardListener;
import com.quamelio.my_library.util.SharedPreferenceUtil;
import com.quamelio.my_library.util.TimeFormatUtil;
import com.quamelio.my_library.util.net.HttpUtils;
import com.quamelio.my_library.view.MyToast;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.talmemex.R;
import com.talmemex.bean.AdvertisementBean;
import com.talmemex.bean.Task;
import com.talmemex.db.LocalUserInfo;
import com.talmemex.service.PhoneService;
import com.talmemex.utils.AdvertisementUtil;
import com.talmemex.utils.AppVersionChecker;
import com.talmemex.utils.download.DownLoadFriends;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.LinphoneManager;
import org.linphone.util.SipRegisterService;

/***
 * 登录控制器
 */
public class LoginController {

    static final String TAG = LoginController.class.getCanonicalName();
    /**
     * Lazily created single instance returned by getInstance.
     */
    private static LoginController mLoginController = null;
    /**
     * Language code captured in userLogin and sent by login as the "lan" parameter; it is static,
     * so the latest userLogin call decides the value.
     */
    private static String lan = null;
    /**
     * Shared by all callers: handleLoginResult sets it on every outcome and setUserLoginState
     * writes it; userLogin reads it to return early and getUserLoginState reads it.
     */
    private static boolean loginState = false; // 用户登录状态
    /**
     * When true, login adds the request time to the parameters and parseLoginSuccessResult saves
     * that time as "loginTime" once, then clears this flag.
     */
    private static boolean isLoginPage = false;
    /**
     * Start time in milliseconds of the latest login request; login writes it on the worker thread
     * and parseLoginSuccessResult reads it.
     */
    private static long time;

    /**
     * Selects the path that fetches a secret key first and builds the sign here by DES-encrypting
     * "username,password"; otherwise the task must already carry a ready "loginSign".
     */
    private boolean isInsideLogin = false;
    /**
     * Timeout retries made in the current userLogin call; reset at its start and increased by its
     * Handler.
     */
    private int loginRetryCount;

    /**
     * Private so that getInstance is the only way to obtain the controller.
     */
    private LoginController() {

    }

    /**
     * 获取单例
     *
     * @return
     */
    public synchronized static LoginController getInstance() {
        // Synchronizing on the class keeps two threads from creating two instances.
        if (mLoginController == null) {
            mLoginController = new LoginController();
        }
        return mLoginController;
    }

    /**
     * 获取用户登录状态
     *
     * @return the loginState true 为登录
     */
    public boolean getUserLoginState() {
        // Reports logged in only when the flag is set and both the username and the stored
        // (encrypted) password in MyFrameworkParams are non-empty, e.g. loginState true with an
        // empty password still gives false.
        boolean flag = false;
        Logger.d(TAG, "getUserLoginState loginState -> " + loginState);
        if (loginState) {
            String username = MyFrameworkParams.getInstance().getUsername();
            String password = MyFrameworkParams.getInstance().getPassword();
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                flag = true;
            } else {
                Logger.w(TAG, "getUserLoginState username or password is null.");
            }
        }
        return flag;
    }

    /**
     * 设置用户登录状态
     *
     * @param loginState
     */
    public void setUserLoginState(boolean loginState) {
        // Writes the shared static flag, so it affects every caller; once it is true, userLogin
        // reports success at once without contacting the server.
        LoginController.loginState = loginState;
    }

    /**
     * 用户登录
     *
     * @param context
     * @param task
     * @param loginListener 登陆监听
     */
    @SuppressLint("HandlerLeak")
    public synchronized void userLogin(final Context context, Task task, final UserLoginListener loginListener) {
        Logger.d(TAG, "LoginController startLogin.");

        // Reset before any early return so that each call gets the full retry budget.
        loginRetryCount = 0;

        if (loginListener == null) {
            throw new IllegalArgumentException("UserLoginListener 为空");
        }

        // Already logged in: success is reported with null in place of the reply fields, so
        // listeners must accept null here.
        if (loginState) {
            loginListener.loginSuccess(null);
            return;
        }

        if (!NetworkUtil.isAvailable(context)) {
            Logger.w(TAG, "LoginController no network conn.");
            loginListener.localLoginFailed(UserLoginErrorMsg.NO_NETWORK);
            return;
        }

        // Created on the calling thread, so that thread needs a Looper; results posted by the
        // worker are handled there, and the same Handler is reused for each retry.
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Returns true only for a timeout while retries remain; every other outcome has
                // already been reported to the listener.
                boolean loginTimeout = handleLoginResult(context, loginListener, msg);
                if (loginTimeout) {
                    // 如果是登录超时，则重试。
                    loginRetryCount++;
                    Logger.i(TAG, "UserLogin timeout Retry login. time is " + loginRetryCount);
                    // Example: timeouts at counts 0, 1 and 2 each lead here and raise the count to
                    // 3; the fourth timeout finds count 3 and fails with TIMEOUT, so at most four
                    // requests are sent.
                    asyncUserLogin(this, task);
                    return;
                } else {
                    return;
                }
            }
        };

        ActivityUtil activityUtil = new ActivityUtil();
        // Stored in the static field that login later reads on the worker thread.
        lan = activityUtil.language(context);
        if (isInsideLogin) {
            // Inside login fetches the secret key first, and the request starts only once the key
            // is known, because login encrypts the sign with it.
            AppVersionController.getInstance().userGetKey(context, task, new GetVersionListener() {

                @Override
                public void serverFailed(String result) {
                    loginListener.serverLoginFailed(result);
                }

                @Override
                public void onSuccess(Message versionMessage) {
                    // A null message is treated as the key already being held, so login goes ahead
                    // with the current private key.
                    if (versionMessage == null) {
                        // 已持有密钥，直接登录
                        asyncUserLogin(mHandler, task);
                    } else {
                        AppVersionChecker.AppVersionBean appVersionBean = AppVersionChecker.parseVersionInfo(context,
                                versionMessage);
                        Logger.i(TAG, "userGetKey--->onSuccess");
                        String key = appVersionBean.getSecretKey();
                        // An empty key fails the login with a message instead of sending a sign
                        // encrypted without a key.
                        if (!TextUtils.isEmpty(key)) {
                            MyFrameworkParams.getInstance().setPrivateKey(key);
                            asyncUserLogin(mHandler, task);
                        } else {
                            loginListener.serverLoginFailed(context.getString(R.string.get_key_failed));
                        }

                    }

                }

                @Override
                public void localFailed(UserLoginErrorMsg e) {
                    loginListener.localLoginFailed(e);
                }
            });
        } else {
            // Outside login sends the task's prepared loginSign unchanged, so no key fetch is
            // needed.
            asyncUserLogin(mHandler, task);
        }

    }

    /**
     * datas is the reply split on "|": index 2 is the login token, 4 the SIP server address, 5 the
     * hx user name and 6 an optional avatar path. Indexes 2, 4 and 5 must exist or an
     * ArrayIndexOutOfBoundsException escapes. With null datas, only the SIP registration, friend
     * download and ad lookup run, using the values already in MyFrameworkParams.
     */
    public static void parseLoginSuccessResult(Context context, String loginName, String loginPwd,
                                               final String countryCode, String[] datas) {

        SharedPreferenceUtil mPreferenceUtil = SharedPreferenceUtil.getInstance(context);

        // Saves the start time that login recorded, only for logins from the login page, and
        // clears the flag so a later login elsewhere does not overwrite it.
        if (isLoginPage) {
            mPreferenceUtil.putLong("loginTime", time, true);
            isLoginPage = false;
        }

        if (datas != null) {

            MyFrameworkParams.getInstance().setSipServerIP(datas[4]);

            Logger.v("处理登录成功信息", "当前SIP" + MyFrameworkParams.getInstance().getSipServerIP());
            // The token must be set before the encryption below, because it is the DES key for the
            // password.
            MyFrameworkParams.getInstance().setLoginToken(datas[2]);
            mPreferenceUtil.putString("login_key", datas[2], true);
            MyFrameworkParams.getInstance().setUsername(loginName);
            try {
                // If encryption fails, an error toast is shown but the flow continues, leaving the
                // password in MyFrameworkParams unchanged.
                String encryptPwd = DesUtil.encrypt(loginPwd, MyFrameworkParams.getInstance().getLoginToken());
                MyFrameworkParams.getInstance().setPassword(encryptPwd);
            } catch (Exception e) {
                e.printStackTrace();
                new MyToast().showToast(context, R.string.result_data_error);
            }
            context.startService(new Intent(context, PhoneService.class));
            // 头像路径为可选字段
            try {
                // Has its own catch, so a reply without index 6 simply skips the avatar path.
                String path = datas[6];
                if (!TextUtils.isEmpty(path)) {
                    mPreferenceUtil.putString("user_image_path", path, true);
                    LocalUserInfo.getInstance(context).setUserInfo("user_image_path", path);
                }
            } catch (Exception e) {
            }
            // Written together by the commit() that follows; the encrypted value comes from
            // MyFrameworkParams, so the encryption above must run first.
            mPreferenceUtil.putString("username", loginName);
            mPreferenceUtil.putString("pd_key", loginPwd);
            mPreferenceUtil.putString("encode_key", MyFrameworkParams.getInstance().getPassword());
            mPreferenceUtil.commit();

            MyFrameworkParams.getInstance().setHxusername(datas[5]);

        }

        Logger.i(TAG, MyFrameworkParams.getInstance().getSipServerIP() + "---5070---" + "86"
                + MyFrameworkParams.getInstance().getUsername());

        // SIP is set up for every call setting except "huibo".
        if (!"huibo".equals(MyFrameworkParams.getInstance().getCallSetting())) {
            // PhoneService 稍后才创建，SIP 引擎先在这里建立
            LinphoneManager.createAndStart(context);
            SipRegisterService sipRegisterService = SipRegisterService.getInstance();

            // Registers on port "5070" with "86" in front of the username, e.g. 12345 gives
            // "8612345", and uses the plain login password, not the encrypted one.
            sipRegisterService.initAccountInfo(MyFrameworkParams.getInstance().getSipServerIP(), "5070", "86"
                    + MyFrameworkParams.getInstance().getUsername(), loginPwd);
            sipRegisterService.refreshRegister();
        }

        // The friend download runs as task id 8 with an empty parameter map and no listener.
        Task downloadFriendsTask = new Task(8);
        Map<String, Object> taskParameters = new HashMap<String, Object>();
        downloadFriendsTask.setTaskParams(taskParameters);
        DownLoadFriends.getInstance().downloadFriends(context, downloadFriendsTask, null);

        // Passes the encrypted password from MyFrameworkParams, not loginPwd, to the advertisement
        // request.
        getCallWay(context, loginName, MyFrameworkParams.getInstance().getPassword());

    }

    /**
     * data is "imageUrl,videoUrl" and each name is the text after the last "/", e.g.
     * "a/p.jpg,b/m.mp4" gives "p.jpg" and "m.mp4". A part without "/" is used whole, since
     * lastIndexOf returns -1. With fewer than two comma-separated parts, the code throws inside
     * the try and the ad is skipped.
     */
    private static void analyzeAdData(Context context, String data) {
        String imageUrl;
        try {
            String[] path = data.split(",");

            imageUrl = path[0];
            String videoPath = path[1];

            String videoName = videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.length());

            String imageName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.length());

            Logger.i(TAG, "imageName=" + imageName + "     videoName=" + videoName);
            final AdvertisementBean advertisementBean = new AdvertisementBean();
            advertisementBean.setIvName(imageName);
            advertisementBean.setVideoName(videoName);
            advertisementBean.setIvPath(imageUrl);
            MyFrameworkParams.getInstance().setIvPath(imageUrl);
            // The query result decides whether a saved video is reused or the video is downloaded
            // again.
            AdvertisementUtil advertisementUtil = new AdvertisementUtil(context,
                    new AdvertisementUtil.AdvertisementListener() {

                        @Override
                        public void onQueryCompleted(List<AdvertisementBean> beans) {
                            boolean isShow = false;

                            if (beans != null && beans.size() > 0) {
                                Iterator<AdvertisementBean> iterator = beans.iterator();
                                while (iterator.hasNext()) {
                                    AdvertisementBean dBean = iterator.next();
                                    // A saved ad is reused only when both the image name and the
                                    // video name match the current reply, so a changed file name
                                    // leads to a fresh download.
                                    if (dBean.getIvName().equals(imageName)
                                            && dBean.getVideoName().equals(videoName)) {

                                        advertisementBean.setVideoPath(dBean.getVideoPath());
                                        isShow = true;
                                        Logger.i(TAG, "video has downloaded");
                                        Logger.i(TAG, "video path:" + dBean.getVideoPath());

                                        MyFrameworkParams.getInstance().setVideoPath(dBean.getVideoPath());

                                        break;
                                    }
                                }
                            } else {

                                Logger.i(TAG, "video has not downloaded");
                            }
                            // Save location: the external storage root when an SD card is
                            // available, otherwise an "ad" folder under the app files directory.
                            if (!isShow) {// 没有下载
                                MyFrameworkParams.getInstance().setIvPath(imageUrl);
                                String videoSavePath;
                                if (SDCardListener.isSDCardAvailable()) {

                                    videoSavePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                                            + videoName;
                                    Logger.v("广告路径", videoSavePath);
                                } else {

                                    videoSavePath = context.getFilesDir() + "/ad/" + videoName;
                                    Logger.v("广告路径", videoSavePath);
                                }
                                advertisementBean.setVideoPath(videoSavePath);
                                MyFrameworkParams.getInstance().setVideoPath(videoSavePath);
                                com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();
                                // The video path is set in MyFrameworkParams before the download
                                // finishes.
                                http.download(videoPath, videoSavePath, true, true, new RequestCallBack<File>() {

                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onLoading(long total, long current, boolean isUploading) {

                                    }

                                    @Override
                                    public void onSuccess(ResponseInfo<File> responseInfo) {

                                        Logger.i(TAG, "download vide success!");

                                        // 下载完成才记为已下载，失败或未下完时下次登录重新下载
                                        AdvertisementUtil advertisementUtil = new AdvertisementUtil(context, null);

                                        // A listener-less AdvertisementUtil is used only to store
                                        // the bean with its chosen video path.
                                        advertisementUtil.saveAD(advertisementBean);
                                    }

                                    @Override
                                    public void onFailure(HttpException error, String msg) {

                                        Logger.i(TAG, "download vide failed!");
                                    }
                                });
                            }
                        }
                    });

            // Starts the lookup; the match check and any download run in the listener above once
            // the query completes.
            advertisementUtil.startQueryAD();
        } catch (Exception e) {
        }

    }

    /**
     * 处理登录失败的情况
     *
     * @param errorMsg
     */
    public static void parseLocalLoginFaildInfo(Context context, UserLoginErrorMsg errorMsg) {
        MyToast calldaToast = new MyToast();
        // Switching on a null errorMsg throws NullPointerException; values not listed show no
        // toast.
        switch (errorMsg) {
            case NO_NETWORK:
                calldaToast.showToast(context, R.string.network_error);
                break;
            case CONN_NETWORK_FAILED:
                calldaToast.showToast(context, R.string.conn_failed);
                break;
            case SERVER_ERROR:
                calldaToast.showToast(context, R.string.server_error);
                break;
            case TIMEOUT:
                calldaToast.showToast(context, R.string.login_timeout);
                break;
            case UNKNOWN:
                calldaToast.showToast(context, R.string.unknownerror);
                break;
            default:
                break;
        }
    }

    /**
     * msg.what carries the task id that login set, and only id 1 counts as a login result; any
     * other id reports UNKNOWN. msg.arg1 holds the status: -1 for a request exception, -200 for
     * the timeout reply, -300 for the unknown-host reply and 200 for any other reply.
     */
    protected boolean handleLoginResult(Context context, UserLoginListener loginListener, Message msg) {
        boolean timeout = false; // 是否是登录超时
        if (msg.what == 1) {
            int result = msg.arg1; // 结果
            String[] datas = null;

            switch (result) {// 处理异常情况
                case -1:
                    loginState = false;
                    loginListener.localLoginFailed(UserLoginErrorMsg.SERVER_ERROR);
                    break;
                case -100:
                    loginState = false;
                    Logger.i(TAG, "TASK_NETWORK_ERROR");
                    loginListener.localLoginFailed(UserLoginErrorMsg.CONN_NETWORK_FAILED);
                    break;
                case -200:
                    // 如果失败次数到达一定数目，才认为是真正登录失败
                    if (loginRetryCount >= 3) {
                        MobclickAgent.onEvent(context, "login_timeout");
                        loginState = false;
                        loginListener.localLoginFailed(UserLoginErrorMsg.TIMEOUT);
                    } else {
                        timeout = true;
                    }
                    break;
                case -300:
                    loginState = false;
                    Logger.i(TAG, "TASK_UNKNOWN_HOST");
                    loginListener.localLoginFailed(UserLoginErrorMsg.CONN_NETWORK_FAILED);
                    break;
                case 200: // 本地联网结果
                    try {// 处理服务器返回的数据
                        // split takes a regex, so the pipe is escaped; a null obj or a missing
                        // index lands in the catch and reports SERVER_ERROR.
                        datas = ((String) msg.obj).split("\\|");

                        // A leading "0" means success and passes on the whole array; "1" means the
                        // server refused, with its message in field 1; anything else is a server
                        // error.
                        if ("0".equals(datas[0])) {
                            loginState = true;

                            loginListener.loginSuccess(datas);
                        } else if ("1".equals(datas[0])) {
                            loginState = false;
                            loginListener.serverLoginFailed(datas[1]);

                        } else {
                            loginState = false;
                            loginListener.localLoginFailed(UserLoginErrorMsg.SERVER_ERROR);
                        }
                    }

                    catch (Exception e) {
                        e.printStackTrace();
                        loginState = false;
                        loginListener.localLoginFailed(UserLoginErrorMsg.SERVER_ERROR);
                    }
                    break;
            }

            if (timeout) {
                return true;
            }
        } else {
            loginState = false;
            loginListener.localLoginFailed(UserLoginErrorMsg.UNKNOWN);
        }
        return false;
    }

    /**
     * 登陆方法
     */
    private void asyncUserLogin(final Handler mHandler, final Task task) {
        // Only starts the worker; the result arrives later through the Handler.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                login(mHandler, task);
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();

    }

    /**
     * Runs on the worker thread; every path, including an exception, ends by sending exactly one
     * message to the Handler in finally.
     */
    private void login(final Handler handler, Task task) {
        Map<String, Object> taskParams = task.getTaskParams();
        String loginSign = "";
        String loginType;
        if (isInsideLogin) {
            loginType = (String) taskParams.get("loginType");
            String username = (String) taskParams.get("username");
            String password = (String) taskParams.get("password");

            // Example: username "u" and password "p" give "u,p" before encryption; if encryption
            // fails, the sign stays "" and is still sent.
            String loginSign_us = username + "," + password;

            try {
                loginSign = DesUtil.encrypt(loginSign_us, MyFrameworkParams.getInstance().getPrivateKey());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            loginSign = (String) taskParams.get("loginSign");
            loginType = (String) taskParams.get("loginType");

        }

        Logger.d(TAG, "LoginControll do login -> " + task);

        // Recorded before the request so that parseLoginSuccessResult can later save when the
        // login began.
        time = System.currentTimeMillis();

        Map<String, String> params = new HashMap<String, String>();
        params.put("loginSign", loginSign);
        params.put("loginType", loginType);
        params.put("lan", lan);
        if (isLoginPage) {
            params.put("time", time + "");
        }
        Message msg = handler.obtainMessage(); // 获取Message
        String result = null;
        try {
            result = HttpUtils.getDatafFromPostConnClose("http://inter.app.example/inter/basic/login.jsp", params);

            // Line breaks are removed so the exact comparisons below and the "|" split in
            // handleLoginResult see clean text.
            result = result.replace("\n", "").replace("\r", "");

            // "19" maps to the timeout code that drives retries and "22" to the unknown-host code;
            // every other reply goes to handleLoginResult for parsing.
            if (result.equals("19")) {
                msg.arg1 = -200;
            } else if (result.equals("22")) {
                Logger.v(TAG, "TASK_UNKNOWN_HOST");
                msg.arg1 = -300;
            } else {

                msg.arg1 = 200;
            }
            Logger.d(TAG, "LoginControll login result : " + result);
        } catch (Exception e) {
            e.printStackTrace();
            // If the request returns null, the replace call throws and also ends here with code
            // -1.
            msg.arg1 = -1;
        } finally {
            // The task id must be 1 for handleLoginResult to treat this as a login result.
            msg.what = task.getTaskID();
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    /**
     * The Handler is created on the calling thread, so that thread needs a Looper. Only code 200
     * is acted on; -100 (no network), -200 (connect timeout) and -1 (other errors) are ignored.
     */
    private static void getCallWay(final Context context, final String loginName, final String psw) {

        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 200) {
                    String[] datas;
                    try {
                        datas = ((String) msg.obj).split("\\|");

                        // A leading "0" passes field 1, the "image,video" pair, to analyzeAdData;
                        // any other value shows field 1 as a toast.
                        if ("0".equals(datas[0])) {
                            analyzeAdData(context, datas[1]);

                        } else {
                            Toast.makeText(context, datas[1], Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        Thread thread = new Thread() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("loginName", loginName);
                params.put("loginPwd", psw);
                params.put("softType", "android");

                android.os.Message msg = mHandler.obtainMessage();

                try {
                    if (NetworkUtil.detect(context.getApplicationContext())) {
                        String data = HttpUtils.getDataFromHttpPost(
                                "http://inter.app.example/inter/basic/user_ad_url.jsp", params);
                        msg.what = 200;
                        msg.obj = data.replace("\n", "").replace("\r", "");
                    } else {
                        msg.what = -100;
                    }
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                    msg.what = -200;
                } catch (Exception e) {

                    e.printStackTrace();

                    msg.what = -1;
                } finally {
                    // Sends one message whatever happened in the request.
                    mHandler.sendMessage(msg);
                }
            }
        };
        thread.start();
    }

    /**
     * Must be set before userLogin, since userLogin reads it and login reads it again on the
     * worker thread.
     */
    public void setInsideLogin(boolean isInsideLogin) {
        this.isInsideLogin = isInsideLogin;
    }

    /**
     * Static, so it applies to the next login by any caller until parseLoginSuccessResult clears
     * it.
     */
    public void setLoginPage(boolean isLoginPage) {

        LoginController.isLoginPage = isLoginPage;
    }

    /**
     * Each object needs "caller", "id", "content" and "inTime", otherwise getString throws
     * JSONException and no list is returned. A time that fails to convert leaves the bean's time
     * unset. Every bean gets isRead 0, flag 1 and type 1.
     */
    protected static List<SMSBean> analyzeSMS(Context mContext, String data) throws JSONException {

        JSONArray jsonArray = new JSONArray(data);
        List<SMSBean> smsBeans = new ArrayList<SMSBean>();
        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject temp = (JSONObject) jsonArray.get(i);
            SMSBean bean = new SMSBean();
            bean.setPhoneNumber(temp.getString("caller"));
            bean.setServiceId(temp.getString("id"));
            bean.setContent(temp.getString("content"));
            String intime = temp.getString("inTime");
            try {
                bean.setTime(TimeFormatUtil.timeTOMillis(intime));
            } catch (Exception e) {

            }
            bean.setIsRead(0);
            bean.setFlag(1);
            bean.setType(1);
            smsBeans.add(bean);

        }
        return smsBeans;
    }
}
