// Stand-in for the Weibo SDK's access token: valid while it has a token and has not expired.
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	private final String token;
	private final long expiresTime;

	public Oauth2AccessToken(String token, String expiresIn) {
		this(token, System.currentTimeMillis() + parseSeconds(expiresIn) * 1000L);
	}

	public Oauth2AccessToken(String token, long expiresTime) {
		this.token = token == null ? "" : token;
		this.expiresTime = expiresTime;
	}

	private static long parseSeconds(String expiresIn) {
		try {
			return Long.parseLong(expiresIn.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public boolean isSessionValid() {
		return token.length() > 0 && System.currentTimeMillis() < expiresTime;
	}
}
