/*
 * A small working replacement of the outside library xtom.frame, written from its callers.
 */
package xtom.frame.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Side menu container with two children, both laid out full size: the menu first, the content
 * second. Opening slides the content right so that only the overhang of it stays visible. A
 * horizontal drag (right to open, left to close) or openPane/closePane moves it; a touch on the
 * visible content of an open pane closes it.
 */
public class XtomSlidingPaneLayout extends FrameLayout {
	private final int touchSlop;
	private final float density;
	private int overhang;
	private final Paint fadePaint = new Paint();
	private int fadeColor;
	private View targetView;
	private boolean open;
	private float offset;
	private float downX, downY, startOffset;
	private boolean blocked, dragging;

	public XtomSlidingPaneLayout(Context context) {
		this(context, null);
	}

	public XtomSlidingPaneLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		density = getResources().getDisplayMetrics().density;
		overhang = (int) (32 * density);
	}

	/** Color laid over the content, in proportion to how far the pane is open. */
	public void setSliderFadeColor(int color) {
		fadeColor = color;
		invalidate();
	}

	/** Width in dp of the content left visible when the pane is open. */
	public void setOverhangSize(int size) {
		overhang = (int) (size * density);
		requestLayout();
	}

	/** A horizontal drag starting on this view does not move the pane. */
	public void setTargetView(View targetView) {
		this.targetView = targetView;
	}

	public void openPane() {
		open = true;
		setOffset(openWidth());
	}

	public void closePane() {
		open = false;
		setOffset(0);
	}

	private int openWidth() {
		return Math.max(0, getWidth() - overhang);
	}

	private void setOffset(float off) {
		offset = off;
		View menu = getChildAt(0);
		View content = getChildAt(1);
		if (content != null)
			content.setTranslationX(off);
		if (menu != null && menu.getVisibility() != GONE)
			menu.setVisibility(off > 0 ? VISIBLE : INVISIBLE);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!dragging)
			setOffset(open ? openWidth() : 0);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int width = openWidth();
		if (Color.alpha(fadeColor) == 0 || offset <= 0 || width == 0)
			return;
		fadePaint.setColor(fadeColor);
		fadePaint.setAlpha((int) (Color.alpha(fadeColor) * Math.min(1f, offset / width)));
		canvas.drawRect(offset, 0, getWidth(), getHeight(), fadePaint);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			return open && downX >= offset;
		case MotionEvent.ACTION_MOVE:
			return startDrag(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (startDrag(ev))
				setOffset(Math.max(0, Math.min(openWidth(), startOffset + ev.getX() - downX)));
			break;
		case MotionEvent.ACTION_UP:
			if (dragging ? offset > openWidth() / 2 : open && downX < offset)
				openPane();
			else
				closePane();
			dragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			setOffset(open ? openWidth() : 0);
			break;
		}
		return true;
	}

	private void down(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		startOffset = offset;
		dragging = false;
		blocked = !open && targetView != null && onTarget(ev);
	}

	/** Starts a drag when the move is horizontal past the slop, in the direction the pane can go. */
	private boolean startDrag(MotionEvent ev) {
		if (dragging)
			return true;
		float dx = ev.getX() - downX;
		if (blocked || Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(ev.getY() - downY)
				|| (open ? dx > 0 : dx < 0))
			return false;
		dragging = true;
		downX = ev.getX();
		return true;
	}

	private boolean onTarget(MotionEvent ev) {
		int[] me = new int[2];
		int[] it = new int[2];
		getLocationInWindow(me);
		targetView.getLocationInWindow(it);
		float x = ev.getX() + me[0] - it[0];
		float y = ev.getY() + me[1] - it[1];
		return targetView.isShown() && x >= 0 && y >= 0 && x < targetView.getWidth()
				&& y < targetView.getHeight();
	}
}
