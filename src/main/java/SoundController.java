import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.SystemClock;

/** Plays the game's sounds. The sound files are missing: a short tone stands for each sound. */
public class SoundController
{
  private static final int TONE_MS = 150;
  private final AudioManager audio;
  private final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
  private int sound = -1;
  private long end;

  public SoundController(Context context)
  {
    audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
  }

  /** 0 while sound is off (the phone silent), else the sound playing now, -1 when none. */
  public int getPlaying()
  {
    if (audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) return 0;
    return SystemClock.uptimeMillis() < end ? sound : -1;
  }

  public void play(int newSound, int times)
  {
    sound = newSound;
    end = SystemClock.uptimeMillis() + TONE_MS * times;
    tone.startTone(ToneGenerator.TONE_DTMF_0 + newSound % 16, TONE_MS * times);
  }
}
