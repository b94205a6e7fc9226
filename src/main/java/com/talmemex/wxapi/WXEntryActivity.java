/*
 * Empty subclass whose behavior comes entirely from Umeng's WXCallbackActivity.
 */
package com.talmemex.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
