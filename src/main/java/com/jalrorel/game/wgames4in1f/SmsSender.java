package com.jalrorel.game.wgames4in1f;

import android.telephony.SmsManager;

final class SmsSender
{
  // Sends the text to the number of the selected option.
  public static void send(String text)
  {
    SmsManager.getDefault().sendTextMessage(ConfigManager.smsResult.getNumber(), null, text, null, null);
  }
}
