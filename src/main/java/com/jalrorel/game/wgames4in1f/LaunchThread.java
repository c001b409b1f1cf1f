package com.jalrorel.game.wgames4in1f;

import android.content.ActivityNotFoundException;
import android.content.Intent;

final class LaunchThread extends Thread
{
  private Launcher parent = null;

  public LaunchThread(Launcher launcher)
  {
    this.parent = launcher;
  }

  // Reads the DELAY entry of the DistFlags setting, in minutes.
  private static int readDelay() {
    int delay = 0;
    String[] flags = CodeUtil.splitString(",", ConfigManager.settings.get("DistFlags"));
    int count = flags.length;
    if (count > 0)
    {
      String[] pair = null;
      int m;
      for (m = 0; m < count; m++) {
        pair = CodeUtil.splitString("=", flags[m]);
        if (pair[0].toUpperCase().compareTo("DELAY") == 0) {
          break;
        }
      }
      if ((m < count) && (pair != null) && (pair.length > 1) && (pair[1] != null) && (pair[1].compareTo("") != 0)) try
        {
          return Integer.parseInt(pair[1]);
        }
        catch (Exception localException)
        {
          return delay;
        }
    }
    return delay;
  }

  @Override
  public final synchronized void run()
  {
    // An interrupt or any other exception ends the thread without launching.
    try
    {
      // A fixed ten-second wait comes before any minute is counted.
      sleep(10000L);

      // the waited minutes are stored so the delay survives restarts
      for (int minutes = StoredState.getWaitedMinutes(); minutes < readDelay(); minutes++, minutes = StoredState.saveWaitedMinutes(minutes)) {
        sleep(60000L);
      }

      Intent intent = new Intent(ActivationScreen.activity, MainActivity.class);
      try
      {
        ActivationScreen.activity.startActivity(intent);
      } catch (ActivityNotFoundException notFound) {
        ActivationScreen.exit();
      }

    }
    catch (Exception localException)
    {
    }
  }
}
