/*
 * A small working replacement of the outside library xtom.frame, written from its callers.
 */
package xtom.frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;

/**
 * ListView that loads the pictures of its rows.
 */
public class XtomListView extends ListView {
	private XtomImageWorker imageWorker;

	public XtomListView(Context context) {
		super(context);
	}

	public XtomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XtomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Loads the picture of a row (position) at once; index numbers the pictures of one row. */
	public void addTask(int position, int index, XtomImageTask task) {
		if (imageWorker == null)
			imageWorker = new XtomImageWorker(getContext());
		imageWorker.loadImage(task);
	}
}
