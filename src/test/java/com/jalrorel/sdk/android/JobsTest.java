package com.jalrorel.sdk.android;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import java.util.concurrent.FutureTask;
import org.junit.Test;

public class JobsTest extends SdkTest {
    @Test
    public void signsInAfterAWrongPasswordIsRefused() throws Exception {
        FutureTask<Object> task = async(() -> {
            cloud.pollSync();
            return null;
        });
        AlertDialog form = dialog();
        answer(form, BUTTON_POSITIVE, "", "wrong");
        assertTrue(form.isShowing());
        assertEquals(Settings.getText("invalid5"), ((EditText) ((ViewGroup) shadowOf(form).getView()).getChildAt(0)).getError().toString());
        answer(form, BUTTON_POSITIVE, "ann", "wrong");
        AlertDialog error = dialog();
        assertEquals(Settings.getConfig("3"), shadowOf(error).getMessage().toString());
        answer(error, BUTTON_POSITIVE);
        answer(dialog(), BUTTON_POSITIVE, "ann", "secret");
        finish(task);
        assertTrue(cloud.isLoggedIn());
        assertEquals("ann", cloud.getLogin());
    }

    @Test
    public void savesLoadsAndSyncs() throws Exception {
        signIn(cloud);
        cloud.putString("spider", "50");
        cloud.setAchievementBytes(new byte[]{1, 2});
        call(() -> {
            cloud.saveLocal();
            return null;
        });
        ProgressTracker fresh = (ProgressTracker) AppContext.createCloudSync();
        signIn(fresh);
        assertTrue((Boolean) call(fresh::hasSavedData));
        assertTrue((Boolean) call(fresh::loadLocal));
        assertEquals(50, fresh.getScore("spider"));
        assertArrayEquals(new byte[]{1, 2}, fresh.getAchievementBytes());

        ProgressTracker other = (ProgressTracker) AppContext.createCloudSync();
        signIn(other);
        other.putString("spider", "20");
        other.putString("klondike", "5");
        call(() -> {
            other.sync();
            return null;
        });
        assertEquals(50, other.getScore("spider"));
        assertTrue(other.isDownloaded("klondike"));
        assertTrue((Boolean) call(fresh::loadLocal));
        assertEquals(5, fresh.getScore("klondike"));

        call(() -> {
            fresh.clearLocal();
            return null;
        });
        assertFalse((Boolean) call(other::loadLocal));
    }

    @Test
    public void ranks() throws Exception {
        signIn(cloud);
        call(() -> {
            cloud.submitLevel(2, 7);
            return null;
        });
        assertEquals("1", cloud.getString("levels"));
        cloud.putString("spider", "120");
        int[] ranking = (int[]) call(() -> cloud.getRanking("spider"));
        assertEquals(1, ranking[1]);
        assertEquals(120, ranking[3]);
        String[][] rows = (String[][]) call(() -> cloud.fetchTableRows("spider", 0, 10, 1, 1));
        assertArrayEquals(new String[]{"1", "ann", "120", "" + ranking[0]}, rows[0]);
    }

    @Test
    public void keepsRecordsAndAchievements() throws Exception {
        cloud.setAchievementBytes(new byte[]{0, 4});
        signIn(cloud);
        call(() -> {
            cloud.saveAchievement("Ace", "first win", new byte[]{7, 8});
            return null;
        });
        int id = Integer.parseInt(cloud.getString("record_id"));
        assertArrayEquals(new byte[]{7, 8}, (byte[]) call(() -> cloud.getRecord(id)));
        assertArrayEquals(new String[]{"Ace|first win"}, (String[]) call(() -> cloud.queryRecords("name,description", "name", 0, 0)));
        cloud.setAchievementBytes(new byte[]{1});
        assertArrayEquals(new byte[]{1, 4}, (byte[]) call(cloud::downloadAchievements));
    }

    @Test
    public void pricesPingsAndChecksALogin() throws Exception {
        signIn(cloud);
        assertEquals(100, call(() -> cloud.getPrice(2)));
        call(() -> {
            cloud.pingServer();
            return null;
        });
        FutureTask<Object> task = async(() -> {
            cloud.requestToken();
            return null;
        });
        answer(dialog(), BUTTON_POSITIVE, "bob");
        finish(task);
        assertEquals("0", cloud.getString("exists"));
    }

    @Test
    public void buildsLinksFromTheSettings() {
        assertTrue(cloud.buildShareUrl().startsWith(Settings.getConfig("SPRTURL")));
        assertEquals(Settings.getConfig(""), cloud.getBannerText());
        assertEquals(Settings.getConfig(""), cloud.getRankingUrl());
        assertNull(cloud.getShareLink(0));
        assertEquals(Settings.getConfig("SSURL1"), cloud.getShareLink(1));
    }

}
