/*
 * Static helpers that collect device and app details as strings (Wi-Fi MAC, telephony identifiers,
 * OS release, model and app version) and report whether a network connection is up. Each call
 * queries the system service from the given Context and keeps no state. getVer and getName pass
 * build values through trim, so they never exceed 80 characters.
 */
package com.bramevia.sta9.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class DeviceInfo {
	
	public static String getMac(Context context)
	{
		String ret = "";
		WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		if(wm != null)
		{
			WifiInfo wi = wm.getConnectionInfo();
			if(wi.getMacAddress() != null)
			{
				// Lower-cases with the English locale so the result does not depend on the device
				// language, then strips the colons, so 00:1A:2B:3C:4D:5E becomes 001a2b3c4d5e. The
				// empty default is returned when the Wi-Fi service or the address is unavailable.
				ret = wi.getMacAddress().toLowerCase(Locale.ENGLISH).replace(":", "");
			}
		}
		return ret;
	}
	
	public static String getImei(Context context) {	
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	public static String getTel(Context context) {	
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}
	
	public static String getType() {
		return "android";	
	}
	
	public static String getVer() {
		return trim(Build.VERSION.RELEASE, 80);	
	}
	
	public static String getAppVer(Context cx) {
		String app_ver = "";
		try{
			PackageManager pm = cx.getPackageManager();  
	        PackageInfo pi = pm.getPackageInfo(cx.getPackageName(), 0);  
	        app_ver = pi.versionName;
	        // A missing or empty versionName becomes an empty string, and a failed package lookup
	        // also leaves the empty default.
	        if(app_ver == null || app_ver.length() <= 0) app_ver = "";
		}catch(PackageManager.NameNotFoundException e){e.printStackTrace();}
		
		return app_ver;		
	}
	
	public static String getName() {
		return trim(Build.MODEL, 80);
	}
	
	public static String getImsi(Context context) {
	    TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    return tm.getSubscriberId();
	}
	
	/**
	 * Trims surrounding whitespace first and only then cuts to length, so with length 5 the input
	 * "  Nexus One " becomes "Nexus".
	 */
	public static String trim(String info , int length)
	{
		String new_info = info.trim();

		if(new_info.length() > length) {
			new_info = new_info.substring(0, length);
		}

		return new_info;
	}
	
	public static boolean isNetworkAvailable(Context context){
		ConnectivityManager cm =   (ConnectivityManager)   context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		if(cm != null)
		{
			NetworkInfo info = cm.getActiveNetworkInfo();
			// The network counts as available only when an active network exists and is both
			// reported connected and in the CONNECTED state. A missing service or no active
			// network gives false.
			if(info != null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED)
			{
				return true;
			}
		}
		return false;
	}

}
