/*
 * A small working replacement of the outside library xtom.frame, written from its callers.
 */
package xtom.frame;

import org.json.JSONException;
import org.json.JSONObject;

import android.util.Log;

/**
 * Base of the JSON-built models.
 */
public class XtomObject {

	/**
	 * The value of key as text: null when missing or JSON null; arrays and objects come back as their
	 * JSON text.
	 */
	protected String get(JSONObject json, String key) throws JSONException {
		if (!json.has(key) || json.isNull(key))
			return null;
		return json.get(key).toString();
	}

	protected void log_i(String msg) {
		Log.i(getClass().getSimpleName(), msg);
	}
}
