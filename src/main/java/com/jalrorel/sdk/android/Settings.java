package com.jalrorel.sdk.android;

import android.content.Context;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;

/** The SDK's settings: the asset sdk.properties (config values and texts under one table). */
public final class Settings {
    static final String okText = "ok";
    static final String cancelText = "cancel";
    static final String titleText = "title";
    static final String infoText = "info_text";
    static final String errorText = "error";
    static final String unknownErrorText = "error_unknown";
    static final String loginTitle = "login_title";
    static final String registerTitle = "register_title";
    static final String checkLoginTitle = "check_login_title";
    static final String loginPromptText = "login_prompt";
    static final String changeLoginText = "change_login";
    static final String passwordMismatchText = "password_mismatch";
    static final String loginLabel = "login";
    static final String passwordLabel = "password";
    static final String confirmPasswordLabel = "password_confirm";
    static final String emailLabel = "email";
    static final String phoneLabel = "phone";
    static final String helloUrlKey = "url_hello";
    // the key tables are hidden: kept empty
    static final byte[][] keyTable = {{}, {}, {}, {}};
    private static final Hashtable<Object, Object> config = new Hashtable<>();
    private static boolean loaded = false;

    static void load(Context context) {
        Properties props = new Properties();
        try (InputStream in = context.getAssets().open("sdk.properties")) {
            props.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        config.putAll(props);
        loaded = true;
    }

    static boolean isLoaded() {
        return loaded;
    }

    static String getConfig(String key) {
        return (String) config.get(key);
    }

    static String getText(String key) {
        return getConfig(key);
    }

    static boolean getConfigFlag(String key, boolean def) {
        String value = getConfig(key);
        if (value == null) {
            return def;
        }
        value = value.trim();
        return value.length() > 0 && !value.equals("0") && !value.equalsIgnoreCase("false");
    }

    static int getConfigInt(String key, int def) {
        return Util.parseInt(getConfig(key), def);
    }

    static Hashtable getAll() {
        return config;
    }

    static Object getObject(Object key) {
        return config.get(key);
    }

    static void putObject(Object key, Object value) {
        config.put(key, value);
    }

    static String[] getLanguages() {
        return Util.split(getConfig("languages"), ',');
    }

    static int getLanguageIndex() {
        String[] languages = getLanguages();
        for (int i = 0; i < languages.length; i++) {
            if (languages[i].equals(Locale.getDefault().getLanguage())) {
                return i;
            }
        }
        return 0;
    }
}
