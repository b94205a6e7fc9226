package com.quamelio.my_library.service;

/**
 * 基础的服务接口
 * 
 */
public interface BasicService {
	
	/**
	 * 开启服务
	 * 
	 * @return boolean
	 */
	boolean start();
	
	/**
	 * 停止服务
	 * 
	 * @return boolean
	 */
	boolean stop();

}
