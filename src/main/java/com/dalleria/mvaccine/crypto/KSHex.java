/*
 * Hex helpers of the crypto code; both methods pass straight through to HexUtils.
 */
package com.dalleria.mvaccine.crypto;

import com.WellaVik.mVaccine.webs.util.HexUtils;

public class KSHex
{
	public static String encodeUpper(byte[] data)
	{
		return HexUtils.toUpperHex(data);
	}

	public static byte[] decode(byte[] hex)
	{
		return HexUtils.fromHex(hex);
	}
}
