/*
 * Closes a resource that may be null, doing nothing on null and ignoring any IOException thrown by
 * close.
 */
package com.travel.system.util;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtils {
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
