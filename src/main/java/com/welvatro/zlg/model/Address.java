/*
 * Holds a shipping address or a district read from JSON, plus a local checked flag for list
 * selection. The JSON constructor fills id, name, tel and address and rethrows a JSONException as
 * DataParseException. A null object, like the no-argument constructor, leaves every field null and
 * checked false. name and address can still be changed after parsing.
 */
package com.welvatro.zlg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * A shipping address (ADDRESS_LIST), or a district row (DISTRICT_LIST: id and name only).
 */
public class Address extends XtomObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;// 收货人 / 地区名
	private String tel;
	private String address;
	private boolean checked;// 列表中是否选中，仅本地使用

	public Address() {
	}

	public Address(JSONObject jsonObject) throws DataParseException {
		if (jsonObject == null) {
			return;
		}
		try {
			id = get(jsonObject, "id");
			name = get(jsonObject, "name");
			tel = get(jsonObject, "tel");
			address = get(jsonObject, "address");
			log_i(this.toString());
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	@Override
	public String toString() {
		return "Address [id=" + id
				+ ", name=" + name
				+ ", tel=" + tel
				+ ", address=" + address + "]";
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String gettel() {
		return tel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
