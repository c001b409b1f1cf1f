package com.jalrorel.sdk.android;

import android.util.Base64;

/** Text encoding of binary data for requests and links (URL-safe Base64). */
final class Compressor {
    static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP | Base64.URL_SAFE);
    }

    static String encode(String text) {
        return new String(encode(Util.toBytes(text, false)));
    }
}
