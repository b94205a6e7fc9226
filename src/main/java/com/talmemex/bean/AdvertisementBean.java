/*
 * Holds one advertisement downloaded after login: a picture, and a ringtone played while a
 * callback waits, each with a file name and a location. Every getter returns exactly what its
 * setter stored, with no checks or defaults.
 */
package com.talmemex.bean;

/**
 * 登录后下载的广告：图片和铃声（回拨等待时播放）的文件名、地址和本地路径
 */
public class AdvertisementBean {

	/** 图片文件名 */
	private String ivName;
	/** 铃声文件名 */
	private String videoName;
	/** 图片地址 */
	private String ivPath;
	/** 铃声的本地路径 */
	private String videoPath;

	public String getIvName() {
		return ivName;
	}

	public void setIvName(String ivName) {
		this.ivName = ivName;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getIvPath() {
		return ivPath;
	}

	public void setIvPath(String ivPath) {
		this.ivPath = ivPath;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}
}
