/*
 * Shows one order's details and the actions its viewer may take on it, as buyer or as seller. The
 * order comes either serialized in the launching intent or as an id, in which case an ORDER_GET
 * request loads it. Either way, a MERCHANT_GET for the order's merchant follows, and its success
 * runs setGood to fill the header, address, fees and goods rows. The bill, shop and isSeller
 * fields are shared by every step: isSeller decides the contact label, the number dialled, the
 * keytype sent and which bottom buttons show. A bottom button sends an ORDER_SAVEOPERATE request;
 * when it succeeds, the bill goes back to the caller with a type extra and the screen closes.
 */
package com.welvatro.zlg.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.BaseNetWorker;
import com.welvatro.zlg.R;
import com.welvatro.zlg.model.Bill;
import com.welvatro.zlg.model.Shops;
import com.welvatro.zlg.model.User;

import java.net.MalformedURLException;
import java.net.URL;

import xtom.frame.image.load.XtomImageTask;

/**
 * 订单详情
 */
public class OrderDtlActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * The order being shown, set from the intent extra or from the first ORDER_GET result. Most
     * methods dereference it, so they assume it is non-null.
     */
    private Bill bill;
    /**
     * Merchant loaded by MERCHANT_GET. setGood reads its address for self-pickup orders and the
     * address row passes it to SellerMapActivity, so both need that request to have succeeded.
     */
    private Shops shop;
    /**
     * True when the order's merchant id equals the current user's id. It chooses the contact
     * label, the number dialled, the keytype sent for delete and finish, and which bottom-button
     * table applies.
     */
    private boolean isSeller = false;
    private ImageButton left;
    private TextView title;
    private ImageView iv_status, iv_location;
    private TextView tv_way, tv_order_fee_top, tv_order_num, tv_order_date, tv_order_status, order_num;
    private TextView tv_name, tv_tel, tv_address;
    // 购买商品
    private TextView tv_mechant_name, tv_order_fee_bottom, tv_order_way, tv_goods_fee, tv_shipping_fee, tv_discount_fee;
    private LinearLayout bottom_ll, ll_ziti_date;
    private TextView del_order, confirm_receive, go_pay, finish_trading, sending, tv_ziti_date;
    private LinearLayout ll_tel, ll_address, ll_goods;
    private TextView tv_contact;
    /**
     * Order id used by orderGet. It comes from the intent's id extra or from the intent's bill,
     * and is forwarded to StartActivity when no user is signed in.
     */
    private String id;
    private LinearLayout layoutPickup;
    private TextView tvPickupCode;
    /**
     * Current user, read at the start of onCreate. Null means nobody is signed in, and getExras
     * then issues no request.
     */
    private User user;

    /**
     * Request code for ToPayActivity; only a RESULT_OK reply carrying it triggers a reload in
     * onActivityResult.
     */
    private static final int REQUEST_PAY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and user is read before super.onCreate. This way views and user are
        // already available to this class's findView, getExras and setListener overrides if the
        // base class calls them during that call.
        setContentView(R.layout.activity_order_info);
        user = getApplicationContext().getCurrentUser();
        super.onCreate(savedInstanceState);
        if (user != null) {
            // bill is non-null here when it came in the intent, so setGood is tried at once.
            // setGood reads shop for self-pickup orders, so an exception here, for example while
            // shop is still null, is only printed; the MERCHANT_GET success runs setGood again.
            if (bill != null) {
                try {
                    setGood();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Without a user, the order id is forwarded to StartActivity and this screen closes
            // without making any request.
            Intent it = new Intent(mContext, StartActivity.class);
            it.putExtra("id", id);
            startActivity(it);
            finish();
        }
    }

    /**
     * 获取订单详情
     */
    private void orderGet() {
        // Sends the token and id as an ORDER_GET request. The reply lands in
        // callBackForServerSuccess, which stores the bill and chains MERCHANT_GET. A signed-in
        // user is required, since getCurrentUser() is dereferenced.
        getNetWorker().orderGet(
                getApplicationContext().getCurrentUser().getToken(),
                id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful payment the order is fetched again, so the new trade state replaces
        // the previous labels and buttons. A cancelled payment or any other request code leaves
        // the screen unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PAY:
                    orderGet();
                    break;
            }
        }
    }

    /**
     * 判断交易状态
     */
    private String getTradeType(int type, int paytype, String billtype) {
        // Maps the trade-state code to a status label, refining states 0, 1 and 3 with pay type,
        // send type and bill type. Example: type 0, paytype 2, sendtype 1 gives 待提取, while type 0
        // with paytype 1 gives 未付款 whatever the send type. A code outside 0 to 5 returns the empty
        // string. sendtype is parsed here, so a non-numeric value throws NumberFormatException.
        int sendtype = Integer.parseInt(bill.getSendtype());
        String trade = "";
        switch (type) {
            case 0:
                if (paytype == 1) {
                    trade = "未付款";
                } else {
                    if (sendtype == 1) {
                        trade = "待提取";
                    } else {
                        trade = "待派送";
                    }
                }
                break;
            case 1:
                // In state 1, only bill type "1" looks at the send type; any other bill type
                // always reads as awaiting pickup, even when sendtype is 2.
                if (billtype.equals("1")) {
                    if (sendtype == 1) {
                        trade = "待提取";
                    } else {
                        trade = "待派送";
                    }
                } else {
                    trade = "待提取";
                }
                break;
            case 2:
                trade = " 派送中";
                break;
            case 3:
                // State 3 reads as received but not yet rated for bill type "1", and as picked up
                // for any other bill type.
                if (billtype.equals("1")) {
                    trade = "已收货未评价";
                } else {
                    trade = "已提取";
                }
                break;
            case 4:
                trade = "交易关闭";
                break;
            case 5:
                trade = "已评价交易成功 ";
                break;
            default:
                break;
        }
        return trade;
    }


    /**
     * 设置值
     */
    private void setGood() throws Exception {
        // Payment label: paytype "1" means online payment, and "2" means pay in store or cash on
        // delivery depending on sendtype. Any other paytype leaves the label empty, so the top fee
        // line ends with " ()".
        String paytype = "";
        if (bill.getPaytype().equals("1")) {
            paytype = "在线付款";
        } else if (bill.getPaytype().equals("2")) {
            if (bill.getSendtype().equals("1")) {
                paytype = "到店付款";
            } else {
                paytype = "货到付款";
            }
        }
        // Send type "2" is home delivery and shows the consignee, phone and address from the bill.
        // Every other send type is treated as self-pickup: the phone is hidden and the shop's
        // address is shown, so shop must already be loaded.
        if (bill.getSendtype().equals("2")) {
            iv_status.setImageResource(R.drawable.hava_arrived);
            tv_name.setText("收件人：" + bill.getConsignee());
            tv_tel.setText(bill.getPhone());
            tv_address.setText(bill.getAddress());
            tv_order_way.setText("送货上门");
        } else {
            iv_status.setImageResource(R.drawable.ziti);
            tv_tel.setVisibility(View.GONE);
            tv_name.setText("自提：" + bill.getMerchant_name());
            tv_address.setText(shop.getAddress());
            // The pickup-date row is made visible for self-pickup orders; this method has no
            // branch that hides it.
            ll_ziti_date.setVisibility(View.VISIBLE);
            tv_ziti_date.setText(bill.getDelivery());
            tv_order_way.setText("自提");
        }
        String billType = bill.getBilltype();
        String tradeType = bill.getTradetype();
        String payType = bill.getPaytype();
        // The same label goes to the header and to the status line. tradetype and paytype are
        // parsed to ints, so a non-numeric code throws and the caller's catch prints it.
        tv_way.setText(getTradeType(Integer.parseInt(tradeType), Integer.parseInt(payType), billType));
        tv_order_status.setText(getTradeType(Integer.parseInt(tradeType), Integer.parseInt(payType), billType));
        tv_order_fee_top.setText("订单金额：" + bill.getTotal_fee() + " (" + paytype + ")");
        tv_order_fee_bottom.setText(bill.getTotal_fee() + "元");
        tv_goods_fee.setText(bill.getGoods_fee() + "元");
        tv_shipping_fee.setText(bill.getShipping_fee() + "元");
        tv_discount_fee.setText(bill.getCoupon_fee() + "元");
        tv_order_num.setText("订单号：" + bill.getBill_sn());
        tv_order_date.setText("下单时间：" + bill.getRegdate());
        tv_mechant_name.setText(bill.getMerchant_name());
        // The pickup code shows only for bill type "2" once the trade state has left "0". For
        // example, billtype "2" with tradetype "1" shows it, and tradetype "0" hides it.
        if (billType.equals("2") && !tradeType.equals("0")) {
            layoutPickup.setVisibility(View.VISIBLE);
            tvPickupCode.setText(bill.getFetchcode());
        } else {
            layoutPickup.setVisibility(View.GONE);
        }
        // setGood can run more than once (from onCreate, from MERCHANT_GET, and again after a
        // payment reload), so the old goods rows are removed first to keep them from piling up.
        if (ll_goods.getChildCount() != 0) {
            ll_goods.removeAllViews();
        }
        for (int i = 0; i < bill.getChildren().size(); i++) {
            final Bill.BillChild child = bill.getChildren().get(i);
            // Each goods row is inflated without a parent, filled through a fresh ItemViewHolder
            // and appended in list order. Holders are not kept, because rows are rebuilt on every
            // call rather than recycled.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_good, null);
            ItemViewHolder ivHolder = new ItemViewHolder();
            itemFindView(view, ivHolder);
            setItem(i, child, view, ivHolder);
            ll_goods.addView(view);
            // The row is tagged with its own child item, so the click handler reads the goods id
            // from the clicked view rather than from loop state.
            view.setTag(bill.getChildren().get(i));
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bill.BillChild child = (Bill.BillChild) v.getTag();
                    Intent itGoods = new Intent(mContext, GoodsDtlActivity.class);
                    itGoods.putExtra("id", child.getGoods_id());
                    startActivity(itGoods);
                }
            });
        }
    }


    /*
     * 物理键返回处理 回传数据
     */
    @Override
    protected boolean onKeyBack() {
        // The caller gets RESULT_OK when the hardware back key closes the screen, the same as with
        // the title back button. The result is set before the base class handles the key.
        setResult(RESULT_OK);
        return super.onKeyBack();
    }


    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:// 返回
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.address_ll:
                // The map opens only for self-pickup orders or bill type "2", and receives the
                // loaded shop as its merchant extra. For other delivery orders the tap does
                // nothing.
                if (bill.getSendtype().equals("1") || bill.getBilltype().equals("2")) {
                    Intent itAddress = new Intent(mContext, SellerMapActivity.class);
                    itAddress.putExtra("merchant", shop);
                    startActivity(itAddress);
                }
                break;
            case R.id.merchant_phone:
                String tel = "";
                // A seller dials the buyer's username and a buyer dials the merchant's phone.
                // buttonListener makes the same choice again when the call is placed.
                if (isSeller) {
                    tel = bill.getUsername();
                } else {
                    tel = bill.getMerchant_tel();
                }
                // The dialog shows the number with cancel and call buttons, and it uses the shared
                // buttonListener field.
                HemaButtonDialog hbdialog = new HemaButtonDialog(mContext);
                hbdialog.setText(tel);
                hbdialog.setRightButtonText("拨打");
                hbdialog.setLeftButtonText("取消");
                hbdialog.setButtonListener(buttonListener);

                break;
            default:
                break;
        }
    }

    /**
     * Listener for the phone dialog. The right button cancels the dialog and starts ACTION_CALL
     * with a tel: URI, picking the number from isSeller at click time; the left button only
     * cancels. ACTION_CALL dials directly and needs the CALL_PHONE permission on Android.
     */
    private HemaButtonDialog.OnButtonListener buttonListener = new HemaButtonDialog.OnButtonListener() {


        @Override
        public void onRightButtonClick(HemaButtonDialog dialog) {
            dialog.cancel();
            String tel = "";
            if (isSeller) {
                tel = bill.getUsername();
            } else {
                tel = bill.getMerchant_tel();
            }
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                    + tel));
            startActivity(intent);
        }


        @Override
        public void onLeftButtonClick(HemaButtonDialog dialog) {
            dialog.cancel();
        }
    };

    /**
     * Holder for one goods row's views, filled by itemFindView and then read by setItem.
     */
    private class ItemViewHolder {
        private RoundedImageView img;
        private TextView name, price, unit, amount;
        private View divider;
    }

    private void itemFindView(View view, ItemViewHolder ivHolder) {
        ivHolder.img = (RoundedImageView) view.findViewById(R.id.img);
        ivHolder.name = (TextView) view.findViewById(R.id.good_name);
        ivHolder.price = (TextView) view.findViewById(R.id.price);
        ivHolder.unit = (TextView) view.findViewById(R.id.unit);
        ivHolder.amount = (TextView) view.findViewById(R.id.count);
        ivHolder.divider = view.findViewById(R.id.divider);
    }

    /**
     * Fills one goods row. The image gets corner radius 8 and is loaded through imageWorker; then
     * come the name, the price, the unit as 元/unit and the count as x plus the buy count. A
     * malformed image URL falls back to the default picture immediately. The divider is hidden on
     * the last row only: with three children, i equal to 2 hides it.
     */
    private void setItem(int i, Bill.BillChild child, View view, ItemViewHolder ivHolder) {
        try {
            ivHolder.img.setCornerRadius(8f);
            ImageTask iTask = new ImageTask(ivHolder.img, new URL(child.getImgurl()), mContext);
            imageWorker.loadImage(iTask);
        } catch (MalformedURLException e) {
            ivHolder.img.setImageResource(R.drawable.default_img_mid);
            e.printStackTrace();
        }
        ivHolder.name.setText(child.getName());
        ivHolder.price.setText(child.getPrice());
        ivHolder.unit.setText("元/" + child.getUnit());
        ivHolder.amount.setText("x" + child.getBuycount());
        if (i == bill.getChildren().size() - 1) {
            ivHolder.divider.setVisibility(View.GONE);
        }
    }

    /**
     * Image task whose failed callback runs the base failure handling and then sets the default
     * picture, so a failed load shows that picture instead of nothing.
     */
    private class ImageTask extends XtomImageTask {

        public ImageTask(ImageView imageView, String path, Object context) {
            super(imageView, path, context);
        }

        public ImageTask(ImageView imageView, URL url, Object context) {
            super(imageView, url, context);
        }

        @Override
        public void failed() {
            super.failed();
            imageView.setImageResource(R.drawable.default_img_mid);
        }
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        // Before a request starts, shows a progress message chosen by the request type.
        // callAfterDataBack cancels the dialog for the same four types, so the two switches must
        // list the same cases.
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case ORDER_SAVEOPERATE:
                showProgressDialog("正在删除订单");
                break;
            case ORDER_GET:
                showProgressDialog("正在获取订单详情");
                break;
            case REMOVE:
                showProgressDialog("正在删除商品");
                break;
            case MERCHANT_GET:
                showProgressDialog("请稍后");
                break;
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        // Closes the progress dialog opened in callBeforeDataBack for the same four request types.
        switch (information) {
            case ORDER_SAVEOPERATE:
            case ORDER_GET:
            case REMOVE:
            case MERCHANT_GET:
                cancelProgressDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask,
                                            HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case ORDER_SAVEOPERATE:
                // keytype is read back from the request's own params to tell which action
                // succeeded. 1 and 4 are deletes by buyer and seller, 2 confirms receipt, 5
                // dispatches, and 3 and 6 finish the trade.
                String keytype = netTask.getParams().get("keytype");
                if ("1".equals(keytype) || "4".equals(keytype)) {//删除订单
                    showTextDialog("删除成功！");
                } else if ("2".equals(keytype)) {//确认收货
                    showTextDialog("确定收货成功！");
                } else if ("5".equals(keytype)) {//派送
                    showTextDialog("派送成功！");
                } else if ("3".equals(keytype) || "6".equals(keytype)) {//交易完成
                    showTextDialog("操作成功！");
                }
                Intent it = getIntent();
                // The caller gets type "1" only for a buyer's delete (keytype 1). Every other
                // action, including the seller's delete with keytype 4, reports type "2". The bill
                // attached is the field as currently held; this branch does not refresh it.
                if ("1".equals(keytype)) {
                    it.putExtra("type", "1");
                } else {
                    it.putExtra("type", "2");
                }
                it.putExtra("bill", bill);
                setResult(RESULT_OK, it);
                // finish is deferred by 500 ms through a new Handler, instead of running right
                // after the text dialog is shown.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }
                }, 500);
                break;
            case ORDER_GET:
                HemaArrayResult<Bill> bResult = (HemaArrayResult<Bill>) baseResult;
                // Only the first bill of the result is used, and it replaces any bill that came
                // from the intent. Seller status is recomputed against the current user, and the
                // contact label is updated to match.
                bill = bResult.getObjects().get(0);
                if (bill.getMerchant_id().equals(getApplicationContext().getCurrentUser().getId())) {
                    isSeller = true;
                    tv_contact.setText("联系买家");
                } else {
                    isSeller = false;
                    tv_contact.setText("联系卖家");
                }
                // The bottom bar is reset and rebuilt for the fresh trade state, then MERCHANT_GET
                // is chained. The order's text views are filled by setGood only after the shop
                // arrives.
                initBottomButton();
                setBottomButton();
                getNetWorker().merchantGet(bill.getMerchant_id());
                break;
            case MERCHANT_GET:
                HemaArrayResult<Shops> uResult = (HemaArrayResult<Shops>) baseResult;
                // The first shop of the result is stored before setGood runs, because setGood
                // needs it for the self-pickup address.
                shop = uResult.getObjects().get(0);
                try {
                    setGood();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case ORDER_SAVEOPERATE:
            case REMOVE:
                // A failed order action or removal only shows the server's message; the screen
                // stays open.
                showTextDialog(baseResult.getMsg());
                break;
            case ORDER_GET:
            case MERCHANT_GET:
                // Without the order or its merchant the screen cannot be filled, so it shows the
                // server message and closes itself 1500 ms later through the title view's message
                // queue.
                showTextDialog("操作失败\n" + baseResult.getMsg());
                title.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }
                }, 1500);

                break;
            default:
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        // failedType is not consulted; the reaction depends only on the request type. Action
        // failures report and stay, while loading failures report and close after 1500 ms.
        switch (information) {
            case ORDER_SAVEOPERATE:
                showTextDialog("订单操作失败");
                break;
            case ORDER_GET:
            case MERCHANT_GET:
                showTextDialog("信息获取失败");
                title.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }
                }, 1500);
                break;
            case REMOVE:
                showTextDialog("商品删除失败");
                break;
            default:
                break;
        }
    }

    @Override
    protected void findView() {
        // Several layout ids differ from their field names: tv_name is recipient_tv, tv_order_way
        // is tv_way1, tv_order_status is status, tv_order_fee_bottom is money, and ll_tel is
        // merchant_phone, the id onClick switches on.
        left = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        iv_status = (ImageView) findViewById(R.id.iv_status);
        tv_way = (TextView) findViewById(R.id.tv_way);
        tv_order_fee_top = (TextView) findViewById(R.id.tv_order_fee_top);
        tv_order_num = (TextView) findViewById(R.id.tv_order_num);
        tv_order_date = (TextView) findViewById(R.id.tv_order_date);
        iv_location = (ImageView) findViewById(R.id.iv_location);
        tv_name = (TextView) findViewById(R.id.recipient_tv);
        tv_tel = (TextView) findViewById(R.id.tel_tv);
        tv_address = (TextView) findViewById(R.id.address_tv);
        tv_mechant_name = (TextView) findViewById(R.id.shop_name);
        order_num = (TextView) findViewById(R.id.order_num);
        tv_order_way = (TextView) findViewById(R.id.tv_way1);
        tv_order_status = (TextView) findViewById(R.id.status);
        tv_order_fee_bottom = (TextView) findViewById(R.id.money);
        tv_goods_fee = (TextView) findViewById(R.id.tv_goods_fee);
        tv_shipping_fee = (TextView) findViewById(R.id.tv_shipping_fee);
        tv_discount_fee = (TextView) findViewById(R.id.tv_discount_fee);
        bottom_ll = (LinearLayout) findViewById(R.id.bottom_ll);
        del_order = (TextView) findViewById(R.id.del_order);
        confirm_receive = (TextView) findViewById(R.id.confirm_receive);
        go_pay = (TextView) findViewById(R.id.go_pay);
        finish_trading = (TextView) findViewById(R.id.finish_trading);
        sending = (TextView) findViewById(R.id.sending);
        ll_address = (LinearLayout) findViewById(R.id.address_ll);
        ll_goods = (LinearLayout) findViewById(R.id.ll_goods);
        ll_tel = (LinearLayout) findViewById(R.id.merchant_phone);
        tv_contact = (TextView) findViewById(R.id.tv_contact);
        ll_ziti_date = (LinearLayout) findViewById(R.id.ll_ziti_date);
        tv_ziti_date = (TextView) findViewById(R.id.tv_ziti_date);
        layoutPickup = (LinearLayout) findViewById(R.id.layout_pickup);
        tvPickupCode = (TextView) findViewById(R.id.tv_pickup_code);
    }

    @Override
    protected void getExras() {
        // A bill in the intent is drawn directly, and its id is kept for the reload after payment.
        // Otherwise only the id is read and the order is fetched. Either way, with a user, a
        // MERCHANT_GET follows; without one onCreate hands the id to StartActivity.
        bill = (Bill) mIntent.getSerializableExtra("bill");
        if (bill == null) {
            id = mIntent.getStringExtra("id");
            if (user != null)
                orderGet();
        } else {
            id = bill.getId();
            if (user == null)
                return;
            // Only isSeller is set in this branch; the contact label and bottom buttons are
            // derived from it in setListener.
            if (bill.getMerchant_id().equals(getApplicationContext().getCurrentUser().getId())) {
                isSeller = true;
            } else {
                isSeller = false;
            }
            getNetWorker().merchantGet(bill.getMerchant_id());
        }
    }

    @Override
    protected void setListener() {
        left.setOnClickListener(this);
        title.setText("订单详情");
        iv_location.setVisibility(View.GONE);
        ll_address.setOnClickListener(this);
        ll_tel.setOnClickListener(this);
        // The contact label follows isSeller as currently set. For an order fetched by id,
        // isSeller is still false at this point, and the ORDER_GET success relabels it.
        if (isSeller) {
            tv_contact.setText("联系买家");
        } else {
            tv_contact.setText("联系卖家");
        }
        // Bottom buttons are built here only for a bill from the intent, because setBottomButton
        // dereferences bill. For a fetched order, the ORDER_GET success builds them.
        if (bill != null) {
            initBottomButton();
            setBottomButton();
        }
        // All five action buttons share clickListener; their visibility, set by setBottomButton,
        // decides which actions are offered.
        del_order.setOnClickListener(clickListener);
        confirm_receive.setOnClickListener(clickListener);
        go_pay.setOnClickListener(clickListener);
        finish_trading.setOnClickListener(clickListener);
        sending.setOnClickListener(clickListener);
    }

    /**
     * onclickListener
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The worker and token are read on every click, so a user must still be signed in. The
            // finish and dispatch branches use them directly, while the dialog branches fetch them
            // again once confirmed.
            BaseNetWorker worker = getNetWorker();
            String token = getApplicationContext().getCurrentUser().getToken();
            switch (v.getId()) {
                case R.id.del_order://删除订单
                    HemaButtonDialog dialog = new HemaButtonDialog(mContext);
                    dialog.setText("确定删除？");
                    dialog.setLeftButtonText("取消");
                    dialog.setRightButtonText("确定");
                    dialog.setRightButtonTextColor(mContext.getResources().getColor(R.color.title_text_color));
                    dialog.setButtonListener(new HemaButtonDialog.OnButtonListener() {

                        @Override
                        public void onRightButtonClick(HemaButtonDialog dialog) {
                            dialog.cancel();
                            String keytype = "";
                            // The delete keytype depends on role: 1 for a buyer, 4 for a seller.
                            // callBackForServerSuccess maps them back to the type extra returned
                            // to the caller.
                            if (!isSeller) {
                                keytype = "1";//删除订单
                            } else {
                                keytype = "4";//删除订单
                            }
                            getNetWorker().orderSaveoperate(getApplicationContext().getCurrentUser().getToken(), keytype, bill.getId());
                        }

                        @Override
                        public void onLeftButtonClick(HemaButtonDialog dialog) {
                            dialog.cancel();
                        }
                    });
                    break;
                case R.id.confirm_receive://确认收货
                    HemaButtonDialog dialog1 = new HemaButtonDialog(mContext);
                    dialog1.setText("一旦确定，交易自动完成");
                    dialog1.setLeftButtonText("取消");
                    dialog1.setRightButtonText("确定");
                    dialog1.setRightButtonTextColor(mContext.getResources().getColor(R.color.title_text_color));
                    dialog1.setButtonListener(new HemaButtonDialog.OnButtonListener() {

                        @Override
                        public void onRightButtonClick(HemaButtonDialog dialog) {
                            dialog.cancel();
                            // Receipt confirmation always sends keytype 2 regardless of role;
                            // setBottomButton shows this button to buyers only.
                            getNetWorker().orderSaveoperate(getApplicationContext().getCurrentUser().getToken(), "2", bill.getId());
                        }

                        @Override
                        public void onLeftButtonClick(HemaButtonDialog dialog) {
                            dialog.cancel();
                        }
                    });
                    break;
                case R.id.go_pay://去付款
                    Intent itPay = new Intent(mContext, ToPayActivity.class);
                    // The whole bill goes to ToPayActivity; this screen changes only when that
                    // activity returns RESULT_OK.
                    itPay.putExtra("bill", bill);
                    startActivityForResult(itPay, REQUEST_PAY);
                    break;
                case R.id.finish_trading://交易完成
                    String keytype = "";
                    // Finishing the trade sends keytype 3 for a buyer and 6 for a seller, with no
                    // confirmation dialog, unlike delete and receipt confirmation.
                    if (!isSeller) {
                        keytype = "3";
                    } else {
                        keytype = "6";
                    }
                    worker.orderSaveoperate(token, keytype, bill.getId());
                    break;
                case R.id.sending://派送
                    // Dispatch always sends keytype 5; the button is shown only in the seller
                    // table.
                    worker.orderSaveoperate(token, "5", bill.getId());
                    break;
            }
        }
    };

    private void initBottomButton() {
        // Shows the bar and hides all five buttons. setBottomButton must follow, since it only
        // turns buttons on or hides the whole bar and never undoes earlier choices.
        bottom_ll.setVisibility(View.VISIBLE);
        del_order.setVisibility(View.GONE);
        confirm_receive.setVisibility(View.GONE);
        go_pay.setVisibility(View.GONE);
        finish_trading.setVisibility(View.GONE);
        sending.setVisibility(View.GONE);
    }

    private void setBottomButton() {
        // Picks buttons from sendtype, paytype and tradetype, with separate tables for seller and
        // buyer; billtype matters only for a buyer with sendtype 1, paytype 1, tradetype 1.
        // Example: a seller with sendtype 2, paytype 1, tradetype 1 gets delete and dispatch. A
        // combination not listed, such as sendtype 1, paytype 2, tradetype 1 or any tradetype 5,
        // leaves the bar visible with every button hidden.
        int sendtype = Integer.parseInt(bill.getSendtype());
        int paytype = Integer.parseInt(bill.getPaytype());
        int tradetype = Integer.parseInt(bill.getTradetype());
        String billtype = bill.getBilltype();
        if (isSeller) {//卖家
            if (sendtype == 1 && paytype == 1 && tradetype == 0) {
                bottom_ll.setVisibility(View.GONE);
            } else if (sendtype == 1 && paytype == 1 && tradetype == 1) {
                del_order.setVisibility(View.VISIBLE);
            } else if (sendtype == 1 && paytype == 1 && tradetype == 3) {
                del_order.setVisibility(View.VISIBLE);
            } else if (sendtype == 1 && paytype == 1 && tradetype == 4) {
                bottom_ll.setVisibility(View.GONE);
            } else if (sendtype == 1 && paytype == 2 && tradetype == 0) {
                del_order.setVisibility(View.VISIBLE);
            } else if (sendtype == 1 && paytype == 2 && tradetype == 3) {
                del_order.setVisibility(View.VISIBLE);
            } else if (sendtype == 1 && paytype == 2 && tradetype == 4) {
                bottom_ll.setVisibility(View.GONE);
            } else if (sendtype == 2 && paytype == 1 && tradetype == 0) {
                bottom_ll.setVisibility(View.GONE);
            } else if (sendtype == 2 && paytype == 1 && tradetype == 1) {
                del_order.setVisibility(View.VISIBLE);
                sending.setVisibility(View.VISIBLE);
            } else if (sendtype == 2 && paytype == 1 && tradetype == 2) {
                bottom_ll.setVisibility(View.GONE);
            } else if (sendtype == 2 && paytype == 1 && tradetype == 3) {
                del_order.setVisibility(View.VISIBLE);
            } else if (sendtype == 2 && paytype == 1 && tradetype == 4) {
                bottom_ll.setVisibility(View.GONE);
            } else if (sendtype == 2 && paytype == 2 && tradetype == 0) {
                del_order.setVisibility(View.VISIBLE);
                sending.setVisibility(View.VISIBLE);
            } else if (sendtype == 2 && paytype == 2 && tradetype == 2) {
                finish_trading.setVisibility(View.VISIBLE);
            } else if (sendtype == 2 && paytype == 2 && tradetype == 3) {
                del_order.setVisibility(View.VISIBLE);
            } else if (sendtype == 2 && paytype == 2 && tradetype == 4) {
                bottom_ll.setVisibility(View.GONE);
            }
        } else {//买家
            if (sendtype == 1 && paytype == 1 && tradetype == 0) {
                del_order.setVisibility(View.VISIBLE);
                go_pay.setVisibility(View.VISIBLE);
            } else if (sendtype == 1 && paytype == 1 && tradetype == 1) {
                // A buyer with billtype "1" can confirm receipt here; any other bill type hides
                // the whole bar.
                if (billtype.equals("1")) {
                    confirm_receive.setVisibility(View.VISIBLE);
                } else {
                    bottom_ll.setVisibility(View.GONE);
                }
            } else if (sendtype == 1 && paytype == 1 && tradetype == 3) {
                del_order.setVisibility(View.VISIBLE);
            } else if (sendtype == 1 && paytype == 1 && tradetype == 4) {
                del_order.setVisibility(View.VISIBLE);
            } else if (sendtype == 1 && paytype == 2 && tradetype == 0) {
                // A pay-on-pickup order in state 0 lets the buyer finish the trade directly, which
                // sends keytype 3.
                finish_trading.setVisibility(View.VISIBLE);
            } else if (sendtype == 1 && paytype == 2 && tradetype == 3) {
                del_order.setVisibility(View.VISIBLE);
            } else if (sendtype == 1 && paytype == 2 && tradetype == 4) {
                del_order.setVisibility(View.VISIBLE);
            } else if (sendtype == 2 && paytype == 1 && tradetype == 0) {
                del_order.setVisibility(View.VISIBLE);
                go_pay.setVisibility(View.VISIBLE);
            } else if (sendtype == 2 && paytype == 1 && tradetype == 1) {
                bottom_ll.setVisibility(View.GONE);
            } else if (sendtype == 2 && paytype == 1 && tradetype == 2) {
                confirm_receive.setVisibility(View.VISIBLE);
            } else if (sendtype == 2 && paytype == 1 && tradetype == 3) {
                del_order.setVisibility(View.VISIBLE);
            } else if (sendtype == 2 && paytype == 1 && tradetype == 4) {
                del_order.setVisibility(View.VISIBLE);
            } else if (sendtype == 2 && paytype == 2 && tradetype == 0) {
                bottom_ll.setVisibility(View.GONE);
            } else if (sendtype == 2 && paytype == 2 && tradetype == 2) {
                bottom_ll.setVisibility(View.GONE);
            } else if (sendtype == 2 && paytype == 2 && tradetype == 3) {
                del_order.setVisibility(View.VISIBLE);
            } else if (sendtype == 2 && paytype == 2 && tradetype == 4) {
                del_order.setVisibility(View.VISIBLE);
            }
        }
    }
}
