/*
 * Renders a list of Bill orders as listitem_order rows, each showing the shop, order number,
 * delivery way, status label and total, plus one nested item_good view per goods entry. The host
 * context must implement Orders. Its checkSeller answer, read once, picks between the seller and
 * buyer button sets, and each action button passes its Bill to one of the Orders callbacks. The
 * type field selects the first button bar, whose buttons depend on sendtype, paytype and
 * tradetype, or the second bar with delete and comment. setData writes the shared bill field
 * before it calls getTradetype and setBottomButton, which read that field rather than a parameter.
 */
package com.welvatro.zlg.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.zlg.BaseAdapter;
import com.welvatro.zlg.R;
import com.welvatro.zlg.activity.OrderDtlActivity;
import com.welvatro.zlg.activity.OrdersListActivity;
import com.welvatro.zlg.model.Bill;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

public class OrderAdapter extends BaseAdapter {
	/**
	 * Set once in the constructor from the host, so later changes to the host's seller state are
	 * not picked up.
	 */
	private boolean isSeller = false;
	private Context mContext;
	// 订单数据集
	public ArrayList<Bill> bills;
	// 表一个状态为待付款 或者待收货，表二为其他状态
	public int type;
	/**
	 * Goods image loads are queued on this list view, keyed by row and goods index.
	 */
	private XtomListView listview;
	/**
	 * Holds the last bill bound or clicked; setData, the goods click and clickListener all
	 * overwrite it, and getTradetype and setBottomButton read it.
	 */
	public Bill bill;
	/** What the row buttons call on the screen that lists the orders (OrdersListActivity, OrdersActivity). */
	public interface Orders {
		boolean checkSeller();
		void deleteOrder(Bill bill);
		void comfirmReceive(Bill bill);
		void goPay(Bill bill);
		void finishTrade(Bill bill);
		void sendGoods(Bill bill);
		void commentGoods(Bill bill);
	}

	/**
	 * mContext must implement Orders, or the cast in this constructor throws ClassCastException.
	 */
	public OrderAdapter(Context mContext, ArrayList<Bill> bills,int type,
			XtomListView listview) {
		super(mContext);
		this.mContext = mContext;
		this.bills = bills;
		this.listview = listview;
		this.type = type;
		// The context is an OrdersListActivity or the older OrdersActivity.
		isSeller = ((Orders) mContext).checkSeller() ;

	}

	/**
	 * Only replaces the reference; nothing here refreshes the list, and a null list is handled by
	 * getCount and isEmpty.
	 */
	public void setBills(ArrayList<Bill> bills) {
		this.bills = bills;
	}

	@Override
	public int getCount() {
		// Null and empty lists both report one row, which is the empty view; 2 bills report 2.
		int count = bills == null ? 0 : bills.size();
		return count == 0 ? 1 : bills.size();
	}
	
	
	@Override
	public boolean isEmpty() {
		// getView checks this first, so it never indexes a null or empty bills list.
		int count = bills == null ? 0 : bills.size();
		return count == 0 ? true : false;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_order, null);
			findView(convertView, holder);
			// The holder sits in the plain tag; the goods container and the buttons keep their own
			// tags, so the two do not clash.
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		setData(position, holder, convertView);
		return convertView;

	}

	private void findView(View convertView, ViewHolder holder) {
		holder.shop_name = (TextView) convertView.findViewById(R.id.shop_name);
		holder.order_num = (TextView) convertView.findViewById(R.id.order_num);
		holder.status = (TextView) convertView.findViewById(R.id.status);
		holder.way = (TextView) convertView.findViewById(R.id.tv_way);
		holder.ll_goods = (LinearLayout) convertView.findViewById(R.id.ll_goods);
		holder.money = (TextView) convertView.findViewById(R.id.money);
		/**自提提示 */
		holder.tvPickupHint = (TextView) convertView.findViewById(R.id.tv_pickup_hint);
		holder.tvPickupCode = (TextView) convertView.findViewById(R.id.tv_pickup_code);
		holder.div_above_bottom = convertView.findViewById(R.id.div_above_bottom);
		holder.operateOrder1 = (LinearLayout) convertView.findViewById(R.id.operate_order_1);
		holder.del_order = (TextView) convertView.findViewById(R.id.del_order);
		holder.confirm_receive = (TextView) convertView.findViewById(R.id.confirm_receive);
		holder.go_pay = (TextView) convertView.findViewById(R.id.go_pay);
		holder.finish_trading = (TextView) convertView.findViewById(R.id.finish_trading);
		holder.sending = (TextView) convertView.findViewById(R.id.sending);
		holder.operateOrder2 = (LinearLayout) convertView.findViewById(R.id.operate_order_2);
		holder.tvDelorder = (TextView) convertView.findViewById(R.id.tv_delorder);
		holder.divBottom = convertView.findViewById(R.id.div_bottom);
		holder.tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
	}
	
	private void setData(final int position, ViewHolder holder, View convertView) {
		bill = bills.get(position);
		
		holder.shop_name.setText(bill.getMerchant_name());
		holder.order_num.setVisibility(View.VISIBLE);
		holder.order_num.setText("订单号："+bill.getBill_sn());
		// way (1)  自提  ,(2)  送货上门
		if ("1".equals(bill.getSendtype())) {
			holder.way.setText("自提");
		}else {
			holder.way.setText("送货上门");
		}
		String billType = bill.getBilltype();  //1外卖  2 堂吃
		String tradeType = bill.getTradetype();
		String payType = bill.getPaytype();
		// Tradetype and paytype are parsed as integers, so a null or non-numeric value throws
		// NumberFormatException here. Example: tradetype "0", paytype "2", sendtype "1" gives 待提取.
		holder.status.setText(getTradetype(Integer.parseInt(tradeType), Integer.parseInt(payType),billType));
		// 金额
		holder.money.setText(bill.getTotal_fee());
		// 自提提示
		// The pickup code is shown only to buyers, for billtype "2", once tradetype has left "0".
		// Billtype and tradetype must not be null here.
		if(billType.equals("2") && !tradeType.equals("0") && !isSeller){
			holder.tvPickupHint.setVisibility(View.VISIBLE);
			holder.tvPickupCode.setVisibility(View.VISIBLE);
			holder.tvPickupCode.setText(bill.getFetchcode());
		}else{
			holder.tvPickupHint.setVisibility(View.GONE);
			holder.tvPickupCode.setVisibility(View.GONE);
		}
		//底部button布局  表一待付款，待收货（type=0）   表二其他状态
		if (type == 0) {
			// The first bar is shown before setBottomButton, which may hide it again;
			// initBottomButton must run first so a reused row loses buttons left over from the
			// previous bill.
			holder.operateOrder1.setVisibility(View.VISIBLE);
			holder.operateOrder2.setVisibility(View.GONE);
			initBottomButton(holder);
			setBottomButton(holder);  //设置按钮的状态
		}else {
			holder.operateOrder1.setVisibility(View.GONE);
			holder.operateOrder2.setVisibility(View.VISIBLE);
			holder.tvDelorder.setVisibility(View.VISIBLE);
			// Comment is offered only to buyers with tradetype "3" and billtype "1"; delete is
			// always visible in this bar.
			if(bill.getTradetype().equals("3") && billType.equals("1") && !isSeller){
				holder.divBottom.setVisibility(View.VISIBLE);
				holder.tvComment.setVisibility(View.VISIBLE);
			}else{
				holder.divBottom.setVisibility(View.GONE);
				holder.tvComment.setVisibility(View.GONE);
			}
		}		

		// 处理每一类商品的列表
		if (holder.ll_goods.getChildCount() != 0) {
			// A reused row still holds the previous bill's goods views, so they are cleared first;
			// each bind then inflates fresh item_good views, one per child, and getChildren must
			// not be null.
			holder.ll_goods.removeAllViews();
		}
		for (int i = 0; i < bill.getChildren().size(); i++) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.item_good, null);
			// 处理每一个child
			ItemViewHolder ivHolder = new ItemViewHolder();
			itemFindView(view, ivHolder);
			setItem(holder, ivHolder, position, i, bill);
			holder.ll_goods.addView(view);
		}
		// 点击进入订单详情
		holder.ll_goods.setTag(bill);
		// The row's Bill sits on the goods container, so a click opens the order bound last to
		// this view. OrdersListActivity gets the result back as REQUEST_DETAIL.
		holder.ll_goods.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bill = (Bill) v.getTag();
				Intent itDtl = new Intent(mContext, OrderDtlActivity.class);
				itDtl.putExtra("id", bill.getId());
				((android.app.Activity)mContext).startActivityForResult(itDtl, OrdersListActivity.REQUEST_DETAIL);
			}
		});
		
		// 给每个操作按钮添加监听，标识其position
		holder.del_order.setTag(position);
		// The buttons carry the row position rather than the Bill, so clickListener looks the bill
		// up in the current bills list at click time.
		holder.del_order.setOnClickListener(clickListener);
		
		holder.confirm_receive.setTag(position);
		holder.confirm_receive.setOnClickListener(clickListener);
		
		holder.go_pay.setTag(position);
		holder.go_pay.setOnClickListener(clickListener);
		
		holder.finish_trading.setTag(position);
		holder.finish_trading.setOnClickListener(clickListener);
		
		holder.sending.setTag(position);
		holder.sending.setOnClickListener(clickListener);
		
		holder.tvDelorder.setTag(position);
		holder.tvDelorder.setOnClickListener(clickListener);
		holder.tvComment.setTag(position);
		holder.tvComment.setOnClickListener(clickListener);
	}
	
	// 操作按钮的点击事件，根据不同的按钮调用不同的回调
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();   //用于标识第几个订单
			bill = bills.get(position);
			// Both delete buttons call deleteOrder; each case passes the bill just looked up and
			// also left in the shared field.
			switch (v.getId()) {
			case R.id.del_order:   // 删除订单
			case R.id.tv_delorder:   // 删除订单
				((Orders)mContext).deleteOrder(bill);
				break;
			case R.id.confirm_receive:   // 确认收货
				((Orders)mContext).comfirmReceive(bill);
				break;	
			case R.id.go_pay:   // 去付款
				((Orders)mContext).goPay(bill);
				break;	
			case R.id.finish_trading: //  完成交易
				((Orders)mContext).finishTrade(bill);
				break;	
			case R.id.sending:  //  送货
				((Orders)mContext).sendGoods(bill);
				break;	
			case R.id.tv_comment:  //  评价
				((Orders)mContext).commentGoods(bill);
				break;	
			}
		}
	};

	// 默认隐藏全部按钮
	private void initBottomButton(ViewHolder holder) {
		// Every button starts hidden and the divider above the bar starts visible; setBottomButton
		// then shows only the buttons the state allows.
		holder.div_above_bottom.setVisibility(View.VISIBLE);
		holder.del_order.setVisibility(View.GONE);
		holder.confirm_receive.setVisibility(View.GONE);
		holder.go_pay.setVisibility(View.GONE);
		holder.finish_trading.setVisibility(View.GONE);
		holder.sending.setVisibility(View.GONE);
	}
	
	
	//各种状态一一对应显示按钮
	//sendType:1 自提，       2 送货上门
	//paytype：1 货到付款 ，  2 在线付款
	//billtype:1 外卖，2 堂吃
	private void setBottomButton(ViewHolder holder) {
		// Reads the shared bill field, so setData must assign it first. Combinations not listed,
		// such as any tradetype 5, leave every button hidden while the bar stays visible. Example:
		// a seller with sendtype 2, paytype 1 and tradetype 1 sees delete and sending.
		int sendtype = Integer.parseInt(bill.getSendtype());
		int paytype = Integer.parseInt(bill.getPaytype());
		int tradetype = Integer.parseInt(bill.getTradetype());
		String billtype = bill.getBilltype();  //1外卖，2 堂吃（堂食）
		// In the seller branch, cases with no action hide the whole first bar but leave the
		// divider above it visible.
		if (isSeller) {
			if (sendtype == 1 && paytype == 1 && tradetype == 0) {
				holder.operateOrder1.setVisibility(View.GONE);
			}else if (sendtype == 1 && paytype == 1 && tradetype == 1) {
				holder.del_order.setVisibility(View.VISIBLE);
			}else if (sendtype == 1 && paytype == 1 && tradetype == 3) {
				holder.del_order.setVisibility(View.VISIBLE);
			}else if (sendtype == 1 && paytype == 1 && tradetype == 4) {
				holder.operateOrder1.setVisibility(View.GONE);
			}else if (sendtype == 1 && paytype == 2 && tradetype == 0) {
				holder.del_order.setVisibility(View.VISIBLE);
			}else if (sendtype == 1 && paytype == 2 && tradetype == 3) {
				holder.del_order.setVisibility(View.VISIBLE);
			}else if (sendtype == 1 && paytype == 2 && tradetype == 4) {
				holder.operateOrder1.setVisibility(View.GONE);
			}else if (sendtype == 2 && paytype == 1 && tradetype == 0) {
				holder.operateOrder1.setVisibility(View.GONE);
			}else if (sendtype == 2 && paytype == 1 && tradetype == 1) {
				holder.del_order.setVisibility(View.VISIBLE);
				holder.sending.setVisibility(View.VISIBLE);
			}else if (sendtype == 2 && paytype == 1 && tradetype == 2) {
				holder.operateOrder1.setVisibility(View.GONE);
			}else if (sendtype == 2 && paytype == 1 && tradetype == 3) {
				holder.del_order.setVisibility(View.VISIBLE);
			}else if (sendtype == 2 && paytype == 1 && tradetype == 4) {
				holder.operateOrder1.setVisibility(View.GONE);
			}else if (sendtype == 2 && paytype == 2 && tradetype == 0) {
				holder.del_order.setVisibility(View.VISIBLE);
				holder.sending.setVisibility(View.VISIBLE);
			}else if (sendtype == 2 && paytype == 2 && tradetype == 2) {
				holder.finish_trading.setVisibility(View.VISIBLE);
			}else if (sendtype == 2 && paytype == 2 && tradetype == 3) {
				holder.del_order.setVisibility(View.VISIBLE);
			}else if (sendtype == 2 && paytype == 2 && tradetype == 4) {
				holder.operateOrder1.setVisibility(View.GONE);
			}
		}else {
			if (sendtype == 1 && paytype == 1 && tradetype == 0) {
				holder.del_order.setVisibility(View.VISIBLE);
				holder.go_pay.setVisibility(View.VISIBLE);
			}else if (sendtype == 1 && paytype == 1 && tradetype == 1) {
				// With sendtype 1, paytype 1 and tradetype 1, only billtype "1" gets confirm
				// receive; otherwise both the bar and the divider above it are hidden.
				if(billtype.equals("1")){
					holder.confirm_receive.setVisibility(View.VISIBLE);
				}else{
					holder.div_above_bottom.setVisibility(View.GONE);
					holder.operateOrder1.setVisibility(View.GONE);
				}
			}else if (sendtype == 1 && paytype == 1 && tradetype == 3) {
				holder.del_order.setVisibility(View.VISIBLE);
			}else if (sendtype == 1 && paytype == 1 && tradetype == 4) {
				holder.del_order.setVisibility(View.VISIBLE);
			}else if (sendtype == 1 && paytype == 2 && tradetype == 0) {
				holder.finish_trading.setVisibility(View.VISIBLE);
			}else if (sendtype == 1 && paytype == 2 && tradetype == 3) {
				holder.del_order.setVisibility(View.VISIBLE);
			}else if (sendtype == 1 && paytype == 2 && tradetype == 4) {
				holder.del_order.setVisibility(View.VISIBLE);
			}else if (sendtype == 2 && paytype == 1 && tradetype == 0) {
				holder.del_order.setVisibility(View.VISIBLE);
				holder.go_pay.setVisibility(View.VISIBLE);
			}else if (sendtype == 2 && paytype == 1 && tradetype == 1) {
				holder.div_above_bottom.setVisibility(View.GONE);
				holder.operateOrder1.setVisibility(View.GONE);
			}else if (sendtype == 2 && paytype == 1 && tradetype == 2) {
				holder.confirm_receive.setVisibility(View.VISIBLE);
			}else if (sendtype == 2 && paytype == 1 && tradetype == 3) {
				holder.del_order.setVisibility(View.VISIBLE);
			}else if (sendtype == 2 && paytype == 1 && tradetype == 4) {
				holder.del_order.setVisibility(View.VISIBLE);
			}else if (sendtype == 2 && paytype == 2 && tradetype == 0) {
				holder.operateOrder1.setVisibility(View.GONE);
			}else if (sendtype == 2 && paytype == 2 && tradetype == 2) {
				holder.operateOrder1.setVisibility(View.GONE);
			}else if (sendtype == 2 && paytype == 2 && tradetype == 3) {
				holder.del_order.setVisibility(View.VISIBLE);
			}else if (sendtype == 2 && paytype == 2 && tradetype == 4) {
				holder.del_order.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	/**
	 * The type parameter is the parsed tradetype and hides the type field; sendtype comes from the
	 * shared bill. Example: type 1 with billtype "2" yields 待提取 whatever sendtype is, and type 0
	 * with paytype 1 yields 未付款 before sendtype is checked. Values outside 0 to 5 match no case
	 * and keep the initial label.
	 */
	private String getTradetype(int type,int paytype,String billtype) {
		int sendtype = Integer.parseInt(bill.getSendtype());
		String trade = "";
		switch (type) {
		case 0:    //未付款 ，未提取，未派送
			if (paytype == 1) {
				trade = "未付款";
			}else if (sendtype == 1) {
				trade = "待提取";
			}else {
				trade = "待派送";
			}
			break;
		case 1:     //已付款，待提取或待派送
			if(billtype.equals("1")){
				if (sendtype == 1) {
					trade = "待提取";
				}else {
					trade = "待派送";
				}
			}else{
				trade = "待提取";
			}
			break;
		case 2:    // 派送中
			trade = " 派送中";
			break;
		case 3:		// 已收货或已提取
			if(billtype.equals("1")){
				trade = "已收货未评价";
			}else{
				trade = "已提取";
			}
			break;
		case 4:  // 交易关闭
			trade = "交易关闭";	
			break;   
		case 5: 
			trade = "已评价交易成功 "; 	
			break;        
		}
		return trade;
	}

	private void itemFindView(View view, ItemViewHolder ivHolder) {
		ivHolder.img = (RoundedImageView) view.findViewById(R.id.img);
		ivHolder.name = (TextView) view.findViewById(R.id.good_name);
		ivHolder.price = (TextView) view.findViewById(R.id.price);
		ivHolder.unit = (TextView) view.findViewById(R.id.unit);
		ivHolder.amount = (TextView) view.findViewById(R.id.count);
		ivHolder.divider = view.findViewById(R.id.divider);
	}

	private void setItem(ViewHolder holder, ItemViewHolder ivHolder,
			int position, int i, Bill bill) {
		Bill.BillChild child = bill.getChildren().get(i);
		XtomImageTask iTask;
		try {
			// The corner radius is set before the load. A malformed URL shows default_img_mid
			// instead. Otherwise the task is keyed by row position and goods index i.
			ivHolder.img.setCornerRadius(8);
			iTask = new XtomImageTask(ivHolder.img,
					new URL(child.getImgurl()), mContext,
					new XtomImageTask.Size(180, 180));
			listview.addTask(position, i, iTask);
		} catch (MalformedURLException e) {
			ivHolder.img.setImageResource(R.drawable.default_img_mid);
			e.printStackTrace();
		}
		ivHolder.name.setText(child.getName());
		ivHolder.price.setText(child.getPrice());
		// Unit and count get fixed prefixes; a buycount of 2 displays as "x2".
		ivHolder.unit.setText("元/"+child.getUnit());
		ivHolder.amount.setText("x"+child.getBuycount());
		// Only the last goods entry hides its divider; with 3 children that is i = 2. The views
		// are freshly inflated, so the others keep the layout's default.
		if (i == bill.getChildren().size() - 1) {
			ivHolder.divider.setVisibility(View.GONE);
		}
	}

	/**
	 * Row views are looked up once per inflated row by findView and then reused with that row.
	 */
	private class ViewHolder {
		private TextView shop_name;// 商店名
		private TextView order_num;// 订单编号
		private TextView status;// 订单状态
		private TextView way;// 取货方式
		private LinearLayout ll_goods;
		private TextView money;// 总金额
		private TextView sending;
		private TextView confirm_receive;
		private TextView finish_trading;
		private TextView del_order;
		private TextView go_pay;
		private TextView tvDelorder;
		private View div_above_bottom;
		private LinearLayout operateOrder1;
		private LinearLayout operateOrder2;
		private TextView tvPickupHint;
		private TextView tvPickupCode;
		private TextView tvComment;
		private View divBottom;
	}

	/**
	 * Views of a single goods entry, used only while setItem fills them.
	 */
	private class ItemViewHolder {
		private RoundedImageView img;// 商品图片
		private TextView name;// 商品名字
		private TextView price;// 价格
		private TextView unit;// 单位
		private TextView amount;// 数量
		private View divider;// 分割线
	}
}
