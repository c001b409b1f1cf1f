package com.jalrorel.sdk.android;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.FutureTask;
import org.junit.Test;

public class RulesTest extends SdkTest {
    @Test
    public void requestErrors() throws Exception {
        FutureTask<Object> task = async(() -> {
            cloud.pollSync();
            return null;
        });
        answer(dialog(), BUTTON_NEGATIVE);
        assertEquals(1001, code(task));

        signIn(cloud);
        cloud.putString("sess", "stale");
        assertEquals(100, call(() -> cloud.getPrice(2)));
        assertNotEquals("stale", cloud.getString("sess"));

        // a failed call is handed to its listener, not lost in an unboxing
        server.stop();
        FutureTask<Object> price = async(() -> cloud.dispatch(7, 2, null));
        answer(dialog(), BUTTON_POSITIVE);
        assertNull(finish(price));

        CloudSync.resetFlags();
        assertEquals(1002, code(async(() -> {
            cloud.pingServer();
            return null;
        })));
    }

    @Test
    public void validatesLoginsPasswordsAndRequiredValues() {
        assertNull(Validator.create(3, true).validate("ann_1"));
        assertNotNull(Validator.create(3, true).validate("a b"));
        assertNotNull(Validator.create(3, true).validate("ab"));
        assertNull(Validator.create(4, true).validate("pass"));
        assertNotNull(Validator.create(4, true).validate("abc"));
        assertNull(Validator.create(5, true).validate("x"));
        assertNotNull(Validator.create(5, true).validate(""));
    }

    @Test
    public void readLengthRefusesABadLength() throws Exception {
        Method readLength = CloudSync.class.getDeclaredMethod("readLength", DataInputStream.class);
        readLength.setAccessible(true);
        for (byte[] data : new byte[][]{{0, 0, 0, 9, 1, 2}, {-1, -1, -1, -1, 1}}) {
            try {
                readLength.invoke(null, new DataInputStream(new ByteArrayInputStream(data)));
                throw new AssertionError("length read");
            } catch (InvocationTargetException e) {
                assertTrue(e.getCause() instanceof IOException);
            }
        }
    }
}
