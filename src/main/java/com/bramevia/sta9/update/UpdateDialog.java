/*
 * Drives the update prompts around UpdateManager. The notice offers the server's version;
 * accepting it opens a progress dialog and starts the download, and cancelling that dialog sets
 * the manager's cancelled flag. The two alerts only inform the user and close on their button.
 */
package com.bramevia.sta9.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import com.bramevia.sta9.R;

/**
 * The update's dialogs: the notice that offers the new version, the download progress and the
 * alerts for a failed download or too little room.
 */
public class UpdateDialog {
	private Context context;
	private UpdateManager updateManager;
	public Dialog dialogNotice;
	private Dialog dialogDownload;

	public UpdateDialog(Context context, UpdateManager updateManager) {
		this.context = context;
		this.updateManager = updateManager;
	}

	public void showDialogNotice() {
		dialogNotice = new AlertDialog.Builder(context).setTitle("版本更新")
				.setMessage("发现新版本" + updateManager.getApk_verServer() + "，是否更新？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDialogDownload();
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void showDialogDownload() {
		dialogDownload = new Dialog(context);
		dialogDownload.setTitle("正在下载");
		dialogDownload.setContentView(R.layout.progresshorizontal);
		// The bar goes into a static field of DownloadApk, so DownloadApk reaches the bar of the
		// most recent download dialog.
		DownloadApk.progress = (ProgressBar) dialogDownload.findViewById(R.id.progress);
		dialogDownload.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// Back or an outside touch cancels the dialog, and the flag is the only way the
				// manager hears of it.
				updateManager.setCancelled(true);
			}
		});
		dialogDownload.show();
		// Cleared after showing and before starting, so a cancel from an earlier download does not
		// count against this one.
		updateManager.setCancelled(false);
		updateManager.downloadApk();
	}

	public Dialog getDialogDownload() {
		return dialogDownload;
	}

	public void showDownErrorAlert() {
		new AlertDialog.Builder(context).setTitle("提示").setMessage("下载失败，请稍后再试")
				.setPositiveButton("确定", null).show();
	}

	public void showInsufficientAlert() {
		new AlertDialog.Builder(context).setTitle("提示").setMessage("存储空间不足，无法下载")
				.setPositiveButton("确定", null).show();
	}
}
