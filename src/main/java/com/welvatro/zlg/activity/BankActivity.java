/*
 * Shows a paged list of banks in a pull-to-refresh, load-more list and returns the one picked to
 * the activity that started it. A refresh asks for page 0 and a load-more asks for the next page
 * number. Each request goes out with the current user's token. The server callbacks read the
 * task's "page" parameter to tell a refresh from a load-more. A refresh replaces the shared list
 * and a load-more appends to it, and freshData then redraws the adapter that wraps that same list.
 */
package com.welvatro.zlg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseApplication;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.R;
import com.welvatro.zlg.adapter.BankAdapter;
import com.welvatro.zlg.model.Bank;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 银行选择列表界面
 *
 */
public class BankActivity extends BaseActivity {
    /**
     * 顶部返回按钮
     */
    private ImageButton titleLeft;
    /**
     * 顶部文本显示
     */
    private TextView titleText;
    /**
     * 顶部右侧文本
     */
    private Button titleRight;
    /**
     * Hidden, with the refresh layout shown in its place, once a bank-list response comes back in
     * callAfterDataBack.
     */
    private ProgressBar progressBar;
    private XtomRefreshLoadmoreLayout layout;
    private XtomListView listView;
    /**
     * 银行适配器
     */
    private BankAdapter bankAdapter;
    /**
     * 银行列表数据的存储容器
     */
    private ArrayList<Bank> banks = new ArrayList<Bank>();
    /**
     * Page number of the last request. Refresh resets it to 0, load-more raises it by one, and a
     * failed load-more lowers it again.
     */
    private Integer currentPage = 0; // 分页加载第几页

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so its views exist before the base class's
        // onCreate runs, and the first page is only requested after that.
        setContentView(R.layout.activity_cashlist);
        super.onCreate(savedInstanceState);
        getList(currentPage.toString());
    }

    /**
     * The starter of this activity reads the chosen bank from the "bank" extra, and only when the
     * result is RESULT_OK.
     */
    public void setBank(Bank bank) {
        Intent it = new Intent();
        it.putExtra("bank", bank);
        setResult(RESULT_OK, it);
        finish();
    }
    /**
     * 获取银行数据
     */
    private void getList(String page) {
        // Needs a logged-in user, since the token comes from the current user. The page goes out
        // as a string, such as "0" for a refresh.
        BaseApplication application = BaseApplication.getInstance();
        String token=application.getCurrentUser().getToken();
        getNetWorker().bankList(token,page);

    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        // Nothing is done before a response arrives, for any request type.
        switch (information) {


            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case BANK_LIST:
                progressBar.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case BANK_LIST: {
                String page = netTask.getParams().get("page");
                // The local banks holds only this response's page and shadows the field, which is
                // why the field is written through this.banks.
                HemaPageArrayResult<Bank> nResult = (HemaPageArrayResult<Bank>) baseResult;
                ArrayList<Bank> banks = nResult.getObjects();
                if ("0".equals(page)) {
                    layout.refreshSuccess();
                    // Cleared and refilled in place rather than reassigned, because the adapter
                    // holds this exact list object.
                    this.banks.clear();
                    this.banks.addAll(banks);
                    BaseApplication application = BaseApplication.getInstance();
                    int sysPagesize = application.getSysInitInfo().getSys_pagesize();
                    // A short first page means nothing more exists. With a page size of 10, 7 rows
                    // turn load-more off, while 10 rows leave it on.
                    if (banks.size() < sysPagesize) {
                        layout.setLoadmoreable(false);
                    } else {
                        layout.setLoadmoreable(true);
                    }
                } else {
                    layout.loadmoreSuccess();
                    // A later page with 1 to 9 rows (page size 10) still leaves load-more on. Only
                    // an empty page turns it off and shows the end-of-list toast.
                    if (banks.size() > 0) {
                        this.banks.addAll(banks);
                    } else {
                        layout.setLoadmoreable(false);
                        XtomToastUtil.showShortToast(mContext, "已经到最后啦");
                    }
                }
                freshData();
            }
            break;
            default:
                break;
        }
    }

    private void freshData() {
        // The adapter is built once around the banks field. Later updates only need
        // notifyDataSetChanged, because the list is changed in place.
        if (bankAdapter == null) {
            bankAdapter = new BankAdapter(this, banks);
            bankAdapter.setEmptyString("没有银行数据");
            listView.setAdapter(bankAdapter);
        } else {
            bankAdapter.setEmptyString("没有银行数据");
            bankAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case BANK_LIST: {
                String page = netTask.getParams().get("page");
                // A failed first page still runs freshData, so the adapter exists and can show its
                // empty text. A failed later page ends the load-more state and steps the counter
                // back, so the next load-more asks for that page again.
                if ("0".equals(page)) {
                    layout.refreshFailed();
                    freshData();
                } else {
                    currentPage--;
                    layout.loadmoreFailed();
                }
            }
            break;

            default:
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        // Any request that gets no usable data is handled just like a server failure. failedType
        // makes no difference here.
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case BANK_LIST: {
                String page = netTask.getParams().get("page");
                if ("0".equals(page)) {
                    layout.refreshFailed();
                    freshData();
                } else {
                    currentPage--;
                    layout.loadmoreFailed();
                }
            }
            break;

            default:
                break;
        }
    }

    @Override
    protected void findView() {
        titleText = (TextView) findViewById(R.id.text_title);
        titleLeft = (ImageButton) findViewById(R.id.button_title_left);
        titleRight = (Button) findViewById(R.id.button_title_right);
        layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        listView = (XtomListView) findViewById(R.id.listview);
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void setListener() {
        // Sets up the title bar. The right button is hidden because this screen has no action of
        // its own.
        titleText.setText("选择银行");
        titleLeft.setOnClickListener(new View.OnClickListener() {//返回
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleRight.setVisibility(View.GONE);
        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
                currentPage = 0;
                getList(currentPage.toString());
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
                // Raised before the request, so the failure callbacks can step it back by one if
                // this page fails.
                currentPage++;
                getList(currentPage.toString());
            }
        });
    }

}
