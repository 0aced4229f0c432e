/*
 * Keeps one SQLite table of download entries, each a name and an integer status, on top of the
 * MySQLite helpers. addList and updateList first ask tableDataCheckExist whether a row with that
 * name exists, so an insert happens only for a new name and an update only for an existing one.
 * delList removes one name or every row, and getList reads all rows sorted by name into maps.
 * Names are spliced into the WHERE text with single quotes doubled, because the helpers take raw
 * SQL without bind arguments.
 */
package com.pelbevex.tool;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDatabase extends MySQLite {
  private static final String DatabaseName = "PelbeVex";
  /**
   * Raising this number makes onUpgrade in MySQLite drop and recreate the table, which discards
   * every stored row.
   */
  private static final int DatabaseVersion = 1;

  //table
  private static final String TB_DOWNLOAD_LIST = "download_list";

  //initial
  private static final String CREATE_TB_DOWNLOAD_LIST =
           "CREATE TABLE IF NOT EXISTS " + TB_DOWNLOAD_LIST + " ( " +
                    "NAME TEXT NOT NULL DEFAULT '', " +
                    "STATUS INTEGER NOT NULL DEFAULT 0)";
  private static final String DROP_TB_DOWNLOAD_LIST = "DROP TABLE IF EXISTS " + TB_DOWNLOAD_LIST;

  public MyDatabase(Context context) {
    super(context, DatabaseName, DatabaseVersion);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(CREATE_TB_DOWNLOAD_LIST);
  }

  @Override
  public void onDropTable(SQLiteDatabase db) {
    db.execSQL(DROP_TB_DOWNLOAD_LIST);
  }

  public void addList(String name, int status) {
    ContentValues data = new ContentValues();
    // Doubling quotes keeps names valid inside the literal, e.g. it's.mp4 becomes
    // NAME='it''s.mp4'.
    if(!tableDataCheckExist(TB_DOWNLOAD_LIST, "NAME='" + String.valueOf(name).replace("'", "''") + "'")) {
      data.put("NAME", name);
      data.put("STATUS", status);
      tableDataInsert(TB_DOWNLOAD_LIST, data);
    }
  }

  public void updateList(String name, int status) {
    ContentValues data = new ContentValues();
    if(tableDataCheckExist(TB_DOWNLOAD_LIST, "NAME='" + String.valueOf(name).replace("'", "''") + "'")) {
      data.put("NAME", name);
      data.put("STATUS", status);
      tableDataUpdate(TB_DOWNLOAD_LIST, "NAME='" + String.valueOf(name).replace("'", "''") + "'", data);
    }
  }

  public void delList(String name) {
    // A null name leaves where null, and SQLiteDatabase.delete with a null clause removes every
    // row in the table.
    String where = null;
    if(name != null) {
      where = "NAME='" + name.replace("'", "''") + "'";
    }
    tableDataDelete(TB_DOWNLOAD_LIST, where);
  }

  public List<Map<String, Object>> getList() {
    List<Map<String, Object>> result_list = new ArrayList<Map<String, Object>>();
    String[] select = {"NAME", "STATUS"};
    String orderBy = "NAME ASC";
    Cursor result = tableDataSelect(TB_DOWNLOAD_LIST, select, null, null, orderBy, null);
    // tableDataSelect has already moved the cursor to its first row, so each pass reads the
    // current row before advancing.
    for(int x = 0; x < result.getCount(); x++) {
      Map<String, Object> obj = new HashMap<String, Object>();
      obj.put("NAME", result.getString(0));
      // STATUS is read back as text and parsed into an Integer for the map.
      obj.put("STATUS", Integer.valueOf(result.getString(1)));
      result_list.add(obj);
      result.moveToNext();
    }
    result.close();
    return result_list;
  }
}
