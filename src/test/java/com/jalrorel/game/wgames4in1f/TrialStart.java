package com.jalrorel.game.wgames4in1f;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

// Test helper: the program's own start, MainActivity, then Cancel into the game in trial.
public final class TrialStart
{
  public static ActivityController<Launcher> launch()
  {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    click(main, "Cancel");
    return Robolectric.buildActivity(Launcher.class, shadowOf(main).getNextStartedActivity()).setup();
  }

  static List<View> views(View view, List<View> out)
  {
    out.add(view);
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) views(((ViewGroup)view).getChildAt(i), out);
    }
    return out;
  }

  // The texts on screen, in order: the message, the field's text if any, the buttons' labels.
  static List<String> texts(Activity activity)
  {
    List<String> texts = new ArrayList<String>();
    for (View view : views(activity.findViewById(android.R.id.content), new ArrayList<View>())) {
      if (view instanceof TextView) texts.add((view instanceof NumericEditText ? "field:" : "") + ((TextView)view).getText());
    }
    return texts;
  }

  static void click(Activity activity, String label)
  {
    for (View view : views(activity.findViewById(android.R.id.content), new ArrayList<View>())) {
      if (view instanceof Button && ((Button)view).getText().toString().equals(label)) {
        view.performClick();
        return;
      }
    }
    throw new AssertionError("no button " + label);
  }

  static void type(Activity activity, String text)
  {
    for (View view : views(activity.findViewById(android.R.id.content), new ArrayList<View>())) {
      if (view instanceof NumericEditText) ((NumericEditText)view).setText(text);
    }
  }
}
