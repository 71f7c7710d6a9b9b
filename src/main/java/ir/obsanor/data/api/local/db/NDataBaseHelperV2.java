/*
 * Opens an app database under NDirectory's database directory, routing SQLiteOpenHelper through
 * DatabaseContext so the file is created there. It keeps one cached handle until close.
 */
package ir.obsanor.data.api.local.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ir.obsanor.utils.app.NDirectory;

import java.io.File;

public class NDataBaseHelperV2 extends SQLiteOpenHelper {

    private String fileName, directory;
    private Context context;
    private SQLiteDatabase database = null;


    public NDataBaseHelperV2(Context context, String fileName, int version) {
        super(new DatabaseContext(context), fileName, null, version);
        this.directory = new NDirectory().getDatabaseDirectory(context);
        this.context = context;
        this.fileName = fileName;
    }

    /**
     * Checks the same path DatabaseContext resolves, so callers can tell a new file from an
     * existing one before opening creates it.
     */
    public Boolean databaseFileExists() {
        File dbFile = new File(directory + fileName);
        return dbFile.exists();
    }


    public SQLiteDatabase getDatabase() {
        if (database != null)
            return database;

        try {
            database = getReadableDatabase();
            return database;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public synchronized void close() {
        if (database != null)
            database.close();
        database = null;
        super.close();
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
