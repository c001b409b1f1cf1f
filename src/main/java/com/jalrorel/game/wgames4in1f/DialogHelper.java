package com.jalrorel.game.wgames4in1f;

import android.view.View;
import android.widget.ScrollView;

public class DialogHelper
{
  public byte[] data;
  public int index;

  public DialogHelper(DialogOwner owner, byte flag)
  {
    this.index = 0;
    // Starts with an empty array, so getData returns non-null until setData passes null.
    this.data = new byte[0];
  }

  private DialogHelper() { }

  public static View.OnClickListener listenerFor(int action)
  {
    // Action codes 0 to 6 map to listeners. Any other code gives null.
    return action == 1 ? new ActivationClickListener() : action == 0 ? new CancelClickListener() : action == 2 ? new BackClickListener() : action == 3 ? new TextSubmitListener() : action == 4 ? new RestartClickListener() : action == 5 ? new EditSubmitListener() : action == 6 ? new AlternateClickListener() : null;
  }

  public static void showDialog(String message, Boolean withInput, String firstLabel, int firstAction, String secondLabel, int secondAction)
  {
    NumericEditText input = new NumericEditText();
    View[] buttons = { new InputButton(firstLabel, listenerFor(firstAction), input), new InputButton(secondLabel, listenerFor(secondAction), input) };
    View[] firstButtonOnly = { buttons[0] };
    // The second button appears only when its label is not empty. Both buttons share the one input
    // field their listeners read.
    View[] withField = { new MessageLabel(message), input, new StackLayout(!secondLabel.equals("") ? buttons : firstButtonOnly) };

    // The same message and buttons without the numeric field. withInput picks which set is shown.
    View[] withoutField = { withField[0], withField[2] };
    ScrollView scrollView = new ScrollView(ActivationScreen.activity);
    scrollView.addView(new StackLayout(1, withInput.booleanValue() ? withField : withoutField));
    ActivationScreen.showView(scrollView);
  }

  public int getIndex()
  {
    return this.index;
  }

  public void setData(byte[] bytes)
  {
    this.data = bytes;
  }

  public void setIndex(int newIndex) {
    this.index = newIndex;
  }

  public byte[] getData() {
    return this.data;
  }
}
