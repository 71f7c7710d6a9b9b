/*
 * File-system helpers built on java.io.File: copy an asset to a path, delete a file, list file
 * names filtered by prefix and suffix, test existence, report external-storage free space in MiB,
 * and probe whether a directory is writable. canWriteDirectory first creates the directory through
 * ensureDirectory, then creates and deletes a probe file inside it. Most failures are caught and
 * printed, or returned as false, rather than thrown. NLog carries the diagnostic messages.
 */
package info.bramevik.framework.helper;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class NHelperFile {

    public static void copyAsset(Context context, String sourceFilename, String destinationFile) {
        AssetManager assetManager = context.getAssets();

        InputStream in = null;
        OutputStream out = null;

        try {
            in = assetManager.open(sourceFilename);
            File outFile = new File(destinationFile);
            // FileOutputStream overwrites an existing file and throws if the parent directory is
            // missing. That case and a missing asset both end in the catch below.
            out = new FileOutputStream(outFile);

            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at end of stream, which ends the 4 KB copy loop.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void deleteFile(String filePath) {
        NLog.print("filePath: " + filePath);

        File file = new File(filePath);

        if (file.exists()) {
            file.delete();
            // The logged true/false tells whether the file existed before deletion, not what
            // delete returned.
            NLog.print("delete filePath: true");
        } else {
            NLog.print("delete filePath: false");
        }
    }

    /**
     * Returns block size times available block count, in whole MiB. Example: 4096-byte blocks ×
     * 1,000,000 blocks = 4,096,000,000 bytes, which is 3906 MiB after integer division.
     */
    public static long getSdCardFreeSpace() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The long cast keeps the block product from overflowing int before it is divided.
        long bytesAvailable = ((long) stat.getBlockSize() * stat.getAvailableBlocks());
        long megAvailable = bytesAvailable / (1024 * 1024);

        NLog.print("getSdCardFreeSpaceAvailable: " + megAvailable);

        return megAvailable;
    }

    public static List<String> listFileNames(String directoryPath, String prefix, String extension) {
        List<String> fileNames = new ArrayList<>();

        if (directoryPath == null || directoryPath.isEmpty()) {
            // A null or empty directory gives an immutable empty list. A missing path or a
            // non-directory gives an empty mutable list.
            return Collections.emptyList();
        }

        // بررسی اینکه آیا prefix یا extension خالی هستند یا خیر
        boolean hasPrefix = (prefix != null && !prefix.isEmpty());
        boolean hasExtension = (extension != null && !extension.isEmpty());

        File directory = new File(directoryPath);
        if (directory.exists() && directory.isDirectory()) {
            File[] files = directory.listFiles();

            if (files != null) {
                for (File file : files) {
                    // Only regular files are listed. Subdirectories are skipped, and the order
                    // follows listFiles, which is unspecified.
                    if (file.isFile()) {
                        String name = file.getName();
                        // Matching is case-sensitive, and a null or empty prefix or extension
                        // disables that test. With prefix img_ and extension .jpg, img_1.jpg is
                        // kept and IMG_2.jpg is not.
                        boolean matchesPrefix = !hasPrefix || name.startsWith(prefix);
                        boolean matchesExtension = !hasExtension || name.endsWith(extension);

                        if (matchesPrefix && matchesExtension) {
                            fileNames.add(name);
                        }
                    }
                }
            }
        }

        return fileNames;
    }

    public static Boolean fileExists(String path) {

        if (NHelperString.isNullOrEmpty(path)) {
            return false;
        }

        File file = new File(path);
        return file.exists();
    }

    public static boolean canWriteDirectory(String path) {

        boolean canWrite = false;

        if (NHelperString.isNullOrEmpty(path)) {
            return canWrite;
        }

        NLog.print("checkWriteAbility: " + path);

        // ایجاد پوشه در صورت نیاز
        NHelperFile.ensureDirectory(path);

        try {
            File f = new File(path, ".exampleProbeCWA");
            // An existing probe file counts as writable without being recreated. It is deleted
            // either way.
            if (f.exists() || f.createNewFile()) {
                canWrite = true;
            }
            f.delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return canWrite;
    }

    public static boolean ensureDirectory(String path) {
        File dir = new File(path);
        // Only existence is checked, so a regular file at the path also returns true. mkdirs
        // creates missing parents and returns false when it cannot.
        if (dir.exists()) {
            return true;
        } else {
            return dir.mkdirs();
        }
    }

}
