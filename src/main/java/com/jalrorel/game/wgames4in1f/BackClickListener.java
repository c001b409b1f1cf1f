package com.jalrorel.game.wgames4in1f;

import android.view.View;

final class BackClickListener
  implements View.OnClickListener
{
  @Override
  public final void onClick(View view)
  {
    // Bound to action code 2 in DialogHelper.listenerFor.
    ActivationScreen.goBack();
  }
}
