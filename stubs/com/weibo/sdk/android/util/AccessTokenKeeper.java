// Stand-in for the Weibo SDK's token store: keeps the token in the app's SharedPreferences.
package com.weibo.sdk.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

public class AccessTokenKeeper {
	private static final String NAME = "weibo_token";

	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
				.putString("token", token.getToken())
				.putLong("expiresTime", token.getExpiresTime()).commit();
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return new Oauth2AccessToken(pref.getString("token", ""), pref.getLong("expiresTime", 0));
	}
}
