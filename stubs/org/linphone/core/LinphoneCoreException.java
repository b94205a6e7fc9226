package org.linphone.core;

/**
 * 替身：外部 SIP 引擎库（org.linphone）的引擎异常。
 */
public class LinphoneCoreException extends Exception {
	private static final long serialVersionUID = 1L;

	public LinphoneCoreException(String message) {
		super(message);
	}
}
