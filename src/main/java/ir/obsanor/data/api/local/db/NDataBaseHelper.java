/*
 * Provides a prebuilt SQLite database shipped in the app's assets. On construction, if the file is
 * not yet in NDirectory's database directory, it is copied there; a name containing ".neoz" is
 * instead extracted from a zipped asset through NDecompress. getReadableDatabase opens that file
 * directly and caches the handle until close, bypassing SQLiteOpenHelper's create and version
 * steps, so onCreate and onUpgrade stay empty. Failures are printed and reported by a short toast
 * posted through ApplicationLoader's handler.
 */
package ir.obsanor.data.api.local.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import info.bramevik.framework.helper.NToster;

import ir.obsanor.core.ApplicationLoader;
import ir.obsanor.utils.app.NDirectory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class NDataBaseHelper extends SQLiteOpenHelper {

    private String fileName, directory;
    private SQLiteDatabase database = null;
    private Context appContext;
    /**
     * True when the given name contained ".neoz"; fileName then holds the ".neo" form, e.g.
     * "x.neoz" becomes "x.neo".
     */
    private Boolean isNeoz = false;

    public NDataBaseHelper(Context appContext, String fileName) {
        super(appContext, fileName, null, 1);

        this.appContext = appContext.getApplicationContext();
        this.isNeoz = fileName.contains(".neoz");
        this.fileName = (fileName.contains(".neoz") ? fileName.replace(".neoz", ".neo") : fileName);
        this.directory = new NDirectory().getDatabaseDirectory(appContext);

        // The copied or extracted file is named fileName, so finding it skips the asset step on
        // later starts.
        if (!databaseFileExists()) {
            if (this.isNeoz) {
                decompressAsset();
            } else
                copyFromAssets();
        }
    }

    private Boolean databaseFileExists() {
        File dbFile = new File(directory + fileName);
        return dbFile.exists();
    }

    private void copyFromAssets() {
        if (this.isNeoz) {
            decompressAsset();
        } else {
            InputStream assetsDB = null;
            try {
                // A name ending in ".neo" is read from the asset of the same name ending in
                // ".neoz" and copied unchanged, e.g. "a.neo" reads "a.neoz"; other names are read
                // as given.
                assetsDB = appContext.getApplicationContext().getAssets().open(fileName.endsWith(".neo") ? fileName.replace(".neo", ".neoz") : fileName);
            } catch (Exception e) {
                e.printStackTrace();
                ApplicationLoader.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        NToster.showShortToast(appContext, 2131886388);
                    }
                });
            }

            OutputStream dbOut = null;
            try {
                File db = new File(directory + fileName);
                if (db.exists())
                    db.delete();

                dbOut = new FileOutputStream(directory + fileName);
                byte[] buffer = new byte[1024];
                int length;

                while ((length = assetsDB.read(buffer)) > 0)
                    dbOut.write(buffer, 0, length);

                dbOut.flush();
                dbOut.close();
                assetsDB.close();
            } catch (Exception e) {
                e.printStackTrace();
                // A half-written file would be found by databaseFileExists and never copied again,
                // so it is deleted.
                new File(directory + fileName).delete();
                ApplicationLoader.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        NToster.showShortToast(appContext, 2131886388);
                    }
                });
            } finally {
                try {
                    if (dbOut != null)
                        dbOut.close();
                } catch (Exception ignored) {
                }
                try {
                    if (assetsDB != null)
                        assetsDB.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private void decompressAsset() {
        try {
            NDecompress nDecompress = new NDecompress(appContext, "", fileName.replace(".neo", ".neoz"), directory);
            nDecompress.extract();
        } catch (Exception e) {
            e.printStackTrace();
            ApplicationLoader.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    NToster.showShortToast(appContext, 2131886388);
                }
            });
        }
    }

    @Override
    public synchronized void close() {
        if (database != null)
            database.close();

        // Clearing the handle lets the next getReadableDatabase open the file again.
        database = null;
        super.close();
    }

    @Override
    public String getDatabaseName() {
        // Returns the ".neo" form of the name, not the name passed in.
        return fileName;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        if (database != null)
            return database;

        try {
            // NO_LOCALIZED_COLLATORS with no other flag opens read-write without creating the
            // file, so a failed asset step ends in the catch and a null result.
            database = SQLiteDatabase.openDatabase(directory + fileName, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            return database;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

}
