/*
 * Base class for a TCP client that connects on its own thread, then splits the work between a
 * reader thread and the connecting thread. The reader thread frames incoming data with one of four
 * schemes: JSON brace counting, fixed-size packets, a 4-byte little-endian length header, or
 * CR/LF-terminated lines. Each framed message goes to the subclass's parse_read. The connecting
 * thread runs writeFunction, which polls numWriteFlag and calls parse_write when the flag is 1.
 * The loops share m_bRunThread and check it between reads. open() starts the threads,
 * setWriteType_Write() requests a write, and setWriteType_Quit() or close() stops them; cleanup
 * then calls value_close().
 */
package velbetor.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public abstract class Socket_Client {
    private static final boolean		isDebug			= true;

    private String						ip;
    private int							port;
    
    private Socket						socket			= null;
    /**
     * Milliseconds; a value of 0 or less falls back to 15000 for connecting and for setSoTimeout.
     * The timeout() callback fires only when this is above 0.
     */
    private int							timeout			= 0;
    /**
     * Selects the framing. Above 0 means fixed packets of this size, which is also used as the
     * send buffer size. 0 means length-header framing, with headers prefixed on writes and "quit"
     * sent on shutdown. -1 means CR/LF lines. It is overridden by readType READ_JSON.
     */
    private int							pktSize			= 0;
    /**
     * Pause in milliseconds between polls of numWriteFlag while no write is pending.
     */
    private int							writeSleep		= 0;
    /**
     * Run flag shared by the connect/write thread, the reader thread and close(). It is set only
     * after the streams exist.
     */
    private boolean						m_bRunThread	= false;
    
    /**
     * 0 = idle, 1 = call parse_write once, -1 = send quit and stop the write loop.
     */
    public int							numWriteFlag;
    
    /**
     * Assigned in MyClient after connecting and nulled in its finally block, so they are null
     * before open() and after shutdown.
     */
    public InputStream					_in;
    public OutputStream					_out;
    
    /**
     * Running byte count written by writeFileFromByteArrayStream, readable as progress while it
     * runs.
     */
    public int							fileCount;
    
    public final static int				READ_SOCKET		= 0;
    public final static int				READ_JSON		= 1;       		

    /**
     * Set when connecting fails with timeout above 0. The reader thread checks it before choosing
     * a read function.
     */
    boolean								isTiemout		= false;
	/**
	 * Set only by the five-argument constructor; otherwise it stays 0, which equals READ_SOCKET.
	 */
	private int readType;
    
    protected Socket_Client(String _ip, int _port, int _timeout, int _pktSize) {
        ip = _ip;
        port = _port;
        pktSize = _pktSize;
        
        // socket is still null here, so setTimeout only stores the value.
        setTimeout(_timeout);
        
        setWriteSleep(30);
    }

    protected Socket_Client(String _ip, int _port, int _timeout, int _pktSize, int _read_type) {
        ip = _ip;
        port = _port;
        pktSize = _pktSize;
        readType = _read_type;
        setTimeout(_timeout);
        
        setWriteSleep(30);
    }
    
    /**
     * Joins the non-null arguments and writes them as bytes in the platform default charset. The
     * write runs on the AsyncTask background thread; onPostExecute flushes on the UI thread
     * afterwards.
     */
    private class write_task extends AsyncTask<String, Integer, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String msgstr = "";
            int count = params.length;
            for (int i = 0; i < count; i++) {
                if (params[i] != null) msgstr += params[i];
            }

            if (msgstr != null) try {
                MyLogger.log("send msg=" + msgstr);
                if (_out != null) _out.write(msgstr.getBytes());
            }
            catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
            	if (_out != null) _out.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }
    
    /**
     * Hook called on the client thread just before connecting.
     */
    public void value_default() {}

    /**
     * Hook called after the streams and socket are closed, whether or not the connection
     * succeeded.
     */
    public void value_close() {}
    
    //this function does something while read timeout
    public void timeout() {
    }

	/**
	 * ip and port are read only when MyClient connects, so new values take effect on the next
	 * open().
	 */
	public void setSocketClientInfo(String _ip,int _port){
		ip = _ip;
		port = _port;
	}
    public void setWriteSleep(int _ms) {
        writeSleep = _ms;
    }

    /**
     * Acts only when the value changes. If a socket exists, 0 or less is applied as a 15000 ms
     * read timeout.
     */
    public void setTimeout(int _ms) {
        if (timeout != _ms) {
            timeout = _ms;
            if (socket != null){
				try {
					socket.setSoTimeout(_ms <= 0 ? 15000 : _ms);
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
        }
    }
    //readByString, using '\r\n' to read one message.
    public void readFunctionString() {
    	// Reads one byte at a time into a 128-byte buffer until the last two bytes look like a
    	// line end. It stops the client if 125 bytes arrive without one. For example, "ok\r\n"
    	// gives readLen 4, and the string of length readLen-2 is "ok". Leading zero bytes are
    	// skipped via standPoint.
    	byte[] readBuf = null;
        try {
    		readBuf = new byte[128];
            while (m_bRunThread) {
                try {
                    int readLen = 0;
                    while (true) {
                        if (readLen < 125) {
                            readBuf[readLen] = (byte) _in.read();
                            readLen++;
                        }
                        else {//in case
                        	MyLogger.log("read > 125B, to socket close >> readString=" + new String(readBuf,0,readLen));
                        	m_bRunThread = false;
                        }
                        if (!m_bRunThread || (readLen >= 2 && (readBuf[readLen-2]==0x0d || readBuf[readLen-1]==0x0a))) break;
                    }
                    if ((m_bRunThread && readLen >= 2)&&(readBuf[readLen-2]==0x0d || readBuf[readLen-1]==0x0a)) {
                    	int standPoint = 0;
                    	
                    	for(int i=0;readBuf[i]==0;i++){
                    		standPoint++;
                    	}
                    	
                        final String msgstr = new String(readBuf,standPoint,readLen-2);
                        MyLogger.log("read msg=" + msgstr);
                        // A case-insensitive "quit" is passed on as "quit" and ends the loop; any
                        // other line goes to parse_read unchanged.
                        if (msgstr != null && !msgstr.equalsIgnoreCase("quit")) {
                            parse_read(msgstr);
                        }
                        else {
                            parse_read("quit");
                            m_bRunThread = false;
                            break;
                        }
                    }else
                    	break;
                }
                catch (SocketTimeoutException e) {
                    MyLogger.e("socket","timeout: " + timeout);
                    // With timeout 0 or less, a read timeout is ignored and reading resumes.
                    if(timeout>0){
                    	timeout();
                    	break;
                    }
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        m_bRunThread = false;
    }
    
    public void readFunctionHaveHeader() {
        try {
        	int readLen = 0;
        	int readLen_total = 0;
            // The buffer is reused for every message, so the payload length is capped at 1024.
            byte[] readBuf = new byte[1024];
            while (m_bRunThread) {
                try {
                    readLen_total = 0;
                    // Loops until exactly 4 header bytes are in, because read may return fewer.
                    // End of stream here reports "quit" to the subclass.
                    while (m_bRunThread && readLen_total < 4) {
                        final int len = _in.read(readBuf, readLen_total, 4 - readLen_total);
                        if (len >= 0) readLen_total += len;
                        else {
                            m_bRunThread = false;
                            parse_read("quit");
                            break;
                        }
                    }
                    if (m_bRunThread && readLen_total >= 4) {
                    	// Little-endian length, e.g. bytes 05 00 00 00 give 5.
                    	int _readLenAll = byteToInt(readBuf);
                    	if (_readLenAll > readBuf.length) {
                    		MyLogger.log("read header length " + _readLenAll + " > " + readBuf.length + ", to socket close");
                    		m_bRunThread = false;
                    		parse_read("quit");
                    		break;
                    	}
                    	readLen = 0;
                    	// Copies byte by byte until the header length is reached or a zero byte
                    	// arrives. A trailing zero is then dropped from the string.
                    	while(true){
                    		readBuf[readLen]=(byte)_in.read();
                    		readLen++;
                    		if(!m_bRunThread || readLen>=_readLenAll || readBuf[readLen-1]==0)break;
                    	}
                    	if(readBuf[readLen-1]==0)readLen--;
                    	
                        final String msgstr = new String(readBuf, 0, readLen);
                        MyLogger.log("read msg=" + msgstr);
                        if (msgstr != null && !msgstr.equalsIgnoreCase("quit")) {
                            parse_read(msgstr);
                        }
                        else {
                            parse_read("quit");
                            m_bRunThread = false;
                            break;
                        }
                    }
                    else
                    	break;
                }
                catch (SocketTimeoutException e) {
                	if(timeout>0){
                		MyLogger.log("SocketTimeoutException timeout");
                		timeout();
                		break;
                	}
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        m_bRunThread = false;
    }

    public void readFunctionFixedSize(int _size) {
            try {
                int readLen = 0;
                // The same array is passed to parse_read for every packet and overwritten by the
                // next one, so parse_read must copy anything it keeps.
                byte[] readBuf = new byte[_size];
                while (m_bRunThread) {
                    try {
                        readLen = 0;
                        while (m_bRunThread && readLen < _size) {
                            final int len = _in.read(readBuf, readLen, _size - readLen);
                            // End of stream stops the loop without sending "quit" to parse_read.
                            if (len >= 0) readLen += len;
                            else {
                                m_bRunThread = false;
                                break;
                            }
                        }
                        if (m_bRunThread && readLen >= _size) {
                            parse_read(readBuf);
                        }
                        else
                        	break;
                    }
                    catch (SocketTimeoutException e) {
                    	if(timeout>0){
                    		MyLogger.log("SocketTimeoutException timeout");
                    		timeout();
                    		break;
                    	}
                    }
                    
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        m_bRunThread = false;
    }
   
    public void readJSONFunction() {
    	char[] response_buffer = new char[10240];
		StringBuilder sb = new StringBuilder();
		int response_count = 0;
		
		MyLogger.log(MyLogger.mlgINFO, MyLogger.getCallBy());
		MyLogger.log(MyLogger.mlgINFO, "read funtion ");
		try {
        	// Decodes as UTF-8 and accumulates chunks in sb until a top-level object closes. Input
        	// after the last complete object stays in sb for the next chunk.
        	BufferedReader receive = new BufferedReader(new InputStreamReader(_in, "UTF-8"));
			// 開始接收資料
			
			int skip_next_char = 0;
			if(sb.length() > 0){
				sb.setLength(0);
			}
			
				while (m_bRunThread){
					try {
				  	   while(isSocketConnected()){//服務器回應內容
				      
					   		int len = receive.read(response_buffer);
                                                        
					   		if (len == -1) {
				           			//關閉連接
				           			m_bRunThread = false;
				           			break;
				           		}else if(len > 0) {
				           			sb.append(response_buffer, 0, len);
				           			
				           			// The scan below restarts from the start of sb for each chunk,
				           			// so the brace depth is recounted from zero.
				           			if(response_count != 0){//in case mixed with last message.
				           				response_count = 0;
				           			}
				           			
				           			for(int i=0;i<sb.toString().length();i++){
				           				if(skip_next_char == 1){
				           					skip_next_char = 0;
				           				}else{
				           					// Counts brace depth; a character after a backslash is
				           					// skipped, so only escaped braces are ignored.
				           					if(sb.charAt(i)=='{'){//JSON open
				           						
				           						response_count++;
				           						
				           						
				           					}else if(sb.charAt(i)=='}'){//JSON end
				           						
				           						response_count--;
				           						// Depth back at 0 closes one object. For example, sb
				           						// = {"a":1}{"b": emits {"a":1}, deletes it, and
				           						// rescans from i = 0 with {"b": left over.
				           						if(response_count==0 && i<=(sb.toString().length()-1)){
				           							if(i < sb.toString().length()-1){
				           								MyLogger.log(MyLogger.mlgWARN, "2 Response?!!!!, build length: "  + sb.toString().length() + ", i: " + i);
				           							}
				           														           								           							
				           							parse_read(sb.toString().substring(0, i+1));
				           							skip_next_char = 0;
				           							
				           							if (i == sb.toString().length()-1 && sb.charAt(i) == '}') {
				           								sb.setLength(0);
				           								MyLogger.log(MyLogger.mlgINFO, "builder all done break;");
				           								break;
				           							}else{
				           								sb.delete(0, i+1);
				           								// Set to -1 so the loop's i++ restarts the scan at 0
				           								// on the shortened builder.
				           								i = -1;
				           								response_count = 0;
				           								sb.setLength(sb.toString().length());
				           							}
				           						}
				           						
				           						
				           					}else if(sb.charAt(i)=='\\'){
				           						skip_next_char = 1;
				           					}							
				           					
				           				}
				           			
				           			}//end check
				           			
								}//end readLen
												
				
					  }//read loop end
					} catch (SocketTimeoutException e) {
						e.printStackTrace();
						if(timeout>0){
							MyLogger.log("SocketTimeoutException timeout");
							timeout();
							break;
						}

					}
					
				}//m_bRunThread loop end
        }
        catch (IOException e) {
            e.printStackTrace();
            // Unlike the other readers, an IOException here also triggers timeout() when a timeout
            // is set.
            if(timeout>0){
            	MyLogger.log("IOException timeout");
				timeout();
            }
        }
        m_bRunThread = false;
  
    }

    public void writeFunction() {
        // Runs on the MyClient thread and blocks it until quit. When it returns, the finally block
        // in MyClient closes everything.
        while (m_bRunThread) {
            switch(numWriteFlag) {
                case 0:
                    Sleep(writeSleep);
                    break;
                case 1:
                    // Reset before calling parse_write, so a write request set during parse_write
                    // is not lost.
                    numWriteFlag = 0;
                    parse_write();
                    break;
                case -1:
                    // write() still sees m_bRunThread true here, so the quit message goes out
                    // before the flag is cleared.
                    if (pktSize == 0) write("quit");
                    m_bRunThread = false;
                    break;
            }
        }
    }
    
    
    public abstract void parse_write();

    // little-endian 4-byte length header
    public void writeHeader(int strLen) throws IOException {
        int dataLen = strLen;
        // Little-endian, e.g. 300 becomes 2C 01 00 00.
        byte[] bytes = new byte[] {(byte)(dataLen & 0xff), (byte)((dataLen>>8) & 0xff),
                                   (byte)((dataLen>>16) & 0xff), (byte)((dataLen>>24) & 0xff)};
        _out.write(bytes);
    }

    public void write(String msgstr) {
    	MyLogger.log(MyLogger.getCallBy()+", wirte msg: " + msgstr);
        // Writes are dropped unless the client is running. The header is written synchronously on
        // the calling thread and the payload asynchronously by write_task.
        if (m_bRunThread) {
            try {
                if (pktSize == 0){
                	// The header carries msgstr.length(), the character count, which write_task
                	// then follows with the encoded bytes.
                	writeHeader(msgstr.length());
                    }
                new write_task().execute(msgstr);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public abstract void parse_read(String msgstr);

    public abstract void parse_read(byte[] readBuf);

    public Bitmap readBitmapFromByteArray(int size, BitmapFactory.Options options) {
        int readLen = 0;
        byte[] bytes = new byte[size];
        Bitmap bitmap = null;

        try {
            // Stops early at end of stream or on a zero-length read, then decodes only the bytes
            // received. The result is null on IOException or undecodable data.
            while (readLen < size) {
                final int len = _in.read(bytes, readLen, size - readLen);
                if (len > 0) readLen += len;
                else break;
            }
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, readLen, options);

        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public void writeFileFromByteArrayStream(int size, String filename) {
        int readLen = 0;
        int len = 0;
        byte[] bytes = new byte[1024];

        fileCount = 0;
        try {
            final FileOutputStream fos = new FileOutputStream(filename);
            while (readLen < size) {
                // Requests at most 1024 bytes per read. For example, size 2500 asks for 1024,
                // 1024, then 452.
                len = size - readLen > 1024 ? 1024 : size - readLen;
                int l = _in.read(bytes, 0, len);
                if (l > 0) {
                    fos.write(bytes, 0, l);
                    readLen += l;
                    fileCount = readLen;
                }
                else break;
            }
            fos.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getStringFormByteArrayStream(int size){
    	int readLen = 0;
        // The whole array is decoded even after a short read, so an unfilled tail stays zero bytes
        // in the result.
        byte[] bytes = new byte[size];
        String strResult = null;
        try {
            while (readLen < size) {
                final int len = _in.read(bytes, readLen, size - readLen);
                if (len > 0) readLen += len;
                else break;
            }
            strResult = new String(bytes, "UTF-8");
            
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return strResult;

    }
    
    public void setWriteType_Nothing() {
        setWriteType(0);
    }

    public void setWriteType_Quit() {
        // Picked up by writeFunction on its next poll, which sends "quit" when pktSize is 0 and
        // ends the write loop.
        setWriteType(-1);
    }

    public void setWriteType_Write() {
        setWriteType(1);
    }

    public void setWriteType(int _type) {
        numWriteFlag = _type;
    }

    public void open() {
        // Flag 1 makes parse_write run once as soon as the write loop starts after connecting.
        numWriteFlag = 1;
        new MyClient().start();
    }

    public void close() {
        // Clearing the flag stops the loops at their next check. Closing the socket makes a
        // blocked read throw, which unblocks the reader thread.
        m_bRunThread = false;

        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void Sleep(long timeout) {
        try {
            Thread.sleep(timeout);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private class MyClient extends Thread {
        @Override
        public void run() {
            try {
                isTiemout = false;
                value_default();
                // Host resolution and connect both run here, off the calling thread. Failures land
                // in the catch blocks below.
                final SocketAddress server = new InetSocketAddress(InetAddress.getByName(ip), port);
                socket = new Socket();
				socket.connect(server, timeout > 0 ? timeout : 15000);

                socket.setKeepAlive(true);
                if (pktSize > 0)socket.setSendBufferSize(pktSize);

                _in = socket.getInputStream();
                _out = socket.getOutputStream();

                // Set only after _in and _out are assigned, so the reader thread never starts with
                // null streams.
                m_bRunThread = true; 
                new Thread() {
                    @Override
                    public void run() {
                    	
                        // Chooses the reader by readType first, then pktSize. A pktSize below -1
                        // without READ_JSON starts no reader.
                        if (!isTiemout)
                        {
                        	
                        	if (readType == READ_JSON)
                			{
                				readJSONFunction();
                			}
                        	else if (pktSize > 0)
                            	readFunctionFixedSize(pktSize);
                            else if (pktSize == 0)
                            	readFunctionHaveHeader();
                            else if(pktSize == -1)
                            	readFunctionString();
                    	}	
                    }
                }.start();

                // The write loop runs on this thread, so cleanup in finally waits until it ends.
                writeFunction();
            }
            catch (UnknownHostException e) {
                e.printStackTrace();
                if(timeout>0){
                	// Connection failures call timeout() only when a timeout is set; otherwise
                	// they are just printed.
                	isTiemout = true;
					timeout();
            }
            }
            catch (SocketException e) {
                e.printStackTrace();
                if(timeout>0){
                	isTiemout = true;
					timeout();
            }
                }
            catch (IOException e) {
                e.printStackTrace();
                if(timeout>0){
                	isTiemout = true;
					timeout();
            }
            }
            finally {
                // Closes the streams and socket even while the reader thread is blocked, which
                // ends that thread's read with an exception.
                m_bRunThread = false;
                try {
                    if (_in != null){
                    	_in.close();
                    	_in = null;                    	
                    }
                    if (_out != null){
                    	_out.close();
                    	_out = null;
                    }
                    if (socket != null) {
                        socket.close();
                        socket = null;
                    }
                }
                catch (IOException e){
                	e.printStackTrace();
                }
                value_close();
            }
        }
    }
    
    // little-endian 4-byte length header
    private int byteToInt(byte[] bytes)
	{
		// Masks each shifted byte so sign extension cannot spill into higher bits, e.g. {0x2C,
		// 0x01, 0, 0} gives 300.
		int addr = bytes[0] & 0xFF;
		addr |= ((bytes[1] << 8) & 0xFF00);
		addr |= ((bytes[2] << 16) & 0xFF0000);
		addr |= ((bytes[3] << 24) & 0xFF000000);
		return addr;
	
	}
    
    public boolean isSocketConnected()
    {
    	if (socket != null)
    		return socket.isConnected();
    	else
    		return false;
    }
    
    public boolean isBound()
    {
    	if (socket != null)
    		return socket.isBound();
    	else
    		return false;
    }
    
    public boolean isReadReady()
    {
    	// True from after connecting until any loop, close() or cleanup clears the run flag.
    	return m_bRunThread; 
    }
    public boolean isReady(){
    	int read_ret = -1;
    	if(socket != null && socket.isConnected() && socket.isBound()){
    		MyLogger.log("try read: " + read_ret);
    		try {
				// Blocks until a byte arrives or the read times out. Any byte read here is taken
				// off the stream, so the reader thread never sees it.
				read_ret  = socket.getInputStream().read();
				MyLogger.log("read_ret: "  + read_ret);
			} catch (IOException e) {
				e.printStackTrace();
			}
    		
    	}
    	return (read_ret != -1);   
    }
}
