/*
 * Helpers for the update: comparing versions, checking storage and starting the installer.
 */
package com.bramevia.sta9.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class Utils {

	/** True when the server's dotted version is newer than the installed package's versionName. */
	public static boolean hasNewVersion(String serverVersion, Context context) {
		try {
			String installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// Parts are compared as numbers, with the shorter list padded with 0: "1.10" beats
			// "1.9", and "2.0" equals "2", so the answer is false.
			String[] s = serverVersion.trim().split("\\.");
			String[] i = installed.trim().split("\\.");
			for (int k = 0; k < Math.max(s.length, i.length); k++) {
				int sv = k < s.length ? Integer.parseInt(s[k]) : 0;
				int iv = k < i.length ? Integer.parseInt(i[k]) : 0;
				if (sv != iv) {
					return sv > iv;
				}
			}
		} catch (PackageManager.NameNotFoundException | RuntimeException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isSDAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static long getAvailableInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// Free bytes on the data partition: e.g. 1000 free blocks of 4096 bytes give 4,096,000.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	/** Hands the downloaded file to the package installer. */
	public static void installApk(File apkFile, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed because the context passed in may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
