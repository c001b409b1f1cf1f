package com.jalrorel.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import stubs.GameServer;

public class StartTest extends SdkTest {
    /** Credentials saved by an earlier run, then the start as the Launcher does it. */
    @Before
    @Override
    public void startSdk() throws Exception {
        server = new GameServer(0, "ann:secret");
        AppContext.activity = Robolectric.buildActivity(Activity.class).get();
        CredentialStore.save(new String[]{"ann", "secret"});
        start();
    }

    @Test
    public void signsInWithSavedCredentialsAndSyncs() throws Exception {
        for (int i = 0; i < 2000 && (server.getHellos() == 0 || !ProgressTracker.getInstance().isLoggedIn()); i++) {
            idle();
        }
        assertEquals(1, server.getHellos());
        // the main cloud holds the start's sign-in
        assertTrue(ProgressTracker.getInstance().isLoggedIn());
        assertNotNull(server.getSaved("ann", -1));
    }
}
