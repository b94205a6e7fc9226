package org.linphone;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 替身：外部 SIP 引擎库（org.linphone）的引擎管理者。只有本应用调用的成员，外加宿主
 * （应用自己的 PhoneService）要用的最少挂钩：
 * <ul>
 * <li>createAndStart(Context)：建立并启动引擎（已存帐号即注册），已建立时返回原有的；</li>
 * <li>destroy()：挂断所有通话、注销并销毁引擎；</li>
 * <li>setRegistrationListener(RegistrationListener)：在主线程上听注册状态变化（LinphoneCore.isRegistered() 可随时读）。</li>
 * </ul>
 * 通话状态变化在主线程上交给 addListener 收下的 LinphoneOnCallStateChangedListener（来电为 IncomingReceived，
 * 主叫用户名见 call.getRemoteAddress().getUserName()）。扮演对方的控制在 LinphoneCore（farEnd*）。
 */
public class LinphoneManager {

	/** 拨号地址：号码与显示名 */
	public interface AddressType {
		void setText(CharSequence s);

		CharSequence getText();

		void setDisplayedName(String s);

		String getDisplayedName();
	}

	/** 注册状态变化（宿主用），在主线程上调用 */
	public interface RegistrationListener {
		void onRegistrationStateChanged(boolean registered, String message);
	}

	private static LinphoneManager instance;
	private static final List<LinphoneSimpleListener> listeners = new CopyOnWriteArrayList<LinphoneSimpleListener>();
	private static volatile RegistrationListener registrationListener;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final LinphoneCore lc;

	private LinphoneManager(Context context) {
		lc = new LinphoneCore(context.getApplicationContext(), new LinphoneCore.Listener() {
			@Override
			public void callState(final LinphoneCall call, final LinphoneCall.State state, final String message) {
				mainHandler.post(() -> {
					for (LinphoneSimpleListener l : listeners) {
						if (l instanceof LinphoneSimpleListener.LinphoneOnCallStateChangedListener) {
							((LinphoneSimpleListener.LinphoneOnCallStateChangedListener) l)
									.onCallStateChanged(call, state, message);
						}
					}
				});
			}

			@Override
			public void registrationState(final boolean registered, final String message) {
				mainHandler.post(() -> {
					RegistrationListener l = registrationListener;
					if (l != null) {
						l.onRegistrationStateChanged(registered, message);
					}
				});
			}
		});
	}

	/** 建立并启动引擎，已存帐号即注册 */
	public static synchronized LinphoneManager createAndStart(Context context) {
		if (instance == null) {
			instance = new LinphoneManager(context);
			instance.lc.refreshRegisters();
		}
		return instance;
	}

	/** 挂断所有通话、注销并销毁引擎 */
	public static synchronized void destroy() {
		if (instance != null) {
			instance.lc.terminateAllCalls();
			instance.lc.setNetworkReachable(false);
			instance = null;
		}
	}

	public static void setRegistrationListener(RegistrationListener listener) {
		registrationListener = listener;
	}

	public static synchronized boolean isInstanciated() {
		return instance != null;
	}

	/** 引擎未建立时抛 IllegalStateException */
	public static synchronized LinphoneManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException("LinphoneManager not created");
		}
		return instance;
	}

	public static LinphoneCore getLc() {
		return getInstance().lc;
	}

	public static synchronized LinphoneCore getLcIfManagerNotDestroyedOrNull() {
		return instance == null ? null : instance.lc;
	}

	public static void addListener(LinphoneSimpleListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static void removeListener(LinphoneSimpleListener listener) {
		listeners.remove(listener);
	}

	/** 呼叫 address 的号码 */
	public void newOutgoingCall(AddressType address) {
		// Only the number text is dialled; the displayed name is not used here.
		lc.invite(address.getText().toString());
	}

	public void routeAudioToSpeaker() {
		lc.enableSpeaker(true);
	}

	public void routeAudioToReceiver() {
		lc.enableSpeaker(false);
	}

	/** 系统设置允许拨号按键音时，本地播放 DTMF 音（到 stopDtmf 为止） */
	public void playDtmf(ContentResolver cr, char dtmf) {
		if (Settings.System.getInt(cr, Settings.System.DTMF_TONE_WHEN_DIALING, 1) != 0) {
			lc.playDtmf(dtmf, -1);
		}
	}

	/** 网络变化：断网时注册失效，连上后重新注册 */
	public void connectivityChanged(ConnectivityManager cm, boolean noConnectivity) {
		NetworkInfo info = cm.getActiveNetworkInfo();
		lc.setNetworkReachable(!noConnectivity && info != null && info.isConnected());
	}
}
