/*
 * Robolectric tests of Socket_Client and Socket_Server over loopback, each against a plain
 * java.net socket called peer. The subclasses push every hook into the events queue, and next()
 * waits up to 5 s for each entry, so a missing event gives null and fails the test. connect()
 * opens a listening socket that the client connects to; serve() starts the server on a free port
 * and retries connecting while it binds. send() writes each part with a pause so the other side
 * reads it separately, and received() reads raw bytes or one little-endian length-prefixed frame.
 * The @After method closes whatever a test opened.
 */
package velbetor.lib;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Socket_Client and Socket_Server: framing and replies over loopback, each against a plain socket. */
@RunWith(RobolectricTestRunner.class)
public class SocketTest {
    /**
     * Filled from the socket threads and read on the test thread, hence a blocking, thread-safe
     * queue.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Listening socket that the client under test connects to in the client tests.
     */
    private ServerSocket camera;
    private Socket peer;
    private Client client;
    private Server server;

    /** Records what it reads and what befalls it; sends toSend when it may write. */
    private class Client extends Socket_Client {
        private final String toSend;

        Client(int port, int pktSize, int readType, String toSend) {
            super("127.0.0.1", port, 2000, pktSize, readType);
            this.toSend = toSend;
        }

        /**
         * Sends toSend when the client is ready to write; with null the client sends nothing.
         */
        public void parse_write() {
            if (toSend != null) {
                write(toSend);
            }
        }

        public void parse_read(String msg) {
            events.add(msg);
        }

        /**
         * Byte reads are turned into ASCII text, so both read overloads land in events the same
         * way.
         */
        public void parse_read(byte[] buf) {
            events.add(new String(buf, StandardCharsets.US_ASCII));
        }

        public void timeout() {
            events.add("timeout()");
        }

        public void value_close() {
            events.add("value_close()");
        }
    }

    /** Answers each message with "echo <message>"; pushes a thumbnail when asked to write. */
    private class Server extends Socket_Server {
        Server(int port) {
            super(port, 2000, 2);
        }

        public void parse_read(int num, String msg) {
            events.add(num + ":" + msg);
            if (!msg.equals("quit")) {
                write(num, "echo " + msg);
            }
        }

        /**
         * The frame carries the description, a NUL, then these two data bytes, as
         * serverPushesByteArraysThenQuits checks.
         */
        public void parse_write(int num) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(1);
            data.write(2);
            writeByteArray(num, "IMG_0001.THM", data);
        }

        public void value_default(int num) {
            events.add("open " + num);
        }

        public void value_close(int num) {
            events.add("close " + num);
        }
    }

    @After
    public void close() throws Exception {
        // Null checks because each test opens only some of these; the classes under test are
        // closed before the plain sockets.
        if (client != null) {
            client.close();
        }
        if (server != null) {
            server.close();
        }
        for (Closeable c : new Closeable[] {peer, camera}) {
            if (c != null) {
                c.close();
            }
        }
    }

    private String next() throws InterruptedException {
        // Null after 5 s without an event.
        return events.poll(5, TimeUnit.SECONDS);
    }

    /** The client connected to a plain server socket (peer). */
    private OutputStream connect(int pktSize, int readType, String toSend) throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 1 on loopback is enough for one
        // client.
        camera = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // accept fails after 5 s instead of hanging the test.
        camera.setSoTimeout(5000);
        client = new Client(camera.getLocalPort(), pktSize, readType, toSend);
        client.open();
        // Waits for the connection that open() starts.
        peer = camera.accept();
        peer.setSoTimeout(5000);
        return peer.getOutputStream();
    }

    /** A plain socket connected to the server (peer). */
    private OutputStream serve() throws Exception {
        int port;
        // Binding port 0 and closing at once yields a free port number for the server.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = new Server(port);
        server.open();
        // About a hundred retries 20 ms apart, roughly 2 s, before the ConnectException is
        // rethrown.
        for (int i = 0; peer == null; i++) { // the server binds on its own thread
            try {
                peer = new Socket("127.0.0.1", port);
            } catch (ConnectException e) {
                if (i > 100) {
                    throw e;
                }
                Thread.sleep(20);
            }
        }
        peer.setSoTimeout(5000);
        // The server's first connection gets slot 0.
        assertEquals("open 0", next());
        return peer.getOutputStream();
    }

    /** Sends each part in its own read. */
    private static void send(OutputStream out, Object... parts) throws Exception {
        for (Object part : parts) {
            // Strings go out as US-ASCII bytes, anything else must be a byte[].
            out.write(part instanceof String ? ((String) part).getBytes(StandardCharsets.US_ASCII) : (byte[]) part);
            out.flush();
            // The pause lets the receiver read each part on its own, which exercises its
            // reassembly across reads.
            Thread.sleep(100);
        }
    }

    /** What the peer receives: n bytes, or a frame (little-endian length, then the bytes) when n < 0. */
    private byte[] received(int n) throws Exception {
        DataInputStream in = new DataInputStream(peer.getInputStream());
        if (n < 0) {
            byte[] h = new byte[4];
            in.readFully(h);
            // Little-endian: a header of 5, 0, 0, 0 gives 5 + 0<<8 + 0<<16 + 0<<24 = 5.
            n = (h[0] & 0xff) | (h[1] & 0xff) << 8 | (h[2] & 0xff) << 16 | h[3] << 24;
        }
        byte[] b = new byte[n];
        in.readFully(b);
        return b;
    }

    private static String s(byte[] b) {
        return new String(b, StandardCharsets.US_ASCII);
    }

    @Test
    public void clientLengthHeaderFramesBothWays() throws Exception {
        OutputStream out = connect(0, Socket_Client.READ_SOCKET, "hello");

        // The client writes toSend as soon as it connects, with a 4-byte length header before the
        // 5 bytes.
        assertEquals("[5, 0, 0, 0, 104, 101, 108, 108, 111]", Arrays.toString(received(9))); // little-endian 5, "hello"

        send(out, new byte[] {3, 0}, new byte[] {0, 0, 'a', 'b', 'c'}); // the header split across reads
        assertEquals("abc", next());
        send(out, new byte[] {3, 0, 0, 0, 'o', 'k', 0}); // a NUL ends the message
        assertEquals("ok", next());

        peer.close();
        // When the camera side closes, the client first hands "quit" to parse_read, then calls
        // value_close.
        assertEquals("quit", next());
        assertEquals("value_close()", next());
    }

    @Test
    public void clientCrlfLinesAreMessages() throws Exception {
        // pktSize -1 makes each CRLF-terminated line one message.
        OutputStream out = connect(-1, Socket_Client.READ_SOCKET, null);

        // "three" is split across two reads and must be joined before its CRLF.
        send(out, "one\r\ntwo\r\nthr", "ee\r\n");

        assertEquals("one", next());
        assertEquals("two", next());
        assertEquals("three", next());
    }

    @Test
    public void clientReassemblesJsonObjectsAcrossReads() throws Exception {
        String request = "{\"msg_id\":257,\"token\":0}";
        // In JSON mode the request goes out as bare text.
        OutputStream out = connect(1024, Socket_Client.READ_JSON, request);
        assertEquals(request, s(received(request.length()))); // no header

        // The first write holds one whole object and the start of a second; the rest, with nested
        // braces and brackets, comes in the next write.
        send(out, "{\"msg_id\":7,\"type\":\"start_video_record\"}{\"rval\":0,", "\"msg_id\":3,\"param\":[{\"a\":\"b\"}]}");

        assertEquals("{\"msg_id\":7,\"type\":\"start_video_record\"}", next());
        assertEquals("{\"rval\":0,\"msg_id\":3,\"param\":[{\"a\":\"b\"}]}", next());
        peer.close(); // the camera goes away: the client ends
        assertEquals("value_close()", next());
    }

    @Test
    public void clientOfAnUnreachableServerCallsTimeout() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort(); // nothing listens there once closed
        }
        client = new Client(port, 0, Socket_Client.READ_SOCKET, null);

        // Connecting to the closed port fails, which the client reports as timeout() and then
        // value_close().
        client.open();

        assertEquals("timeout()", next());
        assertEquals("value_close()", next());
    }

    @Test
    public void serverReadsLengthFramesAndReplies() throws Exception {
        OutputStream out = serve();

        // Both the length header and the body are split across reads.
        send(out, new byte[] {5, 0}, new byte[] {0, 0, 'h', 'e', 'l'}, "lo"); // the header split across reads

        assertEquals("0:hello", next());
        // The echo comes back as a length-prefixed frame.
        assertEquals("echo hello", s(received(-1)));
        // Half-closing the peer's output ends the stream; the server reports it as "quit" and then
        // closes slot 0.
        peer.shutdownOutput();
        assertEquals("0:quit", next());
        assertEquals("close 0", next());
    }

    @Test
    public void serverKeepsAFrameWhoseHeaderOrBodyPausesPastItsReadTimeout() throws Exception {
        OutputStream out = serve();

        // Each pause of 2.2 s outlasts the server's read timeout, once inside the header and once
        // inside the body.
        send(out, new byte[] {5, 0});
        Thread.sleep(2200); // longer than the server's 2 s read timeout, within the header
        send(out, new byte[] {0, 0, 'h', 'e'});
        Thread.sleep(2200); // and within the body
        send(out, "llo");

        assertEquals("0:hello", next());
        assertEquals("echo hello", s(received(-1)));
    }

    @Test
    public void serverPushesByteArraysThenQuits() throws Exception {
        serve();

        // Makes the server call parse_write for slot 0, which pushes the thumbnail frame to the
        // peer.
        server.setWriteType(0, 1);
        // description, NUL, data
        assertEquals("[73, 77, 71, 95, 48, 48, 48, 49, 46, 84, 72, 77, 0, 1, 2]", Arrays.toString(received(-1)));

        // The server sends a "quit" frame, then closes the connection, so the next read returns -1
        // at end of stream.
        server.setWriteType_Quit();
        assertEquals("quit", s(received(-1)));
        assertEquals(-1, peer.getInputStream().read()); // then it closes
        assertEquals("close 0", next());
    }
}
