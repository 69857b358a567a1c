package com.dalleria.mvaccine.crypto;

public class KSHex
{
	private static final char[] UPPER = "0123456789ABCDEF".toCharArray();

	public static String encodeUpper(byte[] data)
	{
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data)
		{
			sb.append(UPPER[(b >> 4) & 0xF]);
			sb.append(UPPER[b & 0xF]);
		}
		return sb.toString();
	}

	// ASCII hex to bytes; null on odd length or a non-hex digit
	public static byte[] decode(byte[] hex)
	{
		if (hex == null || hex.length % 2 != 0)
			return null;
		byte[] out = new byte[hex.length / 2];
		for (int i = 0; i < out.length; i++)
		{
			int hi = Character.digit(hex[2 * i], 16);
			int lo = Character.digit(hex[2 * i + 1], 16);
			if (hi < 0 || lo < 0)
				return null;
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}
}
