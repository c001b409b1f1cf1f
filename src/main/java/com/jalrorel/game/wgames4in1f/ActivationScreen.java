package com.jalrorel.game.wgames4in1f;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

public final class ActivationScreen
{
  public static Activity activity;
  public static ViewGroup.LayoutParams layoutParams;
  private static ConfigManager config;

  public static void attach(Activity owner)
  {
    activity = owner;
    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    config = new ConfigManager(owner);
  }

  // Once activated the game starts at once; while a sent code waits for its reply the code screen
  // shows; otherwise the offer of the stored option.
  public static void start()
  {
    if (StoredState.isActivated()) {
      startGame();
    } else {
      config.loadConfig();
      if (StoredState.getCode() != null) {
        onSmsSent();
      } else {
        showOffer();
      }
    }
  }

  private static void showOffer()
  {
    if (ConfigManager.smsResult.getId() == -1) {
      DialogHelper.showDialog("No payment option is available.", Boolean.FALSE, "Activate", 1, "Other option", 6);
    } else {
      DialogHelper.showDialog(ConfigManager.smsResult.getText(), Boolean.FALSE, "Activate", 1, "Cancel", 0);
    }
  }

  // The game's activity, in trial until the app is activated.
  private static void startGame()
  {
    Intent intent = new Intent(activity, Launcher.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    activity.startActivity(intent);
    activity.finish();
  }

  public static void showView(View view)
  {
    activity.setContentView(view);
  }

  // Leaves the app: the activation screen and the game below it.
  public static void exit()
  {
    activity.finishAffinity();
  }

  public static void cancel()
  {
    startGame();
  }

  public static void goBack()
  {
    showOffer();
  }

  public static void restart()
  {
    config.loadConfig();
    showOffer();
  }

  public static void selectNext()
  {
    config.selectSmsIndex(StoredState.getSmsIndex() + 1);
    showOffer();
  }

  public static void onSmsSent()
  {
    DialogHelper.showDialog("Enter the code from the reply SMS.", Boolean.TRUE, "OK", 3, "Back", 2);
  }

  public static void onTextSubmitted(String text)
  {
    checkCode(text);
  }

  public static void onEditSubmitted(String text)
  {
    checkCode(text);
  }

  // Only the code that went out in the last SMS activates the app.
  private static void checkCode(String text)
  {
    if (text.equals(StoredState.getCode())) {
      StoredState.setActivated();
      startGame();
    } else {
      DialogHelper.showDialog("Wrong code. Enter the code from the reply SMS.", Boolean.TRUE, "OK", 5, "Restart", 4);
    }
  }
}
