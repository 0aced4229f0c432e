/*
 * Adds one in-memory window over a RandomAccessFile, so positional read(offset, ...) and
 * write(offset, ...) calls copy to and from a byte array and touch the disk only when a request
 * falls outside that window. bufferFill loads a window and bufferFlush writes its used part back.
 * Both share the position fields and the dirty flag, so a window must be flushed before it is
 * replaced. close flushes before closing the file.
 */
package velbetor.lib;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class BufferedRandomAccessFile extends RandomAccessFile
{
    /**
     * 0x20000 is 131072 bytes (128 KiB), inside the 0x400..0x100000 clamp applied by the private
     * constructor; every public constructor passes this size.
     */
    private final static int DEFAULT_BUFFER_SIZE = 0x20000;
    
    private byte[] buffer;  // buffered data
    
    private int bufferSize;
    
    private int bufferSizeHalf;
    
    /**
     * After a fill, start <= use <= end, bytes in [start, use) are valid, and end is start plus
     * buffer.length.
     */
    private long bufferStartPosition;   // start position for buffered data
    
    private long bufferEndPosition;     // end position for buffered data
    
    private long bufferUsePosition;     // use position for buffered data, <= bufferEndPosition
    
    private boolean dirty;
    
    public BufferedRandomAccessFile(String name) throws IOException
    {
        this(name, "rw", DEFAULT_BUFFER_SIZE);
    }
    
    public BufferedRandomAccessFile(File file) throws IOException
    {
        this(file.getPath(), "rw", DEFAULT_BUFFER_SIZE);
    }
    
    public BufferedRandomAccessFile(String name, String mode) throws IOException
    {
        this(name, mode, DEFAULT_BUFFER_SIZE);
    }
    
    public BufferedRandomAccessFile(File file, String mode) throws IOException
    {
        this(file.getPath(), mode, DEFAULT_BUFFER_SIZE);
    }
    
    private BufferedRandomAccessFile(String name, String mode, int bufferSize) throws IOException
    {
        super(name, mode);
        if (bufferSize < 0x400)
        {
            bufferSize = 0x400;
        }
        if (bufferSize > 0x100000)
        {
            bufferSize = 0x100000;
        }
        this.bufferSize = bufferSize;
        bufferSizeHalf = (bufferSize >> 1);
        buffer = new byte[this.bufferSize];
        bufferStartPosition = 0;
        bufferEndPosition = 0;
        bufferUsePosition = 0;
        dirty = false;
    }
    
    /**
     * Writes only [start, use) back at bufferStartPosition, seeking first if the file pointer has
     * moved; a clean window costs no I/O.
     */
    private void bufferFlush() throws IOException
    {
        if (dirty)
        {
            if (super.getFilePointer() != bufferStartPosition)
            {
                super.seek(bufferStartPosition);
            }
            super.write(buffer, 0, (int)(bufferUsePosition - bufferStartPosition));
            dirty = false;
        }
    }
    
    /**
     * Without fillLast the window starts half a buffer before pos, floored at 0, so pos lands
     * mid-window: pos 100000 with half 65536 gives start 34464. With fillLast the window starts at
     * pos itself.
     */
    private int bufferFill(long pos, boolean fillLast) throws IOException
    {
        if (!fillLast)
        {
            if (pos >= bufferSizeHalf)
            {
                pos -= bufferSizeHalf;
            }
            else
            {
                pos = 0;
            }
        }
        
        // This drops any unwritten bytes, so callers flush first.
        dirty = false;
        if (super.getFilePointer() != pos)
        {
            super.seek(pos);
        }
        bufferStartPosition = pos;
        bufferEndPosition = (bufferStartPosition + buffer.length);
        bufferUsePosition = bufferStartPosition;
        
        int ret = super.read(buffer, 0, buffer.length);
        // A -1 at end of file counts as 0.
        bufferUsePosition += ((ret >= 0)
                ? ret
                : 0);
        return ret;
    }
    
    public void write(long offset, byte[] b, int off, int len) throws IOException
    {
        // 0、长于半个缓存的块分段写入，每段在下面的任何情况下都放得进缓存
        while (len > bufferSizeHalf)
        {
            // Pieces of at most half a buffer fit after either refill below, because a back-off
            // fill leaves at most half a buffer before offset.
            write(offset, b, off, bufferSizeHalf);
            offset += bufferSizeHalf;
            off += bufferSizeHalf;
            len -= bufferSizeHalf;
        }
        long length = (offset + len);
        boolean fillLast = false;
        
        // 1、先检查写入起始位置，如果不在起始和结束位置之间，立即全部刷新
        if (offset >= bufferStartPosition)
        {
            
            // Within this branch only a write ending past the window end reloads, with the window
            // starting at offset; a write inside the window is copied without I/O.
            if (length > bufferEndPosition)
            {
                // 起始点在缓存中，长度超过了缓存，先把缓存区域写到磁盘，再填充后半段
                fillLast = true;
            }
            else
            {
                fillLast = false;
            }
            
            if (fillLast)
            {
                bufferFlush();
                bufferFill(offset, fillLast);
            }
        }
        else
        {
            // 起始点在缓存区之前，直接填充缓存，补全缓存区前面的空间即可
            bufferFlush();
            bufferFill(offset, fillLast);
        }
        // Zeroing the gap keeps stale array bytes out of the file: use at start+10 and offset at
        // start+50 clears indices 10 to 49.
        if (offset > bufferUsePosition)
        {
            // 起始点在已用区域之后，中间没写过的部分清零，不留缓存里的旧数据
            Arrays.fill(buffer, (int)(bufferUsePosition - bufferStartPosition), (int)(offset - bufferStartPosition), (byte)0);
        }
        System.arraycopy(b, off, buffer, (int)(offset - bufferStartPosition), len);
        if (length > bufferUsePosition)
        {
            bufferUsePosition = length;
        }
        
        dirty = true;
    }
    
    public int read(long offset, byte[] b, int off, int len) throws IOException
    {
        long length = (offset + len);
        
        if (offset < bufferStartPosition || length > bufferUsePosition)
        {
            bufferFlush();
            bufferFill(offset, false);
        }
        
        // Past the loaded data len shrinks, reaching 0 or less at end of file; nothing is copied
        // then.
        if (length > bufferUsePosition)
        {
            len = (int)(bufferUsePosition - offset);
        }
        
        if (len > 0)
        {
            System.arraycopy(buffer, (int)(offset - bufferStartPosition), b, off, len);
        }
        else
        {
            System.out.println("aaa read len=" + len + ", bufferStartPosition=" + bufferStartPosition
                    + ", bufferUsePosition=" + bufferUsePosition + ", offset=" + offset);
        }
        
        return len;
    }
    
    @Override
    public void close() throws IOException
    {
        // finally closes the file even if the flush throws.
        try
        {
            bufferFlush();
        }
        finally
        {
            super.close();
        }
    }
}
