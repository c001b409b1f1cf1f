package com.jalrorel.sdk.android;

/** Checks a form value: kind 3 a login, 4 a password, any other kind only that a required value is there. */
public final class Validator {
    private final int kind;
    private final boolean required;

    private Validator(int kind, boolean required) {
        this.kind = kind;
        this.required = required;
    }

    static Validator create(int kind, boolean required) {
        return new Validator(kind, required);
    }

    /** The text telling what is wrong with the value, or null when it is valid. */
    String validate(String value) {
        if (value == null || value.length() == 0) {
            return required ? Settings.getText("invalid" + kind) : null;
        }
        boolean valid = kind == 3 ? value.matches("[A-Za-z0-9_.-]{3,24}") : kind != 4 || value.length() >= 4;
        return valid ? null : Settings.getText("invalid" + kind);
    }
}
