/*
 * Turns one bill JSON object into a Serializable model: scalar fields are read with the inherited
 * get helper, and the childItems array becomes a list of BillChild line items. The Bill
 * constructor drives all parsing. It fills its own fields first, then builds each BillChild in
 * array order; because BillChild is an inner class, each one needs this enclosing Bill. JSON
 * errors at either level reach the caller as DataParseException. After construction the scalar
 * fields are read-only through getters, and only the child list can be replaced.
 */
package com.welvatro.zlg.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class Bill extends XtomObject implements Serializable{
	
	/**
	 * Java serialization checks this value; changing it makes previously serialized Bill objects
	 * fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty list, so a Bill built from null JSON or an empty childItems array still
	 * returns a non-null list. getChildren and getChilds both hand out this same list object.
	 */
	private ArrayList<BillChild> childs = new ArrayList<BillChild>();
	private String id;
	private String billtype;
	private String fetchcode;
	private String vipflag;
	private String bill_sn;
	private String client_id;
	private String username;
	private String merchant_id;
	private String merchant_name;
	private String merchant_tel;
	private String merchant_address;
	private String merchant_lng;
	private String merchant_lat;
	private String lng;
	private String lat;
	private String tradetype;
	private String paytype;
	private String sendflag;
	private String sendtype;
	private String delivery;
	private String consignee;
	private String phone;
	private String address;
	/**
	 * Amounts are kept as String, so callers must parse them before any arithmetic.
	 */
	private String goods_fee;
	private String shipping_fee;
	private String coupon_fee;
	private String total_fee;
	private String vip_fee;
	private String score;
	private String regdate;
	private String buydate;
	private String recvdate;

	
	public Bill(JSONObject jsonObject) throws DataParseException {
		try {
			// Null input returns at once, leaving every scalar field null and childs empty, and
			// log_i is not called.
			if (jsonObject == null) {
				return;
			}
			id = get(jsonObject, "id");
			billtype = get(jsonObject, "billtype");
			fetchcode = get(jsonObject, "fetchcode");
			vipflag = get(jsonObject, "vipflag");
			bill_sn = get(jsonObject, "bill_sn");
			client_id = get(jsonObject, "client_id");
			username = get(jsonObject, "username");
			merchant_id = get(jsonObject, "merchant_id");
			merchant_name = get(jsonObject, "merchant_name");
			merchant_tel = get(jsonObject, "merchant_tel");
			merchant_address = get(jsonObject, "merchant_address");
			merchant_lng = get(jsonObject, "merchant_lng");
			merchant_lat = get(jsonObject, "merchant_lat");
			lng = get(jsonObject, "lng");
			lat = get(jsonObject, "lat");
			tradetype = get(jsonObject, "tradetype");
			paytype = get(jsonObject, "paytype");
			sendflag = get(jsonObject, "sendflag");
			sendtype = get(jsonObject, "sendtype");
			delivery = get(jsonObject, "delivery");
			consignee = get(jsonObject, "consignee");
			phone = get(jsonObject, "phone");
			address = get(jsonObject, "address");
			goods_fee = get(jsonObject, "goods_fee");
			shipping_fee = get(jsonObject, "shipping_fee");
			coupon_fee = get(jsonObject, "coupon_fee");
			total_fee = get(jsonObject, "total_fee");
			vip_fee = get(jsonObject, "vip_fee");
			score = get(jsonObject, "score");
			regdate = get(jsonObject, "regdate");
			buydate = get(jsonObject, "buydate");
			recvdate = get(jsonObject, "recvdate");
			
			//子栏目对象集
			JSONArray childArray = jsonObject.getJSONArray("childItems");
			// getJSONArray above throws JSONException when childItems is missing or is not an
			// array. That exception becomes DataParseException, so a bill without this key cannot
			// be built. Items are added in array order.
			for (int i = 0; i < childArray.length(); i++) {
				// The cast throws ClassCastException when an element is not an object, and the
				// JSONException handler below does not catch that. The inner BillChild is created
				// against this Bill.
				childs.add(new BillChild((JSONObject) childArray.get(i)));
			}
			// log_i is reached only after every field and child has been parsed.
			log_i(toString());
		} catch (JSONException e) {
			// Wrapping lets callers handle a single exception type for both the bill and its child
			// items.
			throw new DataParseException(e);
		}
	}
	
	/**
	 * Returns the live list, not a copy, so adding or removing items here changes this Bill.
	 */
	public ArrayList<BillChild> getChildren(){
		return childs;
	}
	
	/**
	 * Stores the given reference as is. A null passed here is returned by both getters and printed
	 * as childs=null.
	 */
	public void setChildren(ArrayList<BillChild> childs){
		this.childs = childs;
	}

	@Override
	public String toString() {
		// Concatenates every scalar field in a fixed order and then the child list, whose text
		// comes from each BillChild's own toString.
		return "Bill [id=" + id + ", billtype=" + billtype + ", fetchcode="
				+ fetchcode + ", vipflag=" + vipflag + ", bill_sn=" + bill_sn
				+ ", client_id=" + client_id + ", username=" + username
				+ ", merchant_id=" + merchant_id + ", merchant_name="
				+ merchant_name + ", merchant_tel=" + merchant_tel
				+ ", merchant_address=" + merchant_address + ", merchant_lng="
				+ merchant_lng + ", merchant_lat=" + merchant_lat + ", lng="
				+ lng + ", lat=" + lat + ", tradetype=" + tradetype
				+ ", paytype=" + paytype + ", sendtype=" + sendtype
				+ ", sendflag=" + sendflag + ", delivery=" + delivery
				+ ", consignee=" + consignee + ", phone=" + phone
				+ ", address=" + address + ", goods_fee=" + goods_fee
				+ ", shipping_fee=" + shipping_fee + ", coupon_fee="
				+ coupon_fee + ", total_fee=" + total_fee + ", vip_fee="
				+ vip_fee + ", score=" + score + ", regdate=" + regdate
				+ ", buydate=" + buydate + ", recvdate=" + recvdate
				+ ", childs=" + childs + "]";
	}

	
	
	public String getVip_fee() {
		return vip_fee;
	}

	public String getCoupon_fee() {
		return coupon_fee;
	}

	public String getScore() {
		return score;
	}

	public String getVipflag() {
		return vipflag;
	}

	/**
	 * Static accessor that always returns 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getId() {
		return id;
	}

	public String getBilltype() {
		return billtype;
	}

	public String getFetchcode() {
		return fetchcode;
	}

	public String getBill_sn() {
		return bill_sn;
	}

	public String getClient_id() {
		return client_id;
	}

	public String getUsername() {
		return username;
	}

	public String getMerchant_id() {
		return merchant_id;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public String getMerchant_tel() {
		return merchant_tel;
	}

	public String getMerchant_address() {
		return merchant_address;
	}

	public String getMerchant_lng() {
		return merchant_lng;
	}

	public String getMerchant_lat() {
		return merchant_lat;
	}

	public String getLng() {
		return lng;
	}

	public String getLat() {
		return lat;
	}

	public String getTradetype() {
		return tradetype;
	}

	public String getPaytype() {
		return paytype;
	}

	public String getSendtype() {
		return sendtype;
	}

	public String getSendflag() {
		return sendflag;
	}

	public String getDelivery() {
		return delivery;
	}

	public String getConsignee() {
		return consignee;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

	public String getGoods_fee() {
		return goods_fee;
	}

	public String getShipping_fee() {
		return shipping_fee;
	}

	public String getTotal_fee() {
		return total_fee;
	}

	public String getRegdate() {
		return regdate;
	}

	public String getBuydate() {
		return buydate;
	}

	public String getRecvdate() {
		return recvdate;
	}

	/**
	 * Same list object as getChildren; either getter can be used.
	 */
	public ArrayList<BillChild> getChilds() {
		return childs;
	}

	/**
	 * BillChild is a non-static inner class, so each instance holds a reference to its enclosing
	 * Bill, and serializing a BillChild on its own also serializes that Bill.
	 */
	public class BillChild extends XtomObject implements Serializable{
		
		private String id;
		private String bill_id;
		private String blog_id;
		private String goods_id;
		private String name;
		private String rule_id;
		private String unit;
		/**
		 * price and buycount stay text; parse them before multiplying.
		 */
		private String price;
		private String buycount;
		private String imgurlbig;
		private String imgurl;
		private String regdate;
		public BillChild(JSONObject jsonObject)
				throws DataParseException {
			// Null input returns before the try, leaving every field null; Bill's null check works
			// the same way.
			if (jsonObject == null) {
				return;
			}
			try {
				id = get(jsonObject, "id");
				bill_id = get(jsonObject, "bill_id");
				blog_id = get(jsonObject, "blog_id");
				goods_id = get(jsonObject, "goods_id");
				name = get(jsonObject, "name");
				rule_id = get(jsonObject, "rule_id");
				unit = get(jsonObject, "unit");
				price = get(jsonObject, "price");
				buycount = get(jsonObject, "buycount");
				imgurlbig = get(jsonObject, "imgurlbig");
				imgurl = get(jsonObject, "imgurl");
				regdate = get(jsonObject, "regdate");
				// log_i receives BillChild's toString, which this class does not override.
				log_i(toString());
			} catch (JSONException e) {
				// JSON errors are rethrown as DataParseException and propagate out of the
				// enclosing Bill's constructor as well.
				throw new DataParseException(e);
			}
		}
		
		public String getId() {
			return id;
		}
		public String getBill_id() {
			return bill_id;
		}
		public String getBlog_id() {
			return blog_id;
		}
		public String getGoods_id() {
			return goods_id;
		}
		public String getName() {
			return name;
		}
		public String getRule_id() {
			return rule_id;
		}
		public String getUnit() {
			return unit;
		}
		public String getPrice() {
			return price;
		}
		public String getBuycount() {
			return buycount;
		}
		public String getImgurlbig() {
			return imgurlbig;
		}
		public String getImgurl() {
			return imgurl;
		}
		public String getRegdate() {
			return regdate;
		}
		
		
	}
	

}
