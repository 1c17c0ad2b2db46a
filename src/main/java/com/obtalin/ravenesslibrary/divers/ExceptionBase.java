package com.obtalin.ravenesslibrary.divers;

/**
 * An exception carrying a numeric error code next to its message.
 */
public class ExceptionBase extends Exception {
	public int codeCustom;

	public ExceptionBase(String message, int codeCustom) {
		super(message);
		this.codeCustom = codeCustom;
	}
}
