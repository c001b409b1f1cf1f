package com.jalrorel.game.wgames4in1f;

import android.widget.EditText;

final class NumericEditText extends EditText
{
  public NumericEditText()
  {
    // ActivationScreen.activity must be set before any dialog builds this field.
    super(ActivationScreen.activity);
    setLayoutParams(ActivationScreen.layoutParams);
    // 2 is the numeric input class
    setInputType(2);
    setMaxLines(1);
  }
}
