/*
 * Checked error of the crypto helpers, carrying only a message.
 */
package com.dalleria.mvaccine.crypto;

public class KSException extends Exception
{
	public KSException(String message)
	{
		super(message);
	}
}
