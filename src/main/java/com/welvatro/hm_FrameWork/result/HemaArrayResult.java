package com.welvatro.hm_FrameWork.result;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * An answer whose "infor" is an array of objects, each built by {@link #parse(JSONObject)}.
 */
public abstract class HemaArrayResult<T> extends HemaBaseResult {
	private ArrayList<T> objects = new ArrayList<T>();

	public HemaArrayResult(JSONObject json) throws DataParseException {
		super(json);
		JSONArray items = itemArray(json);
		if (items != null) {
			try {
				for (int i = 0; i < items.length(); i++)
					objects.add(parse(items.getJSONObject(i)));
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	/** The JSON array holding the items, or null when there is none. */
	JSONArray itemArray(JSONObject json) throws DataParseException {
		return json.optJSONArray("infor");
	}

	/** Builds one item. */
	public abstract T parse(JSONObject item) throws DataParseException;

	public ArrayList<T> getObjects() {
		return objects;
	}
}
