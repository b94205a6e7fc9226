package com.quamelio.my_library.bindicon;

/**
 * @ClassName: BindActions
 * @Description: 一键绑定具体行为
 */
public class BindActions {

	/** 图标绑定Action */
	public static final String BIND_ACTION = "com.quamelio.monkeytalk_library.bindicon.bind_default_icon";

	/** 绑定服务 */
	public static final String BIND_SERVICE_STATE = "bind_service_state";

	/** 绑定行为 */
	public static final String SCREEN_BIND_ACTIONS = "screen_bind_actions";

	/** 存储绑定行为时使用前缀 */
	public static final String BIND_ICON_ACTION_ = "bind_icon_action_";

}
