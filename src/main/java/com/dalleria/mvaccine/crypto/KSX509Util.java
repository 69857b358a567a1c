/*
 * Parses an X.509 certificate from bytes and hands out its RSA public key wrapped for KSPkcs1;
 * parse failures and non-RSA keys are both reported as KSException.
 */
package com.dalleria.mvaccine.crypto;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

public class KSX509Util
{
	private final X509Certificate mCert;

	// der: an X.509 certificate (DER or PEM)
	public KSX509Util(byte[] der) throws KSException
	{
		try
		{
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			mCert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(der));
		}
		catch (CertificateException e)
		{
			throw new KSException("certificate parse error: " + e.getMessage());
		}
	}

	public KSPkcs1PublicKey getPkcs1PublicKey() throws KSException
	{
		PublicKey key = mCert.getPublicKey();
		// Only RSA keys can be wrapped; any other algorithm throws, and the message names the
		// key's algorithm.
		if (!(key instanceof RSAPublicKey))
			throw new KSException("not an RSA key: " + key.getAlgorithm());
		return new KSPkcs1PublicKey((RSAPublicKey) key);
	}
}
