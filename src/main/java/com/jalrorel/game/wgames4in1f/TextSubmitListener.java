package com.jalrorel.game.wgames4in1f;

import android.view.View;

final class TextSubmitListener
  implements View.OnClickListener
{
  @Override
  public final void onClick(View view)
  {
    // The clicked view must be an InputButton; its shared field supplies the text.
    ActivationScreen.onTextSubmitted(((InputButton)view).input.getText().toString());
  }
}
