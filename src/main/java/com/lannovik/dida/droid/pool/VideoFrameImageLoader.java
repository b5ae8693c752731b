/*
 * cutVideoFrameImage hands each request to a pool of two threads. There, cutFrame either returns
 * an already cached JPEG or extracts a frame with MediaMetadataRetriever and writes one, and the
 * path is then posted back through a main-thread Handler. The failures cutFrame checks for come
 * back as a null path rather than as an exception. The pool and the handler are shared by all
 * requests made through one instance.
 */
package com.lannovik.dida.droid.pool;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import com.lannovik.dida.droid.util.SDUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Cuts single frames out of a local video, for picking a video cover. Each frame is written once
 * as a JPEG under the app's cache (named after the video and the time), so asking again for the
 * same frame only returns the file. Work runs on a small background pool; listeners are called on
 * the main thread.
 */
public class VideoFrameImageLoader {

    private static final String FRAME_DIR = "video_frames";
    private static final int JPEG_QUALITY = 85;

    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Receives a cut frame: path is the frame's JPEG file (null when the frame could not be cut),
     * uri is the video it came from.
     */
    public interface OnFrameImageLoaderListener {
        void onImageLoader(String path, String uri);
    }

    /**
     * Cuts the frame nearest to timeMs (milliseconds from the start) of the video file and hands
     * its JPEG path to the listener.
     */
    public void cutVideoFrameImage(final String videoPath, final OnFrameImageLoaderListener listener, final long timeMs) {
        // A null path or listener drops the request: nothing is queued and no callback is made.
        if (videoPath == null || listener == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String path = cutFrame(videoPath, timeMs);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onImageLoader(path, videoPath);
                    }
                });
            }
        });
    }

    private String cutFrame(String videoPath, long timeMs) {
        File video = new File(videoPath);
        File dir = new File(SDUtil.getCacheFile(), FRAME_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // The name is the hex hash of the absolute path, the last-modified time and the requested
        // time: hash 1a2b3c, modified 5000 and 2500 ms give 1a2b3c_5000_2500.jpg. A video
        // rewritten on disk gets a new name, so a stale frame is not reused.
        String name = Integer.toHexString(video.getAbsolutePath().hashCode()) + "_" + video.lastModified()
                + "_" + timeMs + ".jpg";
        File frameFile = new File(dir, name);
        // Only an existing, non-empty file counts as cached; a zero-length leftover is cut again
        // and overwritten.
        if (frameFile.exists() && frameFile.length() > 0) {
            return frameFile.getAbsolutePath();
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame = null;
        try {
            retriever.setDataSource(videoPath);
            // getFrameAtTime takes microseconds, so 2500 ms becomes 2,500,000; OPTION_CLOSEST_SYNC
            // returns the nearest sync frame, which may lie before or after that time.
            frame = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // Release runs on every path, including the early return, and its own errors are
                // ignored so they cannot replace the result.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (frame == null) {
            return null;
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(frameFile);
            frame.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            out.flush();
            return frameFile.getAbsolutePath();
        } catch (IOException e) {
            // Deleting the partial file keeps the cache check from later returning a half-written
            // frame.
            frameFile.delete();
            return null;
        } finally {
            // The bitmap is recycled whether the write worked or failed, so it cannot be used
            // after this method.
            frame.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
