package com.cynevia.darioandroid.utils;

/**
 * A Base64 Coder utility to encode base64 data.
 */
public class Base64Coder {

  // System line separator
  private static final String systemLineSeparator = System.getProperty("line.separator");
  // Mapping table from 6-bit nibbles to Base64 characters.
  private static final char[] map1 = new char[64];

  static {
    // Fill order fixes the alphabet: A-Z take 0-25, a-z 26-51, digits 52-61, '+' 62 and '/' 63,
    // which fills all 64 slots.
    int i = 0;
    for (char c = 'A'; c <= 'Z'; c++) {
      map1[i++] = c;
    }
    for (char c = 'a'; c <= 'z'; c++) {
      map1[i++] = c;
    }
    for (char c = '0'; c <= '9'; c++) {
      map1[i++] = c;
    }
    map1[i++] = '+';
    map1[i++] = '/';
  }

  // Mapping table from Base64 characters to 6-bit nibbles.
  private static final byte[] map2 = new byte[128];

  static {
    // Characters outside the alphabet keep -1; map1 holds only ASCII, so every index stays below
    // 128.
    for (int i = 0; i < map2.length; i++) {
      map2[i] = -1;
    }
    for (int i = 0; i < 64; i++) {
      map2[map1[i]] = (byte) i;
    }
  }

  public static String encodeLines(byte[] in) {
    return encodeLines(in, 0, in.length, 76, systemLineSeparator);
  }

  /**
   * Encodes a byte array into Base64 format and breaks the output into lines.
   *
   * @param in                 An array containing the data bytes to be encoded.
   * @param iOff               Offset of the first byte in <code>in</code> to be processed.
   * @param iLen               Number of bytes to be processed in <code>in</code>, starting at <code>iOff</code>.
   * @param lineLength         Length of lines; each line holds the encoding of <code>lineLength * 3 / 4</code> bytes.
   * @param lineSeparator      Separator string appended after every line.
   * @return A String containing only Base64 character data, with line breaks according to <code>lineLength</code> and
   * <code>lineSeparator</code>.
   */
  public static String encodeLines(byte[] in, int iOff, int iLen, int lineLength, String lineSeparator) {
    // Each line carries 3/4 of its length in input bytes, e.g. 76 chars hold 57 bytes. A
    // lineLength below 2 gives 0 and is rejected.
    int blockLen = (lineLength * 3) / 4;
    if (blockLen <= 0) {
      throw new IllegalArgumentException();
    }
    // Ceiling division; empty input gives zero lines and an empty string.
    int lines = (iLen + blockLen - 1) / blockLen;
    // Sized for padded output plus one separator per line, e.g. 100 bytes with blockLen 57 needs 2
    // lines and 136 chars plus two separators.
    int bufLen = ((iLen + 2) / 3) * 4 + lines * lineSeparator.length();
    StringBuilder buf = new StringBuilder(bufLen);
    int ip = 0;
    while (ip < iLen) {
      int l = Math.min(iLen - ip, blockLen);
      buf.append(encode(in, iOff + ip, l));
      // The separator also follows the last line.
      buf.append(lineSeparator);
      ip += l;
    }
    return buf.toString();
  }

  /**
   * Encodes a byte array into Base64 format.
   * No blanks or line breaks are inserted in the output.
   *
   * @param in   An array containing the data bytes to be encoded.
   * @param iOff Offset of the first byte in <code>in</code> to be processed.
   * @param iLen Number of bytes to process in <code>in</code>, starting at <code>iOff</code>.
   * @return A character array containing the Base64 encoded data.
   */
  public static char[] encode(byte[] in, int iOff, int iLen) {
    // e.g. iLen 4 gives 6 data chars in an 8-char array, so the last two become '='.
    int oDataLen = (iLen * 4 + 2) / 3;       // output length without padding
    char[] out = new char[((iLen + 2) / 3) * 4];   // output length including padding
    int ip = iOff;
    int iEnd = iOff + iLen;
    int op = 0;
    while (ip < iEnd) {
      int i0 = in[ip++] & 0xff;
      // Bytes past the end read as 0 so the final group can still be split; their output positions
      // turn into padding.
      int i1 = ip < iEnd ? in[ip++] & 0xff : 0;
      int i2 = ip < iEnd ? in[ip++] & 0xff : 0;
      int o0 = i0 >>> 2;
      int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
      int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
      int o3 = i2 & 0x3F;
      out[op++] = map1[o0];
      out[op++] = map1[o1];
      // op is the index of the char being written, so positions at or past oDataLen get '='.
      out[op] = op < oDataLen ? map1[o2] : '=';
      op++;
      out[op] = op < oDataLen ? map1[o3] : '=';
      op++;
    }
    return out;
  }

  /**
   * This class should provide no instances.
   */
  private Base64Coder() {
  }
}
