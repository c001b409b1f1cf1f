package com.jalrorel.sdk.android;

import android.util.Log;

/** Debug logging of the SDK, started by CloudSync.init when its flag is on. */
final class DebugTools {
    static byte level = 0;

    static void start(byte newLevel, Object target) {
        level = newLevel;
        Log.d("sdk", "debug level " + newLevel);
    }
}
