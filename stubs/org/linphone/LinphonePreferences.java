package org.linphone;

import android.text.TextUtils;

import org.linphone.core.LinphoneCoreException;

import java.util.ArrayList;
import java.util.List;

/**
 * 替身：外部 SIP 引擎库（org.linphone）的设置。帐号在进程内保存（引擎重建后仍在）；
 * 保存或删除帐号后，引擎已建立时即按新帐号重新注册。
 * 回声消除、视频、仅 WLAN 三项只记下：替身没有媒体，也不区分网络类型。
 */
public class LinphonePreferences {
	private static final LinphonePreferences instance = new LinphonePreferences();

	/** 已存帐号：域、代理、用户名、密码、有效期（秒） */
	private final List<String[]> accounts = new ArrayList<String[]>();
	private String newDomain, newProxy, newUsername, newPassword, newExpires;
	private boolean wifiOnly, echoCancellation, video;

	private LinphonePreferences() {
	}

	public static LinphonePreferences instance() {
		return instance;
	}

	public void setWifiOnlyEnabled(boolean enable) {
		wifiOnly = enable;
	}

	public void setEchoCancellation(boolean enable) {
		echoCancellation = enable;
	}

	public void enableVideo(boolean enable) {
		video = enable;
	}

	public synchronized int getAccountCount() {
		return accounts.size();
	}

	/** 删除第 n 个帐号（没有时不变） */
	public void deleteAccount(int n) {
		synchronized (this) {
			if (n < 0 || n >= accounts.size()) {
				return;
			}
			accounts.remove(n);
		}
		reRegister();
	}

	public synchronized String getAccountUsername(int n) {
		return accounts.get(n)[2];
	}

	public synchronized String getAccountProxy(int n) {
		return accounts.get(n)[1];
	}

	public synchronized void setNewAccountDomain(String domain) {
		newDomain = domain;
	}

	public synchronized void setNewAccountProxy(String proxy) {
		newProxy = proxy;
	}

	public synchronized void setNewAccountUsername(String username) {
		newUsername = username;
	}

	public synchronized void setNewAccountPassword(String password) {
		newPassword = password;
	}

	public synchronized void setNewAccountExpires(String expires) {
		newExpires = expires;
	}

	/** 保存新帐号（域和用户名不可为空）并注册 */
	public void saveNewAccount() throws LinphoneCoreException {
		synchronized (this) {
			if (TextUtils.isEmpty(newDomain) || TextUtils.isEmpty(newUsername)) {
				throw new LinphoneCoreException("account needs a domain and a user name");
			}
			accounts.add(new String[] { newDomain, newProxy, newUsername, newPassword, newExpires });
			newDomain = newProxy = newUsername = newPassword = newExpires = null;
		}
		reRegister();
	}

	private static void reRegister() {
		if (LinphoneManager.isInstanciated()) {
			LinphoneManager.getLc().refreshRegisters();
		}
	}
}
