/*
 * Turns one cart JSON object, which holds merchant data and a childItems list, into a Serializable
 * model with a list of ChildItem entries. The constructor reads the merchant fields, reads
 * childItems as text, then parses that text as a JSON array and builds one ChildItem per element
 * in order. ChildItem is an inner class, so each entry is built against its Cart. Beyond the
 * parsed data, each entry carries a checked flag and a buy count that callers can change after
 * parsing.
 */
package com.welvatro.zlg.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class Cart extends XtomObject implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts empty, so getChildItems returns a non-null list unless setChildItems passes null. The
	 * getter shares this list rather than copying it.
	 */
	private ArrayList<ChildItem> childs = new ArrayList<ChildItem>();
	private String merchant_name;
	private String merchant_id;
	private String lpflag;
	private String shippingfee;
	private String promote_price;
	private String sendfee;
	private String address;
	/**
	 * The raw childItems text is kept beside the parsed list, and toString prints both.
	 */
	private String childItems;
	
	public Cart(JSONObject jsonObject) throws DataParseException {
		try {
			// Null input returns at once, leaving every field null and childs empty.
			if (jsonObject == null) {
				return;
			}
			merchant_name = get(jsonObject, "merchant_name");
			merchant_id = get(jsonObject, "merchant_id");
			lpflag = get(jsonObject, "lpflag");
			shippingfee = get(jsonObject, "shippingfee");
			promote_price = get(jsonObject, "promote_price");
			sendfee = get(jsonObject, "sendfee");
			address = get(jsonObject, "address");
			childItems = get(jsonObject, "childItems");
			// childItems is read as a String and parsed again here; text that is not a JSON array
			// makes new JSONArray throw JSONException, reported as DataParseException.
			JSONArray jsons = new JSONArray(childItems);
			for (int i = 0; i < jsons.length(); i++) {
				// getJSONObject throws JSONException when an element is not an object, so one bad
				// entry rejects the whole cart.
				JSONObject child = jsons.getJSONObject(i);
				// The inner ChildItem is built against this Cart.
				ChildItem item = new ChildItem(child);
				childs.add(item);
			}
			log_i(toString());
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	@Override
	public String toString() {
		// Because both the raw childItems text and the parsed childs are printed, item data
		// appears twice in the output.
		return "Cart [merchant_id=" + merchant_id + ", merchant_name="
				+ merchant_name + ", lpflag=" + lpflag + ", promote_price="
				+ promote_price + ", shippingfee=" + shippingfee
				+ ", sendfee=" + sendfee + ", address=" + address
				 + ", childItems="
				+ childItems + ", childs=" + childs + "]";
	}

	
	public String getmerchant_name(){
		return merchant_name;
	}
	
	public void setmerchant_name(String merchant_name){
		this.merchant_name = merchant_name;
	}
	
	public String getMerchant_id(){
		return merchant_id;
	}
	
	public void setMerchant_id(String merchant_id){
		this.merchant_id = merchant_id;
	}
	
	public String getLpflag(){
		return lpflag;
	}
	
	public String getshippingfee(){
		return shippingfee;
	}
	
	public String getpromote_price() {
		return promote_price;
	}
	
	public void setshippingfee(String shippingfee){
		this. shippingfee = shippingfee;
	}
	
	public String getsendfee(){
		return sendfee;
	}
	
	public void setsendfee(String sendfee){
		this. sendfee = sendfee;
	}
	
	public String getaddress(){
		return address;
	}
	
	public void setaddress(String address){
		this. address = address;
	}
	
	/**
	 * Returns the live list, so changing it changes this Cart.
	 */
	public ArrayList<ChildItem> getChildItems(){
		return childs;
	}
	
	/**
	 * Replaces the list reference without copying it.
	 */
	public void setChildItems(ArrayList<ChildItem> items){
		this.childs = items;
	}
	
	/**
	 * Non-static inner class: each entry holds a reference to its Cart, and serializing an entry
	 * also serializes that Cart.
	 */
	public class ChildItem extends XtomObject implements Serializable{

		private static final long serialVersionUID = 1L;
		
		private String id;
		private String client_id;
		private String merchant_id;
		private String keyid;
		private String name;
		private String imgurl;
		private String imgurlbig;
		private String lpflag;
		private String score;
		private String oldprice;
		private String price;
		private String unit;
		private String buycount;
		private String subtotal;
		private String regdate;
		/**
		 * Not read from JSON; it stays false until setChecked is called and is printed by
		 * toString.
		 */
		private boolean isChecked;
		
		public ChildItem(JSONObject jsonObject) throws DataParseException {
			// Null input returns at once, leaving every field null and isChecked false.
			if (jsonObject == null) {
				return;
			}
			try {
				id = get(jsonObject, "id");
				client_id = get(jsonObject, "client_id");
				merchant_id = get(jsonObject, "merchant_id");
				keyid = get(jsonObject, "keyid");
				name = get(jsonObject, "name");
				imgurl = get(jsonObject, "imgurl");
				imgurlbig = get(jsonObject, "imgurlbig");
				lpflag = get(jsonObject, "lpflag");
				score = get(jsonObject, "score");
				oldprice = get(jsonObject, "oldprice");
				price = get(jsonObject, "price");
				unit = get(jsonObject, "unit");
				buycount = get(jsonObject, "buycount");
				subtotal = get(jsonObject, "subtotal");
				regdate = get(jsonObject, "regdate");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}

		@Override
		public String toString() {
			return "ChildItem [id=" + id + ", client_id=" + client_id
					+ ", merchant_id=" + merchant_id + ", keyid=" + keyid
					+ ", name=" + name + ", imgurl=" + imgurl + ", imgurlbig="
					+ imgurlbig + ", lpflag=" + lpflag + ", score=" + score
					+ ", oldprice=" + oldprice + ", price=" + price + ", unit="
					+ unit + ", buycount=" + buycount + ", subtotal="
					+ subtotal + ", regdate=" + regdate + ", isChecked="
					+ isChecked + "]";
		}

		public String getScore() {
			return score;
		}

		public String getLpflag() {
			return lpflag;
		}

		public String getOldprice() {
			return oldprice;
		}

		public String getid() {
			return id;
		}
		
		public String getclient_id(){
			return client_id;
		}
		
		public String getmerchant_id(){
			return merchant_id;
		}
		
		public String getkeyid(){
			return keyid;
		}
		
		public String getname(){
			return name;
		}
		
		public String getimgurl(){
			return imgurl;
		}
		
		public String getimgurlbig(){
			return imgurlbig;
		}
		
		public String getprice(){
			return price;
		}
		
		public String getunit(){
			return unit;
		}
		
		public String getbuycount(){
			return buycount;
		}
		
		/**
		 * Stores the count as decimal text, so 3 becomes "3". subtotal keeps its parsed value and
		 * is not recomputed here.
		 */
		public void setbuycount(int count){
			this.buycount  = String.valueOf(count);
		}
		
		public String getsubtotal(){
			return subtotal;
		}
		
		public String getregdate(){
			return regdate;
		}
		
		public boolean getChecked(){
			return isChecked;
		}
		
		public void setChecked(boolean isChecked){
			this.isChecked = isChecked;
		}
	}
}
