/*
 * Binds a list of order bills to the rows of an order-list screen. Each row shows one bill, a
 * product row for each of the bill's children, and a set of action buttons chosen by the bill's
 * send type, pay type and trade type. getView reuses a cached ViewHolder, then setView fills the
 * row. setView first stores the row's bill in the shared bill field, which getTradeType and
 * setBottomButton read, so it must be assigned before they run. Button taps go through one shared
 * listener that reads the row position from the view's tag and reloads that bill; it then either
 * calls the activity's network worker with an operation key or starts the detail or pay screen for
 * result. The context must be an OrdersActivity, since the constructor and the listeners cast it.
 */
package com.welvatro.zlg.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.zlg.BaseAdapter;
import com.welvatro.zlg.BaseNetWorker;
import com.welvatro.zlg.R;
import com.welvatro.zlg.activity.BillDtlActivity;
import com.welvatro.zlg.activity.OrdersActivity;
import com.welvatro.zlg.activity.PayActivity;
import com.welvatro.zlg.model.Bill;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

/**
 * The seller or buyer role is fixed when the adapter is built; setBills swaps the list but never
 * changes the role.
 */
public class MyBillAdapter extends BaseAdapter {
    /**
     * Chooses which button table setBottomButton uses and which operation keys the delete and
     * finish-trading taps send; it is set once, in the constructor.
     */
    private boolean isSeller = false;
    // 订单
    public ArrayList<Bill> bills;
    /**
     * Holds the last bill touched by setView or a click handler; it is shared scratch state, so
     * code that reads it must run right after it is assigned for the intended row.
     */
    public Bill bill;
    /**
     * Read only on delete: 0 sends the activity to the unfinished tab, and any other value sends
     * it to the history tab.
     */
    public int type;
    private Context mContext;
    /**
     * Receives the image-loading tasks created in setItem for each product picture.
     */
    private XtomListView listview;

    public MyBillAdapter(Context mContext, ArrayList<Bill> bills, int type,
                         XtomListView lv) {
        super(mContext);
        this.mContext = mContext;
        this.bills = bills;
        this.type = type;
        this.listview = lv;

        // Throws ClassCastException if the adapter is created with any context other than an
        // OrdersActivity.
        this.isSeller = ((OrdersActivity) mContext).checkSeller();
    }

    /**
     * Only swaps the list reference; nothing in this method triggers a redraw of the rows.
     */
    public void setBills(ArrayList<Bill> bills) {
        this.bills = bills;
    }

    @Override
    public int getCount() {
        // A null or empty list still reports one row so that getView can return the empty
        // placeholder; for example, 0 bills gives a count of 1, and 3 bills gives 3.
        int count = bills == null ? 0 : bills.size();
        return count == 0 ? 1 : bills.size();
    }

    @Override
    public boolean isEmpty() {
        int count = bills == null ? 0 : bills.size();
        return count == 0;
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
        // With no bills, the only row is the placeholder from getEmptyView, so no holder is
        // created and bills is never indexed.
        if (isEmpty()) {
            return getEmptyView(parent);
        }
        ViewHolder holder;
        // A new row inflates listitem_bill and caches its views in a holder stored on the tag. A
        // recycled row reuses that holder, so setView must set every text and button state again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.listitem_bill, null);
            findView(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView
                    .getTag();
        }
        setView(position, holder, convertView);
        return convertView;
    }

    private void setView(final int position,
                         ViewHolder holder, View view) {

        // Must come first, because getTradeType and setBottomButton read this field instead of
        // taking the bill as an argument.
        bill = bills.get(position);

        holder.shop_name.setText(bill.getmerchant_name());
        holder.order_num.setVisibility(View.VISIBLE);    //订单号显示
        holder.order_num.setText("订单号：" + bill.getbill_sn());

        // Any send type other than the string 1, including null, shows home delivery.
        if ("1".equals(bill.getsendtype())) {
            holder.way.setText("自提");
        } else {
            holder.way.setText("送货上门");
        }
        // Both values are parsed from strings, so a non-numeric trade type or pay type throws
        // NumberFormatException and the row fails to bind.
        holder.status.setText(getTradeType(Integer.parseInt(bill.gettradetype()),
                Integer.parseInt(bill.getpaytype())));

        // 初始化底部按钮
        initBottomButton(holder);
        // 设置底部按钮
        setBottomButton(holder);

        holder.money.setText(bill.gettotal_fee());

        // 获取商品列表
        if (holder.ll_goods.getChildCount() != 0) {
            // A recycled row still holds the previous bill's product rows, so they are removed
            // before this bill's children are added.
            holder.ll_goods.removeAllViews();
        }
        // Each child gets a freshly inflated item_good view; no product row from an earlier bind
        // is reused.
        for (int i = 0; i < bill.getChildren().size(); i++) {
            Bill.BillChild child = bill.getChildren().get(
                    i);
            View itemView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_good, null);
            ItemViewHolder ivHolder = new ItemViewHolder();
            itemFindView(itemView, ivHolder);
            setItem(position, holder, i, child, itemView, ivHolder);
        }

        // The bill goes on the goods container's tag so that a tap opens the bill this row showed,
        // not whatever the shared field holds at tap time.
        holder.ll_goods.setTag(bill);
        holder.ll_goods.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bill = (Bill) v.getTag();
                // The detail screen is started for result with request code 111, so the activity
                // can tell its result apart from the pay screen's REQUEST_PAY.
                Intent itDtl = new Intent(mContext,
                        BillDtlActivity.class);
                itDtl.putExtra("bill", bill);
                ((OrdersActivity) mContext).startActivityForResult(
                        itDtl, 111);
            }
        });

        // All five buttons carry the row position and share one listener, which tells them apart
        // by view id.
        holder.del_order.setTag(position);
        holder.del_order.setOnClickListener(clickListener);

        holder.confirm_receive.setTag(position);
        holder.confirm_receive.setOnClickListener(clickListener);

        holder.go_pay.setTag(position);
        holder.go_pay.setOnClickListener(clickListener);

        holder.finish_trading.setTag(position);
        holder.finish_trading.setOnClickListener(clickListener);

        holder.sending.setTag(position);
        holder.sending.setOnClickListener(clickListener);

    }

    /**
     * Fills one product row and appends it to the bill's goods container; the outer position ties
     * the image task to the list row.
     */
    private void setItem(int position, ViewHolder holder, int i,
                         Bill.BillChild child, View view,
                         ItemViewHolder ivHolder) {
        try {
            ivHolder.img.setCornerRadius(8);
            // Loads the picture at 180 by 180. A malformed image URL falls back to the no_pic
            // drawable, and the row is still filled and added.
            XtomImageTask iTask = new XtomImageTask(
                    ivHolder.img, new URL(
                    child.getimgurl()), mContext,
                    new XtomImageTask.Size(180, 180));
            listview.addTask(position, 0, iTask);
        } catch (MalformedURLException e) {
            ivHolder.img
                    .setImageResource(R.drawable.no_pic);
            e.printStackTrace();
        }
        ivHolder.name.setText(child
                .getname());
        ivHolder.price.setText(child
                .getprice());
        ivHolder.unit.setText(child
                .getunit());
        // The quantity shows with an x prefix; for example, a buy count of 3 becomes x3.
        ivHolder.amount.setText("x"
                + child.getbuycount());

        // Rows are appended in child order, so the goods container lists products in the same
        // order as getChildren.
        holder.ll_goods.addView(view);
    }

    /**
     * Hides every button so a recycled row keeps none from its last bill; setBottomButton then
     * shows only the buttons its case needs.
     */
    private void initBottomButton(ViewHolder holder) {
        holder.del_order.setVisibility(View.GONE);
        holder.confirm_receive.setVisibility(View.GONE);
        holder.go_pay.setVisibility(View.GONE);
        holder.finish_trading.setVisibility(View.GONE);
        holder.sending.setVisibility(View.GONE);
    }

    /**
     * Uses one table for sellers and another for buyers, keyed on send type, pay type and trade
     * type, each parsed from the current bill. For example, a buyer with sendtype 2, paytype 1 and
     * tradetype 0 sees delete and pay, while a seller with the same values sees no buttons. A
     * combination with an empty branch, or one that matches no branch, keeps all buttons hidden.
     */
    private void setBottomButton(ViewHolder holder) {
        int sendtype = Integer.parseInt(bill.getsendtype());
        int paytype = Integer.parseInt(bill.getpaytype());
        int tradetype = Integer.parseInt(bill.gettradetype());
        if (isSeller) {
            if (sendtype == 1 && paytype == 1 && tradetype == 0) {
            } else if (sendtype == 1 && paytype == 1 && tradetype == 1) {
                holder.del_order.setVisibility(View.VISIBLE);
            } else if (sendtype == 1 && paytype == 1 && tradetype == 3) {
                holder.del_order.setVisibility(View.VISIBLE);
            } else if (sendtype == 1 && paytype == 1 && tradetype == 4) {
            } else if (sendtype == 1 && paytype == 2 && tradetype == 0) {
                holder.del_order.setVisibility(View.VISIBLE);
            } else if (sendtype == 1 && paytype == 2 && tradetype == 3) {
                holder.del_order.setVisibility(View.VISIBLE);
            } else if (sendtype == 1 && paytype == 2 && tradetype == 4) {
            } else if (sendtype == 2 && paytype == 1 && tradetype == 0) {
            } else if (sendtype == 2 && paytype == 1 && tradetype == 1) {
                holder.del_order.setVisibility(View.VISIBLE);
                holder.sending.setVisibility(View.VISIBLE);
            } else if (sendtype == 2 && paytype == 1 && tradetype == 2) {
            } else if (sendtype == 2 && paytype == 1 && tradetype == 3) {
                holder.del_order.setVisibility(View.VISIBLE);
            } else if (sendtype == 2 && paytype == 1 && tradetype == 4) {
            } else if (sendtype == 2 && paytype == 2 && tradetype == 0) {
                holder.del_order.setVisibility(View.VISIBLE);
                holder.sending.setVisibility(View.VISIBLE);
            } else if (sendtype == 2 && paytype == 2 && tradetype == 2) {
                holder.finish_trading.setVisibility(View.VISIBLE);
            } else if (sendtype == 2 && paytype == 2 && tradetype == 3) {
                holder.del_order.setVisibility(View.VISIBLE);
            }
        } else {
            if (sendtype == 1 && paytype == 1 && tradetype == 0) { // 删除订单和支付
                holder.del_order.setVisibility(View.VISIBLE);
                holder.go_pay.setVisibility(View.VISIBLE);
            } else if (sendtype == 1 && paytype == 1 && tradetype == 1) { // 确认收货
                holder.confirm_receive.setVisibility(View.VISIBLE);
            } else if (sendtype == 1 && paytype == 1 && tradetype == 3) {
                holder.del_order.setVisibility(View.VISIBLE);
            } else if (sendtype == 1 && paytype == 1 && tradetype == 4) {
                holder.del_order.setVisibility(View.VISIBLE);
            } else if (sendtype == 1 && paytype == 2 && tradetype == 0) {
                holder.finish_trading.setVisibility(View.VISIBLE);
            } else if (sendtype == 1 && paytype == 2 && tradetype == 3) {
                holder.del_order.setVisibility(View.VISIBLE);
            } else if (sendtype == 1 && paytype == 2 && tradetype == 4) {
                holder.del_order.setVisibility(View.VISIBLE);
            } else if (sendtype == 2 && paytype == 1 && tradetype == 0) {
                holder.del_order.setVisibility(View.VISIBLE);
                holder.go_pay.setVisibility(View.VISIBLE);
            } else if (sendtype == 2 && paytype == 1 && tradetype == 1) {
            } else if (sendtype == 2 && paytype == 1 && tradetype == 2) {
                holder.confirm_receive.setVisibility(View.VISIBLE);
            } else if (sendtype == 2 && paytype == 1 && tradetype == 3) {
                holder.del_order.setVisibility(View.VISIBLE);
            } else if (sendtype == 2 && paytype == 1 && tradetype == 4) {
                holder.del_order.setVisibility(View.VISIBLE);
            } else if (sendtype == 2 && paytype == 2 && tradetype == 0) {
            } else if (sendtype == 2 && paytype == 2 && tradetype == 2) {
            } else if (sendtype == 2 && paytype == 2 && tradetype == 3) {
                holder.del_order.setVisibility(View.VISIBLE);
            } else if (sendtype == 2 && paytype == 2 && tradetype == 4) {
                holder.del_order.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shared by the five action buttons. On each tap it fetches the activity's network worker and
     * the current user's token, then reloads the bill from the position tag.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final BaseNetWorker netWorker = ((OrdersActivity) mContext)
                    .getNetWorker();
            final String token = ((OrdersActivity) mContext)
                    .getApplicationContext().getCurrentUser().getToken();
            // The position set in setView is looked up in bills at tap time, not at bind time.
            int position = (Integer) v.getTag();
            bill = bills.get(position);

            switch (v.getId()) {
                // 删除订单
                case R.id.del_order:
                    String keyType;
                    if (!isSeller) { // 买家删除
                        keyType = "1";
                    } else { // 卖家删除
                        keyType = "4";
                    }
                    // Sends the delete with key 1 for a buyer or key 4 for a seller, then switches
                    // the activity to the tab that matches this adapter's type.
                    netWorker.orderSaveoperate(token, keyType, bill.getId());
                    if (type == 0) {
                        ((OrdersActivity) mContext)
                                .setSelPage(R.id.tv_unfinish);
                    } else {
                        ((OrdersActivity) mContext)
                                .setSelPage(R.id.tv_history);
                    }
                    break;
                // 确认收货
                case R.id.confirm_receive:
                    // The receive operation with key 2 is sent only from the dialog's right
                    // button; the left button just closes the dialog.
                    final HemaButtonDialog hbDialog = new HemaButtonDialog(
                            mContext);
                    hbDialog.setText("一旦确定，交易自动完成");
                    hbDialog.setLeftButtonText("取消");
                    hbDialog.setRightButtonText("确定");
                    hbDialog.setButtonListener(new HemaButtonDialog.OnButtonListener() {

                        @Override
                        public void onRightButtonClick(HemaButtonDialog dialog) {
                            dialog.cancel();
                            netWorker.orderSaveoperate(token, "2", bill.getId());
                        }

                        @Override
                        public void onLeftButtonClick(HemaButtonDialog dialog) {
                            dialog.cancel();
                        }
                    });
                    break;
                // 支付
                case R.id.go_pay:
                    // The pay screen gets the whole bill as an extra and is started for result
                    // with REQUEST_PAY.
                    Intent itPay = new Intent(mContext, PayActivity.class);
                    itPay.putExtra("bill", bill);
                    ((OrdersActivity) mContext)
                            .startActivityForResult(itPay, OrdersActivity.REQUEST_PAY);
                    break;
                // 交易完成
                case R.id.finish_trading:
                    // Sends key 6 for a seller or key 3 for a buyer.
                    netWorker.orderSaveoperate(token, isSeller ? "6" : "3", bill.getId());
                    break;
                // 送货
                case R.id.sending:
                    // This button is visible only in seller rows where setBottomButton shows it;
                    // the operation key is 5.
                    netWorker.orderSaveoperate(token, "5", bill.getId());
                    break;
            }
        }
    };

    /**
     * Caches the five views of an item_good row so setItem can fill them.
     */
    private void itemFindView(View view, ItemViewHolder ivHolder) {
        ivHolder.img = (RoundedImageView) view
                .findViewById(R.id.img);
        ivHolder.name = (TextView) view
                .findViewById(R.id.good_name);
        ivHolder.price = (TextView) view
                .findViewById(R.id.price);
        ivHolder.unit = (TextView) view.findViewById(R.id.unit);
        ivHolder.amount = (TextView) view
                .findViewById(R.id.count);
    }

    /**
     * Looks up each view of a listitem_bill row once, when the row is first inflated.
     */
    private void findView(View convertView,
                          ViewHolder holder) {
        holder.shop_name = (TextView) convertView
                .findViewById(R.id.shop_name);
        holder.order_num = (TextView) convertView
                .findViewById(R.id.order_num);
        holder.status = (TextView) convertView
                .findViewById(R.id.status);
        holder.way = (TextView) convertView
                .findViewById(R.id.tv_way);
        holder.ll_goods = (LinearLayout) convertView
                .findViewById(R.id.ll_goods);
        holder.money = (TextView) convertView
                .findViewById(R.id.money);
        holder.del_order = (TextView) convertView
                .findViewById(R.id.del_order);
        holder.confirm_receive = (TextView) convertView
                .findViewById(R.id.confirm_receive);
        holder.go_pay = (TextView) convertView
                .findViewById(R.id.go_pay);
        holder.finish_trading = (TextView) convertView
                .findViewById(R.id.finish_trading);
        holder.sending = (TextView) convertView
                .findViewById(R.id.sending);
    }

    /**
     * Stored on each recycled row's tag, so findViewById runs only when a row is inflated.
     */
    private class ViewHolder {
        private TextView shop_name;
        private TextView order_num;
        private TextView status;
        private TextView way;
        private LinearLayout ll_goods;
        private TextView money;
        private TextView del_order;
        private TextView confirm_receive;
        private TextView go_pay;
        private TextView finish_trading;
        private TextView sending;
    }

    /**
     * Built for each product row and not stored on the view, since product rows are inflated again
     * on every bind.
     */
    private class ItemViewHolder {
        private RoundedImageView img;
        private TextView name;
        private TextView price;
        private TextView unit;
        private TextView amount;
    }

    /**
     * 根据交易状态、支付方式和配送方式返回状态文字
     */
    private String getTradeType(int type, int paytype) {
        // Reads sendtype from the shared bill field, so it must run after setView assigns that
        // field.
        int sendtype = Integer.parseInt(bill.getsendtype());
        String trade = "";
        // For trade type 0, the text is unpaid when pay type is 1; otherwise it shows waiting for
        // pickup or waiting for delivery, chosen by send type. Trade type 1 checks only send type.
        // For example, type 0 with paytype 2 and sendtype 1 gives 待提取. A type outside 0 to 4
        // returns the empty string.
        switch (type) {
            case 0:
                if (paytype == 1) {
                    trade = "未付款";
                } else if (sendtype == 1) {
                    trade = "待提取";
                } else {
                    trade = "待派送";
                }
                break;
            case 1:
                if (sendtype == 1) {
                    trade = "待提取";
                } else {
                    trade = "待派送";
                }
                break;
            case 2:
                trade = " 派送中";
                break;
            case 3:
                trade = "已完成";
                break;
            case 4:
                trade = "交易关闭";
                break;
        }
        return trade;
    }

}
