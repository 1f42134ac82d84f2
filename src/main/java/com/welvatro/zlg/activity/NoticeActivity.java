/*
 * Shows the signed-in user's notices with pull-to-refresh and paged load-more, and lets the user
 * clear the list or mark every notice as read from a title-bar menu. onCreate requests page 0 only
 * when a current user exists; otherwise it opens StartActivity and finishes. The refresh listeners
 * set the shared page counter before each request. The network callbacks then replace or append
 * into the notices list that the adapter displays, and roll the counter back when a load-more
 * fails. Operation requests carry an operatetype parameter that the callbacks use to pick progress
 * text, error text and the local change to apply.
 */
package com.welvatro.zlg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.uu.view.ActionSheetDialog;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseApplication;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.R;
import com.welvatro.zlg.adapter.NoticeAdapter;
import com.welvatro.zlg.model.Notice;
import com.welvatro.zlg.model.User;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class NoticeActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton left;
	private TextView title;
	private ImageButton right_imgbtn;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressbar;
	private XtomListView listview;
	/**
	 * Zero-based page index sent as text. The callbacks treat 0 as a first load or refresh, which
	 * replaces the list, and any higher value as a load-more, which appends.
	 */
	private Integer page = 0;
	private NoticeAdapter adapter;
	/**
	 * This one instance is handed to the adapter and is only mutated, never reassigned, so changes
	 * followed by notifyDataSetChanged reach the list view.
	 */
	private ArrayList<Notice> notices=new ArrayList<Notice>();
	private User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_notice);
		user = getApplicationContext().getCurrentUser();
		super.onCreate(savedInstanceState);
		// The token from the current user is needed for every request, so without a user the list
		// is never requested.
		if(user!=null){
			getNotices();
		}else{
			Intent it = new Intent(mContext,StartActivity.class);
			startActivity(it);
			finish();
		}
	}
	
	private void getNotices() {
		// The page is sent as a string, e.g. page 2 is sent as "2".
		getNetWorker().noticeList(user.getToken(), "1", page.toString());
	}
	
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		// Only operations show a progress dialog. List loads rely on the progress bar and the
		// refresh layout instead.
		switch (information) {
		case NOTICE_SAVEOPERATE:
			String operatetype =netTask.getParams().get("operatetype");
			log_i(operatetype+"------------");
			// marking a single notice as read ("1") shows no progress dialog
			if("2".equals(operatetype)){
				showProgressDialog("正在操作");
			}else if("3".equals(operatetype)){
				showProgressDialog("正在删除");
			}else if(!"1".equals(operatetype)){
				showProgressDialog("正在删除");
			}
			break;

		default:
			break;
		}
	}
	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case NOTICE_LIST:
			// Runs after every list response, success or failure, so the first-load spinner is
			// replaced by the list either way.
			progressbar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		case NOTICE_SAVEOPERATE:
			// Closes the dialog opened in callBeforeDataBack. For type "1" none was opened.
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case NOTICE_LIST:
			HemaPageArrayResult<Notice> nResult =(HemaPageArrayResult<Notice>)baseResult;
			// Page 0 replaces the contents. Load-more is turned off when fewer items than the
			// server page size arrive, e.g. page size 10 with 7 items returned means there are no
			// further pages.
			if(page==0){
				layout.refreshSuccess();
				notices.clear();
				notices.addAll(nResult.getObjects());
				if(nResult.getObjects().size()<BaseApplication.getInstance().getSysInitInfo().getSys_pagesize()){
					layout.setLoadmoreable(false);
				}else{
					layout.setLoadmoreable(true);
				}
			}else{
				// A later page is appended. An empty page turns load-more off and shows an
				// end-of-list toast.
				layout.loadmoreSuccess();
				if(nResult.getObjects().size()>0){
					notices.addAll(nResult.getObjects());
				}else{
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			// The adapter is created on the first successful load and bound to the shared list.
			// Later loads only notify it.
			if(adapter==null){
				adapter = new NoticeAdapter(mContext, notices, listview);
				listview.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
			break;
		case NOTICE_SAVEOPERATE:
			String operatetype = netTask.getParams().get("operatetype");
			if("1".equals(operatetype)){
				// Type "1" acts on adapter.notice, the notice the adapter holds, so an adapter
				// must already exist.
				adapter.notice.setLooktype("2");
				
			}else if("2".equals(operatetype)){
				for(Notice notice:notices){
					notice.setLooktype("2");
				}
				
			}else if("3".equals(operatetype)){
				// Removes the first element equal to the adapter's notice. If it is not in the
				// list, nothing changes.
				if(notices.contains(adapter.notice)){
					int i =notices.indexOf(adapter.notice);
					notices.remove(i);
					
				}
				
			}else{
				// Any other type, including "4", empties the local list to match the cleared
				// server list.
				notices.clear();
				
			}
			// "2" and "4" come from the menu and may follow a failed first load, before any adapter.
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case NOTICE_LIST:
			showTextDialog(baseResult.getMsg());
			// A failed first load or refresh ends the refresh; a failed load-more ends it and gives
			// its page back, so the next load-more asks for that page again.
			if(page==0){
				layout.refreshFailed();
			}else{
				layout.loadmoreFailed();
				page--;
			}
			break;
		case NOTICE_SAVEOPERATE:
			showTextDialog(baseResult.getMsg());
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case NOTICE_LIST:
			showTextDialog("获取消息列表失败");
			if(page==0){
				layout.refreshFailed();
			}else{
				layout.loadmoreFailed();
				// A network failure rolls back the page the same way. E.g. if page 3 fails, page
				// returns to 2 and the next load-more requests 3 again.
				page--;
			}
			break;
		case NOTICE_SAVEOPERATE:
				// Uses the same type-to-text choice as callBeforeDataBack, so each failure message
				// matches the operation that was attempted.
				String operatetype = netTask.getParams().get("operatetype");
				// a failed single "mark as read" ("1") is not reported
				if("2".equals(operatetype)){
					showTextDialog("操作失败");
				}else if("3".equals(operatetype)){
					showTextDialog("删除失败");
				}else if(!"1".equals(operatetype)){
					showTextDialog("清空失败");
				}
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {

		left = (ImageButton) this.findViewById(R.id.button_title_left);
		title = (TextView) this.findViewById(R.id.text_title);
		right_imgbtn = (ImageButton) this.findViewById(R.id.button_title_right1);
		layout = (RefreshLoadmoreLayout) this
				.findViewById(R.id.refreshLoadmoreLayout);
		listview = (XtomListView) this.findViewById(R.id.listview);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(this);
		title.setText("消息通知");
		right_imgbtn.setVisibility(View.VISIBLE);
		right_imgbtn.setImageResource(R.drawable.notice_more);
		right_imgbtn.setOnClickListener(this);
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// Resetting to 0 makes the success callback replace the list rather than append to
				// it.
				page = 0;
				getNotices();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// The increment happens before the request. The failure callbacks undo it.
				page++;
				getNotices();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			finish();
			break;
		case R.id.button_title_right1:
			showNoticeMenu();
			break;
		default:
			break;
		}
	}

	/**
	 * Each sheet item asks for confirmation in a button dialog before sending its operation. The
	 * left button only closes the dialog.
	 */
	public void showNoticeMenu() {
		new ActionSheetDialog(mContext).builder().setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("清空", ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
					
					@Override
					public void onClick(int which) {
						HemaButtonDialog dialog = new HemaButtonDialog(mContext);
						dialog.setText("确定清空通知列表?");
						dialog.setLeftButtonText("取消");
						dialog.setRightButtonText("确定");
						dialog.setButtonListener(new HemaButtonDialog.OnButtonListener() {
							
							@Override
							public void onRightButtonClick(HemaButtonDialog dialog) {
								dialog.cancel();
								// Operation type "4" clears the list. The other arguments are
								// fixed values.
								getNetWorker().noticeOperate(user.getToken(), "0", "1", "0", "4");
							}
							
							@Override
							public void onLeftButtonClick(HemaButtonDialog dialog) {
								dialog.cancel();
							}
						});
					}
				})
				.addSheetItem("全部设为已读", ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
					
					@Override
					public void onClick(int which) {
						HemaButtonDialog dialog = new HemaButtonDialog(mContext);
						dialog.setText("确定将全部消息置为已读？");
						dialog.setLeftButtonText("取消");
						dialog.setRightButtonText("确定");
						dialog.setButtonListener(new HemaButtonDialog.OnButtonListener() {
							
							@Override
							public void onRightButtonClick(HemaButtonDialog dialog) {
								dialog.cancel();
								// Operation type "2" marks all notices read. The token is read
								// again from the application's current user rather than from the
								// user field.
								getNetWorker().noticeOperate(getApplicationContext().getCurrentUser().getToken(), "0", "1", "0", "2");
							}
							
							@Override
							public void onLeftButtonClick(HemaButtonDialog dialog) {
								dialog.cancel();
							}
						});
					}
				})
				.setCancelColor(getResources().getColor(R.color.text_dialog_cancel))
				.show();
	}
}
