/*
 * Robolectric test of SDcardInfo: it lists a folder's entries with an icon and a path each, leaves
 * out what its hideFileType override hides, and after searchFiles into a subfolder lists that
 * folder with a "../" entry first that points back to the parent.
 */
package velbetor.lib;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SDcardInfoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** name -> "icon path" of each entry, in name order. */
    private static String entries(SDcardInfo info) {
        // The TreeMap sorts by name, so the comparison does not depend on the order of file_info.
        Map<Object, String> m = new TreeMap<>();
        for (Map<String, Object> e : info.file_info) {
            m.put(e.get("name"), e.get("icon") + " " + e.get("path"));
        }
        return m.toString();
    }

    @Test
    public void listsAFolderAndGoesIntoItsSubFolder() throws Exception {
        File root = tmp.getRoot().getAbsoluteFile();
        File sub = tmp.newFolder("100MEDIA");
        File a = tmp.newFile("a.jpg");
        // A dot file, which the hideFileType override below hides.
        tmp.newFile(".nomedia");
        File b = new File(sub, "b.mp4");
        b.createNewFile();

        SDcardInfo info = new SDcardInfo(root.getPath(), 11, 22) { // folder icon, file icon
            public boolean hideFileType(File f) {
                return f.getName().startsWith(".");
            }
        };
        // the starting folder: no "../" entry, hidden files left out
        assertEquals("{100MEDIA=11 " + sub + ", a.jpg=22 " + a + "}", entries(info));

        // Entering the subfolder replaces the listing with its own entries.
        info.searchFiles(sub);
        assertEquals("{../=11 " + root + ", b.mp4=22 " + b + "}", entries(info));
        assertEquals("../", info.file_info.get(0).get("name")); // first
    }
}
