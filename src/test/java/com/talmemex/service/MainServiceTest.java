/*
 * Checks that the result of a task sent from the add-friend page is shown by that page. The first
 * send has no login, so the test server answers with the login error. The second send points the
 * proxy at a socket that never answers, so the app's network-timeout text must appear.
 */
package com.talmemex.service;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.talmemex.R;
import com.talmemex.activity.fragment.AddFriendActivity;
import com.talmemex.activity.logic.RegisterActivity;
import com.talmemex.testutil.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

	@Rule
	public TestServer server = new TestServer();

	/** 添加好友页发出的任务（37）：服务器的应答交给该页（而非其上打开的页面）的 refresh；不应答的服务器为超时 -200 */
	@Test
	public void replyAndTimeoutGoToTheSendingScreen() throws Exception {
		Activity page = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		Robolectric.buildActivity(RegisterActivity.class).setup();
		((EditText) page.findViewById(R.id.edt_dialog_message)).setText("13800000002");
		page.findViewById(R.id.bn_ok).performClick();
		TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("登录信息有误，请重新登录", TestServer.latestToast());

		ShadowToast.reset();
		// The socket is bound on a free port but never accepts, so the request hangs until the app
		// gives up. TestServer.after restores the proxy port afterwards.
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			page.findViewById(R.id.bn_ok).performClick();
			TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
		}
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.net_timeout), TestServer.latestToast());
	}
}
