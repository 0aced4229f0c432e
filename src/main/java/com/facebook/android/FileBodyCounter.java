/*
 * Uploads a file as a multipart body while tallying the bytes it writes, so another thread can
 * poll getBytesWritten for progress while writeTo runs.
 */
package com.facebook.android;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.content.FileBody;

public class FileBodyCounter extends FileBody {

    /**
     * Volatile so a polling thread sees updates; it is never reset, so repeated writeTo calls add
     * to the same total.
     */
    private volatile long byteCount;

    public FileBodyCounter(File f) {
        super(f);
    }

    public long getBytesWritten() {
        return byteCount;
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException {
        try {
            // Count every byte that passes through to the underlying stream
            super.writeTo( new FilterOutputStream(out){
                @Override
                public void write(int b) throws IOException {
                    // FilterOutputStream sends its array writes through write(int), so bulk writes
                    // from FileBody still reach this counter one byte at a time.
                    byteCount += 1;
                    super.write(b);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            throw e;	// the caller's upload failed
        }
    }
}
