/*
 * Gathers the server addresses the app calls as string constants. Every address except MONKEY_BASE
 * is built by appending a path to INTER_URL, either directly or through BASIC_URL (INTER_URL plus
 * "/basic"), so changing INTER_URL moves them together. MONKEY_BASE is a fixed address on a
 * private 192.168 network and does not follow INTER_URL. The SMS key addresses end in an open
 * query parameter and become complete only after text is appended.
 */
package com.talmemex.utils;

/**
 * As an interface, every field is implicitly public static final, and each value is a compile-time
 * constant that gets inlined into the classes reading it, so changing one here means recompiling
 * those classes.
 */
public interface Interfaces {
	// host
	public static final String INTER_URL = "http://inter.provider.example/inter";
	// 监控猫
	public static final String MONKEY_BASE = "http://192.168.1.1/luci";
	// 监控猫：网关切换接口
	public static final String MONKEY_CALL_SETTING = INTER_URL
			+ "/monkeyTalk/port_set.jsp";
	// 监控猫：端口查询接口
	public static final String MONKEY_CALL_WAY_GET = INTER_URL
			+ "/monkeyTalk/port_get.jsp";
	// 监控猫：更新接口
	public static final String CALL_RECORDS_UPDATE = INTER_URL
			+ "/monkeyTalk/call_records_update.jsp";
	// 监控猫：来电KEY推送
	public static final String CALL_PUSH = INTER_URL
			+ "/monkeyTalk/calling_push.jsp";
	// 监控猫：获取漏接消息
	public static final String GET_MISSED_MESSAGE = INTER_URL
			+ "/monkeyTalk/ruanjian_sms_select.jsp";
	// 监控猫：保存地址
	public static final String MONKEY_SEND_LOCATION = INTER_URL
			+ "/monkeyTalk/save_address.jsp";
	// basic url
	public static final String BASIC_URL = INTER_URL + "/basic";
	// 注册
	public static final String Register = BASIC_URL + "/user_rgist.jsp";
	// 注册 - 语音验证码
	public static final String VOICEVERIFICATION_CODE = BASIC_URL
			+ "/user_voice_rgist_code.jsp";
	// 注册 - 验证码
	public static final String VERIFICATION_CODE = BASIC_URL
			+ "/user_rgist_code.jsp";
	// 登录
	public static final String Login = BASIC_URL + "/login.jsp";
	// 获取版本号
	public static final String Version = BASIC_URL + "/version.jsp";
	// 更新头像
	public static final String UPDATE_USER_AVATAR = BASIC_URL
			+ "/user_head.jsp";
	// 查询余额
	public static final String Query_Balance = BASIC_URL + "/user_balance.jsp";
	// 更改密码
	public static final String Change_Pass = BASIC_URL + "/modify_pwd.jsp";
	// 找回密码
	public static final String Retrieve_Pass = BASIC_URL + "/forgot_pwd.jsp";
	// 获取广告
	public static final String GET_ADVERTICEMENT = BASIC_URL
			+ "/user_ad_url.jsp";
	// 获取通讯录详细内容
	public static final String GetContactContent = INTER_URL
			+ "/phonebook/phonebook_view.jsp";
	// 添加好友
	public static final String ADD_FRIEND = BASIC_URL + "/addfriend.jsp";
	// 检测好友是否存在
	public static final String CHECK_IS_FRIEND_EXIT = BASIC_URL
			+ "/isfriend.jsp";
	// 获取通讯录数量
	public static final String GetContactCount = INTER_URL
			+ "/phonebook/phonebook_count.jsp";
	// 备份通讯录
	public static final String BackupContacts = INTER_URL
			+ "/phonebook/phonebook_set_sync.jsp";
	// 查询话费套餐
	public static final String QUERY_MEAL = INTER_URL
			+ "/suite/user_suites.jsp";
	// 回拨电话接口
	public static final String DIAL_CALLBACK = INTER_URL
			+ "/call/callbacking.jsp";
	// 好友列表
	public static final String FRIENDS = INTER_URL
			+ "/phonebook/newphonebook_show_user2.jsp";
	// 来电号码显示
	public static final String Query_ShowNumber = INTER_URL
			+ "/call/call_type_info.jsp";
	// 设置来电显示方式
	public static final String Set_ShowNumber = INTER_URL
			+ "/call/call_type_set.jsp";
	// 获取KEY
	public static final String SMS_KEY = INTER_URL
			+ "/basic/keyt/sms_key.jsp?softType=android&phoneNumber=";

	/**
	 * Holds exactly the same text as SMS_KEY; both end with "phoneNumber=", so the caller appends
	 * the number, URL-encoded if it may contain reserved characters.
	 */
	public static final String SMS_KEY_NEW = INTER_URL
			+ "/basic/keyt/sms_key.jsp?softType=android&phoneNumber=";

	// 帮助中心
	public static final String HELP_CENTER = INTER_URL
			+ "/help/help_android.html";
	// 话费缴费
	public static final String CALLDA_PAY = INTER_URL + "/pay/pay_card.jsp";
}
