package com.telnozo.login;

/** The user signed in to the chat service: its id (the game user id as text) and avatar. */
public class UserInfo {
	private static final UserInfo instance = new UserInfo();
	private String userId = "0";
	private String avatar = "";

	public static UserInfo getInstance() {
		return instance;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
