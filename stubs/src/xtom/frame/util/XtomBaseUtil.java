/*
 * A small working replacement of the outside library xtom.frame, written from its callers.
 */
package xtom.frame.util;

import java.util.concurrent.atomic.AtomicInteger;

public class XtomBaseUtil {
	private static final AtomicInteger counter = new AtomicInteger();

	/** A file name (no extension) not given out before by this process. */
	public static String getFileName() {
		return System.currentTimeMillis() + "_" + counter.incrementAndGet();
	}
}
