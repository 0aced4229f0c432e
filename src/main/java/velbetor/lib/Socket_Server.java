/*
 * Runs a TCP server that gives each accepted client a slot number from a fixed table and runs a
 * pair of threads for each slot. A daemon thread accepts connections and claims the first free
 * slot. Each slot's thread stores its streams in shared arrays indexed by slot and starts a reader
 * that decodes length-prefixed messages into parse_read. It then loops on the slot's write flag,
 * calling parse_write, sending "quit" or sleeping. Outgoing messages carry the same 4-byte
 * little-endian length header, and subclasses supply parse_read and parse_write.
 */
package velbetor.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

public abstract class Socket_Server {
	private int port;
	/**
	 * Milliseconds, used as the read timeout on every client socket; the reader retries after a
	 * timeout instead of treating it as a disconnect.
	 */
	private int timeout = 15000;	//超时设定
	private int MaxClientNumber = 32;	//最大的客户端个数
	/**
	 * True until the daemon starts running; close sets it back, and the accept loop checks it
	 * between connections.
	 */
	private boolean OutServer = true;
	private ServerSocket server = null;
	
	/**
	 * Slot i is taken while a handler thread for i runs, and is cleared in that handler's finally
	 * block.
	 */
	private boolean[] numIsUsed;	//为了管理链接线程的编号ID
	/**
	 * Per-slot command for the handler's write loop: 1 calls parse_write once and resets the flag
	 * to 0, -1 sends quit and ends the slot, 0 idles.
	 */
	public int[] numWriteFlag;		//对每个连接的写操作标识
	public InputStream[] _in;		//这样的话，数组个数就是最大连接个数了
	public OutputStream[] _out;
	private int writeSleep = 0;
	
	/**构造函数
	 * @param prot 服务器端口
	 * @param timeout 超时毫秒
	 * @param MaxClientNumber 最大的客户端个数
	 */
	protected Socket_Server(int prot,int timeout,int MaxClientNumber){
		this.port = prot;
		// Zero or negative arguments keep the defaults of 15000 ms and 32 slots.
		if(timeout > 0) this.timeout = timeout;
		if(MaxClientNumber > 0) this.MaxClientNumber = MaxClientNumber;
		// All four arrays share this length, so one slot number indexes each of them.
		numIsUsed = new boolean[this.MaxClientNumber];
		numWriteFlag = new int[this.MaxClientNumber];
		_in = new InputStream[this.MaxClientNumber];
		_out = new OutputStream[this.MaxClientNumber];
		setWriteType_Nothing();
		setWriteSleep(30);
	}
	
	/**打开服务器
	 */
	public void open(){
		new MyServerDaemon().start(); //启动服务器
	}
	/**关闭服务器
	 */
	public void close() {	//主动关闭服务器
		try {
			OutServer = true;
			// Closing the server socket makes a blocked accept throw, which ends the daemon loop
			// through its catch.
			if(server != null) server.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**每个客户端连接，默认初始化函数
	 * @param num 客户端编号
	 */
	public void value_default(int num){}
	/**每个客户端关闭后执行函数
	 * @param num 客户端编号
	 */
	public void value_close(int num){}
	/**这个值指每个线程发送数据间隔的累积时间[单位毫秒]
	 * @param num 间隔的累积时间；默认30毫秒
	 */
	public void setWriteSleep(int num){
		writeSleep = num;
	}
	/**这个函数，用于用户更改基类自动发送头4个字节长度的变动
	 * @param num 编号
	 * @param len 你想发送的长度
	 * @throws IOException 外层捕获异常
	 */
	public void writeHeader(int num,int len) throws IOException{
		// Little-endian order: a length of 300 (0x12C) is sent as bytes 0x2C, 0x01, 0x00, 0x00,
		// which byteToInt reads back as 300.
		byte[] zByte={
				(byte)(len & 0xff),
				(byte)(len >> 8 & 0xff),
				(byte)(len >> 16 & 0xff),
				(byte)(len >> 24 & 0xff)
				};
		_out[num].write(zByte);
	}
	/**对当前服务器这个连接发送字符串
	 * @param num 客户端编号
	 * @param writeString 字符串
	 */
	public void write(int num,String writeString){
		try {
			// The header counts encoded bytes rather than chars, so multibyte text still gets its
			// true length.
			byte[] data = writeString.getBytes();
			writeHeader(num,data.length);
			_out[num].write(data);
			_out[num].flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**发送字节数组给客户端
	 * 格式是 [4字节长度][描述字符串]\0[字节数组]
	 * @param num 客户端编号
	 * @param descString 描述字符串
	 * @param baos 字节数组
	 */
	public void writeByteArray(int num,String descString,ByteArrayOutputStream baos){
		try {
			byte[] descBytes = descString.getBytes();
			// The length covers the description bytes, the single 0 separator and the payload;
			// "img" with a 1000-byte payload gives 3 + 1 + 1000 = 1004.
			writeHeader(num,(descBytes.length + baos.size() + 1));
			_out[num].write(descBytes);
			_out[num].write(0);
			_out[num].write(baos.toByteArray());
			_out[num].flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**从连接中读取原始字节数组，然后转换成 Bitmap
	 * @param num 连接ID
	 * @param len 字节长度
	 * @param options 转换选项
	 * @return 返回转换好的 Bitmap
	 */
	public Bitmap readBitmapFromByteArray(int num,int len,BitmapFactory.Options options)
	{
		Bitmap bmp = null;
		try {
			int result;
			int alreadyRead = 0;
			byte[] bitmapByte = new byte[len];
			// Keeps reading until len bytes arrive or the stream ends; a short stream decodes only
			// the alreadyRead bytes.
			while(((result = _in[num].read(bitmapByte, alreadyRead, len - alreadyRead)) != -1) && alreadyRead < len){
				alreadyRead += result;
			}
			// bmp stays null when reading throws, and decodeByteArray returns null for data it
			// cannot decode.
			bmp = BitmapFactory.decodeByteArray(bitmapByte,0,alreadyRead, options);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}
	/**客户端读入后，执行相应操作。此函数会阻塞，直至操作完毕
	 * @param num 客户端编号
	 * @param readString 客户端读入的字符串
	 */
	abstract public void parse_read(int num,String readString);
	/**服务器端需要往客户端发送包。此函数会阻塞，直至发送完毕
	 * @param num 客户端编号
	 */
	abstract public void parse_write(int num);
	/**WriteType值为0。什么也不干
	 */
	public void setWriteType_Nothing(){
		setWriteType(-1,0);
	}

	/**WriteType值为-1。退出当前服务器这个连接
	 */
	public void setWriteType_Quit(){
		setWriteType(-1,-1);
	}
	/**WriteType值为1。写数据
	 */
	public void setWriteType_Write(){
		setWriteType(-1,1);
	}
	/**设置写标记。<0，quit；=0，什么也不干；>0，要发送数据
	 * @param num 服务器客户端编号；负数时，表示所有客户端均置为type
	 * @param type 记标类型
	 */
	public void setWriteType(int num,int type){
		// A negative num applies the type to every slot, which is how the three setWriteType_
		// shortcuts act on all clients at once.
		if(num < 0){
			for(int i = 0;i < numWriteFlag.length;i ++){
				numWriteFlag[i] = type;
			}
		}
		else{
			numWriteFlag[num] = type;
		}
	}
	/**监听端口，接受客户端连接的守护线程
	 */
	private class MyServerDaemon extends Thread{
    	Socket socket;
        @Override
        public void run() {
        	OutServer = false;
            try {
            	server = new ServerSocket(port);
				while(!OutServer){
	            	socket = null;
	            	synchronized (server) {
	                    socket = server.accept(); //一个客户端连接进来，服务器立刻监听
					}
	            	int i = 0;
	            	// The first free slot wins, and each accepted socket gets its own handler
	            	// thread under that slot number.
	            	for(i = 0;i < MaxClientNumber;i ++) {
                		if(!numIsUsed[i]){
                			numIsUsed[i] = true;
                			new MyServerParse(socket,i).start();
                			break;	//查找链接队列是否已满
                		}
                	}
	            	// If no free slot was found, i equals MaxClientNumber and the extra client is
	            	// closed at once.
	            	if(i >= MaxClientNumber){
	            		socket.close();//不应该多开新线程
	            	}
				}
			} catch (IOException e) {
				// Any failure, including the one caused by close(), ends the daemon; calling open
				// starts a new one.
				OutServer = true;
				e.printStackTrace();
			}            
        }
	}
/**每个客户端连接的处理线程：一个线程负责读，本线程负责写
 * 读入的话，客户端按[4字节的长度][数据]的规则发送
 */
private class MyServerParse extends Thread{
	/**
	 * Shared by the reader and writer threads of one slot; clearing it from either side stops both
	 * loops.
	 */
	private volatile boolean m_bRunThread = true;
	private Socket socket;
	private int num;
	public MyServerParse(Socket sock,int i){
		socket = sock;
		num = i;
	}
	@Override
	public void run() {
		try{
			// The timeout wakes blocked reads regularly, so m_bRunThread is checked again even
			// when a client sends nothing.
			socket.setSoTimeout(timeout);	//防止双方无法连接时，一直在等待的问题
			_in[num] = socket.getInputStream();
			_out[num] = socket.getOutputStream();
			//在发现一个客户端上线时，马上执行
			value_default(num);
			//读取数据
			new Thread(){
				@Override
				public void run() {
					byte[] readBuffer = new byte[128];	//读缓冲
					while(m_bRunThread){
						int len = 0;
						// Gathers exactly 4 header bytes across partial reads; end of stream is
						// reported to parse_read as "quit".
						while(len < 4 && m_bRunThread){//头内容是4个字节
							try {
								int alreadyread = _in[num].read(readBuffer, len, 4-len);
								if(alreadyread < 0){//返回-1
									m_bRunThread = false;
									parse_read(num,"quit");
									break;
								}
								len += alreadyread;
							} catch (SocketTimeoutException aa) {
								continue;	//超时后继续读取包头余下的字节
							} catch (IOException e) {
								e.printStackTrace();
								m_bRunThread = false;
								break;
							}
						}
						if(len < 4){
							break;
						}					
			            //前4个字节放置字节长度
			            int iPackageSize = byteToInt(readBuffer);
			            // The body must fit the 128-byte buffer; a larger or negative length stops
			            // the connection without calling parse_read, and a length of 0 passes an
			            // empty string on.
			            if(iPackageSize < 0 || iPackageSize > readBuffer.length){
			            	m_bRunThread = false;
			            	break;
			            }
			            len = 0;
			            while(len < iPackageSize && m_bRunThread){
		            		try {
			            		int alreadyread = _in[num].read(readBuffer, len, iPackageSize - len);
			            		if(alreadyread > 0){
			            			len += alreadyread;
			            		}
			            		else{//什么也没读到
			            			break;
			            		}
							} catch (SocketTimeoutException aa) {
								continue;	//超时后继续读取这个包余下的字节
							} catch (IOException e) {
								e.printStackTrace();
								m_bRunThread = false;
								return;
							}
			            }
		            	// A body that ends early is still passed on with only the bytes that were
		            	// received.
		            	String readMessage = new String(readBuffer,0,len);
		            	// A "quit" from the client, in any letter case, is reported as "quit" and
		            	// ends the slot.
		            	if(readMessage != null && !readMessage.equalsIgnoreCase("quit")){
		            		//读到数据了
		            		//调用相应函数
		        			parse_read(num,readMessage);	//服务器解析
		            	}else{
		            		//quit...
		        			parse_read(num,"quit");	//服务器解析
		        			m_bRunThread = false;
		            		break;
		            	}
					}
				};
			}.start();
			//发送数据
			while(m_bRunThread){
				// The writer polls the flag, so a change made by setWriteType takes effect within
				// about writeSleep milliseconds.
				switch(numWriteFlag[num]){
				case 1:
					numWriteFlag[num] = 0;
					parse_write(num);	//服务器发送
					break;
				case -1:	//服务器断开连接
					// Tells the client with a quit message before the slot shuts down.
					write(num,"quit");
					m_bRunThread = false;
					break;
				case 0:	//nothing
					Sleep(writeSleep);	//休息下
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			try {
				if (_in[num] != null) {
					_in[num].close();
				}
				if (_out[num] != null) {
					_out[num].close();
				}
				if (socket != null) {
					socket.close();
				}
			}catch (IOException e) {
				e.printStackTrace();
			}
			//一些手动设置
			numWriteFlag[num] = 1;
	        numIsUsed[num] = false;
	        // Runs after the streams are closed and the slot is freed, so a new client may already
	        // hold this slot number.
	        value_close(num);//最后才执行
		}
	}
}
	/**@param value 毫秒
	 */
	public void Sleep(long value){
		try {
			Thread.sleep(value);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	/**这个函数由字节转成int
	 * @param bSrc 字节数组
	 * @return 返回int数字
	 */
	private int byteToInt(byte[] bSrc){
        int dest = 0;
        // Each shifted byte is masked so sign extension of negative bytes does not spill into
        // higher bits; bytes 0x2C, 0x01, 0, 0 give 300.
        dest = bSrc[0] & 0xFF;
        dest |= (bSrc[1] << 8) & 0xFF00;
        dest |= (bSrc[2] << 16) & 0xFF0000;
        dest |= (bSrc[3] << 24) & 0xFF000000;
        return dest;
    }
}
