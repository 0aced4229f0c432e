/*
 * Exercises MyDatabase's rows of name and status: addList skips a name already present, updateList
 * changes only existing rows, getList returns rows ordered by name, and delList removes one name
 * or, given null, every row.
 */
package com.pelbevex.tool;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyDatabaseTest {

    @Test
    public void addUpdateListAndDeleteRows() {
        MyDatabase db = new MyDatabase(RuntimeEnvironment.getApplication());

        db.addList("MOV_0002.MP4", 0);
        db.addList("IMG_0001.JPG", 0);
        db.addList("IMG_0001.JPG", 5); // already there: not added again
        // A name containing a quote must be stored, listed and deleted like any other.
        db.addList("it's.jpg", 1);
        db.updateList("MOV_0002.MP4", 2);
        db.updateList("NOT_THERE.JPG", 3); // not there: not added

        List<Map<String, Object>> rows = db.getList();
        assertEquals(3, rows.size());
        // ordered by name
        assertRow("IMG_0001.JPG", 0, rows.get(0));
        assertRow("MOV_0002.MP4", 2, rows.get(1));
        // Lowercase "it's.jpg" sorts after the uppercase names, as in a byte-wise ordering.
        assertRow("it's.jpg", 1, rows.get(2));

        db.delList("it's.jpg");
        assertEquals(2, db.getList().size());
        db.delList(null); // all rows
        assertEquals(0, db.getList().size());
        db.close();
    }

    private static void assertRow(String name, int status, Map<String, Object> row) {
        assertEquals(name, row.get("NAME"));
        // The status must come back as an Integer to equal the boxed int.
        assertEquals(status, row.get("STATUS"));
    }
}
