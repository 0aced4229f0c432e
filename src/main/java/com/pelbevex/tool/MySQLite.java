/*
 * Wraps SQLiteOpenHelper with small table helpers that take a table name plus raw SQL where text
 * and return flags, counts or cursors instead of throwing. Subclasses supply onCreate and
 * onDropTable, and an upgrade runs drop, then create. The read helpers use getReadableDatabase and
 * leave it open, while insert, update and delete close the database after each call. Every helper
 * catches SQLiteException and falls back to false, null, -1 or 0.
 */
package com.pelbevex.tool;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class MySQLite extends SQLiteOpenHelper {
  protected String DatabaseName;
  protected int DatabaseVersion;

  protected MySQLite(Context context, String DatabaseName, int DatabaseVersion) {
    super(context, DatabaseName, null, DatabaseVersion);
    this.DatabaseName = DatabaseName;
    this.DatabaseVersion = DatabaseVersion;
  }

  //--- Database Override ---//

  //Create
  @Override
  public abstract void onCreate(SQLiteDatabase db);

  //Drop Table
  public abstract void onDropTable(SQLiteDatabase db);

  //Drop All Table
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Dropping first lets the subclass's create statement build the new schema from scratch;
    // stored rows are lost on every upgrade.
    onDropTable(db);
    onCreate(db);
  }

  //--- Database Use Function ---//

  //Check data exist
  protected boolean tableDataCheckExist(String table_name, String whereStr) throws SQLException {
    Cursor mCursor = null;
    boolean check = false;
    try {
      SQLiteDatabase db = getReadableDatabase();
      // Asking for at most one distinct row is enough to answer existence without reading every
      // match; each helper wraps the table name in backticks.
      mCursor = db.query(true, "`" + table_name + "`", null, whereStr, null, null, null, null, "1");
      if(mCursor != null) {
        if(mCursor.getCount() > 0) {
          check = true;
        }
        mCursor.close();
      }
    } catch(SQLiteException e) {}
    return check;
  }

  //Select data
  protected Cursor tableDataSelect(String table_name, String[] selectName, String whereStr, String groupBy, String orderBy, String limit) throws SQLException {
    Cursor mCursor = null;
    try {
      SQLiteDatabase db = getReadableDatabase();
      mCursor = db.query(true, "`" + table_name + "`", selectName, whereStr, null, groupBy, null, orderBy, limit);
      // The cursor comes back already on its first row, or null if the query threw; the caller
      // must close it.
      mCursor.moveToFirst();
    } catch(SQLiteException e) {}
    return mCursor;
  }

  //Insert data
  public long tableDataInsert(String table_name, ContentValues values) {
    long num = -1; // the failure value of SQLiteDatabase.insert
    try {
      SQLiteDatabase db = getWritableDatabase();
      if((db != null) && (db.isOpen())) {
        num = db.insert("`" + table_name + "`", null, values);
      }
      db.close();
    } catch(SQLiteException e) {}
    return num;
  }

  //Update data
  public int tableDataUpdate(String table_name, String where, ContentValues values) {
    int num = 0;
    try {
      SQLiteDatabase db = getWritableDatabase();
      if((db != null) && (db.isOpen())) {
        // No bind arguments are passed, so where must be complete SQL with every value already
        // escaped by the caller.
        num = db.update("`" + table_name + "`", values, where, null);
      }
      db.close();
    } catch(SQLiteException e) {}
    return num;
  }

  //Delete data
  public int tableDataDelete(String table_name, String where) {
    int num = 0;
    try {
      SQLiteDatabase db = getWritableDatabase();
      if((db != null) && (db.isOpen())) {
        num = db.delete("`" + table_name + "`", where, null);
      }
      db.close();
    } catch(SQLiteException e) {}
    return num;
  }

  //Check data exist and Update or Insert
  public long tableDataCheckExistUpdateOrInsert(String table_name, String where, ContentValues values) {
    long num = 0;
    // The result is a changed-row count when a row matched, or the new row id (or -1) after an
    // insert, so its meaning depends on which branch ran.
    if(tableDataCheckExist(table_name, where)) {
      num = tableDataUpdate(table_name, where, values);
    } else {
      num = tableDataInsert(table_name, values);
    }
    return num;
  }

  //Reset Table Index
  public void tableDataResetAutoIncrement(String table_name) {
    // SQLite keeps AUTOINCREMENT counters in sqlite_sequence, so deleting the table's row there
    // makes its next id start over.
    tableDataDelete("sqlite_sequence", "name='" + table_name + "'");
  }
}
