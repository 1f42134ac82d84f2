/*
 * Holds one withdrawal record: how the money was paid out, the amount and the date, all kept as
 * the strings the server sent.
 */
package com.welvatro.zlg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * One withdrawal record (CASH_LIST).
 */
public class Cash extends XtomObject implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Compare this as a string, for example "1".equals(keytype); it is never parsed here.
	 */
	private String keytype;// 1 银行卡，2 支付宝
	private String applyfee;
	private String regdate;

	/**
	 * Null input leaves every field null. A JSONException surfaces as DataParseException.
	 */
	public Cash(JSONObject jsonObject) throws DataParseException {
		if (jsonObject == null) {
			return;
		}
		try {
			keytype = get(jsonObject, "keytype");
			applyfee = get(jsonObject, "applyfee");
			regdate = get(jsonObject, "regdate");
			log_i(this.toString());
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	@Override
	public String toString() {
		return "Cash [keytype=" + keytype
				+ ", applyfee=" + applyfee
				+ ", regdate=" + regdate + "]";
	}

	public String getKeytype() {
		return keytype;
	}

	public String getApplyfee() {
		return applyfee;
	}

	public String getRegdate() {
		return regdate;
	}

}
