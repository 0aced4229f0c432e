/*
 * Runs JSONFeedParser against a local HttpServer that serves a fixed JSON body at /list and
 * records the method, the Cookie header and the body of each request. The parser subclass maps
 * "files" to 0 and "count" to 1 and rejects every other tag, and it logs each start call as
 * type:name=value, so the tests see which tags were reported and in what order. A new server on a
 * free port is started before each test and stopped after it.
 */
package velbetor.lib;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class JSONFeedParserTest {
    /**
     * Two file entries, plus an "other" key that checkTag rejects, so it must not appear among the
     * reports.
     */
    private static final String JSON = "{\"count\":2,"
            + "\"files\":[{\"name\":\"IMG_0001.JPG\",\"size\":2048},{\"name\":\"MOV_0002.MP4\",\"size\":4096}],"
            + "\"other\":\"x\"}";

    private HttpServer server;
    private final List<String> request = new ArrayList<>();
    private final List<String> seen = new ArrayList<>();

    private final JSONFeedParser parser = new JSONFeedParser() {
        @Override
        public int checkTag(String tag) {
            // -1 marks a tag the parser should not report.
            return tag.equals("files") ? 0 : tag.equals("count") ? 1 : -1;
        }

        @Override
        public void end(String tag) {
        }

        @Override
        public void start(int tagType, String tagName, String value) {
            seen.add(tagType + ":" + tagName + "=" + value);
        }
    };

    @Before
    public void serve() throws Exception {
        byte[] json = JSON.getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system choose a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/list", ex -> {
            request.add(ex.getRequestMethod());
            // getFirst gives null when no Cookie header was sent, which shows as null in the
            // recorded list.
            request.add(ex.getRequestHeaders().getFirst("Cookie"));
            request.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The length is declared up front, and exactly that many bytes are written.
            ex.sendResponseHeaders(200, json.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(json);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/list";
    }

    @Test
    public void getReportsArrayMembersAndPlainValues() throws Exception {
        // With no request string and 1 as the last argument, the request goes out as a GET
        // carrying the cookie.
        parser.parse(url(), null, "session=42", 1);

        // The empty third entry is the GET's empty body.
        assertEquals("[GET, session=42, ]", request.toString());
        // each array element's members, then the array's length; unchecked tags left out
        assertEquals("[1:count=2, 0:name=IMG_0001.JPG, 0:size=2048, 0:files=2, 0:name=MOV_0002.MP4, 0:size=4096, 0:files=2]",
                seen.toString());
    }

    @Test
    public void postSendsTheRequestString() throws Exception {
        parser.parse(url(), "type=video&page=1", null, 2);

        assertEquals("[POST, null, type=video&page=1]", request.toString());
        // The same seven reports as the GET, so the method does not change how the response is
        // parsed.
        assertEquals(7, seen.size());
    }

    @Test
    public void httpResultIsTheServersStatus() throws Exception {
        parser.parse(url(), "type=video", null, 2);
        // getHttpResult holds the status of the latest parse.
        assertEquals(200, parser.getHttpResult());

        parser.parse(url().replace("/list", "/missing"), null, null, 1);
        // A second parse on the same parser replaces the earlier 200 with the 404 of the unknown
        // path.
        assertEquals(404, parser.getHttpResult());
        // Still the seven from the first parse.
        assertEquals(7, seen.size()); // nothing reported for the missing page
    }
}
