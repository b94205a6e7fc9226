/*
 * Backs the "me" tab: it shows the stored user name and avatar, sends each tapped row to its
 * activity, opens a share panel, and offers logout and account switching. initView runs from
 * onActivityCreated. It finds every view, registers the fragment as the single click listener, and
 * configures the shared UMSocialService with handlers and per-platform content before any share
 * panel can open. Tapping the avatar opens a popup whose camera and album choices start activities
 * for a result, and onActivityResult routes either image through ClipActivity before showing the
 * clipped file. Both logout paths clear the session held in MyFrameworkParams and LoginController,
 * then finish every activity in MyApplication.myActivities.
 */
package com.talmemex.activity.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quamelio.my_library.basic.MyApplication;
import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.quamelio.my_library.util.ActivityUtil;
import com.quamelio.my_library.util.Logger;
import com.quamelio.my_library.util.SharedPreferenceUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.talmemex.R;
import com.talmemex.activity.logic.LoginActivity;
import com.talmemex.activity.logic.LoginController;
import com.talmemex.activity.more.AboutUsActivity;
import com.talmemex.activity.more.ClipActivity;
import com.talmemex.activity.more.ContactBackupActivity;
import com.talmemex.activity.more.HelpCenterActivity;
import com.talmemex.activity.more.MonkeyboxSettingActivity;
import com.talmemex.activity.more.QueryBalanceActivity;
import com.talmemex.activity.more.image.ChooseBackgroundActivity;
import com.talmemex.activity.more.recharge.RechargeWayActivity;
import com.talmemex.service.MainService;
import com.talmemex.service.PhoneService;
import com.talmemex.utils.ImageTools;
import com.talmemex.utils.download.LoadUserAvatar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.linphone.util.SipRegisterService;

public class MyMoreInfoFragment extends Fragment implements OnClickListener {
	/**
	 * Every handler, content object and the post listener is set on this one controller, so
	 * initView's configuration must run before onClick calls openShare.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private LinearLayout ll_pay;
	private TextView tv_yue, tv_backup, tv_aboutus, tv_friend, tv_title,
			tv_bmfw, tv_myselfe, tv_settings, tv_help,tv_get_money;
	private TextView tv_nickname, tv_account;

	private CircleImageView iv_avatar;
	private SharedPreferenceUtil mSharedPreferenceUtil;
	private Button btn_exit,btn_zhuxiao;

	/**
	 * Read from the "user_image_path" preference in initView; when it is empty no avatar is loaded
	 * and the layout's own image stays.
	 */
	private String userIvPath = "";
	private LayoutInflater layoutInflater;
	private TextView photograph, albums;
	private LinearLayout cancel;
	/**
	 * Request codes that onActivityResult switches on: PHOTOZOOM for an album pick, PHOTOTAKE for
	 * a camera capture and IMAGE_COMPLETE for the return from ClipActivity.
	 */
	public static final int PHOTOZOOM = 100;
	public static final int PHOTOTAKE = 101;
	public static final int IMAGE_COMPLETE = 102;
	public static final int CROPREQCODE = 103;
	/**
	 * Set in onActivityResult to the image path handed to ClipActivity, taken either from the
	 * album result or from photoSavePath plus photoSaveName.
	 */
	private String path ;
	/**
	 * Together with photoSaveName this names the file the camera writes to. The PHOTOTAKE result
	 * rebuilds the path from these two fields rather than reading the returned intent.
	 */
	private String photoSavePath;
	private String photoSaveName;
	/**
	 * Built on the first avatar tap and reused after that, so initPop wires the popup's buttons
	 * only once.
	 */
	private PopupWindow popWindow;
	private NotificationManager notificationManager;
	private SocializeListeners.SnsPostListener snsPostListener;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_my_moreinfo, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// onCreateView inflates a new view each time, so its views and listeners are wired on every
		// creation, saved state or not.
		initView();
	}

	/**
	 * Every lookup goes through getView(), so this must run after onCreateView has returned the
	 * inflated layout.
	 */
	private void initView() {
		layoutInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mSharedPreferenceUtil = SharedPreferenceUtil
				.getInstance(getActivity());
		userIvPath = mSharedPreferenceUtil.getString("user_image_path",
				"");
		tv_title = (TextView) getView().findViewById(R.id.tv_title);
		tv_account = (TextView) getView().findViewById(R.id.tv_account);
		tv_nickname = (TextView) getView().findViewById(R.id.tv_nickname);
		tv_yue = (TextView) getView().findViewById(R.id.tv_more_yue);
		tv_backup = (TextView) getView().findViewById(R.id.tv_more_backup);
		tv_aboutus = (TextView) getView().findViewById(R.id.tv_more_aboutus);
		tv_friend = (TextView) getView().findViewById(R.id.tv_more_friend);
		tv_bmfw = (TextView) getView().findViewById(R.id.tv_more_bmfw);
		tv_myselfe = (TextView) getView().findViewById(R.id.tv_more_myselfe);
		tv_get_money = (TextView) getView().findViewById(R.id.tv_more_get_money);
		tv_settings = (TextView) getView().findViewById(R.id.tv_more_settings);
		tv_help = (TextView) getView().findViewById(R.id.tv_more_help);
		btn_exit = (Button) getView().findViewById(R.id.exit);
		btn_zhuxiao = (Button) getView().findViewById(R.id.btn_zhuxiao);
		ll_pay = (LinearLayout) getView().findViewById(R.id.ll_pay);

		iv_avatar = (CircleImageView) getView().findViewById(R.id.iv_head_portrait);

		if (userIvPath != null && !"".equals(userIvPath)) {
			showUserAvatar(iv_avatar, userIvPath);
		}
		tv_title.setText(R.string.tab_me);
		// Only a null in-memory name falls back to the "username" preference; an empty string, as
		// left by deleteAll, is shown as it is.
		String userName = MyFrameworkParams.getInstance().getUsername();
		if (userName == null) {
			userName = mSharedPreferenceUtil.getString("username");
		}
		tv_nickname.setText(userName);
		tv_account.setText(getString(R.string.account) + userName);
		notificationManager = (NotificationManager) getActivity()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		ll_pay.setOnClickListener(this);
		tv_backup.setOnClickListener(this);
		tv_aboutus.setOnClickListener(this);
		tv_friend.setOnClickListener(this);
		tv_bmfw.setOnClickListener(this);
		tv_myselfe.setOnClickListener(this);
		tv_get_money.setOnClickListener(this);
		tv_myselfe.setOnClickListener(this);
		tv_settings.setOnClickListener(this);
		tv_help.setOnClickListener(this);
		tv_yue.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
		btn_zhuxiao.setOnClickListener(this);
		iv_avatar.setOnClickListener(this);
		
		// Order matters. The Sina SSO handler and the QQ, QZone and WeChat handlers go first, then
		// the per-platform content, then the default text, and finally addCustomPlatforms, which
		// repeats the QQ, QZone and WeChat setup and adds the SMS handler.
		configPlatforms();
		setShareContent();
		mController.setShareContent(getString(R.string.share_contact_contance));
		addCustomPlatforms();
		// The cache directory is created up front so the camera has a place to write.
		// photoSavePath names the same directory with a trailing slash, so photoSaveName can be
		// appended to it directly.
		File photofile = new File(Environment.getExternalStorageDirectory(), "/YiHu/cache");
		if(!photofile.exists()){
			photofile.mkdirs();
		}
		photoSavePath = Environment.getExternalStorageDirectory() + "/YiHu/cache/";
		// Gives path a value before any camera tap; each camera tap replaces it with a new
		// time-based name.
		photoSaveName = System.currentTimeMillis()+".png";
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head_portrait:
			showPopupWindow(iv_avatar);
			break;
		case R.id.ll_pay:
			ActivityUtil.gotoActivity(getActivity(),
					RechargeWayActivity.class);
			break;
		case R.id.tv_more_yue:
			ActivityUtil.gotoActivity(getActivity(), QueryBalanceActivity.class);
			break;

		case R.id.tv_more_friend:
			// The listener is registered on the first tap only, so later taps don't stack copies.
			if (snsPostListener == null) {
				snsPostListener = new SocializeListeners.SnsPostListener() {
					@Override
					public void onStart() {
						Toast.makeText(getActivity(), "share start...", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(SHARE_MEDIA platform,int eCode, SocializeEntity entity) {}
				};
				mController.registerListener(snsPostListener);
			}
			// The panel offers these five platforms in this order each time it opens, using the
			// handlers and content registered in initView.
			mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.QQ,SHARE_MEDIA.SMS,SHARE_MEDIA.SINA);
			mController.openShare(getActivity(), false);
			break;
		case R.id.tv_more_backup:
			ActivityUtil.gotoActivity(getActivity(), ContactBackupActivity.class);
			break;
		case R.id.tv_more_myselfe:
			ActivityUtil.gotoActivity(getActivity(), ChooseBackgroundActivity.class);
			break;
		case R.id.tv_more_settings:
			Logger.i("", "tv_more_settings");
			ActivityUtil.gotoActivity(getActivity(),
					MonkeyboxSettingActivity.class);
			break;
		case R.id.tv_more_help:
			ActivityUtil.gotoActivity(getActivity(), HelpCenterActivity.class);
			break;
		case R.id.tv_more_aboutus:
			ActivityUtil.gotoActivity(getActivity(),
					AboutUsActivity.class);
			break;
		case R.id.exit:
			exit();
			break;
		case R.id.btn_zhuxiao:
			zhuxiao();
			break;

		default:
			break;
		}

	}


	/**
	 * Switches account. The name is read before deleteAll clears it, because the SIP account below
	 * is built from it. The country code is cleared in memory and in preferences together with
	 * "pd_key", and commit writes those preference changes.
	 */
	private void zhuxiao() {
		String username = MyFrameworkParams.getInstance().getUsername();
		deleteAll();
		MyFrameworkParams.getInstance().setCountryCode("");
		mSharedPreferenceUtil.putString("pd_key", "");
		mSharedPreferenceUtil.putString("countryCode", "");
		mSharedPreferenceUtil.commit();
		
		// Any exception from re-registration is only printed, so the flow still reaches the login
		// screen.
		try {
			
			SipRegisterService sipRegisterService = SipRegisterService.getInstance();
			Logger.v("注册密码为000000开始", "开始initAccountInfo");
			// Re-creates the SIP account from the server IP held in MyFrameworkParams, the
			// captured name and fixed values, then refreshes the registration.
			sipRegisterService.initAccountInfo(
					MyFrameworkParams.getInstance().getSipServerIP(), "5070",
					"86" + username, "000000");
			sipRegisterService.refreshRegister();
			Logger.v("注册密码为000000结束", "initAccountInfo结束");
		}	catch (Exception e) {
			e.printStackTrace();
		}
		
		Intent intent = new Intent();
		intent.setClass(getActivity(), LoginActivity.class);
		// Every tracked activity is asked to finish before startActivity opens LoginActivity
		// through this fragment.
		for(Activity activity:MyApplication.myActivities){
			activity.finish();
		}
		
		startActivity(intent);
	}

	/**
	 * Logs out and shuts down: clears the session, stops PhoneService, finishes the tracked
	 * activities, cancels notification id 10 and stops MainService. Unlike zhuxiao it starts no
	 * new activity afterwards.
	 */
	private void exit() {
		deleteAll();
		getActivity().stopService(new Intent(getActivity(),PhoneService.class));
		for(Activity activity:MyApplication.myActivities){
			activity.finish();
		}
		notificationManager.cancel(10);
		getActivity().stopService(new Intent(getActivity(),MainService.class));
		
		for(Activity activity:MyApplication.myActivities){
			activity.finish();
		}
	}

	/**
	 * Clears only in-memory state: name, password, image and video paths, the SIP registration
	 * flag and both LoginController flags. Shared preferences are left as they are here.
	 */
	private void deleteAll(){
		MyFrameworkParams.getInstance().setUsername("");
		MyFrameworkParams.getInstance().setPassword("");
		MyFrameworkParams.getInstance().setIvPath("");
		MyFrameworkParams.getInstance().setVideoPath("");
		MyFrameworkParams.getInstance().setSipServiceRegistered(false);
		LoginController.getInstance().setUserLoginState(false);
		LoginController.getInstance().setInsideLogin(false);
	}
	
	private void addCustomPlatforms() {
		addWXPlatform();
		addQQQZonePlatform();
		addEmail();
		addSMS();
		
	}
	/**
	 * Both handlers use the same id and secret. The one flagged with setToCircle(true) serves
	 * WEIXIN_CIRCLE and the other serves WEIXIN.
	 */
	private void addWXPlatform() {
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		UMWXHandler wxHandler = new UMWXHandler(getActivity(),appId,appSecret);
		 wxHandler.addToSocialSDK();

		UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(),appId,appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	/**
	 * QQ and QZone share one id and key pair. Only the QQ handler gets a target URL here, while
	 * the content for both gets the download link in setShareContent.
	 */
	private void addQQQZonePlatform() {
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(), appId,appKey);
		qqSsoHandler.setTargetUrl("http://www.umeng.com/social");
		qqSsoHandler.addToSocialSDK();

		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(getActivity(), appId, appKey);
		qZoneSsoHandler.addToSocialSDK();
	}

	private void addSMS() {
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();
	}

	private void addEmail() {
	}

	/**
	 * The same Sina handler is set again in setShareContent, and the QQ, QZone and WeChat handlers
	 * are registered again in addCustomPlatforms.
	 */
	private void configPlatforms() {
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		addQQQZonePlatform();
		addWXPlatform();
	}

	/**
	 * Each platform gets its own content object through setShareMedia. WeChat, circle, QZone and
	 * QQ get the share text, the app name as title, the logo and the download link, while Tencent
	 * Weibo, SMS and Sina get the text only. The four rich variants share one UMImage built from
	 * the logo drawable.
	 */
	private void setShareContent() {
		mController.getConfig().setSsoHandler(new SinaSsoHandler());


		mController.setShareContent(getString(R.string.share_contact_contance));
		UMImage localImage = new UMImage(getActivity(), R.drawable.logo);

		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(getString(R.string.share_contact_contance));
		weixinContent.setTitle(getString(R.string.app_name));
		weixinContent.setTargetUrl(getString(R.string.download_http));
		weixinContent.setShareMedia(localImage);
		mController.setShareMedia(weixinContent);

		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(getString(R.string.share_contact_contance));
		circleMedia.setTitle(getString(R.string.app_name));
		circleMedia.setShareMedia(localImage);
		circleMedia.setTargetUrl(getString(R.string.download_http));
		mController.setShareMedia(circleMedia);

		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(getString(R.string.share_contact_contance));
		qzone.setTargetUrl(getString(R.string.download_http));
		qzone.setTitle(getString(R.string.app_name));
		qzone.setShareMedia(localImage);
		mController.setShareMedia(qzone);

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(getString(R.string.share_contact_contance));
		qqShareContent.setTitle(getString(R.string.app_name));
		qqShareContent.setShareMedia(localImage);
		qqShareContent.setTargetUrl(getString(R.string.download_http));
		mController.setShareMedia(qqShareContent);

        TencentWbShareContent tencent = new TencentWbShareContent();
        tencent.setShareContent(getString(R.string.share_contact_contance));
        mController.setShareMedia(tencent);
        
        SmsShareContent sms = new SmsShareContent();
        sms.setShareContent(getString(R.string.share_contact_contance));
        mController.setShareMedia(sms);
        
		SinaShareContent sinaContent = new SinaShareContent();
		sinaContent.setShareContent(getString(R.string.share_contact_contance));
		mController.setShareMedia(sinaContent);

	}

	/**
	 * The popup is inflated and wired once, but its display settings are reapplied on each show.
	 * It fills the screen at the centre of parent's window, and outside touch together with a
	 * background drawable lets a tap outside the content dismiss it.
	 */
	private void showPopupWindow(View parent){
		if(popWindow == null){
			View view = layoutInflater.inflate(R.layout.pop_select_photo, null);
			popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			initPop(view);
		}
		popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	} 
	
	private void initPop(View view) {
		photograph = (TextView) view.findViewById(R.id.photograph);
		albums = (TextView) view.findViewById(R.id.albums);
		cancel = (LinearLayout) view.findViewById(R.id.cancel);
		// Each option dismisses the popup first, so it is gone before another activity takes the
		// screen.
		photograph.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popWindow.dismiss();
				// A new time-based name for each capture means an earlier photo in the cache
				// directory is not overwritten. Passing the file URI as EXTRA_OUTPUT makes the
				// camera write the full image there.
				photoSaveName = String.valueOf(System.currentTimeMillis()) + ".png";
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				Uri imageUri = Uri.fromFile(new File(photoSavePath,photoSaveName));
				openCameraIntent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(openCameraIntent, PHOTOTAKE);
			}

		});

		albums.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popWindow.dismiss();
				Intent openAlbumIntent = new Intent(
						Intent.ACTION_GET_CONTENT);
				// The picker returns a URI, not a file path, so onActivityResult resolves it to a
				// path before ClipActivity gets it.
				openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(openAlbumIntent, PHOTOZOOM);

			}

		});

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popWindow.dismiss();

			}

		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A non-OK result, such as a cancelled camera or picker, stops here and leaves the avatar
		// unchanged.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case PHOTOZOOM:
			if(data != null){
				// Below API 19, getImagePath resolves the whole returned intent. From 19 on, the
				// picked URI can be a document URI, so getImageAbsolutePath resolves it from
				// data.getData().
				if (Build.VERSION.SDK_INT < 19) {
					path =ImageTools
						    .getImagePath(data,getActivity());
				} else {
					path = ImageTools.getImageAbsolutePath(getActivity(), data.getData());
				}
				Logger.i("图片全路径", "path="+path);
				Intent intent2 = new Intent(getActivity(),
						ClipActivity.class);
				intent2.putExtra("path", path);
				startActivityForResult(intent2, IMAGE_COMPLETE);	
			}else{
				return;
			}
			
			break;
		case PHOTOTAKE:
			// For example, photoSavePath ".../YiHu/cache/" plus a photoSaveName like
			// "<millis>.png" gives the file the camera just wrote.
			path = photoSavePath+photoSaveName;
			Intent intent = new Intent(getActivity(),
					ClipActivity.class);
			intent.putExtra("path", path);
			startActivityForResult(intent, IMAGE_COMPLETE);
			break;
		case IMAGE_COMPLETE:
			// ClipActivity returns the clipped file's location in the "path" extra. If that value
			// is null or empty the method returns early and the avatar keeps its current image.
			String temppath = data.getStringExtra("path");
			if(temppath!=null && !"".equals(temppath)){
				iv_avatar.setImageBitmap(getLoacalBitmap(temppath));
			}else{
				return;
			}
			
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Decodes an image file from a filesystem path, and try-with-resources closes the stream. A
	 * file that can't be opened prints its stack trace and gives null. A file that BitmapFactory
	 * can't decode also gives null.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try (FileInputStream fis = new FileInputStream(url)) {
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}


	/**
	 * The view is tagged with the avatar path, and the download callback sets the bitmap only if
	 * the view still carries that tag. If loadImage returns a bitmap it is shown at once; on null
	 * the my_more_photo placeholder is shown, and a later callback can replace it.
	 */
	private void showUserAvatar(ImageView iamgeView, String avatar) {
		final LoadUserAvatar avatarLoader = new LoadUserAvatar(getActivity(), "/sdcard/yihu/");
		if (!TextUtils.isEmpty(avatar)) {
			iamgeView.setTag(avatar);

			Bitmap bitmap = null;
			if (avatar != null && !avatar.equals("")) {
				bitmap = avatarLoader.loadImage(iamgeView, avatar,
						new LoadUserAvatar.ImageDownloadedCallBack() {
							@Override
							public void onImageDownloaded(
									ImageView imageView, Bitmap bitmap) {
								if (imageView.getTag() == avatar) {
									imageView.setImageBitmap(bitmap);
								}
							}
						});
			}

			if (bitmap != null) {
				iamgeView.setImageBitmap(bitmap);
			} else {
				iamgeView.setImageResource(R.drawable.my_more_photo);
			}
		}
	}
}
