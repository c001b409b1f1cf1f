package com.jalrorel.sdk.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import com.jalrorel.game.wgames4in1f.TrialStart;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.GameServer;

/** Starts the SDK as the game's Launcher does (App.start), against a stand-in server of its own. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    GameServer server;
    ProgressTracker cloud;
    private AlertDialog last;

    @Before
    public void startSdk() throws Exception {
        server = new GameServer(0, "ann:secret");
        start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The SDK's settings pointed at this test's server, then the program's start into the game, which starts the SDK. */
    void start() {
        Settings.load(RuntimeEnvironment.getApplication());
        for (String key : new String[]{"", "url_users", "url_sess", "url_hello"}) {
            Settings.putObject(key, Settings.getConfig(key).replaceFirst(":\\d+/", ":" + server.getPort() + "/"));
        }
        TrialStart.launch();
        cloud = ProgressTracker.getInstance();
    }

    static FutureTask<Object> async(Callable<Object> call) {
        FutureTask<Object> task = new FutureTask<>(call);
        new Thread(task).start();
        return task;
    }

    static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(5);
    }

    static Object finish(FutureTask<Object> task) throws Exception {
        for (int i = 0; i < 2000 && !task.isDone(); i++) {
            idle();
        }
        return task.get(1, TimeUnit.SECONDS);
    }

    static Object call(Callable<Object> call) throws Exception {
        return finish(async(call));
    }

    static int code(FutureTask<Object> task) throws Exception {
        try {
            finish(task);
            return 0;
        } catch (ExecutionException e) {
            return ((ApiException) e.getCause()).getCode();
        }
    }

    AlertDialog dialog() throws Exception {
        for (int i = 0; i < 2000; i++) {
            idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog != last && dialog.isShowing()) {
                return last = dialog;
            }
        }
        throw new AssertionError("no dialog");
    }

    /** Fills the form's fields in order and presses the button. */
    static void answer(AlertDialog dialog, int button, String... values) throws Exception {
        for (int i = 0; i < values.length; i++) {
            ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(i)).setText(values[i]);
        }
        dialog.getButton(button).performClick();
        idle();
    }

    void signIn(CloudSync sync) throws Exception {
        FutureTask<Object> task = async(() -> {
            sync.pollSync();
            return null;
        });
        answer(dialog(), AlertDialog.BUTTON_POSITIVE, "ann", "secret");
        finish(task);
    }
}
