/*
 * Lists the ways an outgoing call can be placed.
 */
package com.quamelio.my_library.bean;

/**
 * 
 * @ClassName: CallType
 * @Description: 呼出类型枚举
 */
public enum CallType {
	BACK_CALL, SIP_CALL, LOCAL_PHONE_CALL, MANUAL_CHOOSE, WUWANG_BACKCALL, SIM_CALL, FXO_CALL, BOTH_CALL;
}
