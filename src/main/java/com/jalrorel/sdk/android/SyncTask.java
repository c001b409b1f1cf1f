package com.jalrorel.sdk.android;

/** Started by CloudSync.autoLogin: confirms the sign-in with the saved credentials, syncs, and hands the signed-in state to the main cloud. */
final class SyncTask implements Runnable {
    private final String[] credentials;
    CloudSync cloud;

    SyncTask(String[] credentials) {
        this.credentials = credentials;
    }

    public void run() {
        if (cloud.isLoggedIn() && credentials[1].equals(CloudSync.getPassword(cloud))) {
            CloudSync.completeLogin(cloud);
            cloud.dispatch(21, null, null);
            cloud.sayHello();
            // the SDK's main cloud takes on the signed-in state
            ProgressTracker.getInstance().importState(cloud.exportState());
            ProgressTracker.getInstance().sessionValid = true;
        }
    }
}
