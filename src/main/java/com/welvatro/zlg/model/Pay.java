/*
 * Holds one top-up record: the payment channel code, the amount and the date, as strings from a
 * JSON object.
 */
package com.welvatro.zlg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * One top-up record (PAY_LIST).
 */
public class Pay extends XtomObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String keytype;// 1 支付宝，2 银联
	private String total_fee;
	private String regdate;

	/**
	 * Null input leaves all fields null, and a JSONException becomes DataParseException. total_fee
	 * is kept unparsed, so any number handling is up to the caller.
	 */
	public Pay(JSONObject jsonObject) throws DataParseException {
		if (jsonObject == null) {
			return;
		}
		try {
			keytype = get(jsonObject, "keytype");
			total_fee = get(jsonObject, "total_fee");
			regdate = get(jsonObject, "regdate");
			log_i(this.toString());
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	@Override
	public String toString() {
		return "Pay [keytype=" + keytype
				+ ", total_fee=" + total_fee
				+ ", regdate=" + regdate + "]";
	}

	public String getKeytype() {
		return keytype;
	}

	public String getTotal_fee() {
		return total_fee;
	}

	public String getRegdate() {
		return regdate;
	}

}
