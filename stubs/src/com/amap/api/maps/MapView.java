// Stand-in for the AMap map SDK, written from the project's callers (not the real SDK).
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/** The map view: it holds an AMap and turns a tap into a map click. It draws nothing. */
public class MapView extends FrameLayout {
	private final AMap map = new AMap();
	private float downX, downY;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public AMap getMap() {
		return map;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			// A touch that stayed within the touch slop is a tap.
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop)
				map.tap(event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f);
			return true;
		default:
			return true;
		}
	}
}
