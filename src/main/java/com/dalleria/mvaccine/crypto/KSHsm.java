/*
 * Builds and parses the messages of a multi-step exchange in which the device identifies itself by
 * a carrier byte and phone number, receives a server RSA public key and policy list, derives SEED
 * session keys, and then either receives a certificate and key or signs server-supplied data with
 * a local certificate. Each encodeN builds a plaintext message, usually starting with the 21-byte
 * protocol header, and wraps it with KSClient.encrypt; each matching decodeN unwraps it with
 * KSClient.decrypt and stores what it parsed in fields. State passes between steps only through
 * those fields: decode101/decode111 set the public key and site code,
 * encodePutEM/encodeGetCertificate derive the session key, IV and MAC key through _kDF,
 * decode103/decode12 fill the data to sign, and encode105 consumes it. Calls therefore have to
 * follow that order on one instance.
 */
package com.dalleria.mvaccine.crypto;

import android.content.Context;

import java.io.IOException;

public class KSHsm
{
	private static final String DEBUG_TAG = "KSHSM";
	/**
	 * Failure code read through getLastError; in this class only encode105 changes it, to -102,
	 * and nothing resets it to 0.
	 */
	protected int    mErrCode = 0;

	protected byte[][] mSignSource;			// plain texts to sign
	protected byte[][] mSignSha1;			// SHA-1 digests to sign
	protected byte[][] mSignSha2;			// SHA-256 digests to sign

	protected int numOfplain;				// number of plain texts
	/**
	 * Extra bytes after the data to sign in modes 0x03, 0x04, 0x13 and 0x14, filled by
	 * _getPlainText; this class's encoders do not read it.
	 */
	protected byte[]   mSignAlternation;

	/**
	 * Certificate and key received by decodeGetCertificate; both are set before its MAC check, so
	 * they hold the received bytes even when it returns -105.
	 */
	byte[]   movedCert;
	byte[]   movedKey;

	protected byte[][] mPolicyList;			// policy list
	protected int mListNum;					// list number (acceptlist)

	/**
	 * Mode byte taken from the first decrypted byte in decode103/decode12; it selects the layout
	 * _getPlainText parses and the signing branch in encode105.
	 */
	protected byte mShouldShowSource;		// hsm should be showed source
	protected byte[]   mVirtualSource;		// hsm virtual source

	// from KSPhoneInfo : phone number
	private String phoneNumber;

	/**
	 * One KSClient carries the outer encryption for every message; encode0/decode0 drive its key
	 * setup through keyInit and keyFinal.
	 */
	private KSClient mXc;					// encryption class

	// from prev message
	private int    mPubKeyLength;			// public key Length
	/**
	 * Set by decode101/decode111; encodePutEM and encodeGetCertificate build a KSPkcs1PublicKey
	 * from it, so one of those decoders has to run first.
	 */
	private byte[] mPubKeyValue; 			// public key
	private byte[] mAcceptList; 
	/**
	 * decode111 returns an error code before any parsing when this byte is 0x02 to 0x07.
	 */
	private byte   mResultcode;				// 111 resultcode	

	/**
	 * Filled by _kDF as 16-byte SEED key, 16-byte CBC IV and 20-byte MAC key; _seedEncrypt,
	 * _seedDecrypt and the MAC check use them, so _kDF must run on this instance before those.
	 */
	private byte[] mSessionKey = new byte[16];
	private byte[] mIV = new byte[16];
	private byte[] mMacKey = new byte[20];

	private static final int SHA1_DIGEST_LENGTH = 20;
	private static final int SHA256_DIGEST_LENGTH = 32;

	// site code : normal = 1, xecureWeb = 2
	protected byte siteCode;

	/**
	 * Leaves phone data to whatever KSPhoneInfo already holds; _getProtocolHeader reads it from
	 * there.
	 */
	public KSHsm()
	{
		mXc = new KSClient();
	}

	/**
	 * Loads phone data from the Context into KSPhoneInfo, which _getProtocolHeader and
	 * _getPhoneNumber later read.
	 */
	public KSHsm(Context context)
	{
		mXc = new KSClient();
		KSPhoneInfo.setPhoneInfo(context);
	}

	/**
	 * Stores the given phone number in KSPhoneInfo, where the header builder reads it.
	 */
	public KSHsm(String inputPhoneNumber, Context context)
	{
		mXc = new KSClient();
		KSPhoneInfo.setPhoneNumber(inputPhoneNumber, context);
	}

	/**
	 * Pass-throughs to the shared KSClient; no header or length framing is added.
	 */
	protected byte[] justEnc(byte[] dataToEnc) throws IOException, KSException
	{
		return mXc.encrypt(dataToEnc);
	}

	protected byte[] justDec(byte[] encedData) throws IOException, KSException
	{
		return mXc.decrypt(encedData);
	}

	/**
	 * Results of keyInit and keyFinal are passed back unchanged.
	 */
	protected byte[] encode0() throws IOException, KSException
	{
		return mXc.keyInit();
	}

	protected int decode0(byte[] decededData) throws IOException, KSException
	{
		return mXc.keyFinal(decededData);
	}

	/**
	 * Returns the 21-byte header followed by five zero bytes, left unencrypted, unlike the other
	 * encoders: 21 + 5 = 26 bytes.
	 */
	protected byte[] encode2() throws IOException, KSException
	{
		byte[] header = _getProtocolHeader();
		byte[] enconde2Msg = new byte[header.length + 5];
		System.arraycopy(header, 0, enconde2Msg, 0, header.length);

		return enconde2Msg;
	}

	/**
	 * The request body is only the header, wrapped by KSClient.encrypt; encode103 and encode10
	 * build the same bytes.
	 */
	protected byte[] encode101() throws IOException, KSException
	{
		byte[] header = _getProtocolHeader();

		return mXc.encrypt(header);
	}
	
	/**
	 * Layout before encryption: header, 2-byte big-endian token length, token bytes. Example:
	 * token "abc" gives 21 + 2 + 3 = 26 bytes with length bytes 0x00 0x03. A null token sends
	 * length 0 and no token bytes.
	 */
	protected byte[] encode111(String token) throws IOException, KSException
	{
		byte[] header = _getProtocolHeader();
	 	if(token!=null)
        {
            // getBytes uses the platform default charset, so the length counts encoded bytes;
            // lengths above 65535 lose their high bits in the 2-byte field.
            byte[] token_data = token.getBytes();
            KSLogger.trace("encode111 입력된 토큰 데이터 길이 : " + token_data.length);
            KSLogger.trace("encode111 phone까지의 데이터 길이 : " + header.length);
            
    	    byte[] enconde1Msg = new byte[ header.length + 2 + token_data.length ];		
    	    System.arraycopy(header, 0, enconde1Msg, 0, header.length);
	    
    	    int pos = 0 + header.length;
	    
    	    enconde1Msg[pos++] = (byte)((token_data.length >> 8) & 0xFF);
    	    enconde1Msg[pos++] = (byte)(token_data.length & 0xFF);
	    
    	    System.arraycopy(token_data, 0, enconde1Msg, pos, token_data.length);
    	    pos += token_data.length;
	    
            KSLogger.trace("encode111 token_data 데이터 길이 : " + token_data.length);
            KSLogger.trace("encode111 enconde1Msg 데이터 길이 : " + enconde1Msg.length);
            return mXc.encrypt(enconde1Msg);
	    }
	    else
	    {
            KSLogger.trace("encode111 입력된 토큰 데이터 : " + token);
            KSLogger.trace("encode111 phone까지의 데이터 길이 : " + header.length);
                
            byte[] enconde1Msg = new byte[ header.length + 2 ];      
            System.arraycopy(header, 0, enconde1Msg, 0, header.length);
        
            int pos = 0 + header.length; 
        
            enconde1Msg[pos++] = (byte)(0 & 0xFF);
            enconde1Msg[pos++] = (byte)(0 & 0xFF);
    
            return mXc.encrypt(enconde1Msg);
	    }
	} 

    /**
     * Returns 0 or a negative code taken from the trailing result byte; otherwise it parses the
     * same fields as decode101 from the start of the same buffer.
     */
    protected int decode111(byte[] encedData) throws IOException, KSException
    {
        byte[] result = mXc.decrypt(encedData);
        KSLogger.printHex("encode101() result ===> ",result);

        //마지막 1바이트를 읽는 부분 : result.length - 1번째
        KSLogger.trace("decode111 pos  : " + (result.length-1));
        KSLogger.trace("decode111 result.length  : " + result.length);
	    mResultcode = result[(result.length-1)];
	    KSLogger.trace("decode111 입력된 결과 데이터 : " + mResultcode);
	    
        // Mapping: 0x02 to -501, 0x03 to -502, 0x04 to -504, 0x05 to -505, 0x06 to -506, 0x07 to
        // -507. 0x00 and every other value, including 0x01, fall through to parsing.
        switch(mResultcode)
        { 
        case (byte)0x00:
            break;
        case (byte)0x02:
            KSLogger.trace("mResultcode 변조 = 0x02");
            return -501;
        case (byte)0x03:
            KSLogger.trace("mResultcode 변조 = 0x03");
            return -502;
        case (byte)0x04:
            KSLogger.trace("mResultcode 변조 = 0x04");
            return -504;
        case (byte)0x05:
            KSLogger.trace("mResultcode 변조 = 0x05");
            return -505;
        case (byte)0x06:
            KSLogger.trace("mResultcode 변조 = 0x06");
            return -506;
        case (byte)0x07:
            KSLogger.trace("mResultcode 변조 = 0x07");
            return -507;
        default:
            break;
        }
        
	    int pos = 0;

	    // Layout: site code byte, 2-byte public key length, key, 2-byte accept list length, accept
	    // list. Example: leading bytes 0x01 0x00 0x80 give site code 1 and a 128-byte key.
	    siteCode = result[pos++];
        KSLogger.trace("siteCode  <- if 0x01 normal  &   0x02 xecureWeb ========"+siteCode);

	    mPubKeyLength = ( ( ((int) result[pos++]) & 0xff) << 8);
	    mPubKeyLength |= ( ((int) result[pos++]) & 0xff);
	    KSLogger.trace("public key Len : " + mPubKeyLength);

	    mPubKeyValue = new byte[mPubKeyLength];
	    System.arraycopy(result, pos, mPubKeyValue, 0, mPubKeyValue.length);
	    pos += mPubKeyLength;

	    int acceptListLength = ( ((int) result[pos++]) & 0xff) << 8;
	    acceptListLength += ( ((int) result[pos++]) & 0xff);
	    KSLogger.trace("acceptList Len : " + acceptListLength);

	    // An empty accept list leaves mAcceptList from any earlier call; the next block then sets
	    // mListNum to 0 and leaves mPolicyList untouched.
	    if (!(acceptListLength==0))
	    {
	        mAcceptList = new byte[acceptListLength];
		    System.arraycopy(result, pos, mAcceptList, 0, mAcceptList.length);
	    }      
        else
        {
            KSLogger.trace("there is no acceptable list");
        }
	    
        if (!(acceptListLength==0))
        {
            // The list's first two bytes are the entry count; entries start after a 3-byte prefix,
            // so the third prefix byte is skipped unread.
            mListNum  = ((mAcceptList[0] & 0xFF )<< 8) + (mAcceptList[1] & 0xFF );

            mPolicyList = new byte[mListNum][];

            int acceptListlength = (acceptListLength-3);
            byte[] tmpList = new byte[acceptListlength];

   	    	System.arraycopy(mAcceptList, 3, tmpList, 0, tmpList.length);

            int point = 0;
            int first = point;

            // Each entry runs to its second ';'. point ends just past that ';', and point-first-1
            // drops it while keeping the first. Example: "a;b;c;d;" with count 2 gives "a;b" and
            // "c;d".
            for (int i=0 ; i<mListNum ; i++)
            {
                int cutVal=0;
                // If a second ';' is missing, the scan runs past tmpList and throws
                // ArrayIndexOutOfBoundsException.
                while(cutVal<2)
                {
                    if ( (tmpList[point++] == (byte)';'))
                    {
                        cutVal += 1;
                    }
                }
                
	    		mPolicyList[i] = new byte[point-first-1];
       			System.arraycopy(tmpList, first, mPolicyList[i],  0, mPolicyList[i].length);
		       	first = point;
            }
        }
        else
        {
            mListNum = 0;
        }
		return 0;
    } 
	/**
	 * Same parse as the success path of decode111, with no result byte check and no return value.
	 */
	protected void decode101(byte[] encedData) throws IOException, KSException
	{
		byte[] result = mXc.decrypt(encedData);
        KSLogger.printHex("encode101() result ===> ",result);

	    int pos = 0;

	    siteCode = result[pos++];
        KSLogger.trace("result " + result);
        KSLogger.trace("siteCode  <- if 0x01 normal  &   0x02 xecureWeb ========"+siteCode);

	    mPubKeyLength = ( ( ((int) result[pos++]) & 0xff) << 8);
	    mPubKeyLength |= ( ((int) result[pos++]) & 0xff);
	    KSLogger.trace("public key Len : " + mPubKeyLength);

	    mPubKeyValue = new byte[mPubKeyLength];
	    System.arraycopy(result, pos, mPubKeyValue, 0, mPubKeyValue.length);
	    pos += mPubKeyLength;

	    int acceptListLength = ( ((int) result[pos++]) & 0xff) << 8;
	    acceptListLength += ( ((int) result[pos++]) & 0xff);
	    KSLogger.trace("acceptList Len : " + acceptListLength);

	    if (!(acceptListLength==0))
	     {
	         mAcceptList = new byte[acceptListLength];
	 	    System.arraycopy(result, pos, mAcceptList, 0, mAcceptList.length);
	     }      
	         else
	     {
	                 KSLogger.trace("there is no acceptable list");
	     }

		 if (!(acceptListLength==0))
		 {
		        mListNum  = ((mAcceptList[0] & 0xFF )<< 8) + (mAcceptList[1] & 0xFF );

		        mPolicyList = new byte[mListNum][];

		        int acceptListlength = (acceptListLength-3);
		        byte[] tmpList = new byte[acceptListlength];

			  	System.arraycopy(mAcceptList, 3, tmpList, 0, tmpList.length);

		        int point = 0;
		        int first = point;

		        for (int i=0 ; i<mListNum ; i++)
		        {
		            int cutVal=0;
		            while(cutVal<2)
		            {
		                if ( (tmpList[point++] == (byte)';'))
		                {
		                    cutVal += 1;
		                }
		            }
	                
				    mPolicyList[i] = new byte[point-first-1];
				   	System.arraycopy(tmpList, first, mPolicyList[i],  0, mPolicyList[i].length);
				   	first = point;
		        }
		 }
        else
        {
            mListNum = 0;
        }
	}



	/**
	 * 48 random bytes feed _kDF, which sets the session key, IV and MAC key; the same 48 bytes are
	 * RSA-encrypted under mPubKeyValue into the message.
	 */
	protected byte[] encodePutEM() throws IOException, KSException 
	{
		byte[] header = _getProtocolHeader();

    	KSRand srand = new KSRand();
    	byte[] emPlain = srand.getRandByte(48);
    	_kDF(emPlain);

    	int nEMLen;
    	KSPkcs1PublicKey key = new KSPkcs1PublicKey(mPubKeyValue);

    	// nWordSize of at most 0x21 gives 128-byte output, larger values 256 bytes, which sizes
    	// emEnc and the length field.
    	if (key.nWordSize <= 0x21)
    	{
        	nEMLen = 128;
	    }
    	else// rsa 2048
    	{
        	nEMLen = 256;
    	}
    	byte[] emEnc = new byte[nEMLen];

    	if (KSNative.nativeEmeEncrypt(emEnc, mPubKeyValue, mPubKeyValue.length, emPlain, emPlain.length) != 0)
    	{
    		KSLogger.error("nativeEmeEncrypt error");
    	}

    	byte[] phoneNumbertemp = null;
    	phoneNumbertemp =_getPhoneNumber();
    	byte[] enc_MDN = null;
    	// Must come after _kDF, since _seedEncrypt reads mSessionKey and mIV; the 20-byte padded
    	// number is padded to 32 bytes before encryption.
    	enc_MDN = _seedEncrypt(phoneNumbertemp);

    	// Layout: header, tag byte, 2-byte EM length, EM, 1-byte encrypted-number length,
    	// encrypted number. For a 128-byte EM that is 21 + 1 + 2 + 128 + 1 + enc_MDN.length.
    	byte[] enconde89Msg = new byte[header.length + 1 + 2 + nEMLen + 1 + enc_MDN.length];       
    	System.arraycopy(header, 0, enconde89Msg, 0, header.length);
    	{
	    	int pos = 0 + header.length;
        	enconde89Msg[pos++] = (byte)0x59;
            enconde89Msg[pos++] = (byte)((nEMLen >> 8) & 0xFF);
        	enconde89Msg[pos++] = (byte)(nEMLen & 0xFF);
        	System.arraycopy(emEnc, 0, enconde89Msg, pos, emEnc.length);
        	pos += emEnc.length;    
        	enconde89Msg[pos++] = (byte)(enc_MDN.length);          

		    System.arraycopy(enc_MDN, 0, enconde89Msg, pos, enc_MDN.length);
	    }
	    return mXc.encrypt(enconde89Msg);
	}

	/**
	 * Does not decrypt; returns 0 only for an empty reply and -1 for any other length.
	 */
	public int decodePutEM(byte[] encedData) throws IOException, KSException
	{
		int idx = 0;
		if (encedData.length == idx)
		{
			return 0;
		}

		return -1;
	}

	/**
	 * Same key derivation and layout as encodePutEM except the tag byte; the keys derived here are
	 * what decodeGetCertificate uses for the reply.
	 */
	protected byte[] encodeGetCertificate() throws IOException, KSException
	{
		byte[] header = _getProtocolHeader();

    	KSRand srand = new KSRand();
    	byte[] emPlain = srand.getRandByte(48);
   		_kDF(emPlain);

    	int nEMLen;
    	KSPkcs1PublicKey key = new KSPkcs1PublicKey(mPubKeyValue);

    	if (key.nWordSize <= 0x21)
    	{
        	nEMLen = 128;
	    }
    	else// rsa 2048
    	{
        	nEMLen = 256;
    	}
    	byte[] emEnc = new byte[nEMLen];

    	if (KSNative.nativeEmeEncrypt(emEnc, mPubKeyValue, mPubKeyValue.length, emPlain, emPlain.length) != 0)
    	{
    		KSLogger.error("nativeEmeEncrypt error");
    	}

    	byte[] phoneNumbertemp = null;
    	phoneNumbertemp =_getPhoneNumber();
    	byte[] enc_MDN = null;
    	enc_MDN = _seedEncrypt(phoneNumbertemp);

    	byte[] enconde88Msg = new byte[header.length + 1 + 2 + nEMLen + 1 + enc_MDN.length];       
    	System.arraycopy(header, 0, enconde88Msg, 0, header.length);
	    {
		    int pos = 0 + header.length;
    	    enconde88Msg[pos++] = (byte)0x4E;
		    enconde88Msg[pos++] = (byte)((nEMLen >> 8) & 0xFF);
		    enconde88Msg[pos++] = (byte)(nEMLen & 0xFF);
		    System.arraycopy(emEnc, 0, enconde88Msg, pos, emEnc.length);
		    pos += emEnc.length;    
		    enconde88Msg[pos++] = (byte)(enc_MDN.length);          

		    System.arraycopy(enc_MDN, 0, enconde88Msg, pos, enc_MDN.length);
		    pos += enc_MDN.length;
		}
	    return mXc.encrypt(enconde88Msg);
	}

	/**
	 * Returns 0 when the MAC matches and -105 when it does not; throws IOException if SEED
	 * decryption yields null.
	 */
	protected int decodeGetCertificate(byte[] encedData) throws IOException, KSException
	{
		byte[] decRet = mXc.decrypt(encedData);

		// The first 2 decrypted bytes are skipped; the rest is SEED ciphertext under the keys from
		// the last _kDF run.
		byte[] decRet1 = new byte[decRet.length - 2];
		System.arraycopy(decRet, 2, decRet1, 0, (decRet.length-2));
		byte[] seedDecryptedBuf = _seedDecrypt(decRet1);
		if (seedDecryptedBuf == null)
		{
			throw new IOException("seed decryption failed");
		}

		int pos = 0;
		// Plaintext layout: 2-byte cert length, cert, 2-byte key length, key, 1-byte MAC length,
		// MAC. Padding left by _seedDecrypt is ignored because parsing follows the length fields.
		int certLen = (((int) seedDecryptedBuf[pos++]) & 0xff) << 8;
		certLen += ((int) seedDecryptedBuf[pos++]) & 0xff;

		movedCert = new byte[certLen];
		System.arraycopy(seedDecryptedBuf, pos, movedCert, 0, certLen);
		pos += certLen;
	
		int keyLen = (((int) seedDecryptedBuf[pos++]) & 0xff) << 8;
		keyLen += ((int) seedDecryptedBuf[pos++]) & 0xff;
		movedKey = new byte[keyLen];
		System.arraycopy(seedDecryptedBuf, pos, movedKey, 0, keyLen);

		pos += keyLen;

		int hashLength = (((int) seedDecryptedBuf[pos++]) & 0xff);
		byte[] integertyHashRet = new byte[hashLength];

		System.arraycopy(seedDecryptedBuf, pos, integertyHashRet, 0, hashLength);

		// The MAC covers the leading 2 + certLen + 2 + keyLen bytes, both length fields and both
		// blobs but not the MAC field. Example: certLen 1000 and keyLen 1200 give 2204 bytes.
		byte[] paramForHashReal = new byte[2 + certLen + 2 + keyLen];
		pos = 0;

		System.arraycopy(seedDecryptedBuf, pos, paramForHashReal, 0, paramForHashReal.length);

		// Uses mMacKey from _kDF; movedCert and movedKey are already set, so a mismatch still
		// leaves them filled.
		byte[] hashReal = mXc.getMac(mMacKey, paramForHashReal);

		if (!_bytesCmp(integertyHashRet, hashReal)) 
		{
			return -105;
		}

		return 0;
	}

	protected byte[] encode103() throws IOException, KSException
	{
		byte[] header = _getProtocolHeader();

		return mXc.encrypt(header);
	}

	/**
	 * Byte 0 is the mode, bytes 1-2 are skipped and bytes from 3 on are SEED ciphertext; the mode
	 * is stored before _getPlainText because it switches on it.
	 */
	protected void decode103(byte[] encedData) throws IOException, KSException
	{
		byte[] decRet = mXc.decrypt(encedData);
    	byte[] decRet1 = new byte[decRet.length-3];
    	KSLogger.d(DEBUG_TAG, "dresult ...... : " + decRet);

    	System.arraycopy(decRet, 3, decRet1, 0, (decRet.length-3));

    	byte[] buf = _seedDecrypt(decRet1);
    	if (buf == null)
    	{
    		throw new IOException("seed decryption failed");
    	}
		mShouldShowSource = (byte) (0xFF & decRet[0]);

		KSLogger.d(DEBUG_TAG, "decode103 mShouldShowSource ...... : " + mShouldShowSource);

		_getPlainText(buf);
    	KSLogger.d(DEBUG_TAG, "PlainText ...... : " + buf);
	}

	//send signed data
	protected byte[] encode105(String certPath, byte[] password) throws IOException, KSException
	{
		KSPkcs8Util EncrpyKey;
		// Returns the encrypted signed-data message, or null when signing or key decryption throws
		// (mErrCode -102) or the mode has no branch. The password array is zeroed only once the
		// private key decrypts.
		byte[] header = _getProtocolHeader();

		// Key and certificate come from fixed file names under certPath; the signing key size
		// comes from this certificate, not from mPubKeyValue.
		byte[] pkcs8PrivateKey = KSUtil.readFile(certPath+"/signPri.key");

		KSLogger.trace("encode105 pkcs#8 key length : " + pkcs8PrivateKey.length);
		byte[] signer = KSUtil.readFile(certPath+"/signCert.der");
		int nEMLen;
		KSX509Util cert = new KSX509Util(signer);

		KSPkcs1PublicKey key = cert.getPkcs1PublicKey();

		if(key.nWordSize <= 0x21) 	// rsa 1024
		{
			nEMLen = 128;
		}
		else								// rsa 2048
		{
			nEMLen = 256;
        }

		byte[] smimeMsg;

		try // signedData
		{
			KSLogger.d("mShouldShowSource","mShouldShowSource= "+mShouldShowSource);
			KSLogger.d("siteCode","siteCode= "+siteCode);
			// Modes 0x01-0x03 sign the first plain text; 0x04 signs the SHA-1 digest for a
			// 128-byte key or SHA-256 otherwise, with the digest flag true. siteCode 1 selects
			// pkcs1Sign, any other value pkcs1SignOther.
			switch(mShouldShowSource)
			{
				case 0x01:
                case 0x02:
                    if(siteCode ==1) {
                        smimeMsg = KSCms.pkcs1Sign(mSignSource[0], certPath, password, nEMLen, false);
                    }
                    else {
                    	smimeMsg = KSCms.pkcs1SignOther(mSignSource[0], certPath, password, nEMLen, false);
                    }
                    break;
                case 0x03:
                	if(siteCode ==1) {
                        smimeMsg = KSCms.pkcs1Sign(mSignSource[0], certPath, password, nEMLen, false);
                    }
                    else {
                    	smimeMsg = KSCms.pkcs1SignOther(mSignSource[0], certPath, password, nEMLen, false);
                    }
                    break;
                case 0x04:
                	if( nEMLen == 128 ) {
                		if(siteCode ==1) {
                        	smimeMsg = KSCms.pkcs1Sign(mSignSha1[0], certPath, password, nEMLen, true);
                    	}
                    	else {
                    		smimeMsg = KSCms.pkcs1SignOther(mSignSha1[0], certPath, password, nEMLen, true);
                    	}
                	}
                	else {
                		if(siteCode ==1) {
                        	smimeMsg = KSCms.pkcs1Sign(mSignSha2[0], certPath, password, nEMLen, true);
                    	}
                    	else {
                    		smimeMsg = KSCms.pkcs1SignOther(mSignSha2[0], certPath, password, nEMLen, true);
                    	}
                	}
                    break;
                case 0x11:
                case 0x12:
                case 0x13:
                		// Multi-text packing: a count byte, then per signature a 2-byte length and
                		// the bytes. Example: two 128-byte signatures give 1 + 2*(2+128) = 261
                		// bytes.
                		byte[][] smimeMsgAry = new byte[numOfplain][];
           				int totalLength = 0;
           				for(int i=0;i<numOfplain;i++) {
           					if(siteCode ==1) {
           						smimeMsgAry[i] = KSCms.pkcs1Sign(mSignSource[i], certPath, password, nEMLen, false);
                        	}
                        	else {
                    			smimeMsgAry[i] = KSCms.pkcs1SignOther(mSignSource[i], certPath, password, nEMLen, false);
                    		}
                        	totalLength = totalLength + (2 + smimeMsgAry[i].length);
                		}

                		smimeMsg = new byte[ totalLength + 1 ];
                		// numOfplain was read from one byte in _getPlainText, so it fits this
                		// count byte.
                		smimeMsg[0] = (byte)numOfplain;

                		int startPoint = 1;
                		for(int i=0;i<numOfplain;i++) {
			    			smimeMsg[startPoint++] = (byte)(( smimeMsgAry[i].length >>> 8 ) & 0xFF );
			    			smimeMsg[startPoint++] = (byte)( smimeMsgAry[i].length & 0xFF );
			    			System.arraycopy(smimeMsgAry[i], 0, smimeMsg, startPoint, smimeMsgAry[i].length);
			    			startPoint = startPoint + smimeMsgAry[i].length;
			    		}
                    	break;
                case 0x14:
                		// Same packing as the multi-text modes, but each entry signs a digest
                		// chosen by key size as in mode 0x04.
                		byte[][] smimeMsgAry2 = new byte[numOfplain][];
           				int totalLength2 = 0;
           				for(int i=0;i<numOfplain;i++) {
           					if(siteCode ==1) {
           						if( nEMLen == 128 ) {
           							smimeMsgAry2[i] = KSCms.pkcs1Sign(mSignSha1[i], certPath, password, nEMLen, true);
           						} 
          								else {
           							smimeMsgAry2[i] = KSCms.pkcs1Sign(mSignSha2[i], certPath, password, nEMLen, true);
           						}
                        	}
                        	else {
                        		if( nEMLen == 128 ) {
                        			smimeMsgAry2[i] = KSCms.pkcs1SignOther(mSignSha1[i], certPath, password, nEMLen, true);
                        		} 
                        			else {
                        			smimeMsgAry2[i] = KSCms.pkcs1SignOther(mSignSha2[i], certPath, password, nEMLen, true);
                        		}
                    		}
                        	totalLength2 = totalLength2 + (2 + smimeMsgAry2[i].length);
                		}

                		smimeMsg = new byte[ totalLength2 + 1 ];
                		smimeMsg[0] = (byte)numOfplain;

                		int startPoint2 = 1;
                		for(int i=0;i<numOfplain;i++) {
			    			smimeMsg[startPoint2++] = (byte)(( smimeMsgAry2[i].length >>> 8 ) & 0xFF );
			    			smimeMsg[startPoint2++] = (byte)( smimeMsgAry2[i].length & 0xFF );
			    			System.arraycopy(smimeMsgAry2[i], 0, smimeMsg, startPoint2, smimeMsgAry2[i].length);
			    			startPoint2 = startPoint2 + smimeMsgAry2[i].length;
			    		}
                    	break;
                // Mode 0xFF sends the raw private key file bytes in place of a signature.
                case (byte)0xFF:
                	smimeMsg = new byte[pkcs8PrivateKey.length];
					System.arraycopy(pkcs8PrivateKey,0,smimeMsg,0,pkcs8PrivateKey.length);
				break;
				// With an unknown mode smimeMsg stays null, yet the key decryption below still
				// runs and clears the password before null is returned.
				default :
					smimeMsg = null;
			}
		}
		catch(KSException e)
		{
            KSLogger.d("KSHsm.java","catch (KSException e) 001");
			mErrCode = -102;
			return null;
        }

		EncrpyKey = new KSPkcs8Util();

		try
		{
    		// Only mInfo's random value is used afterwards; a wrong password surfaces here as
    		// KSException.
    		EncrpyKey.getDecryptedPrivateKey(pkcs8PrivateKey, password);

            // Overwrites the caller's array in place, after every signing call above has used it.
            if (password != null && password.length > 0)
            {
                int i;
                int nLen = password.length;
                for (i=0; i<nLen; i++)
                    password[i] = 0;
            }
		}
		catch(KSException e)
		{
            KSLogger.d("KSHsm.java","catch (KSException e) 002");
			mErrCode = -102;
			return null;
        }

		byte[] rand = EncrpyKey.mInfo.getRandom();

		if(smimeMsg == null)
		{
			return null;
		}

		// Inner layout: 2-byte signed-data length, signed data, 2-byte cert length, cert, 1-byte
		// random length, random. The block is SEED-encrypted, then prefixed with the header and a
		// 2-byte ciphertext length.
		byte[] enconde83Msg = new byte[ 2 + smimeMsg.length + 2 + signer.length + 1 + rand.length];      
		{
			int pos = 0;
			enconde83Msg[pos++] = (byte)((smimeMsg.length >>> 8) & 0xFF);
        	enconde83Msg[pos++] = (byte)(smimeMsg.length & 0xFF);
        	System.arraycopy(smimeMsg, 0, enconde83Msg, pos, smimeMsg.length);
        	pos += smimeMsg.length;             
        	enconde83Msg[pos++] = (byte)((signer.length >>> 8) & 0xFF);
        	enconde83Msg[pos++] = (byte)(signer.length & 0xFF);

		    System.arraycopy(signer, 0, enconde83Msg, pos, signer.length);
		    pos = pos + signer.length;     
	    	enconde83Msg[pos++] = (byte)(rand.length & 0xFF);

		    System.arraycopy(rand, 0, enconde83Msg, pos, rand.length); 
		}

	    byte[] seedencedBuf = _seedEncrypt(enconde83Msg);

	    byte[] enconde83MsgEnced = new byte[header.length + 2 + seedencedBuf.length];       
	    System.arraycopy(header, 0, enconde83MsgEnced, 0, header.length);
	    
	    int pos = 0 + header.length;
	
		enconde83MsgEnced[pos++] = (byte)((seedencedBuf.length >>> 8) & 0xFF);
        enconde83MsgEnced[pos++] = (byte)(seedencedBuf.length & 0xFF);

		System.arraycopy(seedencedBuf, 0, enconde83MsgEnced, pos, seedencedBuf.length);

		return mXc.encrypt(enconde83MsgEnced);
	}

	/**
	 * Only the first decrypted byte is read: 1 gives -101, any other value 0.
	 */
	protected int decode105(byte[] encedData) throws IOException, KSException
	{
		byte result = mXc.decrypt(encedData)[0];
		if(result == 1)
		{
			return -101;
		}
		else
		{
			return 0;
		}
	}
	
	protected byte[] encode10() throws IOException, KSException
	{
	    byte[] header = _getProtocolHeader();

	    return mXc.encrypt(header);
	}

	/**
	 * Layout: 2-byte length, then that many bytes into mVirtualSource. Example: 0x00 0x05 copies
	 * bytes 2 to 6.
	 */
	protected int decode10(byte[] encedData) throws IOException, KSException
	{
		byte[] result = mXc.decrypt(encedData);

		int pos = 0;
		int virtualSourceLength = (((int) result[pos++]) & 0xff) << 8;
		virtualSourceLength += ((int) result[pos++]) & 0xff;

		mVirtualSource = new byte[virtualSourceLength];
  		System.arraycopy(result, (0 + 2), mVirtualSource, 0,  mVirtualSource.length);

		return 0;
	}

	/**
	 * Sends the local certificate SEED-encrypted under the key and IV from the last _kDF run;
	 * layout is header, 2-byte length, ciphertext.
	 */
	protected byte[] encode12(String certPath) throws IOException, KSException
	{
	    byte[] header = _getProtocolHeader();

		byte[] signer = KSUtil.readFile(certPath+"/signCert.der");
		byte[] seedencedBuf = _seedEncrypt(signer);

		byte[] enconde82Msg = new byte[header.length + 2 + seedencedBuf.length]; 
		System.arraycopy(header, 0, enconde82Msg, 0, header.length);
		{
			int pos = 0 + header.length;
			enconde82Msg[pos++] = (byte)((seedencedBuf.length >> 8) & 0xFF);
        	enconde82Msg[pos++] = (byte)(seedencedBuf.length & 0xFF);
        	System.arraycopy(seedencedBuf, 0, enconde82Msg, pos, seedencedBuf.length);
	    }
	    return mXc.encrypt(enconde82Msg);
	}
	/**
	 * Same handling as decode103: mode from byte 0, SEED ciphertext from byte 3, then
	 * _getPlainText fills the data to sign.
	 */
	protected void decode12(byte[] encedData) throws IOException, KSException
	{
    	byte[] decRet = mXc.decrypt(encedData);
    	byte[] decRet1 = new byte[decRet.length-3];

    	System.arraycopy(decRet, 3, decRet1, 0, (decRet.length-3));
    	byte[] buf = _seedDecrypt(decRet1);
    	if (buf == null)
    	{
    		throw new IOException("seed decryption failed");
    	}
    	mShouldShowSource = (byte) (0xFF & decRet[0]);
    	_getPlainText(buf);
    	KSLogger.d(DEBUG_TAG, "PlainText2 ...... : " + buf);
	}

	/**
	 * Chained SHA-1: ret1 = H(plain), ret2 = H(ret1), ret3 = H(ret2), concatenated to 60 bytes.
	 * Key takes bytes 0-15, IV 16-31, MAC key 32-51; bytes 52-59 go unused. The return value is
	 * always 1.
	 */
	private int _kDF(byte[] plain)
	{
    	KSSha1 Sha1Digest = new KSSha1();

	    byte[] ret1 = Sha1Digest.digest(plain);
		byte[] ret2 = Sha1Digest.digest(ret1);
		byte[] ret3 = Sha1Digest.digest(ret2);

		byte[] retTot = new byte[60];

		System.arraycopy(ret1, 0, retTot, 0, 20);
	    System.arraycopy(ret2, 0, retTot, 20, 20);
	    System.arraycopy(ret3, 0, retTot, 40, 20);

		System.arraycopy(retTot, 0, mSessionKey, 0, 16);
		System.arraycopy(retTot, 16, mIV, 0, 16);
		System.arraycopy(retTot, 32, mMacKey, 0, 20);

    	return 1;
	}

	/**
	 * 21 bytes: one byte from KSPhoneInfo.getTelecomCompany, then the 20-byte space-padded phone
	 * number; every encodeN except encode0 starts with it.
	 */
	private byte[] _getProtocolHeader()
	{
		int nPhoneNumberLen = 20;

		byte[] phoneNumberAry = _getPhoneNumber();

		byte[] header = new byte[1 + nPhoneNumberLen];
 	    header[0] = KSPhoneInfo.getTelecomCompany();

	 	System.arraycopy(phoneNumberAry, 0, header, 1, phoneNumberAry.length);

		return header;
	}

	/**
	 * Also refreshes the phoneNumber field. Numbers of 10, 11 or 12 bytes are copied left-aligned
	 * into 20 spaces; any other length leaves all 20 as spaces. Example: 11 digits then 9 spaces.
	 */
	private byte[] _getPhoneNumber()
	{
		phoneNumber = KSPhoneInfo.getPhoneNumber();

		byte[] phoneNumberTemp = phoneNumber.getBytes();
		byte[] phoneNumberTemp1 = new byte[20];

		for( int i = 19; i >= 0; i-- )
		{
			phoneNumberTemp1[i] = 0x20;
		}

		if( phoneNumberTemp.length == 10 )
		{
			System.arraycopy( phoneNumberTemp, 0, phoneNumberTemp1, 0, 10 );
		}
		else if( phoneNumberTemp.length == 11 )
		{
			System.arraycopy( phoneNumberTemp, 0, phoneNumberTemp1, 0, 11 );
		}
		else if( phoneNumberTemp.length == 12 )
		{
			System.arraycopy( phoneNumberTemp, 0, phoneNumberTemp1, 0, 12 );
		}

		return phoneNumberTemp1;
	}

	protected int getLastError()
	{
		return mErrCode;
	}

	/**
	 * PKCS#7-style padding: tailLen is 1 to 16 and each pad byte equals it, so a 16-byte input
	 * gains a full block of 0x10. Example: 20 bytes get 12 bytes of 0x0C, 32 in all. Returns null
	 * if CBCEncrypt throws.
	 */
	private byte[] _seedEncrypt(byte[] bufToEnc)
	{
		int tailLen = 16 - bufToEnc.length % 16;
		byte[] padDatatmp = new byte[bufToEnc.length + tailLen];
		System.arraycopy(bufToEnc, 0, padDatatmp, 0, bufToEnc.length);

		for (int i = 0; i < tailLen; i++)
		{
			padDatatmp[bufToEnc.length + i] = (byte) tailLen;
		}

	    KSSeed xc = new KSSeed();

	    byte[] encedBuf = null;
	    try
		{
	        encedBuf = xc.CBCEncrypt(padDatatmp, mIV, mSessionKey);
        }
	    catch (KSException e)
		{
        	KSLogger.trace(e.getMessage());
        }

	    return encedBuf;
	}

	/**
	 * Returns null if CBCDecrypt throws or yields null. Padding is not removed in either branch; a
	 * last byte above 16 is only logged, and callers use length fields to skip the tail.
	 */
	private byte[] _seedDecrypt(byte[] bufToDec)
	{
		KSSeed xc = new KSSeed();

		byte[] decedBuf = null;
		try
		{
			decedBuf = xc.CBCDecrypt(bufToDec, mIV, mSessionKey);
		}
		catch (KSException e)
		{
        	KSLogger.trace(e.getMessage());
		}

		if(decedBuf == null)
		{
			return null;
		}

		if (decedBuf[decedBuf.length - 1] > 16)
		{
			KSLogger.trace("invalid padding");

		}
		else
		{
			byte[] decedMsg = decedBuf;
  			return decedMsg;
		}
  		
		return decedBuf;
	}


	/**
	 * Lengths here are 2-byte big-endian; a mode not listed leaves every field unchanged.
	 */
	private void _getPlainText(byte[] buf)
	{
		int pos = 0;
		int plainLen = 0;
		int virtualSourceLength = 0;
	
		KSLogger.d(DEBUG_TAG, "PlainText buf ...... : " + buf);

    	switch(mShouldShowSource)
        {
	        // 0xFF, 0x01 and 0x02: a 2-byte length, then one plain text into mSignSource[0].
	        case (byte)0xFF:

	        		mSignSource = new byte[1][];
	        		plainLen  = (((int) buf[pos++]) & 0xff) << 8;
	        		plainLen += (((int) buf[pos++]) & 0xff);
	        		mSignSource[0] = new byte[plainLen];
	  	    		System.arraycopy(buf, pos, mSignSource[0], 0,  mSignSource[0].length);
	  	    		KSLogger.d(DEBUG_TAG, "mSignSource buf7 ...... : " + mSignSource);
            	break;
		    
		    case (byte)0x01:
		    case (byte)0x02:
            		mSignSource = new byte[1][];
            		plainLen  = (((int) buf[pos++]) & 0xff) << 8;
            		plainLen += (((int) buf[pos++]) & 0xff);
            		mSignSource[0] = new byte[plainLen];
            		System.arraycopy(buf, pos, mSignSource[0], 0,  mSignSource[0].length);
            		KSLogger.d(DEBUG_TAG, "mSignSource buf1 ...... : " + mSignSource);
			    
			    break;
    	    
			// 0x03: one plain text as above, then a 2-byte length and the alternation bytes.
			case (byte)0x03:

		    		mSignSource = new byte[1][];
		    		plainLen  = (((int) buf[pos++]) & 0xff) << 8;
		    		plainLen += (((int) buf[pos++]) & 0xff);
		    		mSignSource[0] = new byte[plainLen];
	  	    		System.arraycopy(buf, pos, mSignSource[0], 0,  mSignSource[0].length);
	  	    		pos += plainLen;
	  	    		KSLogger.d(DEBUG_TAG, "mSignSource buf2 ...... : " + mSignSource);
	  	    		
					virtualSourceLength  = (((int) buf[pos++]) & 0xff) << 8;
					virtualSourceLength += (((int) buf[pos++]) & 0xff);
					mSignAlternation = new byte[virtualSourceLength];
			    		System.arraycopy(buf, pos, mSignAlternation, 0,  mSignAlternation.length);
			    		KSLogger.d(DEBUG_TAG, "mSignSource buf2-1 ...... : " + mSignAlternation);
			    
            	break;
    	    
			// 0x04: 2 skipped bytes, a 20-byte SHA-1 and a 32-byte SHA-256 digest, then a
			// length-prefixed alternation; encode105 picks one digest by key size.
			case (byte)0x04:

		    		mSignSha1 = new byte[1][];
		    		mSignSha2 = new byte[1][];
		    		// digests start after the 2-byte header
		    		pos += 2;
					mSignSha1[0] = new byte[SHA1_DIGEST_LENGTH];
			    		System.arraycopy(buf, pos, mSignSha1[0], 0,  mSignSha1[0].length);
			    		pos += SHA1_DIGEST_LENGTH;
				
					mSignSha2[0] = new byte[SHA256_DIGEST_LENGTH];
			    		System.arraycopy(buf, pos, mSignSha2[0], 0,  mSignSha2[0].length);
			    		pos += SHA256_DIGEST_LENGTH;
			    		KSLogger.d(DEBUG_TAG, "mSignSource buf3 ...... : " + mSignSha1);
			    		KSLogger.d(DEBUG_TAG, "mSignSource buf3-1 ...... : " + mSignSha2);
				
					virtualSourceLength  = (((int) buf[pos++]) & 0xff) << 8;
					virtualSourceLength += (((int) buf[pos++]) & 0xff);

					mSignAlternation = new byte[virtualSourceLength];
			    		System.arraycopy(buf, pos, mSignAlternation, 0,  mSignAlternation.length);
			    		KSLogger.d(DEBUG_TAG, "mSignSource buf3-2 ...... : " + mSignAlternation);
				
            	break;

	        // 0x11/0x12: after 2 skipped bytes, a count byte, then that many length-prefixed
	        // texts. Example: 00 00 02 00 01 41 00 01 42 gives two one-byte texts, 0x41 and 0x42.
	        case (byte)0x11:
    		case (byte)0x12:

	    			// count of plain texts is at offset 2
	    			pos += 2;
	    			numOfplain = ( buf[pos] & 0xFF );
	    			pos++;
	    			
	    			mSignSource = new byte[numOfplain][];
	    			
		    	for(int i=0; i<numOfplain; i++) {
			    		plainLen  = (((int) buf[pos++]) & 0xff) << 8;
			    		plainLen += (((int) buf[pos++]) & 0xff);
			    		mSignSource[i] = new byte[plainLen];
		  	    		System.arraycopy(buf, pos, mSignSource[i], 0,  mSignSource[i].length);
		  	    		pos +=  plainLen;
	    		}
	    		KSLogger.d(DEBUG_TAG, "mSignSource buf4 ...... : " + mSignSource);

            	break;

    		// 0x13: same as 0x11, followed by a length-prefixed alternation.
    		case (byte)0x13:

	    			// count of plain texts is at offset 2
	    			pos += 2;
	    			numOfplain = ( buf[pos] & 0xFF );
	    			pos++;
	    			
	    			mSignSource = new byte[numOfplain][];
	    			
		    	for(int i=0; i<numOfplain; i++) {
			    		plainLen  = (((int) buf[pos++]) & 0xff) << 8;
			    		plainLen += (((int) buf[pos++]) & 0xff);
			    		mSignSource[i] = new byte[plainLen];
		  	    		System.arraycopy(buf, pos, mSignSource[i], 0,  mSignSource[i].length);
		  	    		pos +=  plainLen;
	    		}
	    		KSLogger.d(DEBUG_TAG, "mSignSource buf5 ...... : " + mSignSource);

				virtualSourceLength  = (((int) buf[pos++]) & 0xff) << 8;
				virtualSourceLength += (((int) buf[pos++]) & 0xff);

				mSignAlternation = new byte[virtualSourceLength];
		    		System.arraycopy(buf, pos, mSignAlternation, 0,  mSignAlternation.length);
		    		KSLogger.d(DEBUG_TAG, "mSignSource buf5-1 ...... : " + mSignAlternation);

            	break;
        	// 0x14: count byte after 2 skipped bytes, then per entry 2 skipped bytes, a SHA-1 and
        	// a SHA-256 digest (54 bytes each), then a length-prefixed alternation.
        	case (byte)0x14:
			    
		    		// count of digest pairs is at offset 2
		    		pos += 2;
		    		numOfplain = ( buf[pos++] & 0xFF );

		    		mSignSha1 = new byte[numOfplain][];
		    		mSignSha2 = new byte[numOfplain][];
		    		
		    	for(int i=0; i<numOfplain; i++) {

		    			pos += 2;
		    			mSignSha1[i] = new byte[SHA1_DIGEST_LENGTH];
		    			System.arraycopy(buf, pos, mSignSha1[i], 0, SHA1_DIGEST_LENGTH);
		    			pos += SHA1_DIGEST_LENGTH;
			
		    			mSignSha2[i] = new byte[SHA256_DIGEST_LENGTH];
		    			System.arraycopy(buf, pos, mSignSha2[i], 0, SHA256_DIGEST_LENGTH);
		    			pos += SHA256_DIGEST_LENGTH;
		    		}
			    		KSLogger.d(DEBUG_TAG, "mSignSource buf6 ...... : " + mSignSha1);
			    		KSLogger.d(DEBUG_TAG, "mSignSource buf6-1 ...... : " + mSignSha2);

			    		virtualSourceLength  = (((int) buf[pos++]) & 0xff) << 8;
					virtualSourceLength += (((int) buf[pos++]) & 0xff);

					mSignAlternation = new byte[virtualSourceLength];
		    			System.arraycopy(buf, pos, mSignAlternation, 0,  mSignAlternation.length);
		    			KSLogger.d(DEBUG_TAG, "mSignSource buf6-2 ...... : " + mSignAlternation);
			    
            	break;
    		default:
        	break;
		}
	}

	/**
	 * Returns false on differing lengths or at the first differing byte; two empty arrays compare
	 * equal.
	 */
	private boolean _bytesCmp(byte[] byteArray1, byte[] byteArray2)
	{
		int nLen;

		if((nLen = byteArray1.length) != byteArray2.length)
		{
			return false;
		}
        
		for(int i=0; i<nLen; i++)
		{
			if(byteArray1[i] != byteArray2[i])
			{
				return false;
			}
		}

		return true;
	}
}
