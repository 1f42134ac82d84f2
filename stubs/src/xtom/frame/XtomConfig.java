/*
 * A small working replacement of the outside library xtom.frame, written from its callers.
 */
package xtom.frame;

/**
 * Settings of the framework.
 */
public class XtomConfig {
	/** true: network images are fetched only over Wi-Fi. */
	public static boolean IMAGELOAD_ONLYWIFI = false;
}
