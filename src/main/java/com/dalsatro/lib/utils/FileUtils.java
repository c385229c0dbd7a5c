/*
 * Closes a stream quietly: a null stream is skipped, and an IOException from close is swallowed.
 */
package com.dalsatro.lib.utils;

import java.io.Closeable;
import java.io.IOException;

public class FileUtils {

    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }
}
