/*
 * Lets the user crop the picture named by the "path" intent extra and makes the result the user's
 * avatar. initView decodes the source file into the ClipImageLayout and enables the confirm button
 * only when that works. Confirming clips on a worker thread and writes a PNG to external storage.
 * Back on the main thread it stores that local path in preferences and LocalUserInfo, starts an
 * upload, and returns the new path to the caller. When the upload reply arrives, a success
 * replaces the stored avatar path with the path from the reply.
 */
package com.talmemex.activity.more;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.quamelio.my_library.util.Logger;
import com.quamelio.my_library.util.SharedPreferenceUtil;
import com.quamelio.my_library.view.ClipImageLayout;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talmemex.R;
import com.talmemex.activity.MyBaseActivty;
import com.talmemex.db.LocalUserInfo;
import com.talmemex.utils.ImageTools;

import java.io.File;

public class ClipActivity extends MyBaseActivty implements View.OnClickListener {

	private static final String TAG = ClipActivity.class
			.getCanonicalName();
	private Button btn_sure;
	private ImageView iv_back;
	private TextView tv_title, tv_back;
	private ClipImageLayout mClipImageLayout;
	private String path;// 原图的路径
	private SharedPreferenceUtil preferenceUtil;
	private ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, and the layout is set before the
		// base class onCreate executes.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_clipimage);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void initView() {
		preferenceUtil = SharedPreferenceUtil.getInstance(ClipActivity.this);
		btn_sure = (Button) findViewById(R.id.id_action_clip);
		iv_back = (ImageView) findViewById(R.id.iv_title_back);
		tv_back = (TextView) findViewById(R.id.tv_back_content);
		tv_title = (TextView) findViewById(R.id.tv_title);
		mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
		iv_back.setImageResource(R.drawable.iv_back);
		tv_back.setText(R.string.goback);
		loadingDialog = new ProgressDialog(ClipActivity.this);
		loadingDialog.setTitle(R.string.wait_please);
		// 图片加载失败时也要能返回
		iv_back.setOnClickListener(ClipActivity.this);
		tv_back.setOnClickListener(ClipActivity.this);

		// 根据原图path，得到bitmap用以显示
		path = getIntent().getStringExtra("path");
		Logger.i("ClipActivity", "path=" + path);
		// An empty or missing file leaves the confirm button without a listener, so tapping it
		// does nothing and only the back views respond.
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			Logger.i("", "图片加载失败，path=" + path);
			Toast.makeText(ClipActivity.this, "图片加载失败", Toast.LENGTH_SHORT).show();

		} else {
			Bitmap bitmap = ImageTools.convertToBitmap(path, 600, 600);
			// A null bitmap means ImageTools could not decode the file, and again the confirm
			// button stays inert.
			if (bitmap == null) {
				Toast.makeText(ClipActivity.this, "图片加载失败，bitmap==null",
						Toast.LENGTH_SHORT).show();
			} else {
				mClipImageLayout.setBitmap(bitmap);

				btn_sure.setOnClickListener(ClipActivity.this);
			}
		}
	}

	@Override
	public void refresh(Object... obj) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
		case R.id.tv_back_content:
			// Going back still reports RESULT_OK, but with an empty "path" extra, so the caller
			// must treat an empty path as no new image.
			Intent intent = new Intent();
			intent.putExtra("path", "");
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case R.id.id_action_clip:
			loadingDialog.show();
			// Clipping and PNG writing run off the main thread while the progress dialog is shown,
			// and every UI step after that is posted back with runOnUiThread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = mClipImageLayout.clip();
					// This local path hides the field path; the file name is the current time in
					// milliseconds, e.g. 123456789.png under /YiHu/cache/.
					String path = Environment.getExternalStorageDirectory()
							+ "/YiHu/cache/" + System.currentTimeMillis()
							+ ".png";
					Logger.i(TAG, "图片路径：" + path);
					ImageTools.savePhotoToSDCard(bitmap, path);
					// 上传、存地址和返回结果都回到主线程：先存本地地址，上传的回调随后才能换成服务器地址
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
							// The upload is asynchronous, so its callback runs later than the
							// lines below, and on success it overwrites the local path they store.
							uploadPhoto(path);
							preferenceUtil.putString("user_image_path", path,
									true);// 头像本地地址
							LocalUserInfo.getInstance(ClipActivity.this).setUserInfo(
									"user_image_path", path);// 更改头像地址
							Intent intent = new Intent();
							intent.putExtra("path", path);
							Logger.i(TAG, "返回路径：" + path);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					});
				}
			}).start();
			break;
		default:
			break;
		}
	}

	/**
	 * 上传头像到服务器
	 * 
	 * @param path
	 */
	protected void uploadPhoto(String path) {
		// The multipart body carries the login name and password from MyFrameworkParams plus the
		// PNG as the "file" part.
		RequestParams params = new RequestParams();
		params.addBodyParameter("loginName", MyFrameworkParams
				.getInstance().getUsername());
		params.addBodyParameter("loginPwd", MyFrameworkParams
				.getInstance().getPassword());
		params.addBodyParameter("file", new File(path));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://api.example/inter/basic/user_head.jsp", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						Toast.makeText(ClipActivity.this, "正在上传头像",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String message = "上传头像失败";// 只有 0 的回复才算上传成功
						try {
							// The reply is expected as code|path: "0|img/a.png" gives
							// result[0]="0" and stores "img/a.png". A reply with no '|' makes
							// result[1] throw, the catch swallows it, and the failure toast is
							// shown.
							String[] result = responseInfo.result.split("\\|");
							String path = result[1];
							if ("0".equals(result[0])) {
								preferenceUtil.putString(
										"user_image_path", path, true);
								LocalUserInfo.getInstance(ClipActivity.this)
										.setUserInfo("user_image_path",
												path);// 更改头像地址
								message = "上传头像成功";
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						Toast.makeText(ClipActivity.this, message,
								Toast.LENGTH_SHORT).show();
						Logger.i(TAG, "reply: " + responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ClipActivity.this, "上传头像失败",
								Toast.LENGTH_SHORT).show();
						// Failures only toast and log, so the locally stored path stays as the
						// avatar.
						Logger.i(TAG, error.getExceptionCode() + ":" + msg);
					}
				});
	}

}
