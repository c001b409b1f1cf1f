package com.jalrorel.sdk.android;

/** The answer of a dialog, handed from the UI thread to the thread waiting in Util.awaitResult. */
public final class FormResult {
    Object value;
    boolean done = false;

    synchronized void set(Object result) {
        value = result;
        done = true;
        notifyAll();
    }
}
