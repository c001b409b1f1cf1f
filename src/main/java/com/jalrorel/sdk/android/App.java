package com.jalrorel.sdk.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import java.util.Random;

/** The SDK's start and the app's values (from the SDK settings). */
public final class App {
    static final Device device = new Device();
    static final Partner partner = new Partner();
    // hidden values: kept empty
    static final byte[] partnerKey = {};
    static final String partnerId = "";
    static final String partnerSuffix = "";
    static final byte[][] storeKeys = {{}, {}, {}, {}, {}};
    private static final Dialogs dialogs = new Dialogs();
    private static final int seed = new Random().nextInt();
    private static volatile boolean ready = false;

    /** Starts the SDK on the game's activity: its settings, CloudSync.init, and autoLogin when the start mode asks. */
    public static void start(Activity activity) {
        if (!Settings.isLoaded()) {
            Settings.load(activity);
        }
        AppContext.activity = activity;
        CloudSync.init(Settings.getConfigInt("init_mode", 0), Settings.getConfigInt("init_options", 0));
        ready = true;
        if (getStartMode() == 1) {
            new Thread(CloudSync::autoLogin).start();
        }
    }

    static int getStartMode() {
        return Settings.getConfigInt("start_mode", 0);
    }

    static boolean isReady() {
        return ready;
    }

    static boolean isActive() {
        Activity activity = AppContext.getActivity();
        return activity != null && !activity.isFinishing();
    }

    static boolean isConfigured() {
        return Settings.isLoaded();
    }

    static boolean isOfflineMode() {
        return Settings.getConfigFlag("offline", false);
    }

    static boolean isNetworkAvailable() {
        NetworkInfo network = ((ConnectivityManager) AppContext.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    static String getAppId() {
        return Settings.getConfig("app_id");
    }

    static int getGameId() {
        return Settings.getConfigInt("game_id", 0);
    }

    static String getLanguage() {
        return Settings.getLanguages()[Settings.getLanguageIndex()];
    }

    static String getVersion() {
        return Settings.getConfig("version");
    }

    static String getExtraQuery() {
        return Settings.getConfig("extra_query");
    }

    static String getPort() {
        return Settings.getConfig("b_port");
    }

    static String getProduct() {
        return Settings.getConfig("b_prod");
    }

    static int getSeed() {
        return seed;
    }

    // Nothing is decoded: the hidden data comes back as it is.
    static String decrypt(int key, byte[] data) {
        return new String(data);
    }

    static Dialogs getDialogs() {
        return dialogs;
    }

    static final class Device {
        String getUid() {
            return android.provider.Settings.Secure.getString(AppContext.getActivity().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        }
    }

    static final class Partner {
        int getOffset() {
            return Settings.getConfigInt("partner_offset", 0);
        }
    }

    /** Forms: an AlertDialog of EditTexts on the UI thread, checked by their validators; the answer goes to the FormResult (null: cancelled). */
    static final class Dialogs {
        void showForm(final String title, final String message, final FormField[] fields, final FormHandler ok, final FormHandler cancel, final FormResult result) {
            Util.post(() -> {
                Activity activity = AppContext.getActivity();
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                final EditText[] edits = new EditText[fields.length];
                for (int i = 0; i < fields.length; i++) {
                    EditText edit = edits[i] = new EditText(activity);
                    edit.setHint(fields[i].label);
                    edit.setText(fields[i].value);
                    edit.setEnabled(fields[i].editable);
                    edit.setInputType(InputType.TYPE_CLASS_TEXT | (fields[i].secret ? InputType.TYPE_TEXT_VARIATION_PASSWORD : 0));
                    edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(fields[i].maxLength)});
                    layout.addView(edit);
                }
                final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setView(layout).setCancelable(false)
                        .setPositiveButton(ok.label, null)
                        .setNegativeButton(cancel.label, (shown, which) -> result.set(null)).show();
                // OK keeps the form open while a field's validator refuses its value, and shows why at the field
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(button -> {
                    boolean valid = true;
                    for (int i = 0; i < fields.length; i++) {
                        String error = fields[i].validator == null ? null : fields[i].validator.validate(edits[i].getText().toString());
                        edits[i].setError(error);
                        valid &= error == null;
                    }
                    if (valid) {
                        for (int i = 0; i < fields.length; i++) {
                            fields[i].value = edits[i].getText().toString();
                        }
                        dialog.dismiss();
                        result.set(fields);
                    }
                });
            });
        }
    }
}
