/*
 * Holds the result of placing orders: the ids of the new orders as one comma-joined string, and
 * the total to pay.
 */
package com.welvatro.zlg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * The orders just placed (ORDER_ADD): their ids joined by commas and the total to pay.
 */
public class SubOrder extends XtomObject implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Kept as one string, for example "12,13" for two orders; split it on commas to get single
	 * ids.
	 */
	private String bill_ids;
	private String total_fee;

	/**
	 * Null input leaves both fields null. A JSONException is rethrown as DataParseException.
	 */
	public SubOrder(JSONObject jsonObject) throws DataParseException {
		if (jsonObject == null) {
			return;
		}
		try {
			bill_ids = get(jsonObject, "bill_ids");
			total_fee = get(jsonObject, "total_fee");
			log_i(this.toString());
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	@Override
	public String toString() {
		return "SubOrder [bill_ids=" + bill_ids
				+ ", total_fee=" + total_fee + "]";
	}

	public String getBill_ids() {
		return bill_ids;
	}

	public String getTotal_fee() {
		return total_fee;
	}

}
