package velbetor.lib;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class XmlFeedParserTest {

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
        AtomicReference<String> auth = new AtomicReference<>();
        byte[] xml = "<?xml version=\"1.0\"?><root><a>1</a></root>".getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/feed.xml", ex -> {
            auth.set(ex.getRequestHeaders().getFirst("Authorization"));
            ex.sendResponseHeaders(200, xml.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(xml);
            }
        });
        server.start();
        Parser parser = new Parser();
        try {
            parser.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/feed.xml", "admin", "pass1", "root");
        } finally {
            server.stop(0);
        }

        // "admin:pass1" in Base64
        assertEquals("Basic YWRtaW46cGFzczE=", auth.get());
        assertEquals(200, parser.getHttpResult());
    }
}
