/*
 * Holds one coupon parsed from a JSON object, with each JSON field kept as a String. It also has a
 * checked flag that callers set and that is not read from the JSON.
 */
package com.welvatro.zlg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class Coupon extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String client_id;
	private String merchant_id;
	private String name;
	private String code;
	private String fee;//减免金额
	private String minfee;//使用金额门槛
	private String useflag;//使用标志
	private String startdate;//有效开始时间
	private String enddate;//有效终止时间
	
	/**
	 * Starts false and changes only through setChecked.
	 */
	private boolean isChecked = false;
	
	public Coupon(JSONObject jsonObject) throws DataParseException {
		// Null input returns at once, leaving every JSON field null.
		if (jsonObject == null) {
			return;
		}
		try {
			id = get(jsonObject, "id");
			client_id = get(jsonObject, "client_id");
			merchant_id = get(jsonObject, "merchant_id");
			name = get(jsonObject, "name");
			code = get(jsonObject, "code");
			fee = get(jsonObject, "fee");
			minfee = get(jsonObject, "minfee");
			useflag = get(jsonObject, "useflag");
			startdate = get(jsonObject, "startdate");
			enddate = get(jsonObject, "enddate");
			
			// log_i runs only after all ten fields are read.
			log_i(toString());
		} catch (JSONException e) {
			// JSON errors are rethrown as DataParseException, so a partly filled coupon never
			// reaches the caller.
			throw new DataParseException(e);
		}
	}

	@Override
	public String toString() {
		// The text leaves out isChecked, so two coupons that differ only in selection print the
		// same.
		return "Coupon [id=" + id + ", client_id=" + client_id
				+ ", merchant_id=" + merchant_id + ", name=" + name
				+ ", code=" + code + ", fee=" + fee + ", minfee=" + minfee
				+ ", useflag=" + useflag + ", startdate=" + startdate
				+ ", enddate=" + enddate + "]";
	}

	public String getId() {
		return id;
	}

	public String getClient_id() {
		return client_id;
	}

	public String getMerchant_id() {
		return merchant_id;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public String getFee() {
		return fee;
	}

	public String getMinfee() {
		return minfee;
	}

	public String getUseflag() {
		return useflag;
	}

	public String getStartdate() {
		return startdate;
	}

	public String getEnddate() {
		return enddate;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	

}
