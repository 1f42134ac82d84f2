/*
 * Builds a merchant record from one JSON object by copying each key into a String field in the
 * constructor, and exposes the values through getters. Besides the main small/large image pair,
 * there are three more pairs numbered 0 to 2, each read from the key of the same name. Only
 * busyflag can change after construction, through setBusyflag. A null object leaves every field
 * null, which is the same state the no-argument constructor gives.
 */
package com.welvatro.zlg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * Serializable with a fixed version ID of 1, so field changes alter the serialized form without
 * any change to the ID.
 */
public class Shops extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id; // 商家ID
	private String lpflag; // 是否高端礼品供货商家
	private String islpflag;//是否精选
	private String name; // 商家名称
	private String imgurl; // 商家显示小图
	private String imgurlbig; // 商家显示大图
	private String realname; // 商家联系人员名
	private String imgurl0; // 商家头像小图
	private String imgurlbig0; // 商家头像大图
	private String imgurl1; // 商家第二张图片小图
	private String imgurlbig1; // 商家第二张图片大图
	private String imgurl2; // 商家第三张图片小图
	private String imgurlbig2; // 商家第三张图片大图
	private String shoptype; // 商家类型
	private String startdate; // 营业开始时间
	private String enddate; // 营业结束时间
	private String busyflag;//是否忙碌
	private String shippingfee; // 基本配送费
	private String sendfee; // 包邮金额
	private String salecount; // 当月销售量
	private String range; // 销售量范围描述
	private String promote_price; // 商家优惠
	private String phone; // 商家固定电话
	private String address; // 商家地址
	/**
	 * Coordinates stay as the Strings from JSON, so they must be parsed before any numeric or map
	 * use.
	 */
	private String lng; // 所在地经度坐标
	private String lat; // 所在地纬度坐标
	private String content; // 商家介绍
	private String regdate; // 商家入驻时间

	/**
	 * Reads 28 keys in declaration order. A JSONException on any of them aborts construction and
	 * surfaces as DataParseException, so no half-filled Shops is returned.
	 */
	public Shops(JSONObject jobj) throws DataParseException {
		if (null != jobj) {
			try {
				id = get(jobj, "id");
				lpflag = get(jobj, "lpflag");
				islpflag = get(jobj, "islpflag");
				name = get(jobj, "name");
				imgurl = get(jobj, "imgurl");
				imgurlbig = get(jobj, "imgurlbig");
				realname = get(jobj, "realname");
				imgurl0 = get(jobj, "imgurl0");
				imgurlbig0 = get(jobj, "imgurlbig0");
				imgurl1 = get(jobj, "imgurl1");
				imgurlbig1 = get(jobj, "imgurlbig1");
				imgurl2 = get(jobj, "imgurl2");
				imgurlbig2 = get(jobj, "imgurlbig2");
				shoptype = get(jobj, "shoptype");
				startdate = get(jobj, "startdate");
				enddate = get(jobj, "enddate");
				busyflag = get(jobj, "busyflag");
				shippingfee = get(jobj, "shippingfee");
				sendfee = get(jobj, "sendfee");
				salecount = get(jobj, "salecount");
				range = get(jobj, "range");
				promote_price = get(jobj, "promote_price");
				phone = get(jobj, "phone");
				address = get(jobj, "address");
				lng = get(jobj, "lng");
				lat = get(jobj, "lat");
				content = get(jobj, "content");
				regdate = get(jobj, "regdate");
				// Logs only after every key is read, so the text reflects the full parsed record.
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}

		}
	}

	/**
	 * Creates an empty record with every field null; every getter returns null until setBusyflag
	 * sets busyflag.
	 */
	public Shops() {
	}

	public String getLpflag() {
		return lpflag;
	}

	public String getIslpflag() {
		return islpflag;
	}
	@Override
	public String toString() {
		// lpflag and islpflag are left out of this text, so they do not appear in the
		// constructor's log line.
		return "Shops [id=" + id + ", name=" + name + ", imgurl=" + imgurl
				+ ", imgurlbig=" + imgurlbig + ", realname=" + realname
				+ ", imgurl0=" + imgurl0 + ", imgurlbig0=" + imgurlbig0
				+ ", imgurl1=" + imgurl1 + ", imgurlbig1=" + imgurlbig1
				+ ", imgurl2=" + imgurl2 + ", imgurlbig2=" + imgurlbig2
				+ ", shoptype=" + shoptype + ", startdate=" + startdate
				+ ", enddate=" + enddate + ", busyflag=" + busyflag
				+ ", shippingfee=" + shippingfee + ", sendfee=" + sendfee
				+ ", salecount=" + salecount + ", range=" + range
				+ ", promote_price=" + promote_price + ", phone=" + phone
				+ ", address=" + address + ", lng=" + lng + ", lat=" + lat
				+ ", content=" + content + ", regdate=" + regdate + "]";
	}

	public String getBusyflag() {
		return busyflag;
	}

	/**
	 * The only mutator in the class. It lets a caller fill busyflag on a record built by the
	 * no-argument constructor, or replace the parsed value; no other field can be set after
	 * construction.
	 */
	public void setBusyflag(String busyflag) {
		this.busyflag = busyflag;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getImgurlbig() {
		return imgurlbig;
	}

	public String getRealname() {
		return realname;
	}

	public String getImgurl0() {
		return imgurl0;
	}

	public String getImgurlbig0() {
		return imgurlbig0;
	}

	public String getImgurl1() {
		return imgurl1;
	}

	public String getImgurlbig1() {
		return imgurlbig1;
	}

	public String getImgurl2() {
		return imgurl2;
	}

	public String getImgurlbig2() {
		return imgurlbig2;
	}

	public String getShoptype() {
		return shoptype;
	}

	public String getStartdate() {
		return startdate;
	}

	public String getEnddate() {
		return enddate;
	}

	public String getShippingfee() {
		return shippingfee;
	}

	public String getSendfee() {
		return sendfee;
	}

	public String getSalecount() {
		return salecount;
	}

	public String getRange() {
		return range;
	}

	public String getPromote_price() {
		return promote_price;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

	public String getLng() {
		return lng;
	}

	public String getLat() {
		return lat;
	}

	public String getContent() {
		return content;
	}

	public String getRegdate() {
		return regdate;
	}

}
