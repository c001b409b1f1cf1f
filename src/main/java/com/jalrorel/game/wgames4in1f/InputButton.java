package com.jalrorel.game.wgames4in1f;

import android.view.View;
import android.widget.Button;

final class InputButton extends Button
{
  // The field whose text the listener reads.
  public NumericEditText input;

  public InputButton(String label, View.OnClickListener listener, NumericEditText field)
  {
    super(ActivationScreen.activity);
    this.input = field;
    setText(label);
    setOnClickListener(listener);
  }
}
