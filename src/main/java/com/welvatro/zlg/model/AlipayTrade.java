/*
 * Wraps the signed order string that the server returns for an Alipay payment, read from one JSON
 * object under the key alipaysign.
 */
package com.welvatro.zlg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * Alipay order string signed by the server (ALIPAY).
 */
public class AlipayTrade extends XtomObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String alipaysign;

	/**
	 * A null object returns at once and leaves alipaysign null. A JSONException from the read is
	 * rethrown wrapped in DataParseException.
	 */
	public AlipayTrade(JSONObject jsonObject) throws DataParseException {
		if (jsonObject == null) {
			return;
		}
		try {
			alipaysign = get(jsonObject, "alipaysign");
			log_i(this.toString());
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	@Override
	public String toString() {
		return "AlipayTrade [alipaysign=" + alipaysign + "]";
	}

	public String getAlipaysign() {
		return alipaysign;
	}

}
