package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 替身：外部工具库（com.lidroid.xutils）的请求回调。全部在主线程上调用。
 */
public abstract class RequestCallBack<T> {

	/** 请求开始 */
	public void onStart() {
	}

	/**
	 * 进度：total 为总字节数（未知时为 -1），current 为已传字节数，isUploading 为 true 表示上传
	 */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
