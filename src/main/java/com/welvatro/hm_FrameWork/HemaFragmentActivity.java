package com.welvatro.hm_FrameWork;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.result.HemaBaseResult;

import xtom.frame.XtomActivityManager;
import xtom.frame.image.load.XtomImageWorker;

/**
 * Base of the app's activities (HemaActivity is the same base under its other name). Subclasses call
 * setContentView before super.onCreate; onCreate then runs findView(), getExras() and setListener().
 * Network results arrive in the call* hooks on the main thread.
 */
public abstract class HemaFragmentActivity extends FragmentActivity {
	protected Activity mContext;
	protected Intent mIntent;
	public XtomImageWorker imageWorker;
	protected InputMethodManager mInputMethodManager;
	private HemaNetWorker netWorker;
	private ProgressDialog progressDialog;
	private Dialog textDialog;
	private TextView textDialogView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mIntent = getIntent();
		imageWorker = new XtomImageWorker(this);
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		XtomActivityManager.add(this);
		findView();
		getExras();
		setListener();
	}

	@Override
	protected void onDestroy() {
		cancelProgressDialog();
		if (textDialog != null)
			textDialog.dismiss();
		XtomActivityManager.remove(this);
		super.onDestroy();
	}

	/** Binds the views. */
	protected abstract void findView();

	/** Reads the intent extras and saved state. */
	protected abstract void getExras();

	/** Sets the listeners; called last. */
	protected abstract void setListener();

	/** Makes this activity's net worker. */
	protected abstract HemaNetWorker initNetWorker();

	/** Before a request is sent. */
	protected abstract void callBeforeDataBack(HemaNetTask netTask);

	/** After every request, successful or not. */
	protected abstract void callAfterDataBack(HemaNetTask netTask);

	/** The server answered with success. */
	protected abstract void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult);

	/** The server answered with a failure. */
	protected abstract void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult);

	/** No usable answer; failedType is one of HemaNetWorker.FAILED_*. */
	protected abstract void callBackForGetDataFailed(HemaNetTask netTask, int failedType);

	/** The automatic login after a refused token failed; return true when handled. */
	public abstract boolean onAutoLoginFailed(HemaNetWorker netWorker, HemaNetTask netTask, int failedType,
			HemaBaseResult baseResult);

	/** The net worker, made once by initNetWorker() and reporting to the call* hooks. */
	public HemaNetWorker getNetWorker() {
		if (netWorker == null) {
			netWorker = initNetWorker();
			netWorker.setOnTaskExecuteListener(new NetTaskExecuteListener(this));
		}
		return netWorker;
	}

	private class NetTaskExecuteListener extends HemaNetTaskExecuteListener {
		NetTaskExecuteListener(Context context) {
			super(context);
		}

		@Override
		public void onPreExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
			callBeforeDataBack(netTask);
		}

		@Override
		public void onPostExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
			callAfterDataBack(netTask);
		}

		@Override
		public void onServerSuccess(HemaNetWorker netWorker, HemaNetTask netTask, HemaBaseResult baseResult) {
			callBackForServerSuccess(netTask, baseResult);
		}

		@Override
		public void onServerFailed(HemaNetWorker netWorker, HemaNetTask netTask, HemaBaseResult baseResult) {
			callBackForServerFailed(netTask, baseResult);
		}

		@Override
		public void onExecuteFailed(HemaNetWorker netWorker, HemaNetTask netTask, int failedType) {
			callBackForGetDataFailed(netTask, failedType);
		}

		@Override
		public boolean onAutoLoginFailed(HemaNetWorker netWorker, HemaNetTask netTask, int failedType,
				HemaBaseResult baseResult) {
			return HemaFragmentActivity.this.onAutoLoginFailed(netWorker, netTask, failedType, baseResult);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return onKeyBack();
		return super.onKeyDown(keyCode, event);
	}

	/** The back key; finishes by default. */
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	public void showProgressDialog(String text) {
		if (progressDialog == null)
			progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(text);
		if (!progressDialog.isShowing())
			progressDialog.show();
	}

	public void cancelProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/** Shows a small message dialog without waiting for it. */
	public void showTextDialog(String text) {
		if (textDialog == null) {
			textDialog = new Dialog(this);
			textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			textDialogView = new TextView(this);
			int pad = (int) (20 * getResources().getDisplayMetrics().density);
			textDialogView.setPadding(pad, pad, pad, pad);
			textDialog.setContentView(textDialogView);
			textDialog.setCanceledOnTouchOutside(true);
		}
		textDialogView.setText(text);
		textDialog.show();
	}

	protected void log_i(String msg) {
		Log.i(getClass().getSimpleName(), String.valueOf(msg));
	}

	protected void log_w(String msg) {
		Log.w(getClass().getSimpleName(), String.valueOf(msg));
	}

	/** True for null or a blank string. */
	protected boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}
}
