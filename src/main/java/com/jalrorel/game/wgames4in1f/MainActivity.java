package com.jalrorel.game.wgames4in1f;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

public class MainActivity extends Activity
{
  @Override
  public void onCreate(Bundle savedState)
  {
    super.onCreate(savedState);
    ActivationScreen.attach(this);

    // Must be set before start, because the dialog views are built on this context.
    ActivationScreen.activity = this;
    ActivationScreen.start();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // 4 is the back key
    if (keyCode == 4) {
      ActivationScreen.exit();
    }
    else
    {
      return super.onKeyDown(keyCode, event);
    }
    // After exit, returning false reports the back key as not handled.
    return false;
  }
}
