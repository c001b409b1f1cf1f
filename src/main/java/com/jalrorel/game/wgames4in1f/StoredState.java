package com.jalrorel.game.wgames4in1f;

import android.content.Context;
import android.content.SharedPreferences;

// What the activation keeps across restarts.
final class StoredState
{
  private static SharedPreferences prefs()
  {
    return ActivationScreen.activity.getSharedPreferences("activation", Context.MODE_PRIVATE);
  }

  public static int getSmsIndex()
  {
    return prefs().getInt("smsIndex", 0);
  }

  public static void setSmsIndex(int index)
  {
    prefs().edit().putInt("smsIndex", index).commit();
  }

  public static int getWaitedMinutes()
  {
    return prefs().getInt("waited", 0);
  }

  public static int saveWaitedMinutes(int minutes)
  {
    prefs().edit().putInt("waited", minutes).commit();
    return minutes;
  }

  public static String getCode()
  {
    return prefs().getString("code", null);
  }

  public static void setCode(String code)
  {
    prefs().edit().putString("code", code).commit();
  }

  public static boolean isActivated()
  {
    return prefs().getBoolean("activated", false);
  }

  public static void setActivated()
  {
    prefs().edit().putBoolean("activated", true).commit();
  }
}
