/*
 * Holds one banner entry read from JSON: its id, its small and big image addresses, the kind of
 * target and the target's id. A null JSON object leaves every field null, and a JSONException
 * while reading is rethrown as DataParseException. Being Serializable, it can travel as an Intent
 * extra.
 */
package com.welvatro.zlg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * One home banner entry (AD_IMAGE_LIST).
 */
public class AdImage extends XtomObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String imgurl;
	private String imgurlbig;
	private String keytype;// 1 商品，2 网页，3 商家
	/**
	 * The id of the target whose kind keytype gives.
	 */
	private String keyid;

	public AdImage(JSONObject jsonObject) throws DataParseException {
		if (jsonObject == null) {
			return;
		}
		try {
			id = get(jsonObject, "id");
			imgurl = get(jsonObject, "imgurl");
			imgurlbig = get(jsonObject, "imgurlbig");
			keytype = get(jsonObject, "keytype");
			keyid = get(jsonObject, "keyid");
			log_i(this.toString());
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	@Override
	public String toString() {
		return "AdImage [id=" + id
				+ ", imgurl=" + imgurl
				+ ", imgurlbig=" + imgurlbig
				+ ", keytype=" + keytype
				+ ", keyid=" + keyid + "]";
	}

	public String getId() {
		return id;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getImgurlbig() {
		return imgurlbig;
	}

	public String getKeytype() {
		return keytype;
	}

	public String getKeyid() {
		return keyid;
	}

}
