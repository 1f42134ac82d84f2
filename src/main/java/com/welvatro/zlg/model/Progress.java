/*
 * Holds one step of an application's progress, its name and date, read from a JSON object.
 */
package com.welvatro.zlg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * One step of the merchant application progress (AUTH_LIST).
 */
public class Progress extends XtomObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String regdate;

	/**
	 * Null input leaves both fields null. A JSONException is wrapped in DataParseException and
	 * thrown, so no partial object reaches the caller.
	 */
	public Progress(JSONObject jsonObject) throws DataParseException {
		if (jsonObject == null) {
			return;
		}
		try {
			name = get(jsonObject, "name");
			regdate = get(jsonObject, "regdate");
			log_i(this.toString());
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	@Override
	public String toString() {
		return "Progress [name=" + name
				+ ", regdate=" + regdate + "]";
	}

	public String getName() {
		return name;
	}

	public String getRegdate() {
		return regdate;
	}

}
