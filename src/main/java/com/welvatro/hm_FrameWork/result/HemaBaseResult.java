/*
 * Parses the envelope that every server answer shares. A missing or non-boolean "success" becomes
 * DataParseException, while "msg" falls back to "" and "error_code" falls back to 0.
 */
package com.welvatro.hm_FrameWork.result;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * A server answer: {"success": true|false, "msg": "text", "error_code": 0, "infor": ...}.
 */
public class HemaBaseResult {
	private boolean success;
	private String msg;
	private int error_code;

	public HemaBaseResult(JSONObject json) throws DataParseException {
		try {
			success = json.getBoolean("success");
			msg = json.optString("msg");
			error_code = json.optInt("error_code", 0);
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public int getError_code() {
		return error_code;
	}
}
