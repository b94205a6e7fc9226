package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

/**
 * 替身：外部分享库（com.umeng.socialize）中一个平台的分享内容。
 */
public class CircleShareContent extends BaseShareContent {
}
