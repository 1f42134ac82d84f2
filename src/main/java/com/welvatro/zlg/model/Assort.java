/*
 * Holds one goods category (its id, name and valid flag), built either by hand through the
 * three-argument constructor or from a server JSON object.
 */
package com.welvatro.zlg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * A goods category (KIND_LIST, TYPE_LIST).
 */
public class Assort extends XtomObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String validflag;

	/**
	 * Builds a category without JSON, so callers can add entries of their own. Nothing is logged
	 * on this path.
	 */
	public Assort(String id, String name, String validflag) {
		this.id = id;
		this.name = name;
		this.validflag = validflag;
	}

	/**
	 * Null input leaves all three fields null. A JSONException on any key is rethrown as
	 * DataParseException, so the caller gets no object.
	 */
	public Assort(JSONObject jsonObject) throws DataParseException {
		if (jsonObject == null) {
			return;
		}
		try {
			id = get(jsonObject, "id");
			name = get(jsonObject, "name");
			validflag = get(jsonObject, "validflag");
			log_i(this.toString());
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	@Override
	public String toString() {
		return "Assort [id=" + id
				+ ", name=" + name
				+ ", validflag=" + validflag + "]";
	}

	public String getId() {
		return id;
	}

	public String getname() {
		return name;
	}

	public String getValidflag() {
		return validflag;
	}

}
