package com.umeng.socialize.media;

/**
 * 替身：外部分享库（com.umeng.socialize）中一个平台的分享内容。
 */
public class TencentWbShareContent extends BaseShareContent {
}
