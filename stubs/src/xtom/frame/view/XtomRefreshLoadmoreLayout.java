/*
 * A small working replacement of the outside library xtom.frame, written from its callers.
 */
package xtom.frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Holds one scrolling view (the list or grid given as child in XML). Dragging down when it is at
 * its top starts a refresh, dragging up when it is at its bottom starts a load-more; both are
 * reported to the OnStartListener and last until the matching success/failed call.
 */
public class XtomRefreshLoadmoreLayout extends FrameLayout {
	private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESHING = 3, LOADING = 4;
	private OnStartListener onStartListener;
	private boolean refreshable = true;
	private boolean loadmoreable = true;
	private int state = IDLE;
	private final int touchSlop;
	private final int barHeight;
	private final TextView header;
	private final TextView footer;
	private float downY;
	private float offset;

	public XtomRefreshLoadmoreLayout(Context context) {
		this(context, null);
	}

	public XtomRefreshLoadmoreLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		barHeight = (int) (50 * getResources().getDisplayMetrics().density);
		header = addBar(Gravity.TOP);
		footer = addBar(Gravity.BOTTOM);
		end();
	}

	private TextView addBar(int gravity) {
		TextView bar = new TextView(getContext());
		bar.setGravity(Gravity.CENTER);
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight, gravity));
		return bar;
	}

	/** The scrolling child (added after the header and footer bars). */
	private View content() {
		return getChildCount() > 2 ? getChildAt(2) : null;
	}

	public void setOnStartListener(OnStartListener onStartListener) {
		this.onStartListener = onStartListener;
	}

	public OnStartListener getOnStartListener() {
		return onStartListener;
	}

	public void setRefreshable(boolean refreshable) {
		this.refreshable = refreshable;
	}

	public void setLoadmoreable(boolean loadmoreable) {
		this.loadmoreable = loadmoreable;
	}

	public void refreshSuccess() {
		if (state == REFRESHING)
			end();
	}

	public void refreshFailed() {
		refreshSuccess();
	}

	public void loadmoreSuccess() {
		if (state == LOADING)
			end();
	}

	public void loadmoreFailed() {
		loadmoreSuccess();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			downY = ev.getY();
		else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE)
			return startDrag(ev.getY());
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == PULL_DOWN)
				setOffset(Math.max(0, dy / 2));
			else if (state == PULL_UP)
				setOffset(Math.min(0, dy / 2));
			else
				startDrag(ev.getY());
			break;
		case MotionEvent.ACTION_UP:
			if (state == PULL_DOWN && offset >= barHeight)
				start(REFRESHING);
			else if (state == PULL_UP && -offset >= barHeight)
				start(LOADING);
			else if (state == PULL_DOWN || state == PULL_UP)
				end();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (state == PULL_DOWN || state == PULL_UP)
				end();
			break;
		}
		return true;
	}

	/** Starts a pull when the move from downY is vertical past the slop and the child can not scroll that way. */
	private boolean startDrag(float y) {
		float dy = y - downY;
		View content = content();
		if (state != IDLE || content == null || Math.abs(dy) <= touchSlop)
			return false;
		if (dy > 0 && refreshable && !content.canScrollVertically(-1))
			state = PULL_DOWN;
		else if (dy < 0 && loadmoreable && !content.canScrollVertically(1))
			state = PULL_UP;
		else
			return false;
		downY = y;
		return true;
	}

	private void start(int what) {
		state = what;
		if (what == REFRESHING) {
			header.setText("正在刷新");
			setOffset(barHeight);
			if (onStartListener != null)
				onStartListener.onStartRefresh(this);
		} else {
			footer.setText("正在加载");
			setOffset(-barHeight);
			if (onStartListener != null)
				onStartListener.onStartLoadmore(this);
		}
	}

	private void end() {
		state = IDLE;
		header.setText("下拉刷新");
		footer.setText("加载更多");
		setOffset(0);
	}

	/** Moves the child by off (down: positive) and the bars along its edges. */
	private void setOffset(float off) {
		offset = off;
		View content = content();
		if (content != null)
			content.setTranslationY(off);
		header.setTranslationY(off - barHeight);
		footer.setTranslationY(off + barHeight);
	}

	public interface OnStartListener {
		void onStartRefresh(XtomRefreshLoadmoreLayout v);

		void onStartLoadmore(XtomRefreshLoadmoreLayout v);
	}
}
