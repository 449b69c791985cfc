/*
 * Fetches one image over HTTP on a background thread, decodes it, and writes the same bytes to a
 * file in reallyImage on external storage, named after the last segment of the path. The view is
 * set on the main thread only when a bitmap came back; any failure leaves the view as it was.
 */
package com.bramevia.sta9.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import com.bramevia.sta9.net.MiServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads MiServer.HTTP_IMG + the image name, keeps it in reallyImage on external storage (the
 * cache AsyncImageLoader reads first) and shows it in the view.
 */
public class ImageAsynTask extends AsyncTask<Void, Void, Bitmap> {
	private String imageNamePath;
	private ImageView imageView;

	public ImageAsynTask(String imageNamePath, ImageView imageView) {
		this.imageNamePath = imageNamePath;
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(MiServer.HTTP_IMG + imageNamePath).openConnection();
			// Any status but 200 ends here: no bitmap, and nothing saved.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			byte[] data = bytes.toByteArray();
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Only data that decodes is saved, so the folder holds only images.
			if (bitmap != null) {
				// E.g. "a/b/c.png" is saved as "c.png"; a name without "/" is used whole.
				String[] names = imageNamePath.split("/");
				File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/reallyImage/");
				dir.mkdirs();
				FileOutputStream out = new FileOutputStream(new File(dir, names[names.length - 1]));
				out.write(data);
				out.close();
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
