/*
 * Downloads the update APK described by the shared UpdateManager on a background thread and
 * reports to the UI through a static Handler with four message codes. The worker writes to the
 * external storage root when Utils.isSDAvailable() holds, and otherwise to app-private internal
 * storage if enough space is free. The worker and the Handler share state only through the static
 * fields download, apkFile and updateManager. The static progress bar must be assigned before the
 * first DOWNLOAD_UPDATE message arrives, and the constructor must run before the runnable, because
 * it sets updateManager.
 */
package com.bramevia.sta9.update;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * 下载最新apk到SD卡或者内建卡中。如果放在sd卡中则先删除sd卡里同名的旧apk；
 * 如果放在内建卡中则判断内建卡是否有足够空间，若有则放在内建卡中，若没有则提示内存不足
 */
@SuppressLint("DefaultLocale")
public class DownloadApk {

	/**
	 * 15 × 1024 × 1024 = 15,728,640; internal storage is used only when the reported free size is
	 * strictly greater than this.
	 */
	private final int MIN_MEMORY_SIZE = 15 * 1024 * 1024;
	private static final int DOWNLOAD_UPDATE = 1;
	private static final int DOWNLOAD_OVER = 2;
	private static final int DOWNLOAD_ERROR = 3;
	private static final int DOWNLOAD_INSUFFICIENT = 4;// 内存不足
	/**
	 * Percentage written by the worker thread and read by the Handler when it gets
	 * DOWNLOAD_UPDATE.
	 */
	private static int download = 0;
	private static UpdateManager updateManager;
	public static ProgressBar progress;
	/**
	 * Target file handed to the installer; the internal-storage branch replaces it so that it
	 * names the file actually written.
	 */
	private static File apkFile;

	// 下载apk
	private Runnable downloadApkRunnable = new Runnable() {
		public void run() {
			HttpURLConnection conn = null;
			try {
				// A system property, so it turns off HTTP keep-alive for every connection in the
				// process, not just this one.
				System.setProperty("http.keepAlive", "false");
				URL url = new URL(updateManager.getApkUrl());
				if (url.getProtocol().toLowerCase().equals("https")) {
					conn = (HttpsURLConnection) url.openConnection();
				} else {
					conn = (HttpURLConnection) url.openConnection();
				}
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				if (is != null) {
					String apkFilePath = null;
					FileOutputStream fos = null;
					apkFilePath = Environment.getExternalStorageDirectory()
							.getAbsolutePath();
					apkFile = new File(apkFilePath + File.separator
							+ updateManager.getApkName() + ".apk");
					if (Utils.isSDAvailable()) {
						if (apkFile.exists()) {
							apkFile.delete();// 删除sd里残留的旧版本apk（如果exists）
						}
						fos = new FileOutputStream(apkFile);
					} else {
						if (Utils.getAvailableInternalMemorySize() > MIN_MEMORY_SIZE) {
							// The internal file takes the bare apk name with no ".apk" suffix, in
							// MODE_PRIVATE.
							fos = updateManager
									.getContext()
									.openFileOutput(
											updateManager.getApkName(),
											Context.MODE_PRIVATE);
							// the installer is handed the file written here
							apkFile = updateManager.getContext().getFileStreamPath(
									updateManager.getApkName());
						} else {
							// Closes the stream and connection and returns before anything is
							// written; the Handler then shows the insufficient-space alert.
							mHandler.sendEmptyMessage(DOWNLOAD_INSUFFICIENT);
							is.close();
							conn.disconnect();
							return;
						}
					}
					int count = 0;
					byte buf[] = new byte[1024];
					// Each pass sends DOWNLOAD_UPDATE, including the final read, so the bar shows
					// the last percentage before DOWNLOAD_OVER. If the user cancels, the loop
					// exits without DOWNLOAD_OVER, so no install is started.
					do {
						int numread = is.read(buf);
						// Math.max keeps the -1 end-of-stream result from lowering the byte count.
						count += Math.max(numread, 0);
						// The float division avoids integer truncation to 0; e.g. 524,288 of
						// 1,048,576 bytes gives 0.5 × 100 = 50.
						download = (int) (((float) count / length) * 100);
						// 更新进度
						mHandler.sendEmptyMessage(DOWNLOAD_UPDATE);
						// The end check comes before the write, so a negative count is never
						// passed to fos.write.
						if (numread <= 0) {
							// 下载完成
							mHandler.sendEmptyMessage(DOWNLOAD_OVER);
							break;
						}
						fos.write(buf, 0, numread);
					} while (!updateManager.isCancelled());// 点击取消停止下载
					is.close();
					fos.close();
					conn.disconnect();
				}
			} catch (Exception e) {
				// Any failure while connecting, checking space or copying ends up here and shows
				// the download-error alert.
				mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
				e.printStackTrace();
			}

		}
	};

	private static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_UPDATE:
				progress.setProgress(download);
				break;
			case DOWNLOAD_OVER:
				// Installs from apkFile as last set by the worker, then hides the bar and closes
				// the download dialog.
				Utils.installApk(apkFile, updateManager.getContext());
				progress.setVisibility(View.GONE);
				updateManager.getUpdateDialog().getDialogDownload().dismiss();
				break;
			case DOWNLOAD_ERROR:
				updateManager.getUpdateDialog().getDialogDownload().dismiss();
				updateManager.getUpdateDialog().showDownErrorAlert();
				break;
			case DOWNLOAD_INSUFFICIENT:
				updateManager.getUpdateDialog().getDialogDownload().dismiss();
				updateManager.getUpdateDialog().showInsufficientAlert();
				break;
			default:
				break;
			}
		}
	};

	public Runnable getDownloadApkRunnable() {
		return downloadApkRunnable;
	}

	/**
	 * Assigns the static field, so every DownloadApk and the Handler use the manager passed most
	 * recently.
	 */
	public DownloadApk(UpdateManager updateManager) {
		this.updateManager = updateManager;
	}

}
