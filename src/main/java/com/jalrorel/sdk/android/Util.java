package com.jalrorel.sdk.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;

public final class Util {
    private static int hiddenCount = 0;
    static volatile boolean networkMode = false;
    static volatile boolean dialogMode = false;
    static volatile long lastNetworkTime = 0L;

    // Hidden strings stay hidden: nothing is decoded; each hidden string gets its own opaque placeholder.
    static synchronized String decodeString(byte[] data, boolean cached) {
        return new String(data) + "#" + hiddenCount++;
    }

    // Nothing is decoded: the data comes back as it is.
    static byte[] decodeBytes(String data, int offset, boolean cached) {
        return data.getBytes();
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static String[] split(String text, char separator) {
        Vector<String> parts = new Vector<>();
        int start = 0;
        for (int i = text.indexOf(separator); i >= 0; i = text.indexOf(separator, start)) {
            parts.addElement(text.substring(start, i));
            start = i + 1;
        }
        parts.addElement(text.substring(start));
        return parts.toArray(new String[0]);
    }

    static int parseInt(String text, int def) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text's bytes: ISO-8859-1 when latin1, else UTF-8. */
    static byte[] toBytes(String text, boolean latin1) {
        try {
            return text.getBytes(latin1 ? "ISO-8859-1" : "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text with each pattern replaced; an empty pattern leaves the text as it is. */
    static String replace(String text, String pattern, String with) {
        if (text == null || pattern.length() == 0) {
            return text;
        }
        return text.replace(pattern, with);
    }

    static byte[] httpRequest(String url, String method, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (method != null && method.length() > 0) {
                connection.setRequestMethod(method);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                    data.write(buffer, 0, n);
                }
                return data.toByteArray();
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Calls the URL (a GET), on its own thread when async; the answer is not used. */
    static void requestUrl(final String url, boolean async) {
        Runnable call = () -> {
            try {
                httpRequest(url, "GET", null);
            } catch (IOException e) {
            }
        };
        if (async) {
            new Thread(call).start();
        } else {
            call.run();
        }
    }

    static void openUrl(String url) {
        AppContext.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (Exception e) {
        }
    }

    static void runTask(SyncTask task, CloudSync cloud) {
        task.cloud = cloud;
        new Thread(task).start();
    }

    static void setNetworkMode(boolean on) {
        networkMode = on;
    }

    static void afterNetwork() {
        lastNetworkTime = System.currentTimeMillis();
    }

    static void setDialogMode(boolean on) {
        dialogMode = on;
    }

    static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    /** Waits (off the UI thread) for the answer of a dialog. */
    static Object awaitResult(FormResult result) {
        synchronized (result) {
            while (!result.done) {
                try {
                    result.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            return result.value;
        }
    }

    static void showMessage(String title, String message, String okLabel) {
        ask(title, message, null, okLabel, null);
    }

    static boolean showConfirm(String title, String message, String okLabel, String cancelLabel) {
        return ask(title, message, null, okLabel, cancelLabel) == 0;
    }

    /** The chosen option's index (OK chooses the first), -1 when cancelled. */
    static int showChoice(String title, String message, String[] options, String okLabel, String cancelLabel) {
        return ask(title, message, options, okLabel, cancelLabel);
    }

    private static int ask(final String title, final String message, final String[] options, final String okLabel, final String cancelLabel) {
        final FormResult result = new FormResult();
        post(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(AppContext.getActivity()).setTitle(title).setCancelable(false);
            builder.setPositiveButton(okLabel, (dialog, which) -> result.set(0));
            if (cancelLabel != null) {
                builder.setNegativeButton(cancelLabel, (dialog, which) -> result.set(-1));
            }
            if (options != null && options.length > 0) {
                builder.setItems(options, (dialog, which) -> result.set(which));
            } else {
                builder.setMessage(message);
            }
            builder.show();
        });
        return (Integer) awaitResult(result);
    }
}
