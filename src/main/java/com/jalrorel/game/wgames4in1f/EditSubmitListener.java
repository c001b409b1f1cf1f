package com.jalrorel.game.wgames4in1f;

import android.view.View;

final class EditSubmitListener
  implements View.OnClickListener
{
  @Override
  public final void onClick(View view)
  {
    // The clicked view must be an InputButton; its attached field supplies the text.
    ActivationScreen.onEditSubmitted(((InputButton)view).input.getText().toString());
  }
}
