/*
 * Four callbacks a subclass fills in to learn how one MiHttpClient request ended; request_tag
 * echoes the tag the request was sent with, so one handler can serve several requests.
 */
package com.bramevia.sta9.net;

import org.apache.http.Header;

/**
 * Told by MiHttpClient, on the main thread, how a request went.
 */
public abstract class MiHttpResponseHandler {
	public abstract void onStart(String url);

	public abstract void onFinish(String url);

	public abstract void onSuccess(int statusCode, Header[] headers, String content, int request_tag, String url);

	public abstract void onFailure(Throwable error, String content, int request_tag, String url);
}
