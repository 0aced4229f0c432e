package velbetor.lib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HmacMd5UtilTest {

    // expected digests computed apart from the app (python3 hmac / hashlib)

    @Test
    public void encryptHmacIsHmacMd5OfLatin1Bytes() throws Exception {
        assertEquals("80070713463e7749b90c2dc24911e275",
                HmacMd5Util.encryptHMAC("The quick brown fox jumps over the lazy dog", "key"));
        // "café" / "clé" as ISO-8859-1 bytes
        assertEquals("2a5aaf1ec73d845e6498586e497a9722", HmacMd5Util.encryptHMAC("caf\u00e9", "cl\u00e9"));
    }

    @Test
    public void keyedDigestIsMd5OfSourceThenKeyInUtf8() {
        // md5("IMG_0042.JPG" + "été"): the leading 0 of the first byte is kept
        assertEquals("0997d99933d372264968abb92e8cf661", HmacMd5Util.getKeyedDigest("IMG_0042.JPG", "\u00e9t\u00e9"));
    }
}
