/*
 * Shows one contact passed in the intent under "contact", with its name, number, friend flag and
 * circular avatar, and offers chat and call actions. initView injects the annotated views, reads
 * the extras, fills the views and registers this activity as click listener; onClick then
 * dispatches on view id. Chat opens NewSendSMSActivity only for contacts whose isRegist() is true,
 * using the same extra keys as InitiateChatActivity. Call hands the number to NewMainAcitivity.
 * showUserAvatar loads the avatar through LoadUserAvatar and uses the view tag to drop results
 * meant for an earlier avatar.
 */
package com.talmemex.activity.contact;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamelio.my_library.bean.ContactMutliNumBean;
import com.quamelio.my_library.util.Logger;
import com.quamelio.my_library.view.MyToast;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.talmemex.R;
import com.talmemex.activity.MyBaseActivty;
import com.talmemex.activity.NewMainAcitivity;
import com.talmemex.activity.chat.NewSendSMSActivity;
import com.talmemex.utils.BitmapHelp;
import com.talmemex.utils.download.LoadUserAvatar;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 联系人详情
 */
public class NewContactDetailActivity extends MyBaseActivty implements
		View.OnClickListener {
	
	private String photoPath;
	@ViewInject(R.id.iv_title_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_back_content)
	private TextView tv_title;

	@ViewInject(R.id.ll_isbind)
	private LinearLayout ll_bind;
	@ViewInject(R.id.ll_isfriend)
	private LinearLayout ll_friend;
	@ViewInject(R.id.ll_area)
	private LinearLayout ll_area;

	private String flagFrom;
	private boolean isFriend;
	@ViewInject(R.id.tv_is_bind)
	private TextView tv_bind;
	@ViewInject(R.id.tv_is_friend)
	private TextView tv_friend;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_number)
	private TextView tv_number;
	@ViewInject(R.id.iv_user_avatar)
	private CircleImageView  iv_user_avatar;
	@ViewInject(R.id.tv_area)
	private TextView tv_area;
	@ViewInject(R.id.btn_send_call)
	private Button btn_call;
	@ViewInject(R.id.btn_send_sms)
	private Button btn_sms;

	private ContactMutliNumBean bean;
	public static boolean isCall = false;
	
	private LoadUserAvatar avatarLoader;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig bigPicDisplayConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.new_contact_detail_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		avatarLoader = new LoadUserAvatar(NewContactDetailActivity.this, "/sdcard/yihu/");//加载用户头像
		// ViewUtils.inject fills every @ViewInject field from the layout set in onCreate, so it
		// must run before any of those fields is used.
		ViewUtils.inject(this);
		Bundle bundle = getIntent().getExtras();
		// Any exception while reading extras, including one from a null bundle, is swallowed. In
		// that case isFriend stays false and bean stays null, so callers must supply the "contact"
		// extra for the lines below to work.
		try {
			flagFrom = bundle.getString("activity");
			isFriend = bundle.getBoolean("friend");
		    bean = (ContactMutliNumBean) getIntent().getSerializableExtra(
					"contact");
		} catch (Exception e) {

		}

		iv_back.setImageResource(R.drawable.iv_left_back);
		
		tv_title.setText(R.string.details);
		
			if (isFriend) {
				tv_friend.setText(R.string.yes);
			} else {
				tv_friend.setText(R.string.no);

			}

			tv_name.setText(bean.getDisplayName());
			tv_number.setText(bean.getPhoneNumber());
			photoPath = bean.getPhotoUrl();
			// A null or empty photo URL skips loading and leaves whatever image the layout sets.
			if (photoPath !=null&&!"".equals(photoPath)) {
				showUserAvatar(iv_user_avatar,photoPath);
			}

			btn_call.setClickable(bean.isRegist());

			iv_back.setOnClickListener(this);
			tv_title.setOnClickListener(this);
			ll_area.setOnClickListener(this);
			ll_bind.setOnClickListener(this);
			ll_friend.setOnClickListener(this);
			iv_user_avatar.setOnClickListener(this);
			btn_call.setOnClickListener(this);
			btn_sms.setOnClickListener(this);

	}

	//加载用户头像
	private void loadAvatar() {
		Logger.v("imgUrl", "SDCARDPATH--->" + photoPath);
		if (bitmapUtils == null) {
			bitmapUtils = BitmapHelp
					.getBitmapUtils(getApplicationContext());
		}
		// A new config is built on each call. RGB_565 stores two bytes per pixel instead of four,
		// and the maximum size caps decoding at the screen dimensions.
		bigPicDisplayConfig = new BitmapDisplayConfig();
		bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(NewContactDetailActivity.this));
		BitmapLoadCallBack<ImageView> callback = new DefaultBitmapLoadCallBack<ImageView>() {

			public void onLoadStarted(ImageView container, String uri,
					BitmapDisplayConfig config) {
				super.onLoadStarted(container, uri, config);
			}

			public void onLoadCompleted(ImageView container, String uri,
					Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				super.onLoadCompleted(container, uri, bitmap, config, from);
			}

		};
		bitmapUtils.display(iv_user_avatar, photoPath,
				bigPicDisplayConfig, callback);
	}

	@Override
	public void refresh(Object... params) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
		case R.id.tv_back_content:
			finish();
			break;
		case R.id.btn_send_sms:
			// 发送短信
			if (bean.isRegist() == false) {

				MyToast toast = new MyToast();
				toast.showToast(NewContactDetailActivity.this,
						R.string.not_yihu_user);

			} else {

				Intent intent = new Intent();
				intent.setClass(NewContactDetailActivity.this,
						NewSendSMSActivity.class);
				intent.putExtra("contact", bean);
				intent.putExtra("userId", bean.getPhoneNumber());
				intent.putExtra("userNick", bean.getDisplayName());
				// photoPath was read from the same bean in initView, so it matches getPhotoUrl.
				intent.putExtra("userAvatar", photoPath);
				intent.putExtra("pageFlag", "contactDetail");
				intent.putExtra("chatType", 1);
				NewContactDetailActivity.this.startActivity(intent);
			}
			break;
		case R.id.btn_send_call:
			// 打的电话
			Intent intent1 = new Intent();
			intent1.setClass(NewContactDetailActivity.this,
					NewMainAcitivity.class);
			// The number and display name go to NewMainAcitivity along with these flags. This
			// activity stays open because finish is not called.
			intent1.putExtra("tab_flag", 2);
			intent1.putExtra("call", true);
			intent1.putExtra("callee", bean.getPhoneNumber());
			intent1.putExtra("calleeName", bean.getDisplayName());
			NewContactDetailActivity.this.startActivity(intent1);
			break;

		default:
			break;
		}

	}
	
	/**
	 * 显示圆形头像
	 */
	private void showUserAvatar(ImageView avatarView, final String avatar) {
		// The tag records which avatar this view currently expects. The callback compares it by
		// reference with the same String object, so a download that finishes after the view was
		// given another avatar is ignored.
		avatarView.setTag(avatar);
		Bitmap bitmap = null;
		if (avatar != null && !avatar.equals("")) {
			bitmap = avatarLoader.loadImage(avatarView, avatar,
					new LoadUserAvatar.ImageDownloadedCallBack() {

						@Override
						public void onImageDownloaded(ImageView imageView,
								Bitmap bitmap) {
							if (imageView.getTag() == avatar) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
		}
		// A bitmap returned at once is shown directly. Otherwise the placeholder drawable stays
		// until the callback sets the downloaded image.
		if (bitmap != null) {
			avatarView.setImageBitmap(bitmap);
		} else {
			avatarView.setImageResource(R.drawable.iv_contact_pic_selector);
		}
	}


}
