package com.jalrorel.sdk.android;

/** Started by CloudSync.autoLogin: confirms the sign-in with the saved credentials and syncs. */
final class SyncTask implements Runnable {
    private final String[] credentials;
    CloudSync cloud;

    SyncTask(String[] credentials) {
        this.credentials = credentials;
    }

    public void run() {
        if (cloud.isLoggedIn() && credentials[1].equals(CloudSync.access$1500(cloud))) {
            CloudSync.access$1600(cloud);
            cloud.dispatch(21, null, null);
            cloud.sayHello();
        }
    }
}
