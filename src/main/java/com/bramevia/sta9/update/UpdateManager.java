/*
 * Holds the update parameters (APK URL, APK name, server version), a cancel flag, and an
 * UpdateDialog that gets a back-reference to this manager. checkNewVersion asks
 * Utils.hasNewVersion and shows the notice dialog when needed. downloadApk starts a new thread
 * running DownloadApk's runnable. That runnable reads the URL, the name and the context from this
 * object, and polls isCancelled between chunks.
 */
package com.bramevia.sta9.update;

import android.content.Context;

public class UpdateManager {
	private Context context;
	private String apkUrl = "";// 服务器apk的URL地址
	private String apkName = "";// 服务器apk的apk名
	private String apk_verServer;
	/**
	 * Polled by the download thread after each chunk; downloadApk never resets it, so once true it
	 * stays true until setCancelled(false) is called.
	 */
	private boolean isCancelled = false;
	private DownloadApk downloadApk;
	private UpdateDialog updateDialog;// 显示升级提示框、下载框等

	public UpdateManager(Context context) {
		this.context = context;
		updateDialog = new UpdateDialog(context, this);
	}
	
	public UpdateManager(Context context, String apkUrl, String apkName,String apk_verServer) {
		this.context = context;
		this.apkUrl = apkUrl;
		this.apkName = apkName;
		this.apk_verServer = apk_verServer;
		updateDialog = new UpdateDialog(context, this);
	}

	public Context getContext() {
		return context;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public String getApkName() {
		return apkName;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public String getApk_verServer() {
		return apk_verServer;
	}

	public void setApk_verServer(String apk_verServer) {
		this.apk_verServer = apk_verServer;
	}

	public UpdateDialog getUpdateDialog() {
		return updateDialog;
	}

	public boolean isCancelled() {
		return isCancelled;
	}

	public void setCancelled(boolean isCancelled) {
		this.isCancelled = isCancelled;
	}

	/**
	 * Returns true whenever a newer version exists, even if the notice is already showing; the
	 * notice is shown only when it was never created or is not showing now.
	 */
	public boolean checkNewVersion() {
		boolean flag = false;
		if (Utils.hasNewVersion( apk_verServer,context)) {
			flag = true;
			if (updateDialog != null) {
				if (updateDialog.dialogNotice != null) {
					if (!updateDialog.dialogNotice.isShowing()) {
						updateDialog.showDialogNotice();
					}
				}else {
					updateDialog.showDialogNotice();
				}
			}
		}
		return flag;
	}
	
	/**
	 * The DownloadApk is created once and reused, but each call starts a fresh thread running the
	 * same runnable.
	 */
	public void downloadApk() {
		if (downloadApk == null) {
			downloadApk = new DownloadApk(this);
		}
		new Thread(downloadApk.getDownloadApkRunnable()).start();
	}
	
}
