package com.jalrorel.sdk.android;

/** A counted store item (see CloudSync.grantDefaultItem). */
public final class Counter {
    private final int value;

    private Counter(int value) {
        this.value = value;
    }

    static Counter create(int value) {
        return new Counter(value);
    }

    int getValue() {
        return value;
    }
}
