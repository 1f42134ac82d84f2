/*
 * Runs a paged goods search for a keyword and merchant id passed in by the history screen, and
 * shows the results in a grid. Each request goes through getNetWorker().blogList with the current
 * page. The page field is set before the call and read back in the callbacks to tell a first page
 * (a refresh or a new keyword) from a load-more. A first page replaces the shared goods list and
 * later pages append to it, and one GoodsAdapter built on that list is redrawn after each success.
 * When a later page fails, page is stepped back, so the numbering stays in step with what was
 * received.
 */
package com.welvatro.zlg.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseApplication;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.R;
import com.welvatro.zlg.adapter.GoodsAdapter;
import com.welvatro.zlg.model.Goods;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 搜索界面
 *
 */
public class SearchResultActivity extends BaseActivity implements
        View.OnClickListener {

    private String hint = "";
    private String keyword = "";
    private int merchantId = -1;

    private ImageButton left;
    private EditText edit;
    private GridView gridview;
    private RefreshLoadmoreLayout layout;
    private ProgressBar progressbar;
    /**
     * Zero-based index of the page in flight or last received; in every callback, 0 marks a
     * refresh.
     */
    private Integer page = 0;
    /**
     * Shared by reference with the adapter, so it is changed in place rather than reassigned.
     */
    private ArrayList<Goods> goods = new ArrayList<Goods>();
    private GoodsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_searchresult);
        super.onCreate(savedInstanceState);
        // The first request uses page 0 and whatever merchantId and keyword hold at this point.
        searchGoods();
    }

    private void searchGoods() {
        // The third argument joins merchant and keyword with a comma. Merchant 5 and keyword tea
        // send 5,tea, and with no merchant this sends -1,tea. The page goes as text, for example 0
        // for the first page.
        getNetWorker().blogList("", "3", merchantId + ","+keyword, "1", page + "");
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case BLOG_LIST:
                // Once the goods request returns, the progress bar gives way to the list layout.
                progressbar.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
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
            case BLOG_LIST: {
                HemaPageArrayResult<Goods> gResult = (HemaPageArrayResult<Goods>) baseResult;
                if (page == 0) {
                    layout.refreshSuccess();
                    goods.clear();
                    goods.addAll(gResult.getObjects());
                    // Load-more stays on only for a full first page: with a page size of 20, 20
                    // results leave it on and 12 turn it off.
                    if (gResult.getObjects().size() < BaseApplication
                            .getInstance().getSysInitInfo().getSys_pagesize()) {
                        layout.setLoadmoreable(false);
                    } else {
                        layout.setLoadmoreable(true);
                    }
                } else {
                    layout.loadmoreSuccess();
                    // A later page shorter than the page size leaves load-more on. Only an empty
                    // page turns it off, so the end of the results is found one request later.
                    if (gResult.getObjects().size() > 0) {
                        goods.addAll(gResult.getObjects());
                    } else {
                        layout.setLoadmoreable(false);
                        XtomToastUtil.showShortToast(mContext, "已经到最后啦");
                    }
                }
                // The adapter is built once on the goods list; after that, notifyDataSetChanged is
                // enough because the list is changed in place.
                if (adapter == null) {
                    adapter = new GoodsAdapter(mContext, goods, 1);
                    adapter.setEmptyString("没有搜到商品");
                    gridview.setAdapter(adapter);
                } else {
                    adapter.setEmptyString("没有搜到商品");
                    adapter.notifyDataSetChanged();
                }
                break;
            }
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
            case BLOG_LIST: {
                // A failed first page leaves the shown goods as they were. If page 2 fails, page
                // drops back to 1, and the next load-more raises it to 2 again.
                if (page == 0) {
                    layout.refreshFailed();
                } else {
                    layout.loadmoreFailed();
                    // the failed page is asked for again at the next load-more
                    page = page - 1;
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case BLOG_LIST: {
                // Mirrors callBackForServerFailed for this failure path.
                if (page == 0) {
                    layout.refreshFailed();
                } else {
                    layout.loadmoreFailed();
                    // the failed page is asked for again at the next load-more
                    page = page - 1;
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void findView() {
        left = (ImageButton) findViewById(R.id.left);
        edit = (EditText) findViewById(R.id.edittext);
        layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        gridview = (GridView) findViewById(R.id.gridview);
    }

    @Override
    protected void getExras() {
        merchantId = getIntent().getIntExtra("merchantId", -1);
        hint = getIntent().getStringExtra("content");
        // Keeping keyword equal to the prefilled text lets the editor listener ignore a resubmit
        // of the same words.
        keyword = hint;// 赋值
    }

    @Override
    protected void setListener() {
        left.setOnClickListener(this);
        edit.setText(hint);
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean flag = false;
                if ((actionId == EditorInfo.IME_ACTION_DONE)
                        || (actionId == EditorInfo.IME_ACTION_GO)
                        || (actionId == EditorInfo.IME_ACTION_NEXT)
                        || (actionId == EditorInfo.IME_ACTION_SEARCH)) {
                    flag = true;
                    String keyword = v.getText().toString();
                    // Empty text, or the keyword already shown, is consumed without a new request.
                    // A different keyword restarts at page 0, so its results replace the list
                    // rather than being appended.
                    if (isNull(keyword) || SearchResultActivity.this.keyword.equals(keyword)) {
                        return true;
                    }
                    mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    SearchResultActivity.this.keyword = keyword;
                    page = 0;
                    searchGoods();// 重新搜索
                }
                return flag;
            }
        });
        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
                // Refresh always fetches page 0 again with the current keyword.
                page = 0;
                searchGoods();
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
                // The page is raised before the request, so the callbacks see a nonzero page and
                // append; a failure undoes the raise.
                page = page + 1;
                searchGoods();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
            default:
                break;
        }
    }

}
