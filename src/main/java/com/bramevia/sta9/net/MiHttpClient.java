/*
 * Runs each HTTP exchange on a shared thread pool and posts its outcome to the main thread. A
 * request with params becomes a multipart POST, and one without them a plain GET. The worker reads
 * the status, the whole body and the headers. A status of 300 or more, or any exception, becomes a
 * failure, and the handler gets everything in one main-thread message.
 */
package com.bramevia.sta9.net;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends each request off the caller's thread with HttpURLConnection and tells the handler on the
 * main thread: onStart, then onSuccess or onFailure, then onFinish.
 */
public class MiHttpClient {
	private static final String BOUNDARY = "----sta9-form-boundary";
	/**
	 * Static, so every client shares it; a cached pool starts a new thread for a request that
	 * finds none idle.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void get(String url, MiHttpResponseHandler handler, int requestTag) {
		send(url, null, handler, requestTag);
	}

	public void post(String url, RequestParams params, MiHttpResponseHandler handler, int requestTag) {
		send(url, params == null ? new RequestParams() : params, handler, requestTag);
	}

	private void send(final String url, final RequestParams params, final MiHttpResponseHandler handler,
			final int requestTag) {
		EXECUTOR.execute(new Runnable() {
			public void run() {
				int status = 0;
				String body = null;
				Header[] headers = new Header[0];
				Throwable error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					if (params != null) {
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
						writeMultipart(conn.getOutputStream(), params);
					}
					status = conn.getResponseCode();
					// Statuses of 400 and up carry their body on the error stream, which may be
					// null; that reads as an empty body.
					InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
					body = in == null ? "" : new String(readAll(in), "UTF-8");
					List<Header> list = new ArrayList<Header>();
					for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
						// HttpURLConnection files the status line under a null key; it is not a
						// header and is skipped.
						if (e.getKey() != null) {
							for (String value : e.getValue()) {
								list.add(new BasicHeader(e.getKey(), value));
							}
						}
					}
					headers = list.toArray(headers);
					conn.disconnect();
					// E.g. a 404 goes to onFailure with an IOException naming the status and URL,
					// and the error page as content.
					if (status >= 300) {
						error = new IOException("HTTP " + status + " from " + url);
					}
				} catch (Exception e) {
					error = e;
				}
				final int fStatus = status;
				final String fBody = body;
				final Header[] fHeaders = headers;
				final Throwable fError = error;
				mainHandler.post(new Runnable() {
					public void run() {
						// All four calls run together only after the exchange has ended, so
						// onStart does not mark when the request was sent.
						handler.onStart(url);
						if (fError == null) {
							handler.onSuccess(fStatus, fHeaders, fBody, requestTag, url);
						} else {
							handler.onFailure(fError, fBody, requestTag, url);
						}
						handler.onFinish(url);
					}
				});
			}
		});
	}

	private static void writeMultipart(OutputStream out, RequestParams params) throws IOException {
		for (Map.Entry<String, String> e : params.fields.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, InputStream> e : params.files.entrySet()) {
			// The part's file name is the key plus ".jpg", whatever the stream holds: key "avatar"
			// gives "avatar.jpg".
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + e.getKey() + ".jpg\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes("UTF-8"));
			out.write(readAll(e.getValue()));
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads until read returns -1, then closes the stream, so each file stream can be posted
		// only once.
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
