/*
 * Builds a horizontal row of square star images from the UURatingBar styled attributes and draws a
 * rating by filling a prefix of them. Each star's click listener, when taps are allowed, fills the
 * stars up to itself through setStar and then reports that number to the listener if one is set.
 */
package com.welvatro.zlg.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.uu.R;
import com.android.uu.utils.uuUtils;

/**
 * A row of stars (attributes of the UURatingBar styleable: starImageSize, starCount, starEmpty,
 * starFill, clickable). When clickable, tapping star n fills stars 1..n and reports n.
 */
public class UURatingBar extends LinearLayout {
	/**
	 * Drawable resource ids; 0 means none was given, and setStar then draws a plain colored square
	 * instead.
	 */
	private int starEmpty, starFill;
	private boolean clickable;
	private OnRatingChangeListener onRatingChangeListener;

	public UURatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UURatingBar);
		int size = (int) a.getDimension(R.styleable.UURatingBar_starImageSize, uuUtils.dip2px(context, 20));
		int count = a.getInteger(R.styleable.UURatingBar_starCount, 5);
		starEmpty = a.getResourceId(R.styleable.UURatingBar_starEmpty, 0);
		starFill = a.getResourceId(R.styleable.UURatingBar_starFill, 0);
		clickable = a.getBoolean(R.styleable.UURatingBar_clickable, true);
		a.recycle();
		for (int i = 0; i < count; i++) {
			// Copied per star so each listener reports its own 1-based position; the third star
			// reports 3.
			final int rating = i + 1;
			ImageView star = new ImageView(context);
			star.setScaleType(ImageView.ScaleType.FIT_CENTER);
			star.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			star.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!clickable)
						return;
					setStar(rating);
					if (onRatingChangeListener != null)
						onRatingChangeListener.onRatingChange(rating);
				}
			});
			addView(star);
		}
		// All stars start empty.
		setStar(0);
	}

	/** Fills the first n stars. */
	public void setStar(int n) {
		for (int i = 0; i < getChildCount(); i++) {
			ImageView star = (ImageView) getChildAt(i);
			// With 5 stars and n = 3, children 0-2 get the fill image and 3-4 the empty one; n of
			// 0 or less empties all, and n above the count fills all.
			int res = i < n ? starFill : starEmpty;
			if (res != 0)
				star.setImageResource(res);
			else
				star.setImageDrawable(new ColorDrawable(i < n ? 0xFFFFAA00 : 0xFFDDDDDD));
		}
	}

	public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
		this.onRatingChangeListener = onRatingChangeListener;
	}

	public interface OnRatingChangeListener {
		void onRatingChange(int ratingCount);
	}
}
