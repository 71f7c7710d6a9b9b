package ir.obsanor.utils.app;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class NDirectory {

    /**
     * get the base app directory
     */
    public String getAppDirectory(Context context) {
        // Prefers app-specific external storage when it is mounted, otherwise internal files. If
        // the directory is null, this returns an empty string, so derived paths become relative,
        // such as "alert/".
        String appDir = "";
        File file;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            file = context.getExternalFilesDir(null);

        } else {
            file = context.getFilesDir();
        }
        if (file != null) {
            appDir = file.toString() + "/";
        }
        return appDir;
    }

    /**
     * db dir
     */
    public String getDatabaseDirectory(Context context) {
        // Asked from the context, so it is the databases folder of the running user's app data
        // (/data/user/<n>/<package>/databases/).
        return context.getDatabasePath("db").getParent() + "/";
    }

    /**
     * for save alert
     */
    public String getAlertDirectory(Context context) {
        return getAppDirectory(context)
                + "alert/";
    }

    /**
     * for save muezzin sounds
     */
    public String getMuezzinDirectory(Context context) {
        return getAppDirectory(context)
                + "muezzin/";
    }
}
