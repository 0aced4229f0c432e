package velbetor.lib;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pelbevex.R;

/** MyBaseAdapter_Folder and MyBaseAdapter_Menu: opening and selecting in a tree. */
@RunWith(RobolectricTestRunner.class)
public class MyBaseAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Passed to each myView_SetSelectNum call, so the row the list is moved to can be read.
     */
    private final List_ list = new List_(context);

    /** A list that keeps the row it is moved to. */
    private static class List_ extends ListView {
        int selection = -1;

        List_(Context context) {
            super(context);
        }

        /**
         * Stores the position instead of scrolling.
         */
        public void setSelection(int position) {
            selection = position;
        }
    }

    @Test
    public void selectingAFolderOpensItAndMovesToIt() {
        // element 0 is the root; "a.b" is b inside folder a
        String[] menu = {"root", "photo", "photo.2024", "video", "video.front", "video.front.day", "video.rear"};
        // Row views are never built, so myView_create and myView_setting are left empty. The
        // checks read showMenu_int and showMenu_str.
        MyBaseAdapter_Folder folder = new MyBaseAdapter_Folder(context, R.layout.velbetor, R.id.velbetor_layout, menu, true) {
            public void myView_create(ViewHolder holder, int position) {
            }

            public void myView_setting(ViewHolder holder, int position) {
            }
        };

        // nothing shown yet: the number is the menu index; the root opens the top level
        assertEquals(0, folder.myView_SetSelectNum(0, list));
        // The level is the number of dot-separated parts, and the title is the last part.
        assertEquals("[1:1:photo, 3:1:video]", rows(folder));

        // row 1 is "video": it opens with its own children only, and the list moves to its row
        assertEquals(3, folder.myView_SetSelectNum(1, list));
        assertEquals("[1:1:photo, 3:1:video, 4:2:front, 6:2:rear]", rows(folder));
        assertEquals(1, list.selection);

        // row 2 is "video.front": a folder inside a folder
        assertEquals(4, folder.myView_SetSelectNum(2, list));
        // Opening a nested folder keeps its parent's children shown.
        assertEquals("[1:1:photo, 3:1:video, 4:2:front, 5:3:day, 6:2:rear]", rows(folder));
        assertEquals(2, list.selection);
    }

    /** Each shown row as "menu index:level:title". */
    private static String rows(MyBaseAdapter_Folder folder) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < folder.getCount(); i++) {
            rows.add(folder.showMenu_int.get(i)[0] + ":" + folder.showMenu_int.get(i)[1] + ":" + folder.showMenu_str.get(i)[0]);
        }
        return rows.toString();
    }

    @Test
    public void menuOpensLevelsPicksAnItemAndCloses() {
        // server 1: its own row, area 1 (no places), area 2 with places 1 and 2; server 2: its own row, area 1 with place 1
        int[][][][] tree = new int[3][][][];
        // tree[0] stays null because servers count from 1. Each array's length is its places plus
        // one, and element 0 is the row of the server or area itself.
        tree[1] = new int[][][] {new int[1][], new int[1][], new int[3][]};
        tree[2] = new int[][][] {new int[1][], new int[2][]};
        MyBaseAdapter_Menu menu = new MyBaseAdapter_Menu(context, R.layout.velbetor, R.id.velbetor_layout, tree) {
            public void myView_create(ViewHolder holder, int type) {
            }

            public void myView_setting(ViewHolder holder, int position) {
            }
        };
        assertEquals("[1.0.0, 2.0.0]", rows(menu));

        // Rows that are not places return 0.
        assertEquals(0, menu.myView_SetSelectNum(0, list));
        assertEquals("[1.0.0, 1.1.0, 1.2.0, 2.0.0]", rows(menu));
        assertEquals(0, list.selection);

        assertEquals(0, menu.myView_SetSelectNum(2, list));
        assertEquals("[1.0.0, 1.1.0, 1.2.0, 1.2.1, 1.2.2, 2.0.0]", rows(menu));
        assertEquals(2, list.selection);

        // a place: its index in the whole tree comes back
        assertEquals(5, menu.myView_SetSelectNum(4, list));
        // Picking a place leaves the shown rows as they were.
        assertEquals(6, menu.getCount());

        // the open server's row closes it
        assertEquals(0, menu.myView_SetSelectNum(0, list));
        assertEquals("[1.0.0, 2.0.0]", rows(menu));

        // server 2's place, picked while server 1 is closed: still its index in the whole tree
        assertEquals(0, menu.myView_SetSelectNum(1, list));
        assertEquals(0, menu.myView_SetSelectNum(2, list));
        assertEquals("[1.0.0, 2.0.0, 2.1.0, 2.1.1]", rows(menu));
        assertEquals(8, menu.myView_SetSelectNum(3, list));
    }

    /** Each shown row as "level1.level2.level3". */
    private static String rows(MyBaseAdapter_Menu menu) {
        List<String> rows = new ArrayList<>();
        for (Integer[] row : menu.showMenu) {
            rows.add(row[0] + "." + row[1] + "." + row[2]);
        }
        return rows.toString();
    }
}
