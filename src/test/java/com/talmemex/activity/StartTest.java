/*
 * End-to-end Robolectric tests with the TestServer rule and fake contacts and call log providers.
 * The first test starts the manifest's launcher and checks the service it starts, the permissions
 * it asks for, the contacts it loads and where its two buttons lead. The second opens the main
 * screen from a contact's call button, checks the four tabs, and checks that both the call intent
 * and a call log click switch to the keypad with the number filled in.
 */
package com.talmemex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.quamelio.my_library.cfg.FrameworkConfig;
import com.quamelio.my_library.cfg.MyFrameworkParams;
import com.talmemex.R;
import com.talmemex.activity.contact.NewContactDetailActivity;
import com.talmemex.activity.fragment.AllLogFragment;
import com.talmemex.activity.fragment.ContactFragment;
import com.talmemex.activity.fragment.KeyBoardFragment;
import com.talmemex.activity.fragment.MyMoreInfoFragment;
import com.talmemex.activity.logic.LoginActivity;
import com.talmemex.activity.logic.RegisterActivity;
import com.quamelio.my_library.bean.ContactMutliNumBean;
import com.talmemex.service.MainService;
import com.talmemex.testutil.FakeCallLogProvider;
import com.talmemex.testutil.FakeContactsProvider;
import com.talmemex.testutil.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public TestServer server = new TestServer();

	/** 像 Android 一样启动清单里的启动页：应用与配置、任务服务、权限申请、通讯录读入、登录和注册按钮 */
	@Test
	public void launcherStartsAndOpensLoginAndRegister() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The Application object comes from the manifest, and log printing is turned on while it
		// is created.
		assertTrue(app instanceof MyBaseApplication && FrameworkConfig.getInstance().isPrintLog());
		// Installed before the launch, so the contact read at startup sees this row.
		FakeContactsProvider.install().addContact("李四", "138 0000-0002");
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity guide = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// getNextStartedService takes the first started service from Robolectric's queue; it must
		// be MainService.
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// 申请的权限都在清单里声明，且含通讯录、通话记录、电话、麦克风
		List<String> asked = Arrays.asList(shadowOf(guide).getLastRequestedPermission().requestedPermissions);
		// Every permission asked for must also be declared in the manifest.
		assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions).containsAll(asked));
		assertTrue(asked.containsAll(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
				Manifest.permission.CALL_PHONE, Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.RECORD_AUDIO)));
		// Contacts load after startup, so the test waits until the shared list is set.
		TestServer.waitFor(() -> MyFrameworkParams.getInstance().getContactBeans() != null);
		// "138 0000-0002" is stored with its spaces and hyphens removed.
		assertEquals("13800000002", MyFrameworkParams.getInstance().getContactBeans().get(0).getPhoneNumber());

		guide.findViewById(R.id.bn_guide_login).performClick();
		// getNextStartedActivity removes the intent it returns, so each click's intent is checked
		// in order.
		assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		guide.findViewById(R.id.bn_guide_regist).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	/** 四个标签页；联系人详情页的“打电话”（intent）和通话记录的点击（本地广播）都切到键盘并带上号码 */
	@Test
	public void mainTabsSwitchToKeypadWithNumber() {
		// Added before the main screen starts, so the call log tab has one row to load.
		FakeCallLogProvider.install().addCall("13900000003", CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis(), 30);
		ContactMutliNumBean contact = new ContactMutliNumBean();
		contact.setDisplayName("李四");
		contact.setPhoneNumber("13800000002");
		Activity detail = Robolectric.buildActivity(NewContactDetailActivity.class,
				new Intent().putExtra("contact", contact)).setup().get();
		// The click starts an activity; its intent is then used to build the main screen, so the
		// main screen gets exactly what the detail page sent.
		detail.findViewById(R.id.btn_send_call).performClick();
		NewMainAcitivity main = Robolectric.buildActivity(NewMainAcitivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		// Runs tasks posted during setup before the pager is inspected.
		ShadowLooper.idleMainLooper();
		ViewPager pager = (ViewPager) main.findViewById(R.id.id_viewpager);
		Class<?>[] tabs = { AllLogFragment.class, ContactFragment.class, KeyBoardFragment.class, MyMoreInfoFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			// isAdded and a non-null view require getItem to return the fragments already attached
			// to the pager.
			Fragment tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
			assertTrue(tabs[i].isInstance(tab) && tab.isAdded() && tab.getView() != null);
		}
		EditText number = (EditText) main.findViewById(R.id.edt_enter_num);
		// Page 2 is the keypad, and it holds the contact's number.
		assertEquals(2, pager.getCurrentItem());
		assertEquals("13800000002", number.getText().toString());

		main.findViewById(R.id.rb_calllog).performClick();
		ListView calls = (ListView) main.findViewById(R.id.lv_main_call);
		// The call log loads off the click, so the test waits until the adapter has at least one
		// row.
		TestServer.waitFor(() -> calls.getAdapter() != null && calls.getAdapter().getCount() > 0);
		// Clicks row 0 with no view and id 0; idling the looper then delivers the broadcast,
		// switching to the keypad with the logged number.
		calls.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(2, pager.getCurrentItem());
		assertEquals("13900000003", number.getText().toString());
	}
}
