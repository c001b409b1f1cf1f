package com.jalrorel.sdk.android;

import android.content.Context;
import android.content.SharedPreferences;

/** The login and password kept for the next start (autoLogin). */
final class CredentialStore {
    private static SharedPreferences prefs() {
        return AppContext.getActivity().getSharedPreferences("sdk_credentials", Context.MODE_PRIVATE);
    }

    static void save(String[] credentials) {
        prefs().edit().putString("login", credentials[0]).putString("password", credentials[1]).apply();
    }

    static String[] load() {
        String login = prefs().getString("login", null);
        String password = prefs().getString("password", null);
        return login == null || password == null ? null : new String[]{login, password};
    }
}
