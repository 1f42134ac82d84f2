/*
 * Holds the prepay data the server builds for a WeChat payment, read from one JSON object, so a
 * caller can copy the seven values into a payment request as they are. The package value comes
 * from the key "package" into packageValue, because package is a Java keyword and cannot name a
 * field.
 */
package com.welvatro.zlg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * WeChat prepay data (WEIXINPAY) for a PayReq.
 */
public class WeixinTrade extends XtomObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String appid;
	private String partnerid;
	private String prepayid;
	private String packageValue;// JSON key "package"
	private String noncestr;
	private String timestamp;
	private String sign;

	/**
	 * Null input leaves all seven fields null. A JSONException is rethrown as DataParseException.
	 * timestamp stays a string exactly as sent.
	 */
	public WeixinTrade(JSONObject jsonObject) throws DataParseException {
		if (jsonObject == null) {
			return;
		}
		try {
			appid = get(jsonObject, "appid");
			partnerid = get(jsonObject, "partnerid");
			prepayid = get(jsonObject, "prepayid");
			packageValue = get(jsonObject, "package");
			noncestr = get(jsonObject, "noncestr");
			timestamp = get(jsonObject, "timestamp");
			sign = get(jsonObject, "sign");
			log_i(this.toString());
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	@Override
	public String toString() {
		return "WeixinTrade [appid=" + appid
				+ ", partnerid=" + partnerid
				+ ", prepayid=" + prepayid
				+ ", packageValue=" + packageValue
				+ ", noncestr=" + noncestr
				+ ", timestamp=" + timestamp
				+ ", sign=" + sign + "]";
	}

	public String getAppid() {
		return appid;
	}

	public String getPartnerid() {
		return partnerid;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public String getPackageValue() {
		return packageValue;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getSign() {
		return sign;
	}

}
