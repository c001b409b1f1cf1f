package com.jalrorel.game.wgames4in1f;

import android.content.Context;

// One SMS option: a line of cfg.cfg after the first, "number;prefix;text". Its id is the line's number.
public final class SmsOption
{
  private int id = -1;
  private String number;
  private String prefix;
  private String text;

  public void init(Context context)
  {
    id = -1;
  }

  public static String keyFor(int index)
  {
    return "" + (index + 1);
  }

  public static int indexOf(int optionId)
  {
    return optionId - 1;
  }

  public int count(String[] lines)
  {
    int count = 0;
    for (int i = 1; i < lines.length; i++) {
      if (lines[i].trim().length() > 0) count++;
    }
    return count;
  }

  // The option on the line that the key names, or null.
  public SmsOption find(String[] lines, String key)
  {
    int line = Integer.parseInt(key);
    if ((line < 1) || (line >= lines.length)) return null;
    String[] fields = CodeUtil.splitString(";", lines[line]);
    if (fields.length < 3) return null;
    SmsOption option = new SmsOption();
    option.id = line;
    option.number = fields[0];
    option.prefix = fields[1];
    option.text = fields[2];
    return option;
  }

  public int getId()
  {
    return id;
  }

  public void setId(String newId)
  {
    id = Integer.parseInt(newId);
  }

  public String getNumber()
  {
    return number;
  }

  public String getText()
  {
    return text;
  }

  // The SMS text, with a fresh code that is kept to check the reply against.
  public String getMessage()
  {
    long code = CodeUtil.randomCode(0);
    StoredState.setCode("" + code);
    return CodeUtil.buildCode(0, prefix, code);
  }
}
