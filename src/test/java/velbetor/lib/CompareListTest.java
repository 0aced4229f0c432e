/*
 * Builds a CompareList inside a plain activity and checks the views it creates: three GridViews
 * for the row headers, the column headers and the cells, with sizes derived from the scaled cell
 * size. views collects the tree depth first, parent before children, so the grids and texts are
 * checked in the order they sit in the layout: the title, the row names, the column names, then
 * the cells.
 */
package velbetor.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompareListTest {

    private static void views(View v, List<View> found) {
        found.add(v);
        // The loop condition stops at once for views that are not groups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            views(((ViewGroup) v).getChildAt(i), found);
        }
    }

    @Test
    public void buildsATableOfTheGivenSize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Its scaleW and scaleH are read below to compute the expected sizes.
        Velbetor_UI ui = new Velbetor_UI(activity, activity, 1280, 1920);
        FrameLayout main = new FrameLayout(activity);
        activity.setContentView(main);
        String[] content = new String[10]; // in 4 columns: 3 rows, the last one part full
        for (int i = 0; i < content.length; i++) {
            content[i] = "c" + i;
        }

        // Ten cells in 4 columns; 160 and 100 are the cell width and height before scaling, as the
        // expected sizes below use them.
        new CompareList(activity, ui, main, "Mode", 0xff000000, 0xffffffff, new String[] {"1080p", "720p", "WVGA"},
                0xff202020, 0xffffffff, new String[] {"fps", "fov", "bitrate", "size"}, 0xff202020, 0xffffffff,
                content, 4, 0xffffffff, 0xff000000, 20, 16, 1280, 800, 160, 100);
        shadowOf(Looper.getMainLooper()).idle(); // laid out

        List<View> all = new ArrayList<>();
        views(main, all);
        List<GridView> grids = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        for (View v : all) {
            if (v instanceof GridView) {
                grids.add((GridView) v);
            } else if (v instanceof TextView) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        // Tree order gives the row headers first, then the column headers, then the cell table.
        GridView left = grids.get(0), top = grids.get(1), table = grids.get(2);
        assertEquals(3, left.getAdapter().getCount());
        assertEquals(1, left.getNumColumns());
        assertEquals(4, top.getNumColumns());
        assertEquals(10, table.getAdapter().getCount());
        assertEquals(4, table.getNumColumns());
        // Each cell is its scaled size truncated, plus one pixel; for example, a scaleW of 0.5
        // gives 80 + 1 = 81, and the table is then 4 x 81 = 324 wide.
        int cellW = (int) (160 * ui.scaleW) + 1, cellH = (int) (100 * ui.scaleH) + 1;
        assertEquals(4 * cellW, table.getLayoutParams().width);
        // Ten cells in four columns need ceil(10 / 4) = 3 rows, and the row-header column is just
        // as tall.
        assertEquals(3 * cellH, table.getLayoutParams().height);
        assertEquals(3 * cellH, left.getLayoutParams().height);
        assertEquals("[Mode, 1080p, 720p, WVGA, fps, fov, bitrate, size, c0, c1, c2, c3, c4, c5, c6, c7, c8, c9]", texts.toString());
    }
}
