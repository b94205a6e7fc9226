package com.umeng.socialize.bean;

/**
 * 替身：外部分享库（com.umeng.socialize）的分享对象，本应用只把它当作回调参数的类型。
 */
public class SocializeEntity {
}
