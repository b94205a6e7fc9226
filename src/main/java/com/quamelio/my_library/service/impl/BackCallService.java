/*
 * Starts a callback call by sending a caller-supplied HTTP request task and reporting the outcome
 * through a listener. makeBackCall checks its three arguments, wraps the listener in an
 * HttpRequestClient callback, then hands the task to doRequestAutoRetry. Each server reply or
 * failure code the callback receives becomes one onCallSuccess or onCallFailed message. The class
 * holds no state of its own.
 */
package com.quamelio.my_library.service.impl;

import android.content.Context;

import com.quamelio.my_library.util.Logger;
import com.quamelio.my_library.util.net.HttpRequestClient;
import com.quamelio.my_library.util.net.HttpRequestTask;

/**
 * 回拨功能服务类
 * 
 */
public class BackCallService {

	/**
	 * 
	 * 发起回拨电话任务
	 * 
	 * @param context
	 * @param requestTask
	 * @param backCallStateListener
	 * @throws IllegalArgumentException
	 *             当<code>requestTask</code>或
	 *             <code>backCallStateListener</code>或者
	 *             <code>context</code>其中之一为<code>null</code>抛出该异常
	 */
	public void makeBackCall(Context context,
			final HttpRequestTask requestTask,
			final BackCallStateListener backCallStateListener) {
		// All three checks run before any client is built, so a null argument throws without
		// sending a request.
		if (context == null) {
			throw new IllegalArgumentException("context不能为 null.");
		}
		if (requestTask == null) {
			throw new IllegalArgumentException("requestTask不能为 null.");
		}
		if (backCallStateListener == null) {
			throw new IllegalArgumentException("backCallStateListener不能为 null.");
		}
		HttpRequestClient requestClient = new HttpRequestClient(
				new HttpRequestClient.HttpRequestCallback() {

					@Override
					public void onRequestSuccess(String result) {
						// 返回格式：状态码|内容，状态码为0表示成功
						try {
							// Example: "0|OK" calls onCallSuccess("OK") and "3|busy" calls
							// onCallFailed("busy"). A reply with no '|', such as "0", makes
							// content[1] throw; that case, like a null result, ends in the catch
							// below.
							String[] content = result.split("\\|");
							if ("0".equals(content[0])) {
								backCallStateListener.onCallSuccess(content[1]);
							} else {
								backCallStateListener.onCallFailed(content[1]);
							}
						} catch (Exception e) {
							Logger.e("BackCallService---->makeBackCall",
									e.toString());
							backCallStateListener
									.onCallFailed("服务器返回数据异常");
						}

					}

					@Override
					public void onRequestFailed(int resultCode) {
						// Four known failure codes each get their own message; any other code
						// falls back to a generic call-failed message.
						switch (resultCode) {
						case 21:
							backCallStateListener.onCallFailed("无网络连接");
							break;
						case 19:
							backCallStateListener.onCallFailed("连接服务器超时");
							break;
						case 22:
							backCallStateListener.onCallFailed("网络连接错误");
							break;
						case 16:
							backCallStateListener.onCallFailed("未知错误");
							break;
						default:
							backCallStateListener.onCallFailed("呼叫失败");
							break;
						}
					}
				});
		requestClient.doRequestAutoRetry(context, requestTask);
	}

	/**
	 * 回拨监听器，用于回拨过程中，状态的回调
	 * 
	 */
	public interface BackCallStateListener {
		/**
		 * 呼叫接口返回成功时，会调用此方法
		 * 
		 * @param message
		 */
		void onCallSuccess(String message);

		/**
		 * 呼叫失败时，会调用此方法
		 * 
		 * @param message
		 */
		void onCallFailed(String message);
	}
}
