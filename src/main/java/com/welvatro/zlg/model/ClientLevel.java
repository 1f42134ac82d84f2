/*
 * Holds one member level record parsed from a JSON object, with every field kept as a String and
 * read back through getters.
 */
package com.welvatro.zlg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class ClientLevel extends XtomObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String username;//会员用户名
	private String nickname;//昵称
	private String avatar;	//头像
	private String score;
	private String total_score;
	private String level;//会员等级
	private String num;
	private String menu;
	
	public ClientLevel(JSONObject jsonObject) throws DataParseException {
		// Null input returns at once, leaving every field null and skipping log_i.
		if (jsonObject == null) {
			return;
		}
		try {
			username = get(jsonObject, "username");
			nickname = get(jsonObject, "nickname");
			avatar = get(jsonObject, "avatar");
			score = get(jsonObject, "score");
			total_score = get(jsonObject, "total_score");
			level = get(jsonObject, "level");
			num = get(jsonObject, "num");
			menu = get(jsonObject, "menu");
			// log_i gets the toString text only after every field has been read.
			log_i(this.toString());
		} catch (JSONException e) {
			// JSON errors are rethrown as DataParseException, so a half-filled object never
			// reaches the caller.
			throw new DataParseException(e);
		}
	}

	@Override
	public String toString() {
		// Lists all eight fields in declaration order; a null field prints as null.
		return "ClientLevel [username=" + username + ", nickname=" + nickname
				+ ", avatar=" + avatar + ", score=" + score + ", total_score="
				+ total_score + ", level=" + level + ", num=" + num + ", menu="
				+ menu + "]";
	}
	public String getUsername() {
		return username;
	}
	public String getNickname() {
		return nickname;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getScore() {
		return score;
	}
	public String getTotal_score() {
		return total_score;
	}
	public String getLevel() {
		return level;
	}
	public String getNum() {
		return num;
	}
	public String getMenu() {
		return menu;
	}

}
