package com.jalrorel.sdk.android;

import java.io.DataOutputStream;
import java.io.OutputStream;

public class DataWriter extends DataOutputStream {
    public DataWriter(OutputStream out) {
        super(out);
    }
}
