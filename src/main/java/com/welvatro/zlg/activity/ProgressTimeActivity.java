/*
 * Shows the current user's certification progress as a pull-to-refresh list. onCreate requests
 * page 0 of the progress list with the user's token, and the AUTH_LIST success callback replaces
 * the shared progresses list that the lazily created adapter reads. The apply button is shown only
 * when the user's shop type equals "3". A pull-to-refresh repeats the list request and also
 * re-fetches the user through client login, whose callback stores the user and sets the same
 * button. Load more is switched off, so only page 0 is requested from this code.
 */
package com.welvatro.zlg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.R;
import com.welvatro.zlg.adapter.ProgressTimeAdapter;
import com.welvatro.zlg.model.Progress;
import com.welvatro.zlg.model.User;

import java.util.ArrayList;

import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 认证进度
 *
 */
public class ProgressTimeActivity extends BaseActivity {

    private TextView titleText;
    private ImageButton titleLeft;
    private TextView tv_apply;
    private XtomRefreshLoadmoreLayout layout;
    private ProgressBar progressBar;
    private XtomListView listView;
    /**
     * Page number sent as a string. It stays 0 because refresh resets it and nothing advances it.
     */
    private Integer currentPage = 0;
    private ProgressTimeAdapter mAdapter;
    /**
     * Shared with the adapter by reference, so it must be changed in place with clear and addAll,
     * never reassigned.
     */
    private ArrayList<Progress> progresses = new ArrayList<Progress>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_progresstime);
        super.onCreate(savedInstanceState);
        // The first request sends page "0". The success callback treats that value as a full
        // reload.
        progressList(currentPage.toString());


    }

    private void progressList(String page) {
        // Reads the token from the cached current user. This assumes a user is already stored when
        // the screen opens.
        getNetWorker().progressList(

                getApplicationContext().getCurrentUser().getToken(),
                page);
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        // Runs after every AUTH_LIST response, whether it succeeded or failed. It swaps the
        // initial spinner for the list layout.
        switch (information) {
            case AUTH_LIST:
                progressBar.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask,
                                            HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case CLIENT_LOGIN:
                HemaArrayResult<User> uResult = (HemaArrayResult<User>) baseResult;
                // Takes the first returned user and caches it in the application, so later
                // AUTH_LIST callbacks read the refreshed shop type.
                User user = uResult.getObjects().get(0);
                getApplicationContext().setUser(user);
                if (user != null && "3".equals(user.getShoptype())) {
                    tv_apply.setVisibility(View.VISIBLE);
                } else {
                    tv_apply.setVisibility(View.GONE);
                }

                break;
            case AUTH_LIST:
                String page = netTask.getParams().get("page");
                HemaPageArrayResult<Progress> pageResult = (HemaPageArrayResult<Progress>) baseResult;
                ArrayList<Progress> items = pageResult.getObjects();
                // Only a page "0" response clears the list and fills it with the new items.
                // Responses for any other page leave the list unchanged, but freshData still runs.
                if ("0".equals(page)) {
                    layout.refreshSuccess();
                    progresses.clear();
                    progresses.addAll(items);

                }
                freshData();

                // Re-checks the button here because the list response can arrive before or after
                // the client login response.
                User currentUser = getApplicationContext().getCurrentUser();
                if (currentUser != null && "3".equals(currentUser.getShoptype())) {
                    tv_apply.setVisibility(View.VISIBLE);
                } else {
                    tv_apply.setVisibility(View.GONE);
                }
                break;

        }
    }

    /**
     * Creates the adapter on the first call and binds it to progresses. Later calls only notify
     * it, so it picks up in-place changes to that list.
     */
    private void freshData() {
        if (mAdapter == null) {

            mAdapter = new ProgressTimeAdapter(this, progresses);
            mAdapter.setEmptyString("没有符合条件的数据");
            listView.setAdapter(mAdapter);
        } else {
            mAdapter.setEmptyString("没有符合条件的数据");
            mAdapter.notifyDataSetChanged();

        }

    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case AUTH_LIST:
                String page = netTask.getParams().get("page");
                // A failed refresh still calls freshData, so the adapter is created and can show
                // its empty text. A failed later page only ends the load-more state.
                if ("0".equals(page)) {
                    layout.refreshFailed();
                    freshData();
                } else {
                    layout.loadmoreFailed();
                }
                break;

        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        // Handles a network-level failure, such as a failure type code. The page handling is the
        // same as for a server-reported failure.
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case AUTH_LIST:
                String page = netTask.getParams().get("page");
                if ("0".equals(page)) {
                    layout.refreshFailed();
                    freshData();
                } else {
                    layout.loadmoreFailed();
                }
                break;

        }
    }

    @Override
    protected void findView() {
        titleText = (TextView) findViewById(R.id.text_title);
        titleLeft = (ImageButton) findViewById(R.id.button_title_left);
        layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        listView = (XtomListView) findViewById(R.id.listview);
        tv_apply = (TextView) findViewById(R.id.tv_apply);
    }

    @Override
    protected void getExras() {

    }

    @Override
    protected void setListener() {
        titleText.setText("认证进度");
        titleLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.setOnStartListener(new StartListener());
        // With load more disabled, onStartLoadmore is never needed, and paging never passes page
        // 0.
        layout.setLoadmoreable(false);
        tv_apply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        ApplytMechant1Activity.class);
                // Opens the merchant application screen and finishes this one, so pressing back
                // does not return to the progress list.
                startActivity(intent);
                finish();
            }
        });
    }

    private class StartListener implements XtomRefreshLoadmoreLayout.OnStartListener {

        @Override
        public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
            // Resets the page to 0 so the response replaces the list. It then asks for the user
            // again so the apply button follows any shop type change.
            currentPage = 0;
            progressList(currentPage.toString());
            getNetWorker().clientLogin();
        }

        @Override
        public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {

        }
    }
}
