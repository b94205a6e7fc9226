package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

/**
 * 替身：外部分享库（com.umeng.socialize）的监听接口，只有本应用用到的分享监听。
 */
public class SocializeListeners {

	private SocializeListeners() {
	}

	public interface SnsPostListener {
		/** 分享开始（打开分享选择时） */
		void onStart();

		void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
	}
}
