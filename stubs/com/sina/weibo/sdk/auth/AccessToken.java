package com.sina.weibo.sdk.auth;

/**
 * Stand-in for the Weibo SDK's access token, which no package registry serves: the token a
 * sign-in gave, sent with each authenticated request.
 */
public class AccessToken {

	private final String token;

	public AccessToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
