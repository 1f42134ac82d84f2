/*
 * Shows the current user's orders in a two-page pager, one page for unfinished orders and one for
 * history, and runs the order actions a buyer or seller can take. The isSeller intent extra picks
 * the role, which sets the type code each page is built with and the keytype sent for delete and
 * finish. Each action sends an ORDER_SAVEOPERATE request; the network callbacks show a progress
 * dialog, report the outcome by keytype and, on success, reload the page whose index is held in
 * cur_page. Tab clicks and the page-change listener both write cur_page and the tab highlight, so
 * they stay in step.
 */
package com.welvatro.zlg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.R;
import com.welvatro.zlg.adapter.OrdersVpAdapter;
import com.welvatro.zlg.adapter.Params;
import com.welvatro.zlg.model.Bill;
import com.welvatro.zlg.model.User;
import com.welvatro.zlg.view.BaseViewPager;

import java.util.ArrayList;

/**
 * 我的订单
 */
public class OrdersListActivity extends BaseActivity implements com.welvatro.zlg.adapter.OrderAdapter.Orders {

    /**
     * Request codes passed to startActivityForResult; onActivityResult treats all three the same
     * and reloads the current page.
     */
    public static final int REQUEST_PAY = 1, REQUEST_DETAIL = 2,
            REQUEST_COMMENT = 3;

    private ImageButton leftBtn;
    private TextView title;

    private BaseViewPager viewpager;
    /**
     * One Params per pager page, holding the tab title and the order type code; init adds exactly
     * two, so the pager has pages 0 and 1.
     */
    private ArrayList<Params> ps = new ArrayList<Params>();
    private OrdersVpAdapter vpAdapter;

    private TextView tv_unfinish;
    private View titleLine1;
    private TextView tv_history;
    private View titleLine2;

    private User user;
    private boolean isSeller = false; // true为卖家，false为买家
    private Bill curBill; // 当前订单

    /**
     * Index of the page on screen (0 unfinished, 1 history); every refresh after a result or a
     * successful action reloads only this page.
     */
    private int sel_vp = 0;
    private int cur_page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and the current user are set before super.onCreate. init runs last because it
        // reads isSeller and viewpager, which only getExras and findView assign.
        setContentView(R.layout.activity_orders);
        user = getApplicationContext().getCurrentUser();
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        // Sellers get type codes 3 and 4, buyers 1 and 2. With the extra missing, isSeller stays
        // false and the buyer codes are used.
        if (isSeller) {
            ps.add(new Params("未完成订单", "3"));
            ps.add(new Params("历史订单", "4"));
        } else {
            ps.add(new Params("未完成订单", "1"));
            ps.add(new Params("历史订单", "2"));
        }
        this.refreshPageData();
    }

    public boolean checkSeller() {
        return isSeller;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child screen leaves the list as it is; only RESULT_OK triggers a
        // reload.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PAY:
                    vpAdapter.refreshPage(cur_page);
                    break;
                case REQUEST_DETAIL:
                    vpAdapter.refreshPage(cur_page);
                    break;
                case REQUEST_COMMENT:
                    vpAdapter.refreshPage(cur_page);
                    break;
            }
        }
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        // Only the order-operation request shows a blocking progress dialog; other request types
        // pass through untouched.
        switch (information) {
            case ORDER_SAVEOPERATE:
                showProgressDialog("请稍后……");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case ORDER_SAVEOPERATE:
                // Closes the dialog opened in callBeforeDataBack for the same request type,
                // whatever the outcome was.
                cancelProgressDialog();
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
                // 1买家删除订单 2确认收货 3买家完成交易 4卖家删除订单 5卖家派送 6卖家完成交易
                String keytype = netTask.getParams().get("keytype");

                // The message is chosen from the keytype sent with the request: 1 and 4 share the
                // delete text, and 3 and 6 share the generic one. For example, a seller delete
                // sends 4 and shows the delete message.
                if ("1".equals(keytype) || "4".equals(keytype)) {
                    showTextDialog("删除成功！");
                } else if ("2".equals(keytype)) {
                    showTextDialog("确定收货成功！");
                } else if ("5".equals(keytype)) {
                    showTextDialog("派送成功！");
                } else if ("3".equals(keytype) || "6".equals(keytype)) {
                    showTextDialog("操作成功！");
                }

                // 刷新当前页
                vpAdapter.refreshPage(cur_page);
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
                String keytype = netTask.getParams().get("keytype");

                // Uses the same keytype grouping as the success path, with the server's message
                // appended on a new line. No reload is done, so the list keeps its old state after
                // a failure.
                if ("1".equals(keytype) || "4".equals(keytype)) {
                    showTextDialog("删除失败\n" + baseResult.getMsg());
                } else if ("2".equals(keytype)) {
                    showTextDialog("确定收货失败\n" + baseResult.getMsg());
                } else if ("5".equals(keytype)) {
                    showTextDialog("派送失败\n" + baseResult.getMsg());
                } else if ("3".equals(keytype) || "6".equals(keytype)) {
                    showTextDialog("操作失败\n" + baseResult.getMsg());
                }
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case ORDER_SAVEOPERATE:
                // Shown when the request never got a server result, as distinct from
                // callBackForServerFailed, where the server answered with an error.
                showTextDialog("网络连接失败，请稍后再试");
                break;
            default:
                break;
        }
    }

    private void refreshPageData() {
        // On the first call, builds the adapter from ps and shows page 0; after that, it only
        // tells the existing adapter that the data changed.
        if (vpAdapter == null) {
            vpAdapter = new OrdersVpAdapter(mContext, ps);
            viewpager.setAdapter(vpAdapter);
            viewpager.setCurrentItem(0);
        } else {
            vpAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void findView() {
        leftBtn = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);

        viewpager = (BaseViewPager) findViewById(R.id.viewpager);

        tv_unfinish = (TextView) findViewById(R.id.tv_unfinish);
        tv_history = (TextView) findViewById(R.id.tv_history);
        titleLine1 = findViewById(R.id.title_line_1);
        titleLine2 = findViewById(R.id.title_line_2);

    }

    @Override
    protected void getExras() {
        // Defaults to false, so a caller that leaves out the extra opens the buyer view.
        isSeller = getIntent().getBooleanExtra("isSeller", false);
    }

    @Override
    protected void setListener() {
        title.setText("我的订单");

        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Highlights the unfinished tab up front to match page 0, the page shown at start.
        tv_unfinish.setTextColor(getResources().getColor(
                R.color.title_text_color));

        tv_unfinish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sets cur_page here as well as in onPageSelected, so the index is right even if
                // no page-change event fires, for example when page 0 is already showing.
                cur_page = 0;
                tv_unfinish.setTextColor(getResources().getColor(
                        R.color.title_text_color));
                tv_history.setTextColor(getResources().getColor(
                        R.color.text_color_white));
                titleLine1.setVisibility(View.VISIBLE);
                titleLine2.setVisibility(View.INVISIBLE);
                viewpager.setCurrentItem(0);
            }
        });

        tv_history.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirror of the unfinished-tab handler for page 1.
                cur_page = 1;
                tv_unfinish.setTextColor(getResources().getColor(
                        R.color.text_color_white));
                tv_history.setTextColor(getResources().getColor(
                        R.color.title_text_color));
                titleLine1.setVisibility(View.INVISIBLE);
                titleLine2.setVisibility(View.VISIBLE);
                viewpager.setCurrentItem(1);
            }
        });

        viewpager.setOnPageChangeListener(pcListener);
        // With only two pages, a limit of 2 keeps both pages alive, so switching tabs does not
        // rebuild the other page.
        viewpager.setOffscreenPageLimit(2);
        viewpager.setCurrentItem(0);

    }

    /** 支付订单 */
    public void goPay(Bill bill) {
        // Stores the order being acted on, then opens the payment screen; a RESULT_OK return
        // reloads the current page.
        curBill = bill;
        Intent itPay = new Intent(mContext, ToPayActivity.class);
        itPay.putExtra("bill", bill);
        startActivityForResult(itPay, REQUEST_PAY);
    }

    public void commentGoods(Bill bill) {
        // Opens the comment screen for this order; a RESULT_OK return reloads the current page
        // through REQUEST_COMMENT.
        curBill = bill;
        Intent itComment = new Intent(mContext, GoodsCommentActivity.class);
        itComment.putExtra("bill", bill);
        startActivityForResult(itComment, REQUEST_COMMENT);
    }

    /** 删除订单 */
    public void deleteOrder(final Bill bill) {
        curBill = bill;
        // Builds a confirm dialog; the request is only sent from the right-hand "confirm" button,
        // and the left button just closes the dialog.
        HemaButtonDialog lodialog = new HemaButtonDialog(mContext);
        lodialog.setText("一旦取消，交易自动结束");
        lodialog.setRightButtonText("确定");
        lodialog.setLeftButtonText("取消");
        lodialog.setButtonListener(new HemaButtonDialog.OnButtonListener() {

            @Override
            public void onRightButtonClick(HemaButtonDialog dialog) {
                // The dialog closes before the request starts, so the progress dialog from
                // callBeforeDataBack does not stack on top of it.
                dialog.cancel();
                // 买家删除为1，卖家删除为4
                String keytype = "1";
                // The keytype depends on the role: a buyer delete is sent as 1, a seller delete as
                // 4. callBackForServerSuccess reads it back to pick its message.
                if (isSeller) {
                    keytype = "4";
                }
                getNetWorker().orderSaveoperate(user.getToken(), keytype,
                        bill.getId());
            }

            @Override
            public void onLeftButtonClick(HemaButtonDialog dialog) {
                dialog.cancel();
            }
        });
    }

    /** 确认收货 */
    public void comfirmReceive(final Bill bill) {
        curBill = bill;
        // Same confirm-then-send pattern as deleteOrder. Confirming receipt is a buyer-only
        // keytype 2, whatever the role.
        HemaButtonDialog hbDialog = new HemaButtonDialog(mContext);
        hbDialog.setText("一旦确定，交易自动完成");
        hbDialog.setLeftButtonText("取消");
        hbDialog.setRightButtonText("确定");
        hbDialog.setButtonListener(new HemaButtonDialog.OnButtonListener() {

            @Override
            public void onRightButtonClick(HemaButtonDialog dialog) {
                dialog.cancel();
                getNetWorker().orderSaveoperate(user.getToken(), "2",
                        bill.getId());
            }

            @Override
            public void onLeftButtonClick(HemaButtonDialog dialog) {
                dialog.cancel();
            }
        });
    }

    /** 派送订单 */
    public void sendGoods(Bill bill) {
        curBill = bill;
        // Sends keytype 5 straight away, with no confirmation dialog, unlike delete and
        // confirm-receipt.
        getNetWorker().orderSaveoperate(user.getToken(), "5", bill.getId());
    }

    /** 完成交易 */
    public void finishTrade(Bill bill) {
        curBill = bill;
        // A buyer finish is sent as 3 and a seller finish as 6. Both show the same generic success
        // or failure text.
        String keytype = "3";
        if (isSeller) {
            keytype = "6";
        }
        getNetWorker().orderSaveoperate(user.getToken(), keytype, bill.getId());
    }

    /*********************************************************************************************************
     ******************** 监听器**********************
     *********************************************************************************************************/

    private ViewPager.OnPageChangeListener pcListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Handles swipes as well as the tab clicks in setListener, setting cur_page and the
            // tab styling to match the page selected. Positions other than 0 and 1 cannot occur
            // with two pages and are ignored.
            switch (position) {
                case 0:
                    cur_page = 0;
                    tv_unfinish.setTextColor(getResources().getColor(
                            R.color.title_text_color));
                    tv_history.setTextColor(getResources().getColor(
                            R.color.text_color_white));
                    titleLine1.setVisibility(View.VISIBLE);
                    titleLine2.setVisibility(View.INVISIBLE);
                    break;

                case 1:
                    cur_page = 1;
                    tv_unfinish.setTextColor(getResources().getColor(
                            R.color.text_color_white));
                    tv_history.setTextColor(getResources().getColor(
                            R.color.title_text_color));
                    titleLine1.setVisibility(View.INVISIBLE);
                    titleLine2.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
        }

        // Scroll progress and scroll state are not used; only the final page selection matters.
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int position) {

        }
    };

}
