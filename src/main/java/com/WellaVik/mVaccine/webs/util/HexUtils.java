/*
 * Converts byte arrays to and from hexadecimal text and applies an alternating-key XOR to strings.
 * toHex works in blocks of 16 bytes joined without separators, so its output is one continuous
 * string that fromHex turns back into bytes.
 */
package com.WellaVik.mVaccine.webs.util;

public class HexUtils
{
  // caseMode 0 produces lowercase digits, any other value uppercase
  public static String toHex(byte[] data, int caseMode, int reserved)
  {
    if ((data != null) && (data.length > 0))
    {
      int length = data.length;
      int rows = length / 16;
      StringBuffer result = new StringBuffer(256);
      int row = 0;
      while (row <= rows)
      {
        StringBuffer line = new StringBuffer(83);
        int offset = row * 16;
        int count = Math.min(16, length - offset);
        for (int k = 0; k < count; k++)
        {
          int index = offset + k;
          char high = RSKSWUtils.toHexDigit(data[index] >> 4 & 0xF, 16);
          char low = RSKSWUtils.toHexDigit(data[index] & 0xF, 16);
          if (caseMode == 0)
          {
            line.append(Character.toLowerCase(high));
            line.append(Character.toLowerCase(low));
          }
          else
          {
            line.append(Character.toUpperCase(high));
            line.append(Character.toUpperCase(low));
          }
        }
        row++;
        result.append(line.toString());
      }
      return result.toString();
    }
    return null;
  }

  public static String toUpperHex(byte[] data)
  {
    return toHex(data, 1, 0);
  }

  public static byte[] fromHex(byte[] hex)
  {
    byte[] result = null;
    if ((hex != null) && (hex.length > 0))
    {
      int length = hex.length;
      // An odd length returns null, as does null or empty input.
      if (length % 2 == 1)
        return null;
      result = new byte[length / 2];
      int i = 0;
      while (i < length)
      {
        int high = hex[i];
        // Characters are classed by code range only, so input must be hex digits: '0' maps to 0
        // and 'A' to 10, and "0A" becomes byte 10.
        if (high >= 97)
          high = high - 97 + 10;
        else if (high < 65)
          high = high - 48;
        else
          high = high - 65 + 10;
        int low = hex[i + 1];
        if (low >= 97)
          low = low - 97 + 10;
        else if (low < 65)
          low = low - 48;
        else
          low = low - 65 + 10;
        int value = (high << 4) + low;
        int index = i / 2;
        i += 2;
        result[index] = ((byte)value);
      }
    }
    return result;
  }

  public static byte[] fromHex(String hex)
  {
    if (hex != null)
      return fromHex(hex.getBytes());
    return null;
  }

  public static String toLowerHex(byte[] data)
  {
    return toHex(data, 0, 0);
  }

  public static String unscramble(String encoded)
  {
    return xorDecode(encoded);
  }

  // XORs characters from the end, alternating between two keys
  public static String xorDecode(String encoded)
  {
    int length = encoded.length();
    char[] decoded = new char[length];
    int i = length - 1;
    while (i >= 0)
    {
      char ch = encoded.charAt(i);
      int j = i - 1;
      // With length 3, indexes 2 and 0 take key 0x8 and index 1 takes 0x7C. An empty string
      // returns an empty string, and null throws NullPointerException.
      decoded[i] = ((char)(ch ^ 0x8));
      if (j < 0)
        break;
      i = j - 1;
      decoded[j] = ((char)(encoded.charAt(j) ^ 0x7C));
    }
    return new String(decoded);
  }
}
