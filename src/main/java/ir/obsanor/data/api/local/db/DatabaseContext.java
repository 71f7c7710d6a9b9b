/*
 * Wraps a Context so database files named through it resolve under NDirectory's database
 * directory; NDataBaseHelperV2 hands this wrapper to SQLiteOpenHelper.
 */
package ir.obsanor.data.api.local.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import ir.obsanor.utils.app.NDirectory;

import java.io.File;

class DatabaseContext extends ContextWrapper {
    private Context context;

    public DatabaseContext(Context base) {
        super(base);
        this.context = base;
    }

    @Override
    public File getDatabasePath(String name) {
        // Directory and name are joined by plain string concatenation. Missing parent folders are
        // made so the file can be created.
        File result = new File(new NDirectory().getDatabaseDirectory(context) + name);

        if (!result.getParentFile().exists()) {
            result.getParentFile().mkdirs();
        }

        return result;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return openOrCreateDatabase(name, mode, factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // Mode, factory and error handler are ignored; the file is opened or created at the
        // redirected path.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }
}
