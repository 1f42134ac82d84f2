package com.welvatro.hm_FrameWork;

import android.content.Context;

import com.welvatro.hm_FrameWork.result.HemaBaseResult;

/**
 * Receives the stages and outcome of the requests of a {@link HemaNetWorker}, on the main thread.
 */
public abstract class HemaNetTaskExecuteListener {
	protected Context mContext;

	public HemaNetTaskExecuteListener(Context context) {
		this.mContext = context;
	}

	/** Before the request is sent. */
	public abstract void onPreExecute(HemaNetWorker netWorker, HemaNetTask netTask);

	/** After every request, successful or not. */
	public abstract void onPostExecute(HemaNetWorker netWorker, HemaNetTask netTask);

	/** The server answered with success. */
	public abstract void onServerSuccess(HemaNetWorker netWorker, HemaNetTask netTask, HemaBaseResult baseResult);

	/** The server answered with a failure. */
	public abstract void onServerFailed(HemaNetWorker netWorker, HemaNetTask netTask, HemaBaseResult baseResult);

	/** No usable answer (see HemaNetWorker.FAILED_*). */
	public abstract void onExecuteFailed(HemaNetWorker netWorker, HemaNetTask netTask, int failedType);

	/** The automatic login after a refused token failed; return true when handled. */
	public abstract boolean onAutoLoginFailed(HemaNetWorker netWorker, HemaNetTask netTask, int failedType,
			HemaBaseResult baseResult);
}
