/*
 * A FilterException subtype, so a handler catching FilterException also catches it.
 */
package com.prirefen.alg.ecg.exceptions;

public class IllegalFrequencyException extends FilterException{

	public IllegalFrequencyException(String message)

	{
		super(message);
	}
}
