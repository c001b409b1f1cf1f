package com.jalrorel.game.wgames4in1f;

import android.widget.TextView;

final class MessageLabel extends TextView
{
  public MessageLabel(String message)
  {
    super(ActivationScreen.activity);
    setText(message);
  }
}
