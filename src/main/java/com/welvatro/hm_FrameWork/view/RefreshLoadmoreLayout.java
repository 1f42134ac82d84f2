/*
 * Adds nothing to XtomRefreshLoadmoreLayout: both constructors pass straight through, the
 * two-argument one being the one XML inflation uses.
 */
package com.welvatro.hm_FrameWork.view;

import android.content.Context;
import android.util.AttributeSet;

import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * The app's pull-to-refresh / load-more layout.
 */
public class RefreshLoadmoreLayout extends XtomRefreshLoadmoreLayout {

	public RefreshLoadmoreLayout(Context context) {
		super(context);
	}

	public RefreshLoadmoreLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
