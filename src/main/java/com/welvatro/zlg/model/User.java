/*
 * Holds the logged-in user's profile as read from one JSON object: identity, login token, device
 * and version data, merchant state, payout bank and Alipay details, and balance. Every field is a
 * string copied from the key of the same name, and nothing is parsed or checked here. Only the
 * five payout fields have setters, so a screen can update them in memory after the user edits
 * them. No other field can change after construction.
 */
package com.welvatro.zlg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * The logged-in user (CLIENT_LOGIN result). Fields are the columns of the user table; all values are kept as strings.
 */
public class User extends XtomObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;// 用户主键，商家身份时也是商家id
	private String username;
	private String email;
	private String password;
	private String birthdate;
	private String nickname;
	private String token;// 登录令牌
	private String charindex;
	private String sex;
	private String mobile;
	private String avatar;
	private String avatarbig;
	private String android_must_update;
	private String android_last_version;
	private String android_update_url;
	private String backimg;
	private String district_name;
	private String onlineflag;
	private String validflag;
	private String deviceid;
	private String devicetype;
	private String lastloginversion;
	private String lastlogintime;
	private String regdate;
	private String shoptype;// 4 商家，1 可申请，3 申请未通过，其他 审核中
	private String bankuser;
	private String bankname;
	private String bankcard;
	private String bankaddress;
	private String alipay;
	private String feeaccount;// 账户余额

	/**
	 * Null input returns at once with every field null, so the getters then return null rather
	 * than throwing. A JSONException on any of the 31 keys is rethrown as DataParseException, so
	 * the caller never gets a partly read user.
	 */
	public User(JSONObject jsonObject) throws DataParseException {
		if (jsonObject == null) {
			return;
		}
		try {
			id = get(jsonObject, "id");
			username = get(jsonObject, "username");
			email = get(jsonObject, "email");
			password = get(jsonObject, "password");
			birthdate = get(jsonObject, "birthdate");
			nickname = get(jsonObject, "nickname");
			token = get(jsonObject, "token");
			charindex = get(jsonObject, "charindex");
			sex = get(jsonObject, "sex");
			mobile = get(jsonObject, "mobile");
			avatar = get(jsonObject, "avatar");
			avatarbig = get(jsonObject, "avatarbig");
			// These update fields sit beside the ones in SysInitInfo. Here the version key is
			// android_last_version, where SysInitInfo reads sys_last_version.
			android_must_update = get(jsonObject, "android_must_update");
			android_last_version = get(jsonObject, "android_last_version");
			android_update_url = get(jsonObject, "android_update_url");
			backimg = get(jsonObject, "backimg");
			district_name = get(jsonObject, "district_name");
			onlineflag = get(jsonObject, "onlineflag");
			validflag = get(jsonObject, "validflag");
			deviceid = get(jsonObject, "deviceid");
			devicetype = get(jsonObject, "devicetype");
			lastloginversion = get(jsonObject, "lastloginversion");
			lastlogintime = get(jsonObject, "lastlogintime");
			regdate = get(jsonObject, "regdate");
			shoptype = get(jsonObject, "shoptype");
			bankuser = get(jsonObject, "bankuser");
			bankname = get(jsonObject, "bankname");
			bankcard = get(jsonObject, "bankcard");
			bankaddress = get(jsonObject, "bankaddress");
			alipay = get(jsonObject, "alipay");
			feeaccount = get(jsonObject, "feeaccount");
			log_i(this.toString());
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	/**
	 * Lists all 31 fields in declaration order.
	 */
	@Override
	public String toString() {
		return "User [id=" + id
				+ ", username=" + username
				+ ", email=" + email
				+ ", password=" + password
				+ ", birthdate=" + birthdate
				+ ", nickname=" + nickname
				+ ", token=" + token
				+ ", charindex=" + charindex
				+ ", sex=" + sex
				+ ", mobile=" + mobile
				+ ", avatar=" + avatar
				+ ", avatarbig=" + avatarbig
				+ ", android_must_update=" + android_must_update
				+ ", android_last_version=" + android_last_version
				+ ", android_update_url=" + android_update_url
				+ ", backimg=" + backimg
				+ ", district_name=" + district_name
				+ ", onlineflag=" + onlineflag
				+ ", validflag=" + validflag
				+ ", deviceid=" + deviceid
				+ ", devicetype=" + devicetype
				+ ", lastloginversion=" + lastloginversion
				+ ", lastlogintime=" + lastlogintime
				+ ", regdate=" + regdate
				+ ", shoptype=" + shoptype
				+ ", bankuser=" + bankuser
				+ ", bankname=" + bankname
				+ ", bankcard=" + bankcard
				+ ", bankaddress=" + bankaddress
				+ ", alipay=" + alipay
				+ ", feeaccount=" + feeaccount + "]";
	}

	/**
	 * As the field note says, this id doubles as the merchant id, so there is no separate merchant
	 * id field to read.
	 */
	public String getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public String getNickname() {
		return nickname;
	}

	/**
	 * The token is kept exactly as read; this class never refreshes or clears it.
	 */
	public String getToken() {
		return token;
	}

	public String getCharindex() {
		return charindex;
	}

	public String getSex() {
		return sex;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getAvatarbig() {
		return avatarbig;
	}

	/**
	 * Returned as the raw string. Unlike SysInitInfo's page size, no numeric form of this flag is
	 * offered.
	 */
	public String getAndroid_must_update() {
		return android_must_update;
	}

	public String getAndroid_last_version() {
		return android_last_version;
	}

	public String getAndroid_update_url() {
		return android_update_url;
	}

	public String getBackimg() {
		return backimg;
	}

	public String getDistrict_name() {
		return district_name;
	}

	public String getOnlineflag() {
		return onlineflag;
	}

	public String getValidflag() {
		return validflag;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public String getDevicetype() {
		return devicetype;
	}

	public String getLastloginversion() {
		return lastloginversion;
	}

	public String getLastlogintime() {
		return lastlogintime;
	}

	public String getRegdate() {
		return regdate;
	}

	public String getShoptype() {
		return shoptype;
	}

	public String getBankuser() {
		return bankuser;
	}

	/**
	 * This and the other payout setters below change only this object. Nothing here saves the
	 * change or sends it to the server.
	 */
	public void setBankuser(String bankuser) {
		this.bankuser = bankuser;
	}

	public String getBankname() {
		return bankname;
	}

	public void setBankname(String bankname) {
		this.bankname = bankname;
	}

	public String getBankcard() {
		return bankcard;
	}

	public void setBankcard(String bankcard) {
		this.bankcard = bankcard;
	}

	public String getBankaddress() {
		return bankaddress;
	}

	public void setBankaddress(String bankaddress) {
		this.bankaddress = bankaddress;
	}

	public String getAlipay() {
		return alipay;
	}

	public void setAlipay(String alipay) {
		this.alipay = alipay;
	}

	/**
	 * The balance has no setter, so once this object is built its value stays as it was read.
	 */
	public String getFeeaccount() {
		return feeaccount;
	}

}
