package com.quamelio.my_library.service;

import com.quamelio.my_library.bean.CallType;

/**
 * 打电话相关的服务接口，用于获取当前用户所使用的呼叫类型
 *
 */
public interface CallService extends BasicService {
    /**
     * 获取当前用户所设置的呼叫方式
     */
    CallType getCurrentCallType();
}
