/*
 * Opens the hws.la database through NDataBaseHelperV2 at version 2 and prepares its tables before
 * the helper is handed to callers such as NewsApiLocal. A new file gets the news table plus a DB
 * table with one version row (db_id 1, db_ver 2). An existing file only has that version row
 * checked and raised to 2. The constructor closes the helper once setup ends, and getDbHelper
 * returns that same instance.
 */
package ir.obsanor.news.data.api.local;

import android.content.Context;
import android.database.Cursor;

import ir.obsanor.data.api.local.db.CursorUtil;
import ir.obsanor.data.api.local.db.NDataBaseHelperV2;

public class NewsDbApiLocal {
    private NDataBaseHelperV2 dbHelper = null;

    public NewsDbApiLocal(Context context) {

        try {
            dbHelper = new NDataBaseHelperV2(context, "hws.la", 2);
            boolean hasDatabaseFile = dbHelper.databaseFileExists();

            if (!hasDatabaseFile) {
                createTables();
            }else{
                upgradeTables();
            }
            close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private int getDbVersion(){
        try {

            // Takes the row with the highest db_ver. The method returns 0 when the table is empty
            // or the query throws, for example when the DB table does not exist yet.
            Cursor cursor = dbHelper.getDatabase().rawQuery("SELECT * FROM DB order by db_ver desc LIMIT 1 ", null);
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                int version = CursorUtil.readInt(cursor, "db_ver");
                cursor.close();
                return version;
            }
            cursor.close();

        }catch (Exception ex){
            ex.printStackTrace();
        }
        return 0;
    }

    private void createTables() {

        try {

            String createTableNews = "CREATE TABLE IF NOT EXISTS news ("
                    + "id INTEGER PRIMARY KEY, "
                    + "hasLike INTEGER) ";
            dbHelper.getDatabase().execSQL(createTableNews);

            String createTableDB = "CREATE TABLE IF NOT EXISTS DB ("
                    + "db_id INTEGER PRIMARY KEY, "
                    + "db_ver INTEGER) ";
            dbHelper.getDatabase().execSQL(createTableDB);

            // Records version 2 as row 1; if that row already exists, the primary key makes this
            // insert throw and the catch absorbs it.
            String sql = "INSERT INTO  DB(db_id,db_ver) VALUES(" + "'1'" + "," + "'2'" + " )";
            dbHelper.getDatabase().execSQL(sql);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void upgradeTables() {

        int versionDb = getDbVersion();
        // A result of 0 means there is no readable version row, so the table is created if missing
        // and row (1, 2) is inserted.
        if(versionDb == 0) {
            String createTableDB = "CREATE TABLE IF NOT EXISTS DB ("
                    + "db_id INTEGER PRIMARY KEY, "
                    + "db_ver INTEGER  DEFAULT 2) ";
            dbHelper.getDatabase().execSQL(createTableDB);

            String sql = "INSERT INTO  DB(db_id,db_ver) VALUES(" + "'1'" + "," + "'2'" + " )";
            dbHelper.getDatabase().execSQL(sql);
        }
        else if(getDbVersion()<2){
            String updateDb="UPDATE DB "+
                    "SET db_ver='2' "+
                    "  where db_id='1'" ;
            dbHelper.getDatabase().execSQL(updateDb);

        }

    }


    public void close() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }


    public NDataBaseHelperV2 getDbHelper(){
        return dbHelper;
    }

}
