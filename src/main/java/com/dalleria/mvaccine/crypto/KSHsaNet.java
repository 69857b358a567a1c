/*
 * Runs one certificate transfer over a KSNet connection. makeHandshake opens the connection and
 * handshakes on first use, getCnum and getCertificate then exchange frames through read and write,
 * and saveCert stores what arrived under /sdcard/NPKI. Each frame is an opcode byte, a big-endian
 * 16-bit length and then the body. The encode and decode methods and the mCert and mP8Key buffers
 * come from KSHsa, so decode calls fill state that later steps read. Once a handshake succeeds,
 * ishandshake stays set and later calls on the same instance skip the handshake.
 */
package com.dalleria.mvaccine.crypto;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class KSHsaNet extends KSHsa {
    private static final String DEBUG_TAG = "KSHsaNet";
    private KSNet ksNet;
    private String masterIP;
    private int masterPort;
    private String slaveIP;
    private int slavePort;
    /**
     * getCnum's error paths clear this before calling close, so the connection is closed at most
     * once there.
     */
    private boolean isAlive;
    private boolean ishandshake;
    private int resultCode;
    private boolean isReadable;
    private Context context;
    
    
    
    
    
    
    
    public boolean isReadable() {
        return isReadable;
    }

    public void setReadable(boolean isReadable) {
        this.isReadable = isReadable;
    }

    public KSHsaNet(String masterIP, int masterPort, String slaveIP, int slavePort, Context context) {
        super(context);
        this.context = context;
        this.masterIP = masterIP;
        this.masterPort = masterPort;
        this.slaveIP = slaveIP;
        this.slavePort = slavePort;
    }

    public KSHsaNet(String name, String masterIP, int masterPort, String slaveIP, int slavePort, Context context) {
        super(name, context);
        this.context = context;

        this.masterIP = masterIP;
        this.masterPort = masterPort;
        this.slaveIP = slaveIP;
        this.slavePort = slavePort;
    }

    public void setAlive(boolean isAlive) {
        this.isAlive = isAlive;
    }
    
    /**
     * Returns only the body and does not check the opcode byte. The length is rebuilt from the two
     * unsigned bytes: 0x01 0x2C gives 1*256+44 = 300. Any value above 8192 throws before the body
     * buffer is allocated.
     */
    private byte[] read() throws java.io.EOFException, java.io.IOException, KSException {
        int len;
        byte recvBuf[] = new byte[3];
        ksNet.readFully(recvBuf);

        len = (recvBuf[1] & 0xff) * 0x100 + (recvBuf[2] & 0xff);

        if (len < 0 || len > 8192) {
            throw new KSException("Invalid data length : " + len);
        }

        recvBuf = new byte[len];
        ksNet.readFully(recvBuf);
        return recvBuf;
    }

    /**
     * The length field holds 16 bits, so a body longer than 65535 bytes keeps only the low bits of
     * its size.
     */
    private void write(byte[] sbuf, int opcode) throws java.io.IOException, KSException {
        byte sendData[] = new byte[sbuf.length + 3];
        int len = sbuf.length;

        sendData[0] = (byte) opcode;
        sendData[1] = (byte) ((len >>> 8) & 0xff);
        sendData[2] = (byte) (len & 0xff);

        System.arraycopy(sbuf, 0, sendData, 3, sbuf.length);
        ksNet.write(sendData);
    }
    
    /**
     * makeHandshake treats a positive decode0 result as success and -100 as a request to try once
     * more.
     */
    public int handshake() throws java.io.IOException, KSException {
        write(encode0(), 0x01);
        return decode0(read());
    }
    
    /**
     * Opens the connection only when none exists. Until a handshake succeeds, each call runs one
     * and retries once on -100. A positive result sets ishandshake, and anything else throws: -100
     * twice gives "Handshake failed : -100". resultCode keeps the value of the last attempt.
     */
    public void makeHandshake() throws java.io.IOException, KSException, KSNetException {
        if (ksNet == null) {
            ksNet = new KSNet(masterIP, masterPort, slaveIP, slavePort);
            setAlive(true);
        }

        if (!ishandshake) {
            resultCode = handshake();
            if (resultCode == -100) {
                resultCode = handshake();
                if (resultCode > 0) {
                    ishandshake = true;
                }
            } else {
                if (resultCode > 0) {
                    ishandshake = true;
                }
            }
        }
        if (!ishandshake) {
            throw new KSException("Handshake failed : " + resultCode);
        }
    }

    /**
     * <PRE>
     * 핸드셰이크 후 서버에서 cnum을 받아 돌려준다.
     * 오류가 나면 연결을 닫고 null을 돌려준다.
     * </PRE>
     */
    public String getCnum() throws KSException {
        KSLogger.d(DEBUG_TAG, "getCnum START");
        String cnum = null;
        // Environment reports "mounted" when external storage is usable. Any other state throws
        // instead of returning null.
        String sdcardState = Environment.getExternalStorageState();
        if (!sdcardState.equals("mounted")) {
            throw new KSException("sdcard 인식 불가");
        } else {
            KSLogger.d(DEBUG_TAG, "getExternalStorageState");
            try {
                KSLogger.trace("KSHsaNet makeHandshake start");
                makeHandshake();
                KSLogger.trace("KSHsaNet makeHandshake end");

                // The sequence is fixed: opcode 0x65 goes out, one reply comes back and its
                // decode1 bytes become cnum in the platform default charset, then opcode 0x67 goes
                // out and no reply is read.
                write(encode1(), 0x65);
                KSLogger.trace("KSHsaNet write encode1 end");

                byte[] dec = decode1(read());
                cnum = new String(dec);

                KSLogger.trace("cnum =  " + cnum);

                ishandshake = true;
                KSLogger.trace("ishandshake end");

                write(encode2(), 0x67);
                KSLogger.trace("write(encode2(), 103); end");
            } catch (IOException e) {
                cnum = null;

                if (isAlive) {
                    isAlive = false;
                    close();
                }
            } catch (KSException e) {
                cnum = null;

                if (isAlive) {
                    isAlive = false;
                    close();
                }
            } catch (Exception e) {
                cnum = null;
                
                if (isAlive) {
                    isAlive = false;
                    close();
                }
            }

        }
        return cnum;
    }
    
    /**
     * 인증서를 받아 저장한다.
     *
     * @return 결과 코드. 저장에 실패하면 -208
     */
    public int getCertificate() {
        // Handshake failures are only logged. If no connection was ever opened, ksNet is null, the
        // read below throws and the method returns -210.
        try {
            makeHandshake();
        } catch (java.io.IOException e) {
            KSLogger.trace(e.getMessage());
        } catch (KSException e) {
            KSLogger.trace(e.getMessage());
        } catch (KSNetException e) {
            KSLogger.trace(e.getMessage());
        }
        try {
            // Here the server sends first. Its frame goes to decode2, the encode3 reply is sent as
            // opcode 105, and decode3's answer becomes resultCode before the certificate is saved.
            setReadable(true);
            byte[] dec = read();
            
            decode2(dec);
            write(encode3(), 105);
            
            byte[] recv = read();
            resultCode = decode3(recv);
            boolean temp = saveCert();
            if (!temp) {
                return -208;
            }
        } catch (IOException e) {
            // -208 means I/O failed while the connection was marked alive, and -209 means it was
            // not. A failed save also returns -208, and the finally block still closes the
            // connection.
            if (isAlive) {
                resultCode = -208;
            } else {
                resultCode = -209;
            }
        } catch (Exception e) {
            resultCode = -210;
        } finally {
            if (isAlive) {
                close();
            }
        }
        
        return resultCode;
    }
    
    /**
     * Stores mCert and mP8Key as signCert.der and signPri.key in
     * /sdcard/NPKI/<organization>/USER/<subject DN>. Six known organization names use fixed paths.
     * Any other name gets its folders created only after a check that the name resolves directly
     * under /sdcard/NPKI, so "a/b" (parent /sdcard/NPKI/a) and ".." are refused. The subject-DN
     * folder must likewise sit directly in USER.
     */
    private boolean saveCert() throws IOException {
        String dir = null;
        KSX509Util x509Util = null;
        try {
            x509Util = new KSX509Util(mCert);
        } catch (KSException e) {
            KSLogger.trace(e.getMessage());
            return false;
        }
        KSLogger.trace("****************************** 1");
        String oValue = new String(x509Util.subject.getO());
        KSLogger.trace("****************************** 2");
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
            if (!f.exists())
                f.mkdir();

            File f1 = new File(dir);
            if (!f1.exists())
                f1.mkdir();
        }
        
        // 인증서 저장 폴더 초기 세팅
        KSLogger.trace("****************************** 3");
        KSCertificateLoader.initDir();
        KSLogger.trace("****************************** 4");
        String userDir = dir;
        dir = dir + "/" + x509Util.getSubjectDn();
        
        File f1 = new File(dir);
        if (!isDirectChild(new File(userDir), f1)) {
            return false;
        }
        f1.mkdir();
        
        KSLogger.trace("****************************** 5 [" + dir + "]");
        KSLogger.printHex("cert", mCert);
        
        KSUtil.saveFileAppend(dir + "/signCert.der", mCert, false);
        KSUtil.saveFileAppend(dir + "/signPri.key", mP8Key, false);
        
        // Both buffers are zero-filled before their fields are set to null, so the saved
        // certificate and key bytes do not stay in these arrays.
        int length = mCert.length;
        for (int i = 0; i < length; i++) {
            mCert[i] = (byte)0;
        }
        KSLogger.trace("****************************** 6");
        KSLogger.printHex("cert", mCert);
        mCert = null;
        
        length = mP8Key.length;
        for (int i = 0; i < length; i++) {
            mP8Key[i] = (byte)0;
        }
        KSLogger.trace("****************************** 7");
        KSLogger.printHex("key", mP8Key);
        
        mP8Key = null;
        KSLogger.trace("****************************** 8");
        return true;
    }
    
    /**
     * Canonical paths resolve ".", ".." and symbolic links before the comparison. Throws
     * IOException when a path cannot be resolved.
     */
    private static boolean isDirectChild(File parent, File child) throws IOException {
        return parent.getCanonicalFile().equals(child.getCanonicalFile().getParentFile());
    }
    
    public void close() {
        try {
            ksNet.close();
        } catch (KSNetException e) {
            KSLogger.trace(e.getMessage());
        }
    }

}
