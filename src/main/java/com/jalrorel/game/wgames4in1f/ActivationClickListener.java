package com.jalrorel.game.wgames4in1f;

import android.view.View;

final class ActivationClickListener
  implements View.OnClickListener
{
  @Override
  public final void onClick(View view)
  {
    // Id -1 means no option matched, so nothing is sent and the screen is cancelled.
    if (ConfigManager.smsResult.getId() == -1)
    {
      ActivationScreen.cancel();
    }
    else
    {
      SmsSender.send(ConfigManager.smsResult.getMessage());
      ActivationScreen.onSmsSent();
    }
  }
}
