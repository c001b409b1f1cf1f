package com.jalrorel.sdk.android;

/** A button of a form dialog. */
public final class FormHandler {
    final String label;

    public FormHandler(String label, Object listener, Object icon, Object data) {
        this.label = label;
    }
}
