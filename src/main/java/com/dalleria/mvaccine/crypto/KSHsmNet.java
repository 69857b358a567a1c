/*
 * Client for a certificate server reached through a KSNet socket. _makeHandShake opens the socket
 * and handshakes on first use. Each public request method sends one frame through _hsmWrite and
 * decodes the reply from _hsmRead, filling state inherited from KSHsm such as the policy list, the
 * sign source and the moved certificate and key. The acceptable-list requests handshake
 * themselves, while putEM, getCertificate, getSource and putSignature write on the connection an
 * earlier call left open. siteCode picks between two request sets for the source text and the
 * signature.
 */
package com.dalleria.mvaccine.crypto;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class KSHsmNet extends KSHsm implements Parcelable{
    private static final String DEBUG_TAG = "KSHSMNet";

    /**
     * This is null until the first connection. closeHsmSocket sets it back to null so that the
     * next request reconnects.
     */
    private KSNet ios = null;
    private String mIp;
    private int mPort;
    /**
     * Set after a successful handshake and cleared by closeHsmSocket. While it is true,
     * _makeHandShake skips the exchange.
     */
    private boolean ishandshake;
    private String mCertPath;
    public boolean mShouldRelay;
    private KSCertificate mRelayCert;

    /**
     * Each constructor overwrites the static hsm, so CREATOR hands back the most recently built
     * instance.
     */
    public KSHsmNet(String ip, int port, Context c) {
        super(c);
        this.mIp = ip;
        this.mPort = port;
        ishandshake = false;
        
        KSHsmNet.hsm = this;
    }

    public KSHsmNet(String ip, int port, String dirPath, Context c) {
        super(dirPath, c);
        this.mIp = ip;
        this.mPort = port;
        ishandshake = false;
        KSHsmNet.hsm = this;
    }

    /**
     * Opens the socket if needed but does no handshake. Sends encode2 as opcode 0x02 and returns
     * the third body byte. A reply shorter than three bytes throws ArrayIndexOutOfBoundsException.
     */
    public byte isPurpose() throws IOException, KSException, KSNetException {
        byte[] buf = null;
        byte[] rBuf = null;
        
        if(ios == null) {
            ios = new KSNet(mIp, mPort);
        } else {
            KSLogger.trace("socket already exist");
        }
        buf = encode2();
        KSLogger.printHex("encode2() send", buf);
        
        _hsmWrite(buf, 0x02);
        rBuf =_hsmRead();
        KSLogger.printHex("encode2() recv", rBuf);
        
        return rBuf[2];
    }
    
    /**
     * ios and ishandshake are reset together, so the next request opens a fresh socket and
     * handshakes again.
     */
    public void closeHsmSocket() {
        try {
            ios.close();
        } catch (KSNetException e) {
            KSLogger.trace("socket close error : " + e.getMessage());
        }
        ios = null;
        ishandshake = false;
    }

    /**
     * <PRE>
     * relay 용 인증서
     * </PRE>
     * 
     * @return 
     */
    public KSCertificate getRelayCertificate() {
        return mRelayCert;
    }
    
    /**
     * Handshakes if needed, sends justEnc(plain) as opcode 0xE6 and returns justDec of the single
     * reply frame.
     */
    public byte[] putMsgToBill(byte[] plain) throws IOException, KSException {
        byte[] buf = null;
        byte[] rBuf = null;
        
        _makeHandShake();
        KSLogger.trace("putMsgToBill make message");
        buf = justEnc(plain);
        _hsmWrite(buf, 0xE6);
        KSLogger.trace("putMsgToBill make send");
        buf = justDec(_hsmRead());
        KSLogger.trace("putMsgToBill make recv");
        return buf;
    }
    /**
     * <PRE>
     * acceptableList 요청(0x65)
     * 만료되지 않은 사용자 인증서 개수 리턴
     * </PRE>
     * 
     * @return  만료되지 않은 인증서 개수
     *          - 네트워크 오류 -101
     *          - 빈 응답 -200
     *          - 그 외 오류 -1
     */
    public int getAcceptableList() {
        // A nonzero helper code is returned unchanged: -1 when encode101 yields null, -200 for an
        // empty reply. Otherwise the method counts the loaded user certificates that are not
        // expired; three certificates with one expired give 2. KSException and unexpected
        // exceptions fall through to -1, and IOException gives -101.
        try {
            int result = _getPubKeyAndAcceptableList();
            if(result != 0) {
                return result;
            }
            
            Vector<KSCertificate> vs = KSCertificateLoader.getUserCertificateList(this);
            int plicyMatchedCount = 0;
            
            for (int i = 0; i < vs.size(); i++) {
                KSCertificate cert = vs.elementAt(i);
                if(cert.isExpired()) continue;
                plicyMatchedCount++;
            }
            
            if(result != 0) {
                return result;
            }
            
            return plicyMatchedCount;
        } catch (KSException e) {
            KSLogger.trace(e.toString());
        } catch (IOException e) {
            KSLogger.trace(e.toString());
            return -101;
        } catch (Exception e) {
            KSLogger.trace(e.toString());
        }
        
        return -1;
    }
    
    /**
     * <PRE>
     * acceptableList 요청(0x6F)
     * 만료되지 않은 사용자 인증서 개수 리턴
     * </PRE>
     * 
     * @return  만료되지 않은 인증서 개수
     *          - 네트워크 오류 -101
     *          - 빈 응답 -200
     *          - 서버 오류 코드 -501 ~ -507
     *          - 그 외 오류 -1
     */
    public int getAcceptableList(String pkcs7Token) {
        try {
            // Same flow as the no-argument version, but with opcode 0x6F and the token. The helper
            // passes through -501, -502 and -504 to -507. Any other decoded value, including -503,
            // continues as success and leads to the certificate count.
            int result = _getPubKeyAndAcceptableList(pkcs7Token);
            KSLogger.trace("getAcceptableList token ........["+ result +"]");
            if(result != 0) {
            	KSLogger.trace("getAcceptableList token ........["+ result +"]");
                return result;
            }
            
            Vector<KSCertificate> vs = KSCertificateLoader.getUserCertificateList(this);
            int plicyMatchedCount = 0;
            
            for (int i = 0; i < vs.size(); i++) {
                KSCertificate cert = vs.elementAt(i);
                if(cert.isExpired()) continue;
                plicyMatchedCount++;
            }
            
            if(result != 0) {
                return result;
            }
            
            return plicyMatchedCount;
        } catch (KSException e) {
            KSLogger.trace(e.toString());
        } catch (IOException e) {
            KSLogger.trace(e.toString());
            return -101;
        } catch (Exception e) {
            KSLogger.trace(e.toString());
        }
        
        return -1;
    }
    
    /**
     * <PRE>
     * putEM 요청(0x66)
     * </PRE>
     * 
     * @return  decodePutEM 결과
     *          -101 : 네트워크 오류
     *          -1 : 그 외 오류
     */
    public int putEM() {
        // Opens no socket and sends no handshake; it writes on the connection left by an earlier
        // call. With no connection, the write throws and the generic catch returns -1.
        byte[] buf = null;
        byte[] rBuf = null;
        try {
            buf = encodePutEM();
            _hsmWrite(buf, 0x66);
            rBuf = _hsmRead();
            int result = decodePutEM(rBuf);
            
            return result;
        } catch (KSException e) {
            KSLogger.trace(e.toString());
            return -1;
        } catch (IOException e) {
            KSLogger.trace(e.toString());
            return -101;
        } catch (Exception e) {
            KSLogger.trace(e.toString());
            return -1;
        }
    }
    
    /**
     * <PRE>
     * getCertificate() 요청(0x66)
     * 받은 인증서를 저장한다.
     * </PRE>
     * 
     * @return  decodeGetCertificate 결과, 저장 실패 시 -100
     *          
     * @throws KSException 
     * @throws IOException 
     */
    public int getCertificate() throws IOException, KSException {
        // Like putEM, this relies on an open connection. Unlike putEM, it lets IOException and
        // KSException reach the caller.
        byte[] buf = encodeGetCertificate();
        _hsmWrite(buf, 0x66);
        
        byte[] rBuf = _hsmRead();
        KSLogger.printHex("*************1", rBuf);
        int resultCode = decodeGetCertificate(rBuf);
        
        // saveCert writes movedCert and movedKey. If the save fails, the method returns -100
        // whatever decodeGetCertificate returned.
        boolean temp = saveCert();
        if (!temp) {
            return -100;
        }
        
        return resultCode;
    }
    
    /**
     * <PRE>
     * getSource() 요청(0x67)
     * </PRE>
     * 
     * @return plain text (서명할 원문)
     * @throws KSException 
     * @throws IOException 
     */
    public String getSource() throws IOException, KSException {
        String result = null;
        
        // siteCode 1 uses opcode 0x67 with encode103 and decode103. siteCode 2 uses opcode 0x0A
        // with encode10 and decode10. Any other siteCode returns null without network traffic.
        if(siteCode == 1) {
            StringBuffer sBuf = new StringBuffer();
            byte[] buf = null;
            byte[] rBuf = null;
            int i = 0;

            buf = encode103();
            KSLogger.d(DEBUG_TAG, "sBuf : " + buf);

            _hsmWrite(buf, 0x67);
            rBuf = _hsmRead();
            
            KSLogger.d(DEBUG_TAG, "rcvBuff : " + rBuf);
            
            decode103(rBuf);
            KSLogger.d(DEBUG_TAG, "0x01 mShouldShowSource1 : " + mShouldShowSource);

            // mShouldShowSource, set by decode103, chooses the text. 0x01, 0x02 and -1 give the
            // first sign source; 0x03, 0x04, 0x13 and 0x14 give the alternation text; 0x11 and
            // 0x12 give all numOfplain sources, each followed by a newline. Any other value yields
            // an empty string. Java charset names ignore case, so "EUC-kR" decodes as EUC-KR.
            switch (mShouldShowSource) {
                    case 0x01:
                    case 0x02:
                    case -1:
                            sBuf.append(new String(mSignSource[0], "EUC-KR"));
                            KSLogger.d(DEBUG_TAG, "PlainText1 ...... : " + mSignSource);
                            KSLogger.d(DEBUG_TAG, "PlainText1 ...... : " + sBuf);
                            break;

                    case 0x03:
                    case 0x04:
                            sBuf.append(new String(mSignAlternation, "EUC-KR"));
                            KSLogger.d(DEBUG_TAG, "PlainText2 ...... : " + mSignAlternation);
                            KSLogger.d(DEBUG_TAG, "PlainText2 ...... : " + sBuf);
                            break;

                    case 0x11:
                    case 0x12:
                            for (i = 0; i < numOfplain; i++) {
                                    sBuf.append(new String(mSignSource[i], "EUC-kR") + "\n");
                            }
                            KSLogger.d(DEBUG_TAG, "PlainText3 ...... : " + mSignSource);
                            KSLogger.d(DEBUG_TAG, "PlainText3 ...... : " + sBuf);
                            break;

                    case 0x13:
                    case 0x14:
                            sBuf.append(new String(mSignAlternation, "EUC-KR"));
                            KSLogger.d(DEBUG_TAG, "PlainText2 ...... : " + mSignAlternation);
                            KSLogger.d(DEBUG_TAG, "PlainText2 ...... : " + sBuf);
                            break;

                    default:
                            ;
            }
            result = sBuf.toString();
        } else if(siteCode == 2) {
            byte[] buf = null;
            byte[] rBuf = null;
            
            buf = encode10();
            _hsmWrite(buf, 0x0A);
            
            rBuf = _hsmRead();
            decode10(rBuf);
            // Decoded with the platform default charset, not EUC-KR as in the siteCode 1 branch.
            result = new String(mVirtualSource);
        }
        
        return result;
    }
    
    /** 마지막으로 받은 원문을 서버 요청 없이 문자열로 돌려준다.
    *
    * @return
    */
    public String getPlainText() {
        // Rebuilds the text from the state left by the last getSource call and does not contact
        // the server. It differs from getSource in two ways: 0x01 and 0x11 return null, and an
        // encoding failure is logged and that part left out instead of thrown.
        StringBuffer sBuf = new StringBuffer();
        
        KSLogger.d(DEBUG_TAG, "mShouldShowSource2 : " + mShouldShowSource);
        if(siteCode == 1) {
             switch (mShouldShowSource) {
             case 0x01:
                     return null;

             case 0x02:
             case -1:
                     try {
                             sBuf.append(new String(mSignSource[0],"EUC-KR"));
                     } catch (UnsupportedEncodingException e) {
                             KSLogger.trace(e.getMessage());
                     }
                     KSLogger.d(DEBUG_TAG, "PlainText4 ...... : " + sBuf);
                     break;

             case 0x03:
             case 0x04:
                     try {
                         sBuf.append(new String(mSignAlternation, "EUC-KR"));
                         KSLogger.d(DEBUG_TAG, "disPlain UTF-8...... : " + sBuf);
                    } catch (UnsupportedEncodingException e1) {
                        KSLogger.trace(e1.getMessage());
                     }
                     break;

             case 0x11:
                     return null;

             case 0x12:
                     for (int i = 0; i < numOfplain; i++) {
                             try {
                                     sBuf.append(new String(mSignSource[i], "EUC-kR") + "\n");
                             } catch (UnsupportedEncodingException e) {
                                     KSLogger.trace(e.getMessage());
                             }
                     }
                     break;

             case 0x13:
             case 0x14:
                     try {
                         sBuf.append(new String(mSignAlternation, "EUC-KR"));
                         KSLogger.d(DEBUG_TAG, "disPlain UTF-8...... : " + sBuf);
                    } catch (UnsupportedEncodingException e1) {
                        KSLogger.trace(e1.getMessage());
                     }
                     break;

             default:
                     ;
            }
            KSLogger.d(DEBUG_TAG, "Return PlainText7 ...... : " + sBuf.toString());
            return sBuf.toString();
        } else if(siteCode == 2) {
            return new String(mVirtualSource);
        }
        
        return null;
   }
    
    /**
     * <PRE>
     * 인증서 비밀번호를 확인한 뒤 서명 요청(0x69)을 보낸다.
     * 전달받은 비밀번호 배열은 0으로 지운다.
     * </PRE>
     * 
     * @return 성공 시 0, 실패 시 오류 코드
     */
    public int putSignature(String directoryPath, byte[] password) {
        // Both branches first check the password through KSPkcs8Util and return any nonzero code
        // untouched. In that case the caller's password array is not wiped; wiping happens only
        // after encode105 has used the array.
        int resultCode = -1;
        KSPkcs8Util pkcsUtil = new KSPkcs8Util();
        if(siteCode == 1) {
            byte[] buf = null;
            byte[] rBuf = null;
            
            try {
                resultCode = pkcsUtil.checkPassword(directoryPath, password);
                KSLogger.d("KSHsmNet.java","resultCode01 " + resultCode);
                if (resultCode != 0) {
                    return resultCode;
                }
                
                // Only this branch records mCertPath and checks encode105 for null, returning
                // mErrCode in that case.
                mCertPath = directoryPath;
                buf = encode105(directoryPath, password);
                int length = password.length;
                for (int i = 0; i < length; i++) {
                    password[i] = (byte)0;
                }
                
                if (buf == null) {
                    KSLogger.d("KSHsmNet.java","mErrCode " + mErrCode);
                    return mErrCode;
                }
                
                _hsmWrite(buf, 0x69);
                rBuf = _hsmRead();
                
                resultCode = decode105(rBuf);
                KSLogger.d("KSHsmNet.java", "decode105 result " + resultCode);
            } catch (KSException e) {
                KSLogger.trace(e.toString());
                return -1;
            } catch (IOException e) {
                KSLogger.trace(e.toString());
                return -101;
            } catch (Exception e) {
                KSLogger.trace(e.toString());
                return -1;
            }
            
        } else {
            byte[] buf = null;
            byte[] rBuf = null;

            try {
                resultCode = pkcsUtil.checkPassword(directoryPath, password);
                KSLogger.d("KSHsmNet.java","resultCode02 " + resultCode);
                if (resultCode != 0) {
                    return resultCode;
                }
                
                // This branch first sends the directory as opcode 0x0C and runs decode12 on the
                // reply before sending the signature request.
                buf = encode12(directoryPath);
                _hsmWrite(buf, 0x0C);
                
                rBuf = _hsmRead();
                decode12(rBuf);
                
                buf = encode105(directoryPath, password);
                int length = password.length;
                for (int i = 0; i < length; i++) {
                    password[i] = (byte)0;
                }
                
                _hsmWrite(buf, 0x69);
                rBuf = _hsmRead();
                resultCode = decode105(rBuf);

            } catch (KSException e) {
                KSLogger.trace(e.toString());
                return -1;
            } catch (IOException e) {
                KSLogger.trace(e.toString());
                return -101;
            } catch (Exception e) {
                KSLogger.trace(e.toString());
                return -1;
            }
        }
        
        if(resultCode != 0) {
        	KSLogger.d("KSHsmNet.java","return result " + resultCode);
            return resultCode;
        }
        return 0;
    }
    
    /**
     * relay 여부를 돌려준다.
     * 
     * @return relay 가 가능하면 true, 불가능하면 false.
     */
    public boolean shouldDoRelay() {
        return mShouldRelay;
    }

    
    public String getAlternationSignsource() {
        // Decoding through a Charset object avoids the checked UnsupportedEncodingException that
        // the String-name constructor declares.
        return new String(mSignAlternation, java.nio.charset.Charset.forName("EUC-KR"));
    }

    public int getShouldShowSource() {
        KSLogger.trace(" mShouldShowSource : " + mShouldShowSource);
        return mShouldShowSource;
    }
    
    public String getSignatureCertPath() {
        return mCertPath;
    }

    /**
     * Returns the inherited mPolicyList array itself, so callers share that array rather than a
     * copy.
     */
    public byte[][] getAcceptablelist() {
        return mPolicyList;
    }
    
    public int getNumberOfPolicy() {
        return mListNum;
    }
    
    /**
     * A KSNetException while opening the socket is rethrown as IOException, so the public callers
     * map it to -101. A handshake result of -100 gets one retry. Zero or a negative result throws
     * KSException, and that includes -101 from a null encode0.
     */
    private void _makeHandShake() throws IOException, KSException {
        if(ios == null) {
            try {
                ios = new KSNet(mIp, mPort);
            } catch (KSNetException e) {
                KSLogger.trace("socket open error : " + e.getMessage());
                throw new IOException("socket open error : " + e.getMessage(), e);
            }
        } else {
            KSLogger.trace("socket already exist");
        }
        
        if(!ishandshake) {
            int ret = 0;

            KSLogger.trace("handshaking...");
            ret = _handShake();
            KSLogger.trace("ret = " + ret);

            if(ret == -100) {
                KSLogger.trace("-100.... handshaking again");
                ret = _handShake();
                KSLogger.trace("again handshaking ret : " + ret);
            }
            if(ret <= 0) {
                throw new KSException("handshake error : " + ret);
            }
            ishandshake = true;
        } else {
            KSLogger.trace("handShake is already maden");
        }
    }

    /**
     * Returns -101 without writing anything when encode0 yields null.
     */
    private int _handShake() throws IOException, KSException {
        byte[] buf = null;
        buf = encode0();
        if (buf == null)
            return -101;
        
        _hsmWrite(buf, 0x01);
        int result = decode0(_hsmRead());
        
        return result;
    }
    
    /**
     * Reads a three-byte header and then the body. When KSPhoneInfo.Protocol is 0x4C, a header
     * whose opcode byte is 0x0F is dropped and another three bytes are read, so such frames are
     * treated as header-only. The length is an unsigned big-endian 16-bit value: 0x20 0x00 gives
     * 8192, which is accepted, while 0x20 0x01 gives 8193 and throws.
     */
    private byte[] _hsmRead() throws java.io.EOFException, java.io.IOException, KSException, KSException {
        int len;
        byte recvBuf[] = new byte[3];
        ios.readFully(recvBuf);
        
        if (KSPhoneInfo.Protocol == 0x4C) {
            while(recvBuf[0] == 0x0F) {
                ios.readFully(recvBuf);
            }
        }

        KSLogger.printHex("_hsmRead() head", recvBuf);

        len = (recvBuf[1] & 0xff) * 0x100 + (recvBuf[2] & 0xff);

        if (len < 0 || len > 8192) {
            throw new KSException("Invalid data length : " + len);
        }

        recvBuf = new byte[len];
        ios.readFully(recvBuf);
        KSLogger.printHex("_hsmRead() body", recvBuf);
        KSLogger.d(DEBUG_TAG, "_hsmRead data : " + recvBuf);

        return recvBuf;
    }

    /**
     * Puts the opcode and the body length, as two big-endian bytes, before the body. Only the low
     * 16 bits of the length fit, so bodies must stay under 65536 bytes.
     */
    private void _hsmWrite(byte[] sbuf, int opcode) throws java.io.IOException, KSException {
        byte sendData[] = new byte[sbuf.length + 3];
        int len = sbuf.length;
        
        sendData[0] = (byte) opcode;
        sendData[1] = (byte) ((len >>> 8) & 0xff);
        sendData[2] = (byte) (len & 0xff);
        
        System.arraycopy(sbuf, 0, sendData, 3, sbuf.length);
        ios.write(sendData);
    }
    
    /**
     * Handshakes first. A null encode101 payload returns -1 and an empty reply returns -200, both
     * before decode101 runs. A return of 0 means the reply was decoded.
     */
    private int _getPubKeyAndAcceptableList() throws IOException, KSException {
        byte[] buf = null;
        byte[] rBuf = null;
        
        _makeHandShake();
        buf = encode101();
        KSLogger.printHex("encode101() send", buf);
        
        if(buf == null) {
            return -1;
        }
        
        _hsmWrite(buf, 0x65);
        rBuf = _hsmRead();
        KSLogger.printHex("encode101() recv", rBuf);
        
        if(rBuf.length == 0) return -200;
        
        decode101(rBuf);
        return 0;
        
    }
    
    private int _getPubKeyAndAcceptableList(String pkcs7AuthToken) throws IOException, KSException {
        byte[] buf = null;
        byte[] rBuf = null;
        
        _makeHandShake();
        buf = encode111(pkcs7AuthToken);
        KSLogger.printHex("encode101() send", buf);
        
        if(buf == null) {
            return -1;
        }
        
        _hsmWrite(buf, 0x6F);
        rBuf = _hsmRead();
        KSLogger.printHex("encode101() recv", rBuf);
        
        if(rBuf.length == 0) return -200;
        
        int result = decode111(rBuf);
        switch (result) {
			case -501:
				return -501;
			case -502:
				return -502;
			case -504:
				return -504;
			case -505:
				return -505;                    
			case -506:
				return -506;
			case -507:
				return -507;
			default:
				
				break;
		}
        return 0;
        
    }
    
    /**
     * Writes movedCert and movedKey to signCert.der and signPri.key in
     * /sdcard/NPKI/<organization>/USER/<subject DN>. Six fixed organization names use fixed paths.
     * Any other name has its folders created only if /sdcard/NPKI/<name> canonically sits directly
     * in /sdcard/NPKI, which refuses names such as "../x" or "a/b". The subject-DN folder must sit
     * directly in USER. Both buffers are zeroed and set to null after writing, so the bytes do not
     * stay in these fields.
     */
    private boolean saveCert() throws IOException {
        String dir = null;
        KSX509Util x509Util = null;
        try {
            x509Util = new KSX509Util(movedCert);
        } catch (KSException e) {
            KSLogger.trace(e.getMessage());
            return false;
        }
        String oValue = new String(x509Util.subject.getO());

        if (oValue.equals("yessign")) {
            dir = "/sdcard/NPKI/yessign/USER";
        } else if (oValue.equals("SignKorea")) {
            dir = "/sdcard/NPKI/SignKorea/USER";
        } else if (oValue.equals("KICA")) {
            dir = "/sdcard/NPKI/KICA/USER";
        } else if (oValue.equals("CrossCert")) {
            dir = "/sdcard/NPKI/CrossCert/USER";
        } else if (oValue.equals("TradeSign")) {
            dir = "/sdcard/NPKI/TradeSign/USER";
        } else if (oValue.equals("NCASign")) {
            dir = "/sdcard/NPKI/NCASign/USER";
        } else {
            dir = "/sdcard/NPKI/" + oValue + "/USER";
            File f = new File("/sdcard/NPKI/" + oValue);
            if (!isDirectChild(new File("/sdcard/NPKI"), f)) {
                return false;
            }
            if(!f.exists()) f.mkdir();

            File f1 = new File(dir);
            if (!f1.exists()) f1.mkdir();
        }
            
        //인증서 저장 폴더 초기 세팅
        KSCertificateLoader.initDir();
        String userDir = dir;
        dir = dir + "/" + x509Util.getSubjectDn();
        File f1 = new File(dir);
        if (!isDirectChild(new File(userDir), f1)) {
            return false;
        }
        f1.mkdir();
        
        KSLogger.printHex("cert", movedCert);
        
        KSUtil.saveFileAppend(dir + "/signCert.der", movedCert, false);
        KSUtil.saveFileAppend(dir + "/signPri.key", movedKey, false);
        
        int length = movedCert.length;
        for (int i = 0; i < length; i++) {
            movedCert[i] = (byte)0;
        }
        KSLogger.printHex("cert", movedCert);
        movedCert = null;
        
        length = movedKey.length;
        for (int i = 0; i < length; i++) {
            movedKey[i] = (byte)0;
        }
        KSLogger.printHex("key", movedKey);
        movedKey = null;
        
        return true;
    }

    /**
     * Canonical paths resolve ".", ".." and symbolic links before the comparison. Throws
     * IOException when a path cannot be resolved.
     */
    private static boolean isDirectChild(File parent, File child) throws IOException {
        return parent.getCanonicalFile().equals(child.getCanonicalFile().getParentFile());
    }

    /**
     * createFromParcel ignores the parcel and returns the static hsm. Unparcelling therefore
     * yields the last instance constructed in this process, or null if none was built, and
     * writeToParcel writes nothing.
     */
    public static final Parcelable.Creator<KSHsmNet> CREATOR = new Parcelable.Creator<KSHsmNet>() {
        
        @Override
        public KSHsmNet[] newArray(int size) {
            return new KSHsmNet[size];
        }
        
        @Override
        public KSHsmNet createFromParcel(Parcel source) {
            return KSHsmNet.hsm;
        }
    };
    
    /**
     * Assigned by every constructor and read by CREATOR.
     */
    static KSHsmNet hsm;
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        
    }
}
