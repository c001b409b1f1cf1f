package com.jalrorel.game.wgames4in1f;

import android.view.View;

final class RestartClickListener
  implements View.OnClickListener
{
  @Override
  public final void onClick(View view)
  {
    // Bound to action code 4 in DialogHelper.listenerFor.
    ActivationScreen.restart();
  }
}
