package com.welvatro.zlg.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;

import com.welvatro.BaseConfig;

/**
 * A ViewPager that moves to the next page (after the last one back to the first) every few
 * seconds while it runs. setAdapter starts it; stopNext stops it.
 */
public class AutoChangeViewPager extends BaseViewPager {
	private int time = BaseConfig.TIMESPAN_PLAY;
	private Handler handler = new Handler();
	private Runnable next = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1)
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
			handler.postDelayed(this, time);
		}
	};

	public AutoChangeViewPager(Context context) {
		super(context);
	}

	public AutoChangeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Milliseconds between two page changes. */
	public void setTime(int time) {
		this.time = time;
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		startNext();
	}

	/** (Re)starts the page changes. */
	public void startNext() {
		handler.removeCallbacks(next);
		handler.postDelayed(next, time);
	}

	public void stopNext() {
		handler.removeCallbacks(next);
	}
}
