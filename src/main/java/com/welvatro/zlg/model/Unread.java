/*
 * Holds the count of unread notices as the string the server sent under the key num.
 */
package com.welvatro.zlg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * Unread notice count (UNREAD_GET).
 */
public class Unread extends XtomObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String num;// 0 表示没有

	/**
	 * Null input leaves num null, which is not the same as the count "0". JSON errors become
	 * DataParseException.
	 */
	public Unread(JSONObject jsonObject) throws DataParseException {
		if (jsonObject == null) {
			return;
		}
		try {
			num = get(jsonObject, "num");
			log_i(this.toString());
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	@Override
	public String toString() {
		return "Unread [num=" + num + "]";
	}

	public String getNum() {
		return num;
	}

}
