/*
 * A small working replacement of the outside library xtom.frame, written from its callers.
 */
package xtom.frame;

import java.util.ArrayList;

import android.app.Activity;

/**
 * Keeps the live activities so that all of them can be finished at once.
 */
public class XtomActivityManager {
	private static final ArrayList<Activity> activities = new ArrayList<Activity>();

	/** Called from an activity's onCreate. */
	public static void add(Activity activity) {
		activities.add(activity);
	}

	/** Called from an activity's onDestroy. */
	public static void remove(Activity activity) {
		activities.remove(activity);
	}

	/** Finishes every live activity. */
	public static void finishAll() {
		ArrayList<Activity> all = new ArrayList<Activity>(activities);
		activities.clear();
		for (Activity activity : all)
			activity.finish();
	}
}
