/*
 * Holds the name of one bank from the bank list, read from a JSON object.
 */
package com.welvatro.zlg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * One bank of the bank list (BANK_LIST).
 */
public class Bank extends XtomObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;

	/**
	 * Null input leaves name null. A JSONException is rethrown as DataParseException, so the
	 * caller gets no object.
	 */
	public Bank(JSONObject jsonObject) throws DataParseException {
		if (jsonObject == null) {
			return;
		}
		try {
			name = get(jsonObject, "name");
			log_i(this.toString());
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	@Override
	public String toString() {
		return "Bank [name=" + name + "]";
	}

	public String getName() {
		return name;
	}

}
