package com.dalleria.mvaccine.crypto;

import java.security.interfaces.RSAPublicKey;

// RSA public key as used by KSPkcs1.
public class KSPkcs1PublicKey
{
	final RSAPublicKey mKey;

	KSPkcs1PublicKey(RSAPublicKey key)
	{
		mKey = key;
	}
}
