/*
 * Holds one goods image: its id and two URLs, imgurl and imgurlbig, read from a JSON object.
 */
package com.welvatro.zlg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * One goods image (IMG_LIST).
 */
public class Img extends XtomObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String imgurl;
	private String imgurlbig;

	/**
	 * Null input leaves the id and both URLs null. A JSONException is rethrown as
	 * DataParseException. The values are logged through log_i only after all three are read.
	 */
	public Img(JSONObject jsonObject) throws DataParseException {
		if (jsonObject == null) {
			return;
		}
		try {
			id = get(jsonObject, "id");
			imgurl = get(jsonObject, "imgurl");
			imgurlbig = get(jsonObject, "imgurlbig");
			log_i(this.toString());
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	@Override
	public String toString() {
		return "Img [id=" + id
				+ ", imgurl=" + imgurl
				+ ", imgurlbig=" + imgurlbig + "]";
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

}
