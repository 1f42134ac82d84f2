/*
 * Holds one name and value pair that describes a goods item, read from a JSON object.
 */
package com.welvatro.zlg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * One goods attribute (ATTRIBUTE_LIST): a name and its value.
 */
public class Attribute extends XtomObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String value;

	/**
	 * Null input leaves both fields null. The two keys are read in order, and a JSONException on
	 * either is rethrown as DataParseException, so no half-filled object reaches the caller.
	 */
	public Attribute(JSONObject jsonObject) throws DataParseException {
		if (jsonObject == null) {
			return;
		}
		try {
			name = get(jsonObject, "name");
			value = get(jsonObject, "value");
			log_i(this.toString());
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	@Override
	public String toString() {
		return "Attribute [name=" + name
				+ ", value=" + value + "]";
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

}
