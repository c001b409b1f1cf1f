package com.jalrorel.game.wgames4in1f;

import static com.jalrorel.game.wgames4in1f.TrialStart.click;
import static com.jalrorel.game.wgames4in1f.TrialStart.texts;
import static com.jalrorel.game.wgames4in1f.TrialStart.type;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class ActivationScreenTest
{
  private static final String OFFER = "Unlock the full game with one SMS to 1234.";
  private static final String CODE = "Enter the code from the reply SMS.";
  private static final String WRONG = "Wrong code. Enter the code from the reply SMS.";
  private static final String NONE = "No payment option is available.";

  private static MainActivity open()
  {
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  private static void storeSmsIndex(int index)
  {
    RuntimeEnvironment.getApplication().getSharedPreferences("activation", 0).edit().putInt("smsIndex", index).commit();
  }

  private static String started(MainActivity activity)
  {
    Intent intent = shadowOf(activity).getNextStartedActivity();
    return intent == null ? null : intent.getComponent().getClassName();
  }

  @Test
  public void startReadsConfigAndShowsOffer()
  {
    open();
    assertEquals(asList(OFFER, "Activate", "Cancel"), texts(ActivationScreen.activity));
    // cfg.cfg's first line, applied through the CFG_2 column names
    assertEquals("2", ConfigManager.settings.get("SmsKeyVersion"));
    assertEquals("107", ConfigManager.settings.get("SubDistID"));
  }

  @Test
  public void activateSendsSmsThenAsksForCode()
  {
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    click(main.get(), "Activate");
    ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    assertEquals("1234", sms.getDestinationAddress());
    assertTrue(sms.getText(), sms.getText().matches("GAME00[0-9A-Z]{7}2"));
    assertEquals(asList(CODE, "field:", "OK", "Back"), texts(main.get()));
    // the screen starts again (the phone turned) before the reply is typed in: the code screen shows
    MainActivity activity = main.recreate().get();
    assertEquals(asList(CODE, "field:", "OK", "Back"), texts(activity));
    type(activity, "123");
    click(activity, "OK");
    assertEquals(WRONG, texts(activity).get(0));
    assertSame(sms, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
  }

  @Test
  public void codeThatDoesNotMatchShowsWrongCodeScreen()
  {
    MainActivity activity = open();
    click(activity, "Activate");
    click(activity, "OK");
    assertEquals(asList(WRONG, "field:", "OK", "Restart"), texts(activity));
    type(activity, "123");
    click(activity, "OK");
    assertEquals(WRONG, texts(activity).get(0));
    click(activity, "Restart");
    assertEquals(asList(OFFER, "Activate", "Cancel"), texts(activity));
    assertFalse(StoredState.isActivated());
  }

  @Test
  public void backCancelAndBackKey()
  {
    MainActivity activity = open();
    click(activity, "Activate");
    click(activity, "Back");
    assertEquals(OFFER, texts(activity).get(0));
    click(activity, "Cancel");
    assertEquals(Launcher.class.getName(), started(activity));
    assertTrue(activity.isFinishing());

    activity = open();
    activity.onKeyDown(4, null);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void noOptionOffersOtherOptionAndActivateCancels()
  {
    storeSmsIndex(9);
    MainActivity activity = open();
    assertEquals(asList(NONE, "Activate", "Other option"), texts(activity));
    Object lastSms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    click(activity, "Activate");
    assertSame(lastSms, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    assertEquals(Launcher.class.getName(), started(activity));

    activity = open();
    click(activity, "Other option");
    // index 10 matches nothing either, and the stored index becomes -1; the next comes to 0
    assertEquals(-1, StoredState.getSmsIndex());
    click(activity, "Other option");
    assertEquals(asList(OFFER, "Activate", "Cancel"), texts(activity));
    assertEquals(0, StoredState.getSmsIndex());
  }

  @Test
  public void trialStartsActivationAgainAfterTheDelay() throws Exception
  {
    // the five minutes of DELAY were waited before a restart
    RuntimeEnvironment.getApplication().getSharedPreferences("activation", 0).edit().putInt("waited", 5).commit();
    Launcher launcher = TrialStart.launch().get();
    launcher.launchThread.join(20000);
    assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void destroyingTheGameStopsTheTrialThread() throws Exception
  {
    ActivityController<Launcher> game = TrialStart.launch();
    LaunchThread thread = game.get().launchThread;
    game.pause().stop().destroy();
    thread.join(2000);
    assertFalse(thread.isAlive());
    assertNull(shadowOf(game.get()).getNextStartedActivity());
  }

  @Test
  public void buildCodeForKeyVersionsTwoAndOne() throws Exception
  {
    open();
    assertEquals("GAME002FX0FK02", CodeUtil.buildCode(0, "GAME", 123456));
    Field keyVersion = ConfigManager.class.getDeclaredField("keyVersion");
    keyVersion.setAccessible(true);
    keyVersion.set(null, "1");
    assertEquals("GAMEML0FK0W2", CodeUtil.buildCode(0, "GAME", 123456));
  }

  @Test
  public void shippedConfigAndOptionSelection()
  {
    MainActivity activity = open();
    String[] lines = CodeUtil.readLines(activity, "cfg.cfg");
    assertEquals("2;1;107", lines[0]);
    assertEquals(2, ConfigManager.smsResult.count(lines));

    ConfigManager config = new ConfigManager(activity);
    assertTrue(config.selectSmsIndex(1));
    assertEquals("1235", ConfigManager.smsResult.getNumber());
    assertFalse(config.selectSmsIndex(-1));
    assertEquals(1, StoredState.getSmsIndex());
    assertFalse(config.selectSmsIndex(2));
    assertEquals(-1, StoredState.getSmsIndex());
    assertEquals(-1, ConfigManager.smsResult.getId());
  }

  @Test
  public void delayFromDistFlags() throws Exception
  {
    Method readDelay = LaunchThread.class.getDeclaredMethod("readDelay");
    readDelay.setAccessible(true);
    String[] flags = { "X=1,DELAY=3", "X=1", "DELAY=abc", "DELAY=" };
    int[] delays = { 3, 0, 0, 0 };
    for (int i = 0; i < flags.length; i++) {
      ConfigManager.settings.apply(new String[] { "DistFlags" }, new String[] { flags[i] });
      assertEquals(flags[i], delays[i], ((Integer)readDelay.invoke(null)).intValue());
    }
  }
}
