package com.jalrorel.sdk.android;

import android.app.Activity;

/** The activity the SDK shows its dialogs on, and the maker of clouds. */
public final class AppContext {
    static volatile Activity activity;

    static Activity getActivity() {
        return activity;
    }

    static CloudSync createCloudSync() {
        return new ProgressTracker();
    }
}
