/*
 * A serializable account record with an id, email, nickname, password and a female flag. The data
 * is exposed through plain getters and setters with no checks.
 */
package com.telnozo.network.dto;

import java.io.Serializable;

/** The logged-in account as saved by UserProfileHelper. */
public class UserProfile implements Serializable {
	/**
	 * Fixed version id. If it is changed, profiles serialized under the old value can no longer be
	 * read back.
	 */
	private static final long serialVersionUID = 1L;
	private int userId;
	private String email;
	private String nickName;
	private String password;
	private boolean female;

	/**
	 * Only the id is set. Email, nickname and password stay null, and female stays false, until
	 * their setters are called.
	 */
	public UserProfile(int userId) {
		this.userId = userId;
	}

	public UserProfile(int userId, String email, String nickName, String password, boolean female) {
		this.userId = userId;
		this.email = email;
		this.nickName = nickName;
		this.password = password;
		this.female = female;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}


	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}


	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}


	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}


	public boolean isFemale() {
		return female;
	}

	public void setFemale(boolean female) {
		this.female = female;
	}

}
