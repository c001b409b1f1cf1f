package com.jalrorel.sdk.android;

/** The SDK's cloud: the player's best score per table (a string value under the table's id), merged on sync. */
public class ProgressTracker extends CloudSync {
    private static ProgressTracker instance;
    private final Entry[] entries = {new Entry(), new Entry(), new Entry()};

    /** A keyed entry of the tracker (entry 2: the app's key, set by CloudSync.init). */
    static final class Entry {
        String key;

        void setKey(String newKey) {
            key = newKey;
        }
    }

    /** Makes the SDK's main cloud; one form of tracker serves every mode. */
    static void setup(int mode, int options) {
        instance = new ProgressTracker();
    }

    public static ProgressTracker getInstance() {
        return instance;
    }

    Entry[] getEntries() {
        return entries;
    }

    public int getScore(String level) {
        return Util.parseInt(getString(level), 0);
    }

    /** Keeps the better score of each table. */
    protected void onSynced(CloudSync other) {
        String[] tableIds = getTableIds();
        for (int i = 0; i < tableIds.length; i++) {
            int score = ((ProgressTracker) other).getScore(tableIds[i]);
            if (score > getScore(tableIds[i])) {
                putString(tableIds[i], "" + score);
            }
        }
    }

    protected void onAuth(String state, String password, String email, String phone, String shareLink) {
    }
}
