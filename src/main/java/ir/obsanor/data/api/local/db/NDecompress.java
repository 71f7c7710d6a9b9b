/*
 * Extracts a zip archive into destDir. The archive is read from assets when sourceDir is empty, or
 * from the file sourceDir + zipName otherwise. Folder entries become directories. File entries
 * must resolve inside destDir and are then copied in bufferSize chunks. Errors are logged rather
 * than thrown, so callers see no failure, and the finally block closes the stream.
 */
package ir.obsanor.data.api.local.db;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import dalvik.system.ZipPathValidator;

import info.bramevik.framework.helper.NHelperString;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

public class NDecompress {
    private String zipName, sourceDir, destDir;
    /**
     * Read buffer size in bytes for each copy step.
     */
    private Integer bufferSize = 1024;

    private Context context;

    public NDecompress(Context context, String sourceDir, String zipName, String destDir) {
        this.sourceDir = sourceDir;
        this.zipName = zipName;
        this.destDir = destDir;
        this.context = context;

        // Makes sure destDir exists before any entry is written.
        createDirectory("");

        // On API 34 and above, clears the ZipPathValidator callback before entries are read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
            ZipPathValidator.clearCallback();
    }

    private void createDirectory(String relativeEntryPath) {
        File dir = new File(destDir + relativeEntryPath);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
    }

    private void ensureWithinDir(File outFile, String destination) throws Exception {
        String canonicalDestDir = new File(destination).getCanonicalPath();
        String canonicalOutPath = outFile.getCanonicalPath();
        // The separator is appended so a sibling such as /data/db2/x does not pass as inside
        // /data/db; destDir itself also fails.
        if (!canonicalOutPath.startsWith(canonicalDestDir + File.separator)) {
            throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", canonicalDestDir));
        }
    }

    private boolean isSafeEntryName(String name) {
        // True only for a non-null name with no ".." anywhere and no leading slash.
        return name != null && !name.contains("..") && !name.startsWith("/");
    }

    public void extract() {
        InputStream is;
        ZipInputStream zis = null;
        try {
            byte[] buffer = new byte[bufferSize];

            if (NHelperString.isNullOrEmpty(sourceDir))
                zis = new ZipInputStream(context.getAssets().open(zipName));
            else {
                File zipFile = new File(sourceDir + zipName);
                is = new FileInputStream(zipFile);
                zis = new ZipInputStream(is);
            }

            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {

                if (!NHelperString.isNullOrEmpty(sourceDir) && isSafeEntryName(ze.getName()) && !new File(sourceDir, ze.getName()).getCanonicalPath().startsWith(sourceDir)) {
                    Log.e("NDecompress", "unzip failed");
                    break;
                }

                if (ze.isDirectory()) {
                    createDirectory(ze.getName());
                    continue;
                }

                File outFile = new File(destDir, ze.getName());

                try {
                    ensureWithinDir(outFile, destDir);
                } catch (Exception e) {
                    e.printStackTrace();
                    // One entry outside destDir stops the whole extraction and leaves the entries
                    // already written in place.
                    return;
                }

                FileOutputStream fout = new FileOutputStream(destDir + ze.getName());
                try {
                    int l;
                    // ZipInputStream.read returns data of the current entry only, so this loop
                    // ends at that entry's end.
                    while ((l = zis.read(buffer)) > 0) {
                        fout.write(buffer, 0, l);
                    }

                    zis.closeEntry();
                } catch (IOException e) {
                    // A partial file would pass for a finished one on the next start.
                    new File(destDir + ze.getName()).delete();
                    // The rethrow ends extraction and is logged by the outer catch.
                    throw e;
                } finally {
                    fout.close();
                }
            }

            zis.close();
            // For a file source only, a file named zipName inside destDir is deleted once every
            // entry is written.
            if (!NHelperString.isNullOrEmpty(sourceDir)) {
                File neoz = new File(destDir + zipName);
                if (neoz.exists())
                    neoz.delete();
            }
        } catch (ZipException e) {
            Log.e("NDecompress", "ZipException: " + e.getMessage(), e);
        } catch (Exception e) {
            Log.e("NDecompress", "Exception: " + e.getMessage(), e);
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
