/*
 * A small working replacement of the outside library xtom.frame, written from its callers.
 */
package xtom.frame;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * Base adapter holding the Context its views are built with.
 */
public abstract class XtomAdapter extends BaseAdapter {
	protected Context mContext;

	public XtomAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public XtomAdapter(XtomFragment mFragment) {
		this(mFragment.getActivity());
	}

	/** True for null or blank text. */
	protected boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}
}
