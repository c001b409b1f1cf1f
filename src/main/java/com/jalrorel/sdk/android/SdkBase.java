package com.jalrorel.sdk.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Map;

/** A cloud's key/value store (strings, ints, flags, secure strings by a type letter), saved on save(). */
public abstract class SdkBase {
    static final Object uiLock = new Object();
    final Object dataLock = new Object();
    int dataVersion = 1;
    private Hashtable<String, Object> store = new Hashtable<>();
    private byte[] achievements = new byte[0];
    private String[] values = new String[0];

    private static SharedPreferences prefs() {
        return AppContext.getActivity().getSharedPreferences("sdk_state", Context.MODE_PRIVATE);
    }

    /** Loads the saved state into the SDK's main cloud. */
    static void configure() {
        String saved = prefs().getString("state", null);
        if (saved != null) {
            try {
                ProgressTracker.getInstance().importState(new ObjectInputStream(new ByteArrayInputStream(Base64.decode(saved, 0))).readObject());
            } catch (Exception e) {
            }
        }
    }

    static void clearAll() {
        prefs().edit().clear().apply();
    }

    void save() {
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(data);
            out.writeObject(exportState());
            out.close();
            prefs().edit().putString("state", Base64.encodeToString(data.toByteArray(), 0)).apply();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    Object exportState() {
        return new Object[]{store.clone(), achievements, values};
    }

    @SuppressWarnings("unchecked")
    void importState(Object state) {
        Object[] parts = (Object[]) state;
        store = (Hashtable<String, Object>) ((Hashtable<String, Object>) parts[0]).clone();
        achievements = (byte[]) parts[1];
        values = (String[]) parts[2];
    }

    private void put(String key, Object value, boolean saveNow) {
        if (value == null) {
            store.remove(key);
        } else {
            store.put(key, value);
        }
        if (saveNow) {
            save();
        }
    }

    public void putString(String key, String value) {
        put("s" + key, value, false);
    }

    public String getString(String key) {
        return (String) store.get("s" + key);
    }

    public void putInt(String key, int value, boolean saveNow) {
        put("i" + key, value, saveNow);
    }

    public int getInt(String key, int def) {
        Object value = store.get("i" + key);
        return value == null ? def : (Integer) value;
    }

    public void putBoolean(String key, boolean value, boolean saveNow) {
        put("b" + key, value, saveNow);
    }

    public boolean getBoolean(String key, boolean def) {
        Object value = store.get("b" + key);
        return value == null ? def : (Boolean) value;
    }

    public void putSecureString(String key, String value, boolean saveNow) {
        put("p" + key, value, saveNow);
    }

    public String getSecureString(String key) {
        return (String) store.get("p" + key);
    }

    public byte[] getAchievementBytes() {
        return achievements;
    }

    public byte[] setAchievementBytes(byte[] data) {
        achievements = data;
        return data;
    }

    void setValues(String[] newValues) {
        values = newValues;
    }

    String[] getTableIds() {
        return Util.split(Settings.getConfig("tables"), ',');
    }

    String getDeviceId() {
        return App.device.getUid();
    }

    /** The string values as one UTF of key:value; pairs; for the cloud (shared) without the session and save status. */
    void writeData(DataWriter out, boolean shared) throws IOException {
        StringBuilder pairs = new StringBuilder();
        for (Map.Entry<String, Object> entry : ((Hashtable<String, Object>) store.clone()).entrySet()) {
            String key = entry.getKey();
            if (key.startsWith("s") && !(shared && (key.equals("ssess") || key.equals("s")))) {
                pairs.append(key.substring(1)).append(':').append(entry.getValue()).append(';');
            }
        }
        out.writeUTF(pairs.toString());
    }

    void writeExtra(DataWriter out) throws IOException {
        out.writeInt(values.length);
        for (String value : values) {
            out.writeUTF(value);
        }
    }

    void readExtra(DataReader in, int version) throws IOException {
        String[] read = new String[in.readInt()];
        for (int i = 0; i < read.length; i++) {
            read[i] = in.readUTF();
        }
        values = read;
    }
}
