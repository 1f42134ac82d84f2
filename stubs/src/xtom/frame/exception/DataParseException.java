/*
 * A small working replacement of the outside library xtom.frame, written from its callers.
 */
package xtom.frame.exception;

/**
 * Thrown when an answer can not be parsed into its model.
 */
public class DataParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public DataParseException(Throwable cause) {
		super(cause);
	}
}
