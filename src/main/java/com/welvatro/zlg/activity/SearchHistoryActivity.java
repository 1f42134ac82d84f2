/*
 * Shows the saved search history and starts a search when the user submits text from the soft
 * keyboard. On every onResume a background AsyncTask reads the history from SearchDBClient, and
 * the list is shown through SearchAdapter only when it has entries. Submitting a new term puts it
 * at the front of the in-memory list and writes it to the database. It then opens
 * SearchResultActivity with the term and the merchant id read from the launching intent.
 */
package com.welvatro.zlg.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.R;
import com.welvatro.zlg.adapter.SearchAdapter;
import com.welvatro.zlg.db.SearchDBClient;

import java.util.ArrayList;

/**
 * 搜索界面
 *
 */
public class SearchHistoryActivity extends BaseActivity implements
        View.OnClickListener {

    private String keyword = "";
    private EditText edit;
    private TextView cancel;
    /**
     * In-memory history, with terms added here placed first; each database load replaces the whole
     * list.
     */
    private ArrayList<String> search_strs = new ArrayList<String>();

    private ListView listview;
    private SearchAdapter adapter;
    private SearchDBClient mClient;
    /**
     * Stays -1 when the launching intent carries no merchantId, and is passed on unchanged to the
     * result screen.
     */
    private int merchantId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_searchhistory);
        super.onCreate(savedInstanceState);
        // The database client is created only after super.onCreate returns, so nothing the base
        // onCreate runs can use it.
        mClient = new SearchDBClient(mContext);
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {

    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask,
                                            HemaBaseResult baseResult) {

    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {

    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {

    }

    @Override
    protected void findView() {
        edit = (EditText) findViewById(R.id.edittext);
        cancel = (TextView) findViewById(R.id.cancel);
        listview = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void getExras() {
        merchantId = getIntent().getIntExtra("merchantId", -1);
    }

    @Override
    protected void onResume() {
        // Reloading on every resume picks up terms written while another screen was in front; the
        // loaded list replaces the current one rather than merging with it.
        getHistoryList();
        super.onResume();
    }

    @Override
    protected void setListener() {
        cancel.setOnClickListener(this);
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean flag = false;
                log_i(actionId + "-----------------actionId");
                // Only these four IME actions submit; for any other action the listener returns
                // false, so the event is not consumed.
                if ((actionId == EditorInfo.IME_ACTION_DONE)
                        || (actionId == EditorInfo.IME_ACTION_GO)
                        || (actionId == EditorInfo.IME_ACTION_NEXT)
                        || (actionId == EditorInfo.IME_ACTION_SEARCH)) {
                    keyword = v.getText().toString();
                    // Text that isNull rejects is consumed without hiding the keyboard or starting
                    // a search.
                    if (isNull(keyword)) {
                        return true;
                    }
                    mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    flag = true;
                    select_search_str(keyword, true);
                }
                return flag;
            }
        });
    }

    private void getHistoryList() {
        new LoadDBTask().execute();
    }

    private void getHistoryList_done() {
        // With no saved terms no adapter is attached, so the list view keeps whatever it showed
        // before.
        if (search_strs == null || search_strs.size() == 0) {
            return;
        }
        adapter = new SearchAdapter(mContext, search_strs);
        listview.setAdapter(adapter);
    }

    /**
     * Duplicates are found by exact equals and are neither added again nor moved to the front.
     * With history [a, b], submitting c gives [c, a, b] and one database insert, while submitting
     * a changes neither. Passing add_history as false skips the history step and only searches.
     */
    public void select_search_str(String str, boolean add_history) {
        if (add_history) {
            boolean in_history = false;
            if (search_strs != null && search_strs.size() > 0) {
                for (String his_str : search_strs) {
                    if (his_str.equals(str)) {
                        in_history = true;
                        break;
                    }
                }
            }
            if (!in_history) {
                if (search_strs == null) {
                    search_strs = new ArrayList<String>();
                }
                search_strs.add(0, str);
                mClient.insert(str);
            }
        }
        keyword = str;
        goSearch();
    }

    private void goSearch() {
        // The extra keys content and merchantId are the ones SearchResultActivity.getExras reads.
        Intent intent = new Intent(mContext, SearchResultActivity.class);
        intent.putExtra("content", keyword);
        intent.putExtra("merchantId", merchantId);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
        }
    }

    /**
     * Empties the stored history, then the in-memory list, and redraws through the existing
     * adapter.
     */
    public void Clear_HistoryList() {
        mClient.clear();
        search_strs.clear();
        adapter.notifyDataSetChanged();
    }

    private class LoadDBTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The query runs off the main thread, and its result replaces the field before
            // onPostExecute runs on the main thread.
            search_strs = mClient.select();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            getHistoryList_done();
        }
    }

}
