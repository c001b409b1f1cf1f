package com.jalrorel.sdk.android;

import java.security.MessageDigest;
import java.util.zip.CRC32;

final class Hasher {
    /** The MD5 digest of the data, in lower-case hex. */
    static String toHex(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static long hash(String text) {
        CRC32 crc = new CRC32();
        crc.update(Util.toBytes(text, false));
        return crc.getValue();
    }
}
