/*
 * Holds one tab's name and server id, plus a flag used once for its first load.
 */
package com.welvatro.zlg.adapter;

import xtom.frame.XtomObject;

public class Params extends XtomObject {
	public String name;
	public String id;
	public boolean isFirstSetPrimary = true;

	public Params(String name, String id) {
		super();
		this.name = name;
		this.id = id;
	}

}
