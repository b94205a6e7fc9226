/*
 * A numbered background request for MainService: the ID picks the URL and the page that receives
 * the result, and the parameters become the POST fields.
 */
package com.talmemex.bean;

import java.util.Map;

/**
 * 一个后台任务：任务 ID 及其参数
 */
public class Task {

	private int taskID;
	private Map<String, Object> taskParams;

	public Task(int taskID) {
		this.taskID = taskID;
	}

	public int getTaskID() {
		return taskID;
	}

	public Map<String, Object> getTaskParams() {
		return taskParams;
	}

	/**
	 * May stay null; MainService then posts no parameters.
	 */
	public void setTaskParams(Map<String, Object> taskParams) {
		this.taskParams = taskParams;
	}

	@Override
	public String toString() {
		return "Task [taskID=" + taskID + ", taskParams=" + taskParams + "]";
	}
}
