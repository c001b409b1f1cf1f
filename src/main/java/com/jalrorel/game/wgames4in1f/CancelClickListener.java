package com.jalrorel.game.wgames4in1f;

import android.view.View;

final class CancelClickListener
  implements View.OnClickListener
{
  @Override
  public final void onClick(View view)
  {
    // Bound to action code 0 in DialogHelper.listenerFor.
    ActivationScreen.cancel();
  }
}
