package com.pelbevex.mjpeg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The stream of an MJPEG source (multipart/x-mixed-replace of JPEG pictures).
 * Each call of readMjpegFrame() skips the part's boundary and headers up to the next
 * start-of-image marker and reads that JPEG up to its end-of-image marker, following
 * the JPEG segments so that an end marker inside an embedded thumbnail does not cut it short.
 */
public class MjpegInputStream extends FilterInputStream {
    // JPEG markers (each follows a 0xFF byte)
    private static final int SOI = 0xD8;
    private static final int EOI = 0xD9;
    private static final int SOS = 0xDA;
    /**
     * TEM and RST0..RST7 stand alone and carry no length field.
     */
    private static final int TEM = 0x01;
    private static final int RST0 = 0xD0;
    private static final int RST7 = 0xD7;

    /**
     * Reused across calls and reset per frame; the 64 KiB start size grows as needed.
     */
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream(64 * 1024);

    public MjpegInputStream(InputStream in) {
        // Buffered because almost all reads here are single bytes.
        super(new BufferedInputStream(in));
    }

    /**
     * Reads the next picture of the stream.
     * @return the picture, or null when its bytes are not a picture BitmapFactory can decode
     * @throws IOException at the end of the stream (also in the middle of a picture) or on a read error
     */
    public Bitmap readMjpegFrame() throws IOException {
        frame.reset();
        skipToStartOfImage();
        frame.write(0xFF);
        frame.write(SOI);

        int marker = nextMarker();
        while (marker != EOI) {
            frame.write(0xFF);
            frame.write(marker);
            if (marker == TEM || (marker >= RST0 && marker <= RST7)) {
                // a marker without a segment
                marker = nextMarker();
                continue;
            }
            int high = readByte();
            int low = readByte();
            frame.write(high);
            frame.write(low);
            // The big-endian length counts its own two bytes: 0x00 0x11 = 17 leaves 15 bytes to
            // copy.
            int length = (high << 8) | low;
            if (length < 2) throw new IOException("bad JPEG segment length " + length);
            copy(length - 2);
            // Scan data has no length, so copyScan reads until a real marker.
            marker = (marker == SOS) ? copyScan() : nextMarker();
        }
        frame.write(0xFF);
        frame.write(EOI);

        byte[] data = frame.toByteArray();
        // decodeByteArray returns null for bytes it cannot decode.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    // Skips the boundary line and part headers: everything before the next 0xFF 0xD8.
    private void skipToStartOfImage() throws IOException {
        // Starting at -1 keeps a lone 0xD8 as the first byte from matching.
        int previous = -1;
        while (true) {
            int b = in.read();
            if (b < 0) throw new EOFException("end of MJPEG stream");
            if (previous == 0xFF && b == SOI) return;
            previous = b;
        }
    }

    // Next marker code between segments: 0xFF, then any 0xFF fill bytes, then the code.
    private int nextMarker() throws IOException {
        int b = readByte();
        while (b != 0xFF) b = readByte(); // bytes that are no marker: skip them
        do {
            b = readByte();
        } while (b == 0xFF);
        return b;
    }

    // Copies the entropy-coded data after a start-of-scan header; returns the marker that ends it.
    private int copyScan() throws IOException {
        while (true) {
            int b = readByte();
            if (b != 0xFF) {
                frame.write(b);
                continue;
            }
            int next;
            do {
                next = readByte();
            } while (next == 0xFF);
            // Stuffed 0xFF 0x00 pairs stay for the decoder to undo; repeated 0xFF fill bytes are
            // dropped.
            if (next == 0x00 || (next >= RST0 && next <= RST7)) {
                // a stuffed 0xFF data byte, or a restart marker inside the scan
                frame.write(0xFF);
                frame.write(next);
            } else {
                // The ending marker is not written here; the caller writes it.
                return next;
            }
        }
    }

    private void copy(int count) throws IOException {
        byte[] buffer = new byte[4096];
        while (count > 0) {
            int n = in.read(buffer, 0, Math.min(count, buffer.length));
            if (n < 0) throw new EOFException("end of MJPEG stream inside a picture");
            frame.write(buffer, 0, n);
            count -= n;
        }
    }

    private int readByte() throws IOException {
        int b = in.read();
        if (b < 0) throw new EOFException("end of MJPEG stream inside a picture");
        return b;
    }
}
