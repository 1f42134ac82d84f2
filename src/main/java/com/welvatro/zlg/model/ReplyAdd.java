/*
 * Holds the id the server assigned to a newly saved comment, read under the key reply_id.
 */
package com.welvatro.zlg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * The comment just saved (REPLY_ADD); its id keys the comment images.
 */
public class ReplyAdd extends XtomObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String reply_id;

	/**
	 * Null input leaves reply_id null, which callers that key images by it must check. JSON errors
	 * become DataParseException.
	 */
	public ReplyAdd(JSONObject jsonObject) throws DataParseException {
		if (jsonObject == null) {
			return;
		}
		try {
			reply_id = get(jsonObject, "reply_id");
			log_i(this.toString());
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	@Override
	public String toString() {
		return "ReplyAdd [reply_id=" + reply_id + "]";
	}

	public String getReply_id() {
		return reply_id;
	}

}
