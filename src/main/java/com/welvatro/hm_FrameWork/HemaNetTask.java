package com.welvatro.hm_FrameWork;

import java.util.HashMap;

import org.json.JSONObject;

import com.welvatro.hm_FrameWork.result.HemaBaseResult;

import xtom.frame.exception.DataParseException;

/**
 * One request: what to call, its form fields and its files (field name -> local file path).
 */
public abstract class HemaNetTask {
	private HemaHttpInfomation information;
	private HashMap<String, String> params;
	private HashMap<String, String> files;

	public HemaNetTask(HemaHttpInfomation information, HashMap<String, String> params) {
		this(information, params, null);
	}

	public HemaNetTask(HemaHttpInfomation information, HashMap<String, String> params,
			HashMap<String, String> files) {
		this.information = information;
		this.params = params == null ? new HashMap<String, String>() : params;
		this.files = files == null ? new HashMap<String, String>() : files;
	}

	public HemaHttpInfomation getHttpInformation() {
		return information;
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	public HashMap<String, String> getFiles() {
		return files;
	}

	/** Parses the whole JSON answer into the typed result (HemaBaseResult, HemaArrayResult<T> or HemaPageArrayResult<T>). */
	public abstract HemaBaseResult parse(JSONObject json) throws DataParseException;
}
