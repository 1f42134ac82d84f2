/*
 * Looks for the items one level deeper, in infor.listItems. The base constructor calls this
 * override, so nothing is parsed when "infor" is not an object.
 */
package com.welvatro.hm_FrameWork.result;

import org.json.JSONArray;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * An answer whose "infor" is {"totalCount": n, "listItems": [..]}.
 */
public abstract class HemaPageArrayResult<T> extends HemaArrayResult<T> {
	public HemaPageArrayResult(JSONObject json) throws DataParseException {
		super(json);
	}

	@Override
	JSONArray itemArray(JSONObject json) throws DataParseException {
		JSONObject infor = json.optJSONObject("infor");
		return infor == null ? null : infor.optJSONArray("listItems");
	}
}
