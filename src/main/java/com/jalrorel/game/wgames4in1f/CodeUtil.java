package com.jalrorel.game.wgames4in1f;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

public final class CodeUtil
{
  private static Random random = new Random();
  private static String hexDigits = "0123456789ABCDEF";
  private static String base36Digits = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

  // Returns a random six-digit number.
  public static final long randomCode(int kind)
  {
    Integer.parseInt(ConfigManager.settings.get("SmsKeyVersion"));
    int low = 1;
    int high = 9;
    for (int k = 0; k < 5; k++) {
      low *= 10;
      high = high * 10 + 9;
    }
    // low is 100000 and high 999999, so results fall in 100000 to 999998.
    int range = high - low;

    int value = random.nextInt();

    return Math.abs(value) % range + low;
  }

  /**
   * With key version above 1, SubDistID is zero-padded to five characters. Its first two go in
   * front and its last three into the number; otherwise DistID is used. A zero seed draws a random
   * code. An encoding that parses as zero gives an empty string.
   */
  public static final String buildCode(int kind, String prefix, long seed)
  {
    String str = "";
    long code;
    if (ConfigManager.getKeyVersionNumber() > 1)
    {
      Integer.parseInt(ConfigManager.settings.get("SmsKeyVersion"));

      String subDist = ConfigManager.settings.get("SubDistID");
      while (subDist.length() < (ConfigManager.getKeyVersionNumber() > 1 ? 5 : 2))
      {
        subDist = "0" + subDist; }
      String subDistHead = subDist.substring(0, 2);
      String subDistTail = subDist.substring(2, 5);

      code = seed;
      if (seed == 0L) {
        code = randomCode(0);
      }

      // For code 123456 and tail 007 the value is 10000 * 123456 + 70 = 1234560070.
      String encoded = padCode(toBase36(10000L * code + Long.parseLong(subDistTail) * 10L, 7), 2);
      boolean empty = false;
      try {
        empty = Long.parseLong(encoded) == 0L;
      } catch (Exception localException) {
      }

      if (empty)
      {
        str = "";
      } else
      {
        str = prefix + subDistHead + encoded + ConfigManager.getSmsKeyVersion().substring(0, 1);
      }
    } else {
      code = seed;
      if (seed == 0L) {
        code = randomCode(0);
      }

      String encoded = padCode(toBase36(10000L * code + Long.parseLong(ConfigManager.settings.get("DistID")) * 10L, 7), 2);
      boolean empty = false;
      try {
        empty = Long.parseLong(encoded) == 0L;
      } catch (Exception localException) {
      }

      if (empty)
      {
        str = "";
      } else
      {
        str = prefix + encoded + ConfigManager.getSmsKeyVersion().substring(0, 1);
      }
    }
    return str;
  }

  // Writes the digits least significant first and pads to seven characters.
  private static String toBase36(long value, int length) {
    // Value 37 gives digits "11" and then "1100000". Value 0 gives "0000000".
    StringBuffer buffer = new StringBuffer("");
    for (long l = value; l > 0L; l /= 36L)
    {
      buffer.append(base36Digits.charAt((int)(l % 36L)));
    }
    while (buffer.length() < 7)
    {
      buffer.append("0");
    }
    return buffer.toString();
  }

  // Reads an asset stored as UTF-16 chars after a leading marker char.
  private static String readAsset(Context context, String name, boolean decode) {
    // Any exception returns null.
    String str = null;
    try {
      InputStream input = context.getAssets().open(name);

      // Two bytes per char, minus the leading marker char that is skipped below, so a 10-byte
      // asset gives 4 chars.
      char[] chars = new char[input.available() / 2 - 1];
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      while (true) {
        int b = input.read();
        if (b == -1) break;
        bytes.write(b);
      }
      ByteArrayInputStream byteInput = new ByteArrayInputStream(bytes.toByteArray());
      DataInputStream dataInput = new DataInputStream(byteInput);

      dataInput.readChar();

      for (int j = 0; j < chars.length; j++) {
        chars[j] = dataInput.readChar();
      }
      dataInput.close();
      byteInput.close();
      bytes.close();

      str = new String(chars);
      if (decode)
        str = decodeText(str);
    }
    catch (Exception localException) {
    }
    return str;
  }

  // Unscrambles the text of a packed asset.
  public static String decodeText(String text)
  {
    // Works on a copy and writes it back, so the length is unchanged.
    char[] chars = text.toCharArray();
    char[] work = new char[chars.length];
    int limit = chars.length + 1;
    for (int n = 1; n < limit; n++) {
      work[(n - 1)] = chars[(n - 1)];
    }
    int mask = 1;
    while (mask < limit)
      mask = mask << 1 | 1;
    // mask becomes the smallest all-ones value not below length + 1. Length 10 gives mask 15 and
    // half 7.
    int half = mask >> 1;
    int tail;
    for (int pos = limit - half; pos > 0; pos -= ((chars.length - half > 0) ? 0 : 1) + tail) {
      int depth = 0;
      for (int span = 4; span <= (half + 1 << 1); span += 2) {
        int stride = half + 1 >> 1;
        int bit = 1;
        int level = 0;
        int base = 0;
        int offset = 0;

        while (level <= depth) {
          if ((level >= depth) && ((span >> 1) - 2 + (depth << 1) - offset - (half >> 1) <= 0)) {
            int left = (span >> 1) + pos - 3;
            char leftChar = work[left];
            char rightChar = work[(pos - 1 - (depth << 1) + offset + (half >> 1))];
            char movedChar = work[((span >> 1) + pos - 3)];
            work[(pos - 1 - (depth << 1) + offset + (half >> 1))] = movedChar;
            char swapped = work[left] = (char)(leftChar + (rightChar - movedChar));
            char adjusted;
            if ((span >> 1) + (depth << 1) - (half >> 1) - offset - 2 == 0)
            {
              adjusted = '\0';
            }
            else
            {
              int shifted = work[((span >> 1) + pos - 3)] + 142;
              int digit = (shifted % 10 + 10 + (pos - 3) % 10) % 10;
              adjusted = (char)(shifted / 10 * 10 + digit - 142);
              work[((span >> 1) + pos - 3)] = adjusted;
            }
            int sum = adjusted + swapped;
            int right = pos - 1 - (depth << 1) + offset + (half >> 1);
            int shiftedRight = work[(offset + (pos - 1 - (depth << 1)) + (half >> 1))] + 142;
            int digitRight = (shiftedRight % 10 + 10 + (pos - 3) % 10) % 10;
            offset = sum + (work[right] = (char)(shiftedRight / 10 * 10 + digitRight - 142));
          }
          else {
            offset = ((((span >> 1) - 2 & bit) == 0) ? 1 : -1) * (stride >> 1) + 2 + base;
            base = offset;
          }
          level++; bit <<= 1; stride >>= 1;
        }
        depth += ((span >> 1 == 2 << depth) ? 1 : 0);
      }
      tail = chars.length - half;
    }
    for (int n = 1; n < limit; n++) {
      chars[(n - 1)] = work[(n - 1)];
    }
    return new String(chars);
  }

  // Keeps the first two characters and rotates the rest by the value of the second one.
  private static String padCode(String code, int keep)
  {
    String str = null;
    if ((code.length() == 0) || (code.length() <= 2)) return code;
    // Strings of two or fewer chars are returned unchanged. "ABCDE" rotates "CDE" by 11 % 3 = 2,
    // giving "ABECD".
    StringBuffer buffer = new StringBuffer(code.substring(0, 2));
    for (int i = 0; i < code.length() - 2; i++)
    {
      int j = base36Digits.indexOf(code.charAt(1));
      char c = code.charAt(2 + (i + j) % (code.length() - 2));
      buffer.append(c);
    }
    str = buffer.toString();
    return str;
  }

  public static String[] readLines(Context context, String name)
  {
    String str = readAsset(context, name, true);

    return splitString("\n", str);
  }

  public static final String[] splitString(String separator, String text)
  {
    // The result has one more part than there are separators. Text without the separator gives a
    // single part, and adjacent separators give empty parts.
    int i = 1;
    int j = 0;
    while ((j = text.indexOf(separator, j) + 1) > 0) i++;
    String[] parts = new String[i];
    i = 0;
    j = 0;
    int k = 0;
    while ((j = text.indexOf(separator, j) + 1) > 0) {
      parts[i] = text.substring(k, j - 1);
      k = j - 1 + separator.length();
      i++;
    }
    parts[i] = text.substring(k);
    return parts;
  }
}
