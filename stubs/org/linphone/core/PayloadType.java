package org.linphone.core;

/**
 * 替身：外部 SIP 引擎库（org.linphone）的语音编码。
 */
public class PayloadType {
	private final String mime;
	boolean enabled = true;

	PayloadType(String mime) {
		this.mime = mime;
	}

	public String getMime() {
		return mime;
	}
}
