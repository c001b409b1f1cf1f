package com.jalrorel.game.wgames4in1f;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.jalrorel.sdk.android.App;

// The game's activity. Until the app is activated, a LaunchThread ends the trial.
public class Launcher extends Activity
{
  LaunchThread launchThread;

  @Override
  public void onCreate(Bundle savedState)
  {
    super.onCreate(savedState);
    ActivationScreen.attach(this);
    App.start(this);
    try {
      // The game's screen is in the unnamed package, which this package cannot import.
      setContentView((View)Class.forName("GameMenuScreen").getConstructor(Context.class).newInstance(this));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    if (!StoredState.isActivated()) {
      launchThread = new LaunchThread(this);
      launchThread.start();
    }
  }

  @Override
  protected void onDestroy()
  {
    if (launchThread != null) launchThread.interrupt();
    super.onDestroy();
  }
}
