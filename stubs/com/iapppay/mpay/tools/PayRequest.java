// Stand-in for the billing SDK's request builder: joins the parameters and signs them with an
// MD5 digest of the joined text and the key.
package com.iapppay.mpay.tools;

import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

public class PayRequest {
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	public void addParam(String name, Object value) {
		params.put(name, value);
	}

	public String genSignedUrlParamString(String key) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((sb + key).getBytes("UTF-8"));
			StringBuilder sign = new StringBuilder();
			for (byte b : digest) {
				sign.append(String.format("%02x", b));
			}
			return sb + "&sign=" + sign;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
