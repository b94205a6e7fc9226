package com.talmemex.utils.download;

/**
 * Callbacks for a friends download: the result text on success, or error values on failure.
 */
public interface DownLoadFriendsListener {
	public void onSuccess(String jsonData);

	public void onFailed(Object... args);

}
