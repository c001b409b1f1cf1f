package com.jalrorel.game.wgames4in1f;

import android.content.Context;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

// The activation settings, from the asset settings.properties.
public final class Settings
{
  // "CFG_" + key version gives the names of the columns of cfg.cfg's first line.
  public Hashtable configs = new Hashtable();
  private Properties values = new Properties();

  public void load(Context context)
  {
    try {
      InputStream input = context.getAssets().open("settings.properties");
      values.load(input);
      input.close();
    } catch (Exception localException) {
    }
    for (Enumeration keys = values.keys(); keys.hasMoreElements(); ) {
      String key = (String)keys.nextElement();
      if (key.startsWith("CFG_")) {
        configs.put(key, CodeUtil.splitString(";", values.getProperty(key)));
      }
    }
  }

  public String get(String key)
  {
    return values.getProperty(key);
  }

  public void apply(String[] names, String[] header)
  {
    if (names == null) {
      return;
    }
    for (int i = 0; i < names.length; i++) {
      values.setProperty(names[i], header[i]);
    }
  }
}
