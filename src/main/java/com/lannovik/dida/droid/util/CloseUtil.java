/*
 * Closes one resource and swallows any Exception from close, runtime ones included, so it can sit
 * in finally blocks.
 */
package com.lannovik.dida.droid.util;

import java.io.Closeable;

/**
 * 关闭流、游标等资源，忽略关闭时的异常；null 直接跳过。
 */
public class CloseUtil {

    private CloseUtil() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
            // 关闭失败不影响调用方
        }
    }
}
