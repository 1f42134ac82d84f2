/*
 * Clips the normal ImageView drawing to a rounded rectangle over the whole view, rebuilt on every
 * draw from the current size. A radius of 0 or less draws without clipping.
 */
package com.welvatro.hm_FrameWork.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is clipped to a rounded rectangle (a large radius gives a circle).
 */
public class RoundedImageView extends ImageView {
	private float cornerRadius;
	private final Path path = new Path();
	private final RectF rect = new RectF();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCornerRadius(float radius) {
		cornerRadius = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cornerRadius > 0) {
			// The radius is capped at half the shorter side: a 100x60 view with radius 50 uses 30,
			// which gives fully rounded short ends.
			float r = Math.min(cornerRadius, Math.min(getWidth(), getHeight()) / 2f);
			rect.set(0, 0, getWidth(), getHeight());
			path.reset();
			path.addRoundRect(rect, r, r, Path.Direction.CW);
			// Saving and restoring the canvas keeps the clip from affecting anything drawn on it
			// afterwards.
			canvas.save();
			canvas.clipPath(path);
			super.onDraw(canvas);
			canvas.restore();
		} else
			super.onDraw(canvas);
	}
}
