/*
 * Robolectric tests of the "me" tab and the pages it opens. The TestServer rule gives each test a
 * fresh server, and login goes through the real login page. Pages are driven by clicks, and the
 * tests check the intents they start, the results they hand back, the toasts they show and the
 * preferences they store. TestServer.waitFor keeps the main looper running while background
 * network calls finish.
 */
package com.talmemex.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmemex.R;
import com.talmemex.activity.NewMainAcitivity;
import com.talmemex.activity.more.image.ChooseBackgroundActivity;
import com.talmemex.testutil.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** 我的页：账号、头像上传、分享、设置、皮肤 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

	@Rule
	public TestServer server = new TestServer();

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * getNextStartedActivity removes the intent it returns from the shadow's queue, so successive
	 * calls walk the started intents in order. A test must drain every intent it does not check
	 * before reading the next one.
	 */
	private static String started(Activity page) {
		return shadowOf(page).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void tabShowsAccountSharesAndOpensSettings() {
		TestServer.login(TestServer.USER, TestServer.PASSWORD);
		// 重建（如旋转屏幕）后的我的页同样可用
		ActivityController<NewMainAcitivity> page = Robolectric.buildActivity(NewMainAcitivity.class).setup().recreate();
		NewMainAcitivity main = page.get();
		assertEquals(TestServer.USER, text(main, R.id.tv_nickname));
		assertEquals(main.getString(R.string.account) + TestServer.USER, text(main, R.id.tv_account));

		main.findViewById(R.id.tv_more_friend).performClick();
		// The share click starts a chooser, and the ACTION_SEND intent that carries the text rides
		// in its EXTRA_INTENT extra.
		Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String shared = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.contains(main.getString(R.string.share_contact_contance))
				&& shared.contains(main.getString(R.string.download_http)));
		// 再点一次分享，开始提示只出一次
		int toasts = ShadowToast.shownToastCount();
		main.findViewById(R.id.tv_more_friend).performClick();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		// The second share click also starts an activity. It is drained here so that the next read
		// returns the settings page.
		shadowOf(main).getNextStartedActivity();

		main.findViewById(R.id.tv_more_settings).performClick();
		// The settings page is built from the intent main actually started, so any extras the app
		// put on it reach the page under test.
		Activity settings = Robolectric.buildActivity(MonkeyboxSettingActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		settings.findViewById(R.id.tv_callsetting_item).performClick();
		assertEquals(CallSettingActivity.class.getName(), started(settings));
		settings.findViewById(R.id.tv_change_psw).performClick();
		assertEquals(ChangePSWActivity.class.getName(), started(settings));
		// 离开主页，各页注销自己的广播接收，不留给后面的测试
		page.pause();
	}

	@Test
	public void albumPictureCroppedAndUploadedBecomesServedAvatar() throws Exception {
		TestServer.login(TestServer.USER, TestServer.PASSWORD);
		// Writes an 800x600 blue PNG into the app's files directory to stand as the picture picked
		// from the album.
		File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "album.png");
		Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		NewMainAcitivity main = Robolectric.buildActivity(NewMainAcitivity.class).setup().get();
		ShadowActivity shadow = shadowOf(main);
		main.findViewById(R.id.iv_head_portrait).performClick();
		// The avatar click opens a popup window, and its albums entry starts the
		// ACTION_GET_CONTENT request checked below.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.albums).performClick();
		Intent album = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		// Feeds the picture's file Uri back as the album result. The page must then start the crop
		// page with that file's path in the "path" extra.
		shadow.receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals(picture.getPath(), crop.intent.getStringExtra("path"));

		ClipActivity clip = Robolectric.buildActivity(ClipActivity.class, crop.intent).setup().get();
		clip.findViewById(R.id.id_action_clip).performClick();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(clip);
		// Waits until the upload stores in user_image_path a URL on the test server's host, which
		// shows that the server accepted the clipped image.
		TestServer.waitFor(() -> prefs.getString("user_image_path", "").startsWith("http://api.example/"));
		assertTrue(clip.isFinishing());
		Intent result = shadowOf(clip).getResultIntent();
		Bitmap saved = BitmapFactory.decodeFile(result.getStringExtra("path"));
		// Passes the clip page's result back to main as the answer to the crop request. The avatar
		// must then hold a bitmap equal pixel for pixel (sameAs) to the file the clip page saved.
		shadow.receiveResult(crop.intent, shadowOf(clip).getResultCode(), result);
		ImageView avatar = main.findViewById(R.id.iv_head_portrait);
		assertTrue(saved.sameAs(((BitmapDrawable) avatar.getDrawable()).getBitmap()));

		// 下次打开时头像从服务器回给的地址下载
		ImageView again = Robolectric.buildActivity(NewMainAcitivity.class).setup().get()
				.findViewById(R.id.iv_head_portrait);
		// A fresh main page fetches its avatar from the stored URL in the background, so the
		// comparison is polled instead of asserted once.
		TestServer.waitFor(() -> saved.sameAs(((BitmapDrawable) again.getDrawable()).getBitmap()));
	}

	@Test
	public void clipPageLetsBackOutOfMissingPictureAndReportsRefusedUpload() throws Exception {
		// A path to a file that does not exist. Backing out must still finish the page with an
		// empty "path" result rather than no extra.
		ClipActivity missing = Robolectric.buildActivity(ClipActivity.class,
				new Intent().putExtra("path", "/no/such/picture.png")).setup().get();
		missing.findViewById(R.id.iv_title_back).performClick();
		assertTrue(missing.isFinishing());
		assertEquals("", shadowOf(missing).getResultIntent().getStringExtra("path"));

		// 没有登录，服务器拒收头像
		File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "album.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ClipActivity clip = Robolectric.buildActivity(ClipActivity.class,
				new Intent().putExtra("path", picture.getPath())).setup().get();
		int toasts = ShadowToast.shownToastCount();
		clip.findViewById(R.id.id_action_clip).performClick();
		// Two new toasts are expected after the clip click, and only the later one's text is
		// checked.
		TestServer.waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
		assertEquals("上传头像失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chosenSkinIsKeptAndShownOnKeypad() {
		ChooseBackgroundActivity choose = Robolectric.buildActivity(ChooseBackgroundActivity.class).setup().get();
		GridView grid = choose.findViewById(R.id.gv_bg);
		// Clicks the fourth skin (position 3). getInt's default of 0 means the stored value 3 can
		// only come from this click.
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		assertEquals(3, PreferenceManager.getDefaultSharedPreferences(choose).getInt("skin_type", 0));
		ImageView keypad = Robolectric.buildActivity(NewMainAcitivity.class).setup().get()
				.findViewById(R.id.iv_image_bg);
		// The skin chosen above must decide which wallpaper drawable a newly built main page puts
		// behind the keypad.
		assertEquals(R.drawable.wallpaper3, shadowOf(keypad.getDrawable()).getCreatedFromResId());
	}
}
