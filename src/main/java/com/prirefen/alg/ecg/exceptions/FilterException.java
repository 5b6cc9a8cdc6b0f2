/*
 * Checked exception base for filter errors, carrying only a message.
 */
package com.prirefen.alg.ecg.exceptions;

public class FilterException extends Exception {

	public FilterException(String message)
	{
		super(message);
	}
}
