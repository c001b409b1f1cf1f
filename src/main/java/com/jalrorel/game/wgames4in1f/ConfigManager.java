package com.jalrorel.game.wgames4in1f;

import android.content.Context;

public final class ConfigManager
{
  private static String[] cfgLines;
  private static String keyVersion = "0";
  public static Settings settings = new Settings();
  public static SmsOption smsResult = new SmsOption();
  private static Context appContext = null;
  private static int cfgRefCount = 0;

  public ConfigManager(Context context)
  {
    appContext = context;
    settings.load(context);
    smsResult.init(context);
  }

  public static String getKeyVersion() {
    return keyVersion;
  }

  public static boolean isKeyVersion(String version) {
    return version.compareTo(keyVersion) == 0;
  }

  public static int getKeyVersionNumber() {
    return Integer.parseInt(keyVersion);
  }

  public static String getSmsKeyVersion() {
    return settings.get("SmsKeyVersion");
  }

  // The decoded lines of cfg.cfg are cached while at least one caller holds them.
  private static String[] acquireCfg() {
    if (cfgLines == null) {
      cfgLines = CodeUtil.readLines(appContext, "cfg.cfg");
      cfgRefCount = 0;
    }
    // Every acquireCfg needs a matching releaseCfg. The lines are dropped when the count returns
    // to zero.
    cfgRefCount += 1;
    return cfgLines;
  }

  private static void releaseCfg() {
    if (cfgLines != null) {
      cfgRefCount -= 1;
    }
    if (cfgRefCount == 0) {
      cfgLines = null;
      cfgRefCount = 0;
    }
  }

  /**
   * A negative index returns false and leaves the stored state alone. Otherwise, if no option
   * matches, the stored index becomes -1 and smsResult keeps its object with id -1.
   */
  public final boolean selectSmsIndex(int index)
  {
    if (index < 0)
    {
      return false;
    }
    String[] lines = acquireCfg();
    String key = SmsOption.keyFor(index);
    SmsOption option = smsResult.find(lines, key);
    releaseCfg();
    StoredState.setSmsIndex(option == null ? -1 : SmsOption.indexOf(option.getId()));
    if (option != null) {
      smsResult = option;
    } else {
      smsResult.setId("-1");
    }
    return StoredState.getSmsIndex() != -1;
  }

  public final boolean loadConfig() {
    int index;
    int storedIndex = StoredState.getSmsIndex();
    String[] lines = acquireCfg();
    // This second acquire is released just below. The first one is released after the count.
    keyVersion = CodeUtil.splitString(";", acquireCfg()[0])[0];
    releaseCfg();
    Settings currentSettings = settings;
    if (lines.length > 0) {
      String[] header = CodeUtil.splitString(";", lines[0]);
      if (header.length > 1)
      {
        String configKey = "CFG_" + keyVersion;
        String[] config = (String[])currentSettings.configs.get(configKey);
        currentSettings.apply(config, header);
      }
    }
    // A stored index at or past the option count becomes -1, so the selection fails.
    index = smsResult.count(lines) <= storedIndex ? -1 : storedIndex;
    releaseCfg();

    return selectSmsIndex(index);
  }
}
