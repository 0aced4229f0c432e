package velbetor.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BufferedRandomAccessFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] b(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * n can be less than len at the file's end, so only the n bytes read become the string.
     */
    private static String read(BufferedRandomAccessFile f, long offset, int len) throws Exception {
        byte[] buf = new byte[len];
        int n = f.read(offset, buf, 0, len);
        return new String(buf, 0, n, StandardCharsets.US_ASCII);
    }

    @Test
    public void writesAtOffsetsRoundTripThroughTheFile() throws Exception {
        File file = tmp.newFile("data.bin");
        // the 128 KB buffer moves forward past its end, then back before its start
        BufferedRandomAccessFile out = new BufferedRandomAccessFile(file);
        out.write(0, b("hello"), 0, 5);
        // 200000 lies past the 131072-byte buffer that starts at 0, so the buffer must move
        // forward and write "hello" out first.
        out.write(200000, b("world"), 0, 5);
        // Offset 1 and length 3 of "xmidx" give "mid". Offset 100 lies before the buffer, which
        // now sits at 200000, so the buffer moves back.
        out.write(100, b("xmidx"), 1, 3);
        // The read has to see bytes still held in the buffer.
        assertEquals("mid", read(out, 100, 3)); // not yet flushed
        out.close();

        byte[] bytes = Files.readAllBytes(file.toPath());
        // The length is where the furthest write ends: 200000 + 5.
        assertEquals(200005, bytes.length);
        assertArrayEquals(b("hello"), Arrays.copyOfRange(bytes, 0, 5));
        assertArrayEquals(b("mid"), Arrays.copyOfRange(bytes, 100, 103));
        assertArrayEquals(b("world"), Arrays.copyOfRange(bytes, 200000, 200005));
        // Bytes never written read back as zeros.
        assertEquals(0, bytes[150000]);

        BufferedRandomAccessFile in = new BufferedRandomAccessFile(file, "r");
        assertEquals("world", read(in, 200000, 5));
        assertEquals("hello", read(in, 0, 5));
        // Five bytes are asked for at 200003, but only 2 remain, so n is 2.
        assertEquals("ld", read(in, 200003, 5)); // cut at the file's end
        in.close();
    }

    @Test
    public void bytesSkippedWithinTheBufferReadAsZeros() throws Exception {
        File file = tmp.newFile("gap.bin");
        byte[] a = new byte[300];
        Arrays.fill(a, (byte) 'A');
        BufferedRandomAccessFile out = new BufferedRandomAccessFile(file);
        out.write(0, a, 0, 300);
        out.write(500000, b("0123456789"), 0, 10);
        // 500100 lies within 128 KB of 500000, so the 90 skipped bytes fall inside the same buffer
        // and must still come out as zeros.
        out.write(500100, b("0123456789"), 0, 10);
        out.close();

        byte[] bytes = Files.readAllBytes(file.toPath());
        // 500100 + 10.
        assertEquals(500110, bytes.length);
        assertArrayEquals(new byte[90], Arrays.copyOfRange(bytes, 500010, 500100)); // as RandomAccessFile leaves them
        assertArrayEquals(b("0123456789"), Arrays.copyOfRange(bytes, 500100, 500110));
    }

    @Test
    public void blocksLongerThanTheBufferOrThanHalfOfItBeforeItsStartAreWrittenWhole() throws Exception {
        File file = tmp.newFile("blocks.bin");
        byte[] big = new byte[300000]; // more than the 128 KB buffer
        byte[] half = new byte[100000]; // more than half of it
        Arrays.fill(big, (byte) 'B');
        Arrays.fill(half, (byte) 'H');
        BufferedRandomAccessFile out = new BufferedRandomAccessFile(file);
        // 300000 bytes exceed the buffer, so this block is written whole rather than through the
        // buffer.
        out.write(0, big, 0, big.length);
        out.write(500000, b("end"), 0, 3);
        out.write(200000, half, 0, half.length); // starts before the buffer, which now sits around 500000
        out.close();

        byte[] bytes = Files.readAllBytes(file.toPath());
        assertEquals(500003, bytes.length);
        // Only the first 200000 'B' bytes survive. The 100000 'H' bytes (more than 65536, half the
        // buffer) overwrite 200000 to 300000.
        assertArrayEquals(Arrays.copyOf(big, 200000), Arrays.copyOfRange(bytes, 0, 200000));
        assertArrayEquals(half, Arrays.copyOfRange(bytes, 200000, 300000));
        assertArrayEquals(b("end"), Arrays.copyOfRange(bytes, 500000, 500003));
    }
}
