package com.talmemex.utils.download;

/**
 * Callbacks for an ad download: a downloadFile string on success, or error values on failure.
 */
public interface DownloadADListener {
	public void onSuccess(String downloadFile);

	public void onFailed(Object... args);

}
