/*
 * Holds the UnionPay transaction number that the server returns, read from a JSON object under the
 * key tn.
 */
package com.welvatro.zlg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * UnionPay transaction number (UNIONPAY).
 */
public class UnionTrade extends XtomObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String tn;

	/**
	 * Null input leaves tn null. A JSONException is rethrown as DataParseException.
	 */
	public UnionTrade(JSONObject jsonObject) throws DataParseException {
		if (jsonObject == null) {
			return;
		}
		try {
			tn = get(jsonObject, "tn");
			log_i(this.toString());
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	@Override
	public String toString() {
		return "UnionTrade [tn=" + tn + "]";
	}

	public String getTn() {
		return tn;
	}

}
