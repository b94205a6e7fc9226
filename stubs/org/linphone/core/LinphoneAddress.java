package org.linphone.core;

/**
 * 替身：外部 SIP 引擎库（org.linphone）的 SIP 地址，只有用户名（号码）。
 */
public class LinphoneAddress {
	private final String userName;

	LinphoneAddress(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	@Override
	public String toString() {
		// Has no domain part, unlike the library's address string.
		return "sip:" + userName;
	}
}
