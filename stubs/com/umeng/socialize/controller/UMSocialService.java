package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 替身：外部分享库（com.umeng.socialize）的分享服务。openShare 把分享文字和链接
 * （各平台内容里设的第一个目标网址）交给 Android 自己的分享（ACTION_SEND 选择器）。
 */
public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private final List<BaseShareContent> shareMedia = new ArrayList<BaseShareContent>();
	private final List<SocializeListeners.SnsPostListener> listeners = new ArrayList<SocializeListeners.SnsPostListener>();
	private String shareContent;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(BaseShareContent media) {
		shareMedia.add(media);
	}

	public void registerListener(SocializeListeners.SnsPostListener listener) {
		listeners.add(listener);
	}

	/** 从 activity 打开系统分享选择；第二个参数替身不用 */
	public void openShare(Activity activity, boolean unused) {
		String text = shareContent == null ? "" : shareContent;
		for (BaseShareContent media : shareMedia) {
			String url = media.getTargetUrl();
			if (url != null) {
				if (!text.contains(url)) {
					text = text.isEmpty() ? url : text + " " + url;
				}
				break;
			}
		}
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
		// Listeners only get onStart here; onComplete is never called, unlike the share library,
		// which reports the share result.
		for (SocializeListeners.SnsPostListener listener : listeners) {
			listener.onStart();
		}
		activity.startActivity(Intent.createChooser(send, null));
	}
}
