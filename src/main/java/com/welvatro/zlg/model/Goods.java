/*
 * Builds a product record from one JSON object by reading each field by key into a String, and
 * exposes the values through getters. The JSON values are read only in the constructor. After
 * construction, only the favourite flag and a client-side selection flag can change, through
 * setLoveflag and setCheck. If the JSON object is null, every String field stays null and the
 * selection flag stays false.
 */
package com.welvatro.zlg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * Serializable with a fixed version ID of 1, so adding, removing or retyping fields changes the
 * serialized form while the ID stays the same.
 */
public class Goods extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id; // 商品ID
	private String lpflag; // 是否在限购期内
	private String score; // 商品评分
	private String oldprice; // 原价(单位：元)
	private String blog_id; // 商品详情跳转用ID
	private String merchant_id; // 所属商家ID
	private String merchant_name; // 商家名称
	private String address; // 商家地址
	private String type_id; // 所属类型ID
	private String name; // 商品名称
	private String price; // 商品当前价格(单位：元)
	private String unit; // 单位
	private String visitcount; // 浏览次数
	private String imgurlbig; // 商品第一张大图
	private String imgurl; // 商品第一张小图
	private String imgcount; // 商品图片总数
	private String content; // 商品描述
	private String regdate; // 商品上架时间
	private String loveflag; // 是否收藏

	/**
	 * Every value is kept as the String returned by get, including prices and counts, so any
	 * numeric parsing is left to callers. A JSONException from any key aborts the whole
	 * construction and is rethrown wrapped in DataParseException, so the caller never receives a
	 * partly filled object.
	 */
	public Goods(JSONObject jobj) throws DataParseException {
		if (null != jobj) {
			try {
				id = get(jobj, "id");
				lpflag = get(jobj, "lpflag");
				score = get(jobj, "score");
				oldprice = get(jobj, "oldprice");
				merchant_id = get(jobj, "merchant_id");
				merchant_name = get(jobj, "merchant_name");
				address = get(jobj, "address");
				type_id = get(jobj, "type_id");
				name = get(jobj, "name");
				price = get(jobj, "price");
				unit = get(jobj, "unit");
				visitcount = get(jobj, "visitcount");
				imgurlbig = get(jobj, "imgurlbig");
				imgurl = get(jobj, "imgurl");
				imgcount = get(jobj, "imgcount");
				content = get(jobj, "content");
				blog_id = get(jobj, "blog_id");
				regdate = get(jobj, "regdate");
				loveflag = get(jobj, "loveflag");
				// Runs only after all keys are read, so the logged text covers every parsed field.
				// isCheck has not been set yet at this point, so this log line always shows
				// isCheck=false.
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}

		}
	}

	@Override
	public String toString() {
		return "Goods [id=" + id + ", lpflag=" + lpflag + ", score=" + score
				+ ", oldprice=" + oldprice + ", blog_id=" + blog_id
				+ ", merchant_id=" + merchant_id + ", merchant_name="
				+ merchant_name + ", address=" + address + ", type_id="
				+ type_id + ", name=" + name + ", price=" + price + ", unit="
				+ unit + ", visitcount=" + visitcount + ", imgurlbig="
				+ imgurlbig + ", imgurl=" + imgurl + ", imgcount=" + imgcount
				+ ", content=" + content + ", regdate=" + regdate
				+ ", loveflag=" + loveflag + ", isCheck=" + isCheck + "]";
	}

	public String getOldprice() {
		return oldprice;
	}

	public String getId() {
		return id;
	}

	public String getLpflag() {
		return lpflag;
	}

	public String getScore() {
		return score;
	}

	public String getBlog_id() {
		return blog_id;
	}

	public String getMerchant_id() {
		return merchant_id;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public String getAddress() {
		return address;
	}

	public String getType_id() {
		return type_id;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getUnit() {
		return unit;
	}

	public String getVisitcount() {
		return visitcount;
	}

	public String getImgurlbig() {
		return imgurlbig;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getImgcount() {
		return imgcount;
	}

	public String getContent() {
		return content;
	}

	public String getRegdate() {
		return regdate;
	}

	public String getLoveflag() {
		return loveflag;
	}

	public void setLoveflag(String love) {
		loveflag = love;
	}

	/**
	 * Client-side selection state that is never read from JSON. It starts false and changes only
	 * through setCheck.
	 */
	private boolean isCheck; // 该对象是否被选中

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean check) {
		this.isCheck = check;
	}

}
