package com.pririlia.easyword.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Close helper that never throws.
 */
public class IoUtil {

    /**
     * Null-safe; an IOException on closing is swallowed.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // 关闭失败时忽略
            }
        }
    }
}
