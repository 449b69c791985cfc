/*
 * Parses the quiz server's JSON reply into public fields and a three-level list of groups, items
 * and labels, using opt lookups so that absent parts stay empty. Any parse error makes the whole
 * reply null.
 */
package com.bramevia.sta9.beans;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The quiz server's answer: {"code","sid","account","uid","av","list":[{"item":[{"lbl":[{"val"}]}]}]}.
 */
public class Response {
	public String code;
	public String sid;
	public String account;
	public String uid;
	public String av;
	public ArrayList<Group> list;

	public static class Group {
		public ArrayList<Item> item = new ArrayList<Item>();
	}

	public static class Item {
		public ArrayList<Lbl> lbl = new ArrayList<Lbl>();
	}

	public static class Lbl {
		public String val;
	}

	/** Null for text that is not such JSON. */
	public static Response constructFromJson(String json) {
		try {
			JSONObject o = new JSONObject(json);
			Response r = new Response();
			// A null default keeps a missing key null, so callers can tell absent from empty.
			r.code = o.optString("code", null);
			r.sid = o.optString("sid", null);
			r.account = o.optString("account", null);
			r.uid = o.optString("uid", null);
			r.av = o.optString("av", null);
			JSONArray groups = o.optJSONArray("list");
			// Without "list" the field stays null; an empty array gives an empty list.
			if (groups != null) {
				r.list = new ArrayList<Group>();
				for (int i = 0; i < groups.length(); i++) {
					Group g = new Group();
					JSONArray items = groups.getJSONObject(i).optJSONArray("item");
					for (int j = 0; items != null && j < items.length(); j++) {
						Item item = new Item();
						JSONArray lbls = items.getJSONObject(j).optJSONArray("lbl");
						for (int k = 0; lbls != null && k < lbls.length(); k++) {
							Lbl lbl = new Lbl();
							// A label without "val" reads as the empty string.
							lbl.val = lbls.getJSONObject(k).optString("val", "");
							item.lbl.add(lbl);
						}
						g.item.add(item);
					}
					r.list.add(g);
				}
			}
			return r;
		} catch (JSONException | RuntimeException e) {
			return null;
		}
	}
}
