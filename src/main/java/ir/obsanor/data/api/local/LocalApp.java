/*
 * Prepares the local database file "mas.la": it builds the schema on first run or brings an older
 * schema up to version 4, then closes the connection. The schema version is kept in a one-row DB
 * table. The helper's onCreate and onUpgrade do nothing, so only createTables and upgradeSchema
 * make tables.
 */
package ir.obsanor.data.api.local;

import android.content.Context;
import android.database.Cursor;

import ir.obsanor.data.api.local.db.CursorUtil;
import ir.obsanor.data.api.local.db.NDataBaseHelperV2;

public class LocalApp {

    private NDataBaseHelperV2 dbHelper = null;

    public LocalApp(Context context) {
        try {
            dbHelper = new NDataBaseHelperV2(context, "mas.la", 4);
            // The file must be checked before getDatabase is first called, because opening the
            // helper creates the file and would hide a first run.
            if (!dbHelper.databaseFileExists()) {
                createTables();
            } else upgradeSchema();

            // Closing clears the helper's cached handle, so a later getDatabase on the helper from
            // getDatabaseHelper reopens it.
            closeDatabase();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Reads the highest db_ver row. It returns 0 when the table is empty or the query throws, as
     * on a file that has no DB table, and upgradeSchema treats that as the oldest schema.
     */
    private int getDbVersion() {
        try {
            String query = "SELECT * FROM DB order by db_ver desc LIMIT 1 ";
            Cursor c = dbHelper.getDatabase().rawQuery(query, null);
            if (c.getCount() > 0) {
                c.moveToNext();
                int version = CursorUtil.readInt(c, "db_ver");
                c.close();
                return version;
            } else c.close();

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return 0;
    }

    private void createTables() {
        try {

            String query = "CREATE TABLE IF NOT EXISTS event (id INTEGER PRIMARY KEY, title TEXT, desc TEXT,rrule TEXT,occasion INTEGER, startTime INTEGER,endTime INTEGER, color INTEGER,hasRemind INTEGER) ";
            dbHelper.getDatabase().execSQL(query);

            query = "CREATE TABLE IF NOT EXISTS remind (id INTEGER PRIMARY KEY, event_id INTEGER, minute INTEGER) ";
            dbHelper.getDatabase().execSQL(query);

            query = "CREATE TABLE IF NOT EXISTS news (id INTEGER PRIMARY KEY, hasLike INTEGER) ";
            dbHelper.getDatabase().execSQL(query);


            query = "CREATE TABLE IF NOT EXISTS DB (db_id INTEGER PRIMARY KEY, db_ver INTEGER) ";
            dbHelper.getDatabase().execSQL(query);
            //*******************insert first record**************************
            query = "INSERT INTO  DB(db_id,db_ver) VALUES('1','4' )";
            // Row 1 records version 4, so later starts take upgradeSchema and find nothing to do.
            dbHelper.getDatabase().execSQL(query);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void upgradeSchema() {
        // Example: a DB row holding 2 gives 2 from both getDbVersion calls, so this branch is
        // skipped, news is created and row 1 is set to 4. A version of 4 or more changes nothing.
        if (getDbVersion() == 0) {
            String query = "CREATE TABLE IF NOT EXISTS DB (db_id INTEGER PRIMARY KEY, db_ver INTEGER  DEFAULT 2) ";
            dbHelper.getDatabase().execSQL(query);
            query = "CREATE TABLE IF NOT EXISTS news (id INTEGER PRIMARY KEY, hasLike INTEGER) ";
            dbHelper.getDatabase().execSQL(query);
            //*******************update version**************************
            query = "INSERT INTO  DB(db_id,db_ver) VALUES('1','4' )";
            dbHelper.getDatabase().execSQL(query);
        } else if (getDbVersion() < 4) {
            String query = "CREATE TABLE IF NOT EXISTS news (id INTEGER PRIMARY KEY, hasLike INTEGER) ";
            dbHelper.getDatabase().execSQL(query);
            query = "UPDATE DB SET db_ver='4'   where db_id='1'";
            dbHelper.getDatabase().execSQL(query);
        }
    }

    public void closeDatabase() {
        if (dbHelper != null)
            dbHelper.close();
    }

    public NDataBaseHelperV2 getDatabaseHelper() {
        return dbHelper;
    }

}
