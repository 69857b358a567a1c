/*
 * Holds encoding-type constants and a version string, plus a digit helper that HexUtils calls and
 * an XOR string helper.
 */
package com.WellaVik.mVaccine.webs.util;

public class RSKSWUtils
{
  public static final int RSKSW_ENCODING_BASE64 = 3;
  public static final int RSKSW_ENCODING_BINARY = 0;
  public static final int RSKSW_ENCODING_HEXLOW = 2;
  public static final int RSKSW_ENCODING_HEXUP = 1;
  public static final int RSKSW_ENCODING_PEMCERT = 4;
  private static final String VERSION = "2.0.2.2";

  /**
   * Maps 0 to 9 to '0' to '9' and 10 to 35 to lowercase letters, so 11 gives 'b'. A digit outside
   * 0..radix-1, or a radix outside 2..36, gives the NUL character.
   */
  public static char toHexDigit(int digit, int radix)
  {
    if ((digit < radix) && (digit >= 0) && (radix >= 2) && (radix <= 36))
      return (char)(digit < 10 ? digit + 48 : digit + 87);
    return '\000';
  }

  public static String getVersion()
  {
    return "2.0.2.2";
  }

  // XORs characters from the end, alternating between two keys
  public static String xorDecode(String encoded)
  {
    // Follows the same walk as HexUtils.xorDecode, with key 0x64 for the last character and 0x32
    // for the one before it.
    int length = encoded.length();
    char[] decoded = new char[length];
    int i = length - 1;
    while (i >= 0)
    {
      char ch = encoded.charAt(i);
      int j = i - 1;
      decoded[i] = ((char)(ch ^ 0x64));
      if (j < 0)
        break;
      i = j - 1;
      decoded[j] = ((char)(encoded.charAt(j) ^ 0x32));
    }
    return new String(decoded);
  }

  public static byte[] emptyBytes(int size)
  {
    return new byte[] {};
  }
}
