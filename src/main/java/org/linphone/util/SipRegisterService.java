/*
 * Configures the Linphone core for one SIP account. Creating the single instance, on the first
 * getInstance call, turns off wifi-only mode and video, turns on echo cancellation and leaves only
 * the G729, PCMA and PCMU audio codecs enabled, so the core must already exist at that point.
 * initAccountInfo then replaces every stored account with the given one and saves it, and
 * refreshRegister asks the core to re-send its registrations.
 */
package org.linphone.util;

import android.text.TextUtils;
import android.util.Log;

import org.linphone.LinphoneManager;
import org.linphone.LinphonePreferences;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.PayloadType;

/**
 * 管理注册相关的，比如注册，注销，重新注册
 */
public class SipRegisterService {
	private static SipRegisterService mSipRegisterService = null;
	
	private SipRegisterService(){
		LinphonePreferences mLPreferences = LinphonePreferences.instance();
		// 关闭wifi only mode
		mLPreferences.setWifiOnlyEnabled(false);
		// 打开回音消除
		mLPreferences.setEchoCancellation(true);
		// 关闭视频功能
		mLPreferences.enableVideo(false);
		
/**********************************优化语音编码器********************************************************/
		
		// 优化语音编码，只保留以下几种
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		PayloadType[] pts = lc.getAudioCodecs();
		for (PayloadType pt : pts) {
			
			// 如果是G729，PCMA, PCMU，那么开启，其他全部禁用
			if(pt.getMime().equals("G729") || pt.getMime().equals("PCMA") || pt.getMime().equals("PCMU")) {
				try {
					lc.enablePayloadType(pt, true);
				} catch (LinphoneCoreException e) {
					e.printStackTrace();
				}
			} else {
				try {
					lc.enablePayloadType(pt, false);
				} catch (LinphoneCoreException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public synchronized static SipRegisterService getInstance(){
		if(mSipRegisterService == null)
			mSipRegisterService = new SipRegisterService();
		
		return mSipRegisterService;
	}
	

	/**
	 * 初始化账号
	 * @param serverIP
	 * @param serverPort
	 * @param username
	 * @param password
	 */
	public void initAccountInfo(String serverIP, String serverPort, String username, String password) {
		// The port is not checked here; an empty port is handled below.
		if (TextUtils.isEmpty(serverIP))
			throw new IllegalArgumentException("非法的serviIP");

		if (TextUtils.isEmpty(username))
			throw new IllegalArgumentException("非法的username");

		if (TextUtils.isEmpty(password))
			throw new IllegalArgumentException("非法的password");

		LinphonePreferences mLPreferences = LinphonePreferences.instance();
		// 先清除所有的账户信息
		int count = mLPreferences.getAccountCount();
		// Existing accounts are deleted before the new one is added, from the last, since each
		// deletion shifts the ones after it.
		for (int i = count - 1; i >= 0; i--) {
			mLPreferences.deleteAccount(i);
		}
		Log.i("SipRegistService--->initAccountInfo", username);
		// 加载我们的账户信息
		if (TextUtils.isEmpty(serverPort)) {
			mLPreferences.setNewAccountDomain(serverIP);
			mLPreferences.setNewAccountProxy(serverIP);
		} else {
			mLPreferences.setNewAccountDomain(serverIP + ":" + serverPort);
			mLPreferences.setNewAccountProxy(serverIP + ":" + serverPort);
		}

		mLPreferences.setNewAccountUsername(username);
		mLPreferences.setNewAccountPassword(password);
		mLPreferences.setNewAccountExpires("300");

		// A save failure is only printed, and by then the earlier accounts have already been
		// deleted.
		try {
			// 保存账号设置并注册
			mLPreferences.saveNewAccount();
		} catch (LinphoneCoreException e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * 刷新注册
	 */
	public void refreshRegister() {
		LinphoneManager.getLc().refreshRegisters();
	}
}
