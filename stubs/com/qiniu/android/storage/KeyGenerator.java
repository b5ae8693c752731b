/*
 * Stand-in for the Qiniu Android upload SDK (com.qiniu.android.storage.KeyGenerator): names the
 * progress record of one upload (key and file).
 */
package com.qiniu.android.storage;

import java.io.File;

public interface KeyGenerator {
    String gen(String key, File file);
}
