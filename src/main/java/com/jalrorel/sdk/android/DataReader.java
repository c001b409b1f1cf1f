package com.jalrorel.sdk.android;

import java.io.DataInputStream;
import java.io.InputStream;

public class DataReader extends DataInputStream {
    public DataReader(InputStream in) {
        super(in);
    }
}
