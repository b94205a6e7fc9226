package org.linphone;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 替身：外部 SIP 引擎库（org.linphone）的工具，只有本应用调用的 getLinphoneCalls。
 */
public final class LinphoneUtils {

	private LinphoneUtils() {
	}

	/** 引擎中所有未结束的通话 */
	public static List<LinphoneCall> getLinphoneCalls(LinphoneCore lc) {
		return new ArrayList<LinphoneCall>(Arrays.asList(lc.getCalls()));
	}
}
