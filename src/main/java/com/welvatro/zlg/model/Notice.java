/*
 * Holds one notice shown to the user, read from a JSON object: who sent it, the text, its read
 * state, what it refers to and when. The read state is the only field with a setter, so a screen
 * can mark a notice read in memory without building a new object.
 */
package com.welvatro.zlg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * One user notice (NOTICE_LIST).
 */
public class Notice extends XtomObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String avatar;
	private String nickname;
	private String content;
	private String looktype;// 1 未读，2 已读
	private String keytype;// 2 订单通知
	private String keyid;// keytype 为 2 时是订单id
	private String regdate;

	/**
	 * Null input leaves all eight fields null. A JSONException on any key is rethrown as
	 * DataParseException. keyid is read whatever keytype holds.
	 */
	public Notice(JSONObject jsonObject) throws DataParseException {
		if (jsonObject == null) {
			return;
		}
		try {
			id = get(jsonObject, "id");
			avatar = get(jsonObject, "avatar");
			nickname = get(jsonObject, "nickname");
			content = get(jsonObject, "content");
			looktype = get(jsonObject, "looktype");
			keytype = get(jsonObject, "keytype");
			keyid = get(jsonObject, "keyid");
			regdate = get(jsonObject, "regdate");
			log_i(this.toString());
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	@Override
	public String toString() {
		return "Notice [id=" + id
				+ ", avatar=" + avatar
				+ ", nickname=" + nickname
				+ ", content=" + content
				+ ", looktype=" + looktype
				+ ", keytype=" + keytype
				+ ", keyid=" + keyid
				+ ", regdate=" + regdate + "]";
	}

	public String getId() {
		return id;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public String getContent() {
		return content;
	}

	public String getLooktype() {
		return looktype;
	}

	/**
	 * Changes only this object; nothing here tells the server. Use the same codes as looktype, for
	 * example "2" to mark the notice read.
	 */
	public void setLooktype(String looktype) {
		this.looktype = looktype;
	}

	public String getKeytype() {
		return keytype;
	}

	public String getKeyid() {
		return keyid;
	}

	public String getRegdate() {
		return regdate;
	}

}
