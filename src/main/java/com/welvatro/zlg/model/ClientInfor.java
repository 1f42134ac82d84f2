/*
 * Holds the user's balance and score as read from one JSON object, both kept as unparsed strings.
 */
package com.welvatro.zlg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * The user's account (CLIENT_INFO): balance and score.
 */
public class ClientInfor extends XtomObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String feeaccount;// 账户余额
	private String score;// 积分

	/**
	 * A null object yields an instance with both fields null, so callers must check before parsing
	 * the balance. JSON errors are wrapped in DataParseException.
	 */
	public ClientInfor(JSONObject jsonObject) throws DataParseException {
		if (jsonObject == null) {
			return;
		}
		try {
			feeaccount = get(jsonObject, "feeaccount");
			score = get(jsonObject, "score");
			log_i(this.toString());
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	@Override
	public String toString() {
		return "ClientInfor [feeaccount=" + feeaccount
				+ ", score=" + score + "]";
	}

	public String getFeeaccount() {
		return feeaccount;
	}

	public String getScore() {
		return score;
	}

}
