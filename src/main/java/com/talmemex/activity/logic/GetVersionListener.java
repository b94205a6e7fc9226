package com.talmemex.activity.logic;

import android.os.Message;

import com.quamelio.my_library.logic.UserLoginErrorMsg;

/**
 * Callbacks for AppVersionController. onSuccess may receive null when a key is already held.
 */
public interface GetVersionListener {
	
	/**
     * Called when the request succeeds.
     * 
     * @param msg
     */
    void onSuccess(Message msg);

    /**
     * Called when the request fails locally, such as network failure, server
     * error.
     * 
     * @param errorMsg
     */
    void localFailed(UserLoginErrorMsg errorMsg);

    /**
     * Called when the server response reports a failure.
     * 
     * @param errorDesc
     */
    void serverFailed(String errorDesc);

}
