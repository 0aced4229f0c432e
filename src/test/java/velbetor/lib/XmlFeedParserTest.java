/*
 * Drives xmlFeedParser against a local HttpServer. The tests cover three cases: Basic credentials
 * are sent when a user and password are given; tags reach checkTag, start and end only until the
 * named root element closes; and a document cut off mid-tag is reported as 400. Each test serves
 * fixed bytes on an OS-chosen port and stops the server in finally.
 */
package velbetor.lib;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class XmlFeedParserTest {

    /**
     * Returns -1 for every tag and ignores all callbacks, for tests that look only at the request
     * and the HTTP result.
     */
    private static class Parser extends xmlFeedParser {
        @Override
        public int checkTag(String tag) {
            return -1;
        }

        @Override
        public void end(String tag) {
        }

        @Override
        public void start(int tag_index, String tag_name, String value) {
        }
    }

    @Test
    public void sendsBasicAuthorization() throws Exception {
        // Carries the header from the server's handler thread to the test thread.
        AtomicReference<String> auth = new AtomicReference<>();
        byte[] xml = "<?xml version=\"1.0\"?><root><a>1</a></root>".getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/feed.xml", ex -> {
            // getFirst gives null when the header is absent, which would fail the assertion below.
            auth.set(ex.getRequestHeaders().getFirst("Authorization"));
            ex.sendResponseHeaders(200, xml.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(xml);
            }
        });
        server.start();
        Parser parser = new Parser();
        try {
            // The last argument names the element whose end stops parsing; here it is the
            // document's root.
            parser.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/feed.xml", "admin", "pass1", "root");
        } finally {
            server.stop(0);
        }

        // "admin:pass1" in Base64
        assertEquals("Basic YWRtaW46cGFzczE=", auth.get());
        // The server answered 200 and the well-formed document must leave that code unchanged.
        assertEquals(200, parser.getHttpResult());
    }

    @Test
    public void reportsTheTagsItChecksUpToTheRootsEnd() throws Exception {
        byte[] xml = ("<?xml version=\"1.0\"?><feed><list>"
                + "<item><name>IMG_0001.JPG</name><size>2048</size><date>x</date></item>"
                + "<item><name>MOV_0002.MP4</name><size>4096</size></item>"
                + "</list><item><name>AFTER.JPG</name></item></feed>").getBytes(StandardCharsets.UTF_8);
        List<String> seen = new ArrayList<>();
        xmlFeedParser parser = new xmlFeedParser() {
            @Override
            public int checkTag(String tag) {
                // Only name and size get an index. The expected list shows these checked tags
                // reach start with their text and never end, while date and item reach only end.
                return tag.equals("name") ? 0 : tag.equals("size") ? 1 : -1;
            }

            @Override
            public void end(String tag) {
                seen.add("/" + tag);
            }

            @Override
            public void start(int tagIndex, String tagName, String value) {
                seen.add(tagIndex + ":" + tagName + "=" + value);
            }
        };
        parseServed(parser, xml);

        // the values of checked tags, the ends of the others; nothing after </list>
        assertEquals("[0:name=IMG_0001.JPG, 1:size=2048, /date, /item, 0:name=MOV_0002.MP4, 1:size=4096, /item]",
                seen.toString());
    }

    @Test
    public void anAnswerCutShortIsAFailure() throws Exception {
        Parser parser = new Parser();

        // The document stops inside a "size" start tag, before list closes, although the server
        // still sends 200.
        parseServed(parser, "<?xml version=\"1.0\"?><list><item><name>IMG_0001.JPG</name><si".getBytes(StandardCharsets.UTF_8));

        // The test expects 400 here, not the server's 200, so a broken document shows up as a
        // failed result.
        assertEquals(400, parser.getHttpResult());
    }

    /** Parses, up to the end of "list", what a server answers with these bytes. */
    private static void parseServed(xmlFeedParser parser, byte[] xml) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/list.xml", ex -> {
            ex.sendResponseHeaders(200, xml.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(xml);
            }
        });
        server.start();
        try {
            // No user and password are passed here. "list" is the element whose end stops parsing,
            // which is why the elements after it are never reported.
            parser.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/list.xml", null, null, "list");
        } finally {
            server.stop(0);
        }
    }
}
