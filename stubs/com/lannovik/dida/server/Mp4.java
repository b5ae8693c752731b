/*
 * Stand-in for the app's own server (a small in-memory replacement for tests and tries).
 * Reads the play length of an uploaded MP4/MOV video from its "moov/mvhd" box.
 */
package com.lannovik.dida.server;

final class Mp4 {

    private Mp4() {
    }

    /** The duration in milliseconds, or 0 when the bytes are not an MP4 with a movie header. */
    static long durationMs(byte[] b) {
        return scan(b, 0, b.length, 0);
    }

    private static long scan(byte[] b, int from, int to, int depth) {
        int pos = from;
        while (pos + 8 <= to) {
            long size = u32(b, pos);
            String type = new String(b, pos + 4, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
            int header = 8;
            if (size == 1 && pos + 16 <= to) {
                size = (u32(b, pos + 8) << 32) | u32(b, pos + 12);
                header = 16;
            } else if (size == 0) {
                size = to - pos;
            }
            if (size < header || pos + size > to) {
                return 0;
            }
            int body = pos + header;
            int end = (int) (pos + size);
            if (type.equals("moov") && depth == 0) {
                return scan(b, body, end, 1);
            }
            if (type.equals("mvhd") && depth == 1 && body + 32 <= end) {
                int version = b[body] & 0xff;
                long timescale;
                long duration;
                if (version == 1) {
                    timescale = u32(b, body + 20);
                    duration = (u32(b, body + 24) << 32) | u32(b, body + 28);
                } else {
                    timescale = u32(b, body + 12);
                    duration = u32(b, body + 16);
                }
                return timescale == 0 ? 0 : duration * 1000 / timescale;
            }
            pos = end;
        }
        return 0;
    }

    private static long u32(byte[] b, int i) {
        return ((long) (b[i] & 0xff) << 24) | ((b[i + 1] & 0xff) << 16) | ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
    }
}
