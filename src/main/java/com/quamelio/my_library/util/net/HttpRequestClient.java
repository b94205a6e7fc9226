/*
 * Runs an HTTP request on a new background thread and reports either the response body or a
 * numeric error code through the callback given at construction. A task with parameters is sent as
 * POST, and one without as GET. doRequest tries only once, while doRequestAutoRetry resends after
 * a connect timeout. It passes the attempt count to the next call through the shared
 * currentRetryTime field, under the object's lock. Callbacks run on the worker thread, except the
 * no-network failure 21, which is reported on the caller's thread before any thread starts.
 */
package com.quamelio.my_library.util.net;

import android.content.Context;

import com.quamelio.my_library.util.Logger;
import com.quamelio.my_library.util.NetworkUtil;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class HttpRequestClient {
    protected static final String TAG = HttpRequestClient.class.getCanonicalName();
    /**
     * Receives every result and failure from this client, mostly from worker threads rather than
     * the caller's thread.
     */
    private HttpRequestCallback mHttpRequestCallback;
    /**
     * Hands the retry count of a timed-out doRequestAutoRetry request to its retry, which reads it
     * and sets it back to 0, so each request gets its own three retries.
     */
    private int currentRetryTime = 0;

    public interface HttpRequestCallback{
        public void onRequestSuccess(String result);
        public void onRequestFailed(int errorCode);
    }

    public HttpRequestClient(HttpRequestCallback httpRequestCallback){
        mHttpRequestCallback = httpRequestCallback;
    }

    public void doRequest(final Context context,HttpRequestTask requestTask){
        // A null task or URL is a caller error and throws at once instead of going to the
        // callback.
        if(requestTask==null){
            throw new IllegalArgumentException("HttpRequestTask can not be null");
        }
        final String requestUrl = requestTask.getRequestUrl();
        final Map<String, String> requestParams = requestTask.getRequestParams();

        if(requestUrl ==null){
            throw new IllegalArgumentException("HttpRequestTask RequestUrl can not be null");
        }else{
            // Without a network 21 is reported and the request is not made.
            if(!NetworkUtil.isAvailable(context)){
                mHttpRequestCallback.onRequestFailed(21);
                return;
            }
        }


        // Each call starts its own thread, so several requests from one client can be in flight at
        // once and finish in any order.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String result = "";
                try {
                    Logger.i(TAG,"HttpRequest---> url : " + requestUrl);
                    if(requestParams!=null){
                        Logger.i(TAG,"HttpRequest---> params : " + requestParams);
                        result = HttpUtils.getDataFromHttpPost(requestUrl, requestParams);
                    }else{
                        result = HttpUtils.getDataFromHttpGet(requestUrl);
                    }
                    Logger.i(TAG, "HttpRequest---> result : " + result);
                }
                catch (ConnectTimeoutException e) {
                    mHttpRequestCallback.onRequestFailed(19);
                    return;
                }
                catch (UnknownHostException e) {
                    mHttpRequestCallback.onRequestFailed(22);
                    return;
                }
                catch (ClientProtocolException e) {
                    mHttpRequestCallback.onRequestFailed(16);
                    return;
                }
                catch (IOException e) {
                    mHttpRequestCallback.onRequestFailed(16);
                    return;
                }
                catch(Exception e) {
                    mHttpRequestCallback.onRequestFailed(16);
                    return;
                }

                // Reached only when the request threw nothing.
                mHttpRequestCallback.onRequestSuccess(result);
            }
        });
        t.start();
    }

    /**
     * synchronized makes reading and resetting currentRetryTime one step, so a request from
     * another thread cannot take a count meant for a retry.
     */
    public synchronized void doRequestAutoRetry(final Context context,final HttpRequestTask requestTask){
        if(requestTask==null){
            throw new IllegalArgumentException("HttpRequestTask can not be null");
        }
        // This request's retries so far, handed over by the retry; a new request starts at 0.
        final int retryTime = currentRetryTime;
        // Resetting here means the next fresh call starts from zero, even when this one returns
        // early for lack of network.
        currentRetryTime = 0;
        final String requestUrl = requestTask.getRequestUrl();
        final Map<String, String> requestParams = requestTask.getRequestParams();

        if(requestUrl ==null){
            throw new IllegalArgumentException("HttpRequestTask RequestUrl can not be null");
        }else{
            if(!NetworkUtil.isAvailable(context)){
                mHttpRequestCallback.onRequestFailed(21);
                return;
            }
        }


        // The context and task are captured so a timed-out request can be resent unchanged.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String result = "";
                try {
                    Logger.i(TAG,"HttpRequest---> url : " + requestUrl);
                    if(requestParams!=null){
                        Logger.i(TAG,"HttpRequest---> params : " + requestParams);
                        result = HttpUtils.getDataFromHttpPost(requestUrl, requestParams);
                    }else{
                        result = HttpUtils.getDataFromHttpGet(requestUrl);
                    }
                    Logger.i(TAG, "HttpRequest---> result : " + result);
                }
                catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                    // give up after 3 retries, otherwise start the request again
                    if(retryTime >= 3){
                        mHttpRequestCallback.onRequestFailed(19);
                    }else{
                        synchronized (HttpRequestClient.this) {// 交给重试前不让别的请求读走
                            // Trace: the first attempt runs with retryTime 0, and each timeout
                            // stores retryTime + 1 and calls again. Attempts therefore see 0, 1, 2
                            // and 3, and a timeout with retryTime 3 reports 19, which makes four
                            // attempts in all.
                            currentRetryTime = retryTime + 1;
                            Logger.i(TAG, "Request timeout Retry time is : " + currentRetryTime);
                            // The lock is reentrant, so calling the synchronized method while
                            // holding it does not deadlock. The retry checks the network again and
                            // starts a fresh thread, so a lost network ends with 21.
                            doRequestAutoRetry(context, requestTask);
                        }
                    }
                    return;
                }
                catch (UnknownHostException e) {
                    mHttpRequestCallback.onRequestFailed(22);
                    return;
                }
                catch (ClientProtocolException e) {
                    mHttpRequestCallback.onRequestFailed(16);
                    return;
                }
                catch (IOException e) {
                    mHttpRequestCallback.onRequestFailed(16);
                    return;
                }
                catch(Exception e) {
                    mHttpRequestCallback.onRequestFailed(16);
                    return;
                }

                mHttpRequestCallback.onRequestSuccess(result);
            }
        });
        t.start();
    }
}
