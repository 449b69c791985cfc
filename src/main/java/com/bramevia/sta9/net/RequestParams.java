/*
 * Two insertion-ordered maps, one of text fields and one of file streams, that MiHttpClient reads
 * directly; putting a key again replaces its earlier value in that map.
 */
package com.bramevia.sta9.net;

import java.io.InputStream;
import java.util.LinkedHashMap;

/**
 * Form fields and file streams that MiHttpClient posts as multipart/form-data.
 */
public class RequestParams {
	final LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();
	final LinkedHashMap<String, InputStream> files = new LinkedHashMap<String, InputStream>();

	public void put(String key, String value) {
		fields.put(key, value);
	}

	public void put(String key, InputStream file) {
		files.put(key, file);
	}
}
