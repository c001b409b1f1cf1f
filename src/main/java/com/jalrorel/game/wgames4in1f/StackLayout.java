package com.jalrorel.game.wgames4in1f;

import android.view.View;
import android.widget.LinearLayout;

final class StackLayout extends LinearLayout
{
  // Side by side.
  public StackLayout(View[] views)
  {
    this(LinearLayout.HORIZONTAL, views);
  }

  public StackLayout(int orientation, View[] views)
  {
    super(ActivationScreen.activity);
    setOrientation(orientation);
    for (int i = 0; i < views.length; i++) {
      addView(views[i]);
    }
  }
}
