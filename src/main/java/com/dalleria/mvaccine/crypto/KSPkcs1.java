/*
 * Verifies RSASSA-PKCS1-v1_5 signatures. The public key decrypts the signature into a DigestInfo
 * block, whose leading bytes select a digest algorithm from a fixed prefix table. The remaining
 * bytes are then compared with that digest of the message.
 */
package com.dalleria.mvaccine.crypto;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;

public class KSPkcs1
{
	// DER DigestInfo prefixes (with and without NULL parameters) and their digests
	private static final String[][] DIGEST_INFO = {
		{ "3021300906052b0e03021a05000414", "SHA-1" },
		{ "301f300706052b0e03021a0414", "SHA-1" },
		{ "302d300d06096086480165030402040500041c", "SHA-224" },
		{ "3031300d060960864801650304020105000420", "SHA-256" },
		{ "302f300b0609608648016503040201" + "0420", "SHA-256" },
		{ "3041300d060960864801650304020205000430", "SHA-384" },
		{ "3051300d060960864801650304020305000440", "SHA-512" },
		{ "3020300c06082a864886f70d020505000410", "MD5" },
	};

	/**
	 * RSASSA-PKCS1-v1_5 verification of signature over message. Returns 0 when the signature is
	 * valid, -1 when it is not.
	 */
	public int RsassaPkcs1V15Verify(KSPkcs1PublicKey pub, byte[] message, byte[] signature) throws KSException
	{
		byte[] digestInfo;
		try
		{
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, pub.mKey);
			digestInfo = cipher.doFinal(signature);
		}
		catch (javax.crypto.BadPaddingException | javax.crypto.IllegalBlockSizeException e)
		{
			// A signature that fails the padding or block-size checks counts as a plain mismatch
			// (-1), while other provider errors become KSException.
			return -1;
		}
		catch (GeneralSecurityException e)
		{
			throw new KSException("rsa error: " + e.getMessage());
		}
		// The hex is lowercased so it can match the table's lowercase prefixes; each prefix byte
		// is two hex characters.
		String hex = KSHex.encodeUpper(digestInfo).toLowerCase();
		for (String[] d : DIGEST_INFO)
		{
			if (!hex.startsWith(d[0]))
				continue;
			try
			{
				byte[] expected = MessageDigest.getInstance(d[1]).digest(message);
				// For example, 35 decrypted bytes after a 15-byte prefix leave 20 bytes to compare
				// with the digest.
				byte[] got = new byte[digestInfo.length - d[0].length() / 2];
				System.arraycopy(digestInfo, d[0].length() / 2, got, 0, got.length);
				// The first matching prefix decides the result, so a digest mismatch returns -1
				// without trying later entries.
				return MessageDigest.isEqual(expected, got) ? 0 : -1;
			}
			catch (GeneralSecurityException e)
			{
				throw new KSException("digest error: " + e.getMessage());
			}
		}
		return -1;
	}
}
