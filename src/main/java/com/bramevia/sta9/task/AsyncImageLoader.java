/*
 * Shows an image in an ImageView by looking for its bytes in three places in turn: a drawable
 * resource, then a file in the reallyImage folder on external storage. If neither holds it, an
 * ImageAsynTask is given the original path and view. Bytes found locally are decoded into a
 * Drawable on the calling thread.
 */
package com.bramevia.sta9.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AsyncImageLoader {
	private Context mContext;
	private String rootString = Environment.getExternalStorageDirectory()
			.getPath();
	private String imageName;

	public AsyncImageLoader(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Copies the stream into memory 100 bytes at a time until read returns 0 or less, and does not
	 * close the input stream, which the caller does.
	 */
	public byte[] input2byte(InputStream inStream) throws IOException {
		ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
		byte[] buff = new byte[100];
		int rc = 0;
		while ((rc = inStream.read(buff, 0, 100)) > 0) {
			swapStream.write(buff, 0, rc);
		}
		byte[] in2b = swapStream.toByteArray();
		swapStream.close();
		System.gc();
		return in2b;
	}

	public void loadBitmap(ImageView imageView, String imageNamePath) {
		String[] imageNames = imageNamePath.split("/");
		// Only the part after the last slash is matched. For "icons/logo.png", imageName is
		// "logo.png", the drawable looked up is "logo" and the cached file must be named exactly
		// "logo.png".
		imageName = imageNames[imageNames.length - 1];
		byte[] bit = null;
		// 先从应用资源中查找图片
		ApplicationInfo appinfo = mContext.getApplicationInfo();
		String name = imageName.replace(".png", "");
		int resId = mContext.getResources().getIdentifier(name.trim(),
				"drawable", appinfo.packageName);
		// getIdentifier returns 0 when no such drawable exists.
		if (resId != 0) {
			InputStream is = mContext.getResources().openRawResource(resId);
			try {
				bit = input2byte(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (bit == null) {
			// 再从本地缓存目录查找图片
			File cacheDir = new File(rootString + "/reallyImage/");
			File[] cacheFiles = cacheDir.listFiles();
			int i = 0;
			if (null != cacheFiles) {
				for (; i < cacheFiles.length; i++) {
					if (imageName.equals(cacheFiles[i].getName())) {
						break;
					}
				}
				if (i < cacheFiles.length) {
					try {
						InputStream in = new FileInputStream(cacheFiles[i]);
						bit = new byte[(int) cacheFiles[i].length()];
						in.read(bit);
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		if (bit == null) {
			// 本地都没有时下载图片
			new ImageAsynTask(imageNamePath, imageView).execute();
		}
		if (bit != null) {
			InputStream ins = new ByteArrayInputStream(bit);
			imageView.setImageDrawable(Drawable.createFromStream(ins, null));
			try {
				ins.close();
				System.gc();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
