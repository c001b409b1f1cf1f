import android.view.ViewGroup;
import com.jalrorel.game.wgames4in1f.TrialStart;

/** The one way the tests reach the game's view: the program's start, then Cancel into the game in trial. */
public class GameScreens
{
  static GameMenuScreen screen()
  {
    return (GameMenuScreen)((ViewGroup)TrialStart.launch().get().findViewById(android.R.id.content)).getChildAt(0);
  }
}
