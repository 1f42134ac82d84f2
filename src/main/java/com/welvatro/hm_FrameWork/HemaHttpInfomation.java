package com.welvatro.hm_FrameWork;

/**
 * Describes one server request: id, absolute URL, description and whether it is the root (init) address.
 */
public interface HemaHttpInfomation {
	int getId();

	String getUrlPath();

	String getDescription();

	boolean isRootPath();
}
