package com.umeng.socialize.sso;

/**
 * 替身：外部分享库（com.umeng.socialize）中一个平台的处理器，只记下自己。
 */
public class SinaSsoHandler extends UMSsoHandler {
}
