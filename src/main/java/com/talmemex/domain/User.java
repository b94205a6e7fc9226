/*
 * A chat contact whose user name is the phone number followed by -yihu, carrying nickname, beizhu,
 * region, telephone, avatar and the sort letter header. beizhu, region and tel have setters only,
 * so nothing in this class reads them back.
 */
package com.talmemex.domain;

/**
 * 聊天联系人（用户名为 号码-yihu）
 */
public class User {

	private String username;
	private String nick;
	private String beizhu;
	private String region;
	private String tel;
	private String avatar;
	/** 排序用的首字母 A-Z 或 # */
	private String header;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setBeizhu(String beizhu) {
		this.beizhu = beizhu;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getHeader() {
		return header;
	}

	/**
	 * Meant to be one letter A–Z or # for grouping a sorted list; the setter does not check it.
	 */
	public void setHeader(String header) {
		this.header = header;
	}
}
