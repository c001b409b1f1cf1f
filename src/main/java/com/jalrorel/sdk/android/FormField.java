package com.jalrorel.sdk.android;

/** One input of a form dialog; value holds what was entered. */
public final class FormField {
    final String label;
    public String value;
    final boolean editable;
    final boolean secret;
    final int maxLength;
    final Validator validator;

    public FormField(String label, String value, boolean editable, boolean secret, Object hint, Validator validator, int maxLength) {
        this.label = label;
        this.value = value;
        this.editable = editable;
        this.secret = secret;
        this.maxLength = maxLength;
        this.validator = validator;
    }
}
