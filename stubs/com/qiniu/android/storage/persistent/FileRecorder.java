/*
 * Stand-in for the Qiniu Android upload SDK (com.qiniu.android.storage.persistent.FileRecorder):
 * keeps upload progress records as files in one directory (file name: SHA-1 of the record key).
 */
package com.qiniu.android.storage.persistent;

import com.qiniu.android.storage.Recorder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileRecorder implements Recorder {

    private final File directory;

    /** Uses (and makes, if needed) the directory; IOException when it can't be a directory. */
    public FileRecorder(String directory) throws IOException {
        this.directory = new File(directory);
        if (!this.directory.isDirectory() && !this.directory.mkdirs() && !this.directory.isDirectory()) {
            throw new IOException("can't make record directory " + directory);
        }
    }

    private File file(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b & 0xff));
            }
            return new File(directory, name.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void set(String key, byte[] data) {
        try (OutputStream out = new FileOutputStream(file(key))) {
            out.write(data);
        } catch (IOException e) {
            // A record that can't be written only costs the resume information.
        }
    }

    @Override
    public byte[] get(String key) {
        File f = file(key);
        // A record is returned however old it is, whereas the SDK's FileRecorder drops and deletes
        // records older than a set age.
        if (!f.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(f)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void del(String key) {
        File f = file(key);
        if (f.exists() && !f.delete()) {
            f.deleteOnExit();
        }
    }

    public File getDirectory() {
        return directory;
    }
}
