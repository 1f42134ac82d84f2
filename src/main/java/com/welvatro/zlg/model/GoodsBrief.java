/*
 * Builds a brief product record from one JSON object, copying each key's value into a String field
 * once in the constructor and exposing it through getters with no setters. A null object leaves
 * every field null.
 */
package com.welvatro.zlg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class GoodsBrief extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id; // 商品ID
	private String code; // 商品编码
	private String name; // 商品名称
	private String type_id; // 所属类型ID
	private String type_name; // 所属分类名称
	private String price; // 价格(单位：元)
	private String unit; // 单位
	private String content; // 商品描述
	private String orgin; // 产品产地
	private String size; // 产品规格
	private String intro; // 产品介绍

	/**
	 * A JSONException from any of the eleven reads stops construction and is rethrown as
	 * DataParseException, so a failed parse yields no object at all.
	 */
	public GoodsBrief(JSONObject jobj) throws DataParseException {
		if (null != jobj) {
			try {
				id = get(jobj, "id");
				code = get(jobj, "code");
				name = get(jobj, "name");
				type_id = get(jobj, "type_id");
				type_name = get(jobj, "type_name");
				price = get(jobj, "price");
				unit = get(jobj, "unit");
				content = get(jobj, "content");
				orgin = get(jobj, "orgin");
				size = get(jobj, "size");
				intro = get(jobj, "intro");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}

		}
	}

	@Override
	public String toString() {
		// The text covers id through content only, so the constructor's log line carries no orgin,
		// size or intro values.
		return "GoodsBrief [id=" + id + ", code=" + code + ", name=" + name
				+ ", type_id=" + type_id + ", type_name=" + type_name
				+ ", price=" + price + ", unit=" + unit + ", content="
				+ content + "]";
	}

	public String getOrgin() {
		return orgin;
	}

	public String getSize() {
		return size;
	}

	public String getIntro() {
		return intro;
	}

	public String getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getType_id() {
		return type_id;
	}

	public String getType_name() {
		return type_name;
	}

	public String getPrice() {
		return price;
	}

	public String getUnit() {
		return unit;
	}

	public String getContent() {
		return content;
	}

}
