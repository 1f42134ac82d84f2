/*
 * Holds one score record parsed from a JSON object, with every field kept as a String and read
 * back through getters.
 */
package com.welvatro.zlg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class CreditScore extends XtomObject implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String id;//信用记录ID
	private String keyid;//信用关联ID
	private String client_id;//用户ID
	private String name;//信用积分标题
	private String keytype;//信用积分类型
	private String score;//信用积分数量
	private String regdate;
	
	public CreditScore(JSONObject jsonObject) throws DataParseException {
		// Null input returns at once, leaving every field null.
		if (jsonObject == null) {
			return;
		}
		try {
			id = get(jsonObject, "id");
			keyid = get(jsonObject, "keyid");
			client_id = get(jsonObject, "client_id");
			name = get(jsonObject, "name");
			keytype = get(jsonObject, "keytype");
			score = get(jsonObject, "score");
			regdate = get(jsonObject, "regdate");
			
			// log_i runs only after all seven fields are read.
			log_i(toString());
		} catch (JSONException e) {
			// JSON errors are rethrown as DataParseException, so no partly filled object reaches
			// the caller.
			throw new DataParseException(e);
		}
	}

	@Override
	public String toString() {
		return "Blog [id=" + id + "client_id=" + client_id + "name=" + name + "keytype=" + keytype
				+ "score=" + score + "keyid=" + keyid
				+ "regdate=" + regdate + "]";
	}
	
	public String getId() {
		return id;
	}
	
	public String getclient_id() {
		return client_id;
	}
	
	public String getname() {
		return name;
	}
	
	public String getkeytype() {
		return keytype;
	}
	
	/**
	 * score stays text; parse it before any arithmetic.
	 */
	public String getscore() {
		return score;
	}
	
	public String getkeyid() {
		return keyid;
	}
	
	public String getregdate() {
		return regdate;
	}


}
