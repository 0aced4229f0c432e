/*
 * Checks FileBodyCounter against a real temporary file: writeTo() must copy the file's bytes
 * unchanged into the stream, and getBytesWritten() must then equal the file's length.
 */
package com.facebook.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileBodyCounterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void countsTheBytesItWritesOut() throws Exception {
        byte[] data = new byte[10000];
        for (int i = 0; i < data.length; i++) {
            // Fills a varied pattern instead of zeros so that wrong bytes show up; the cast keeps
            // the low 8 bits, e.g. i = 9 gives 279, stored as 23.
            data[i] = (byte) (i * 31);
        }
        File file = tmp.newFile("upload.bin");
        Files.write(file.toPath(), data);
        FileBodyCounter body = new FileBodyCounter(file);
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        body.writeTo(out);

        assertEquals(data.length, body.getBytesWritten());
        assertArrayEquals(data, out.toByteArray());
    }
}
