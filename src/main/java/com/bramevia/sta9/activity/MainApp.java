/*
 * Creates app-wide singletons once at process start and exposes them as static fields: the
 * Preferences store read by activities as MainApp.preference, the application context and a
 * MiServer.
 */
package com.bramevia.sta9.activity;

import android.app.Application;
import android.content.Context;

import com.bramevia.sta9.net.MiServer;
import com.bramevia.sta9.tools.Preferences;

public class MainApp extends Application {
	public static MiServer mMiServer;
	public static Context mContext;
	public static Preferences preference;

	@Override
	public void onCreate() {
		super.onCreate();
		initPreference();
		mContext = this;
		mMiServer = new MiServer();

	}

	private void initPreference() {
		preference = new Preferences(getApplicationContext());
	}

}
