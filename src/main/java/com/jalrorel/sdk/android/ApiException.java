package com.jalrorel.sdk.android;

/** An error code of a CloudSync call: the server's, or 1001 (cancelled), 1002 (disabled). */
public class ApiException extends RuntimeException {
    private final int code;

    public ApiException(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public boolean isCancelled() {
        return code == 1001;
    }

    public boolean isSilent() {
        return code == 1002;
    }

    @Override
    public String getMessage() {
        return CloudSync.describeError(code);
    }
}
