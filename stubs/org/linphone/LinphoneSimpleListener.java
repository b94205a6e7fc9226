package org.linphone;

import org.linphone.core.LinphoneCall;

/**
 * 替身：外部 SIP 引擎库（org.linphone）的监听接口，只有本应用用到的通话状态监听。
 */
public interface LinphoneSimpleListener {

	/** 通话状态变化，在主线程上调用 */
	interface LinphoneOnCallStateChangedListener extends LinphoneSimpleListener {
		void onCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message);
	}
}
