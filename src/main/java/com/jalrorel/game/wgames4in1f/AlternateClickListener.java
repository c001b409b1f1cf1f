package com.jalrorel.game.wgames4in1f;

import android.view.View;

final class AlternateClickListener
  implements View.OnClickListener
{
  @Override
  public final void onClick(View view)
  {
    // Bound to action code 6 in DialogHelper.listenerFor.
    ActivationScreen.selectNext();
  }
}
