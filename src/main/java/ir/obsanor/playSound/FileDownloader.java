/*
 * Fetches url plus fileName into directory and reports the outcome to a FileDownloaderListener.
 * start makes quick checks on the calling thread, then starts a worker thread. The worker buffers
 * the whole body in memory, writes it to disk and, for an .mp3 name, probes it with
 * MediaMetadataRetriever before reporting success. cancel only sets the volatile canceled flag,
 * which the worker checks once per byte, and worker callbacks arrive on that worker thread.
 */
package ir.obsanor.playSound;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import info.bramevik.framework.helper.NHelperFile;
import info.bramevik.framework.helper.NHelperNetwork;
import info.bramevik.framework.helper.NLog;
import info.bramevik.framework.helper.NToster;
import info.bramevik.framework.helper.NUtilities;

import ir.obsanor.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class FileDownloader {
    public interface FileDownloaderListener {
        void onStart();

        void onProgress(long contentLength, long loadedLength, int progress);

        /**
         * soundType values from start: -1 with a null file when directory is null, 2 when the file
         * already existed, 1 for an .mp3 that passed the probe, 0 for any other download.
         */
        void onFinished(int soundType, File file);

        void onError(String error);
    }

    /**
     * Milliseconds, as URLConnection takes them, so each timeout is 10 seconds.
     */
    private int readTimeout = 10000;
    private int connectTimeout = 10000;
    private volatile boolean canceled = false;
    private FileDownloaderListener listener;
    private Context context;
    private String url;
    private String directory;
    private String fileName;
    private int id;
    /**
     * Last percent sent to onProgress, kept so that the callback fires only when the integer value
     * changes.
     */
    private int progress = 0;

    public FileDownloader(Context context, FileDownloaderListener listener, int id, String url, String directory, String fileName) {
        this.listener = listener;
        this.id = id;
        this.url = url;
        this.directory = directory;
        this.fileName = fileName;
        this.context = context;
        NLog.print("FileDownloader : " + url + fileName);
    }


    public void cancel() {
        canceled = true;
    }

    /**
     * Resets canceled, so a cancel issued before start has no effect.
     */
    public void start() {
        canceled = false;
        progress = 0;

        if (directory == null) {
            listener.onFinished(-1, null);
            return;
        }
        File file = new File(directory + "/" + fileName);
        // An existing file counts as finished with type 2, without any network access or content
        // check.
        if (file.exists()) {
            listener.onFinished(2, file);
            return;
        }

        if (NHelperNetwork.isNetworkAvailable(context)) {
            long stor = NHelperFile.getSdCardFreeSpace();
            if (stor <= 100) {
                listener.onError(context.getString(R.string.n_show_error_not_enough_sdcard_free_size));
                return;
            }

            if (!NHelperFile.canWriteDirectory(directory)) {
                listener.onError(context.getString(R.string.n_show_error_can_not_write));
                return;
            }

            Thread updateThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        NLog.print(url + fileName);
                        URL uri = new URL(url + fileName);
                        URLConnection ucon = uri.openConnection();
                        ucon.setReadTimeout(readTimeout);
                        ucon.setConnectTimeout(connectTimeout);
                        ucon.connect();

                        InputStream is = ucon.getInputStream();
                        int lengthOfFile = ucon.getContentLength();
                        BufferedInputStream bis = new BufferedInputStream(is);

                        // The body stays in this buffer until the loop ends, so a canceled or
                        // failed read leaves no partial file on disk.
                        ByteArrayBuffer baf = new ByteArrayBuffer(5000);
                        int current = 0;
                        try {
                            while (!canceled) {
                                current = bis.read();
                                if (current == -1)
                                    break;
                                baf.append((byte) current);
                                // Both sizes go through NUtilities.roundTo with 1 after conversion
                                // to KB; if those give 0.5 and 2.0 (512 of 2048 bytes),
                                // newProgress is round(0.5 * 100 / 2.0) = 25.
                                int newProgress = (int) Math.round(NUtilities.roundTo((double) baf.length() / 1024.00, 1) * 100.00 / (double) NUtilities.roundTo((double) lengthOfFile / 1024.00, 1));
                                if (progress != newProgress) {
                                    progress = newProgress;
                                    listener.onProgress(lengthOfFile, baf.length(), progress);
                                }
                            }
                        } finally {
                            bis.close();
                        }

                        // A canceled download ends here with no listener callback at all.
                        if (canceled) {
                            NLog.print("downloadCanceled");
                            return;
                        }

                        File file = new File(directory, fileName);
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            fos.write(baf.toByteArray());
                            fos.flush();
                            fos.close();
                        } catch (IOException e) {
                            // On a write failure the partly written file is deleted and the
                            // exception rethrown, so the outer catch reports it.
                            try {
                                fos.close();
                            } catch (IOException ignored) {
                            }
                            file.delete();
                            throw e;
                        }

                        String extension = fileName.substring(fileName.lastIndexOf("."));
                        if (extension.toUpperCase().equals(".MP3")) {
                            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                            try {
                                mediaMetadataRetriever.setDataSource(file.toString());

                                // The album value is discarded; this call and setDataSource act as
                                // a probe that throws when the retriever cannot read the file.
                                mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                                File f = new File(file.getPath());
                                listener.onFinished(1, f);
                            } catch (Exception e) {
                                NLog.print("Exception e");
                                e.printStackTrace();
                                listener.onError(context.getString(R.string.n_show_error_bad_mp3));
                                if (!file.delete()) {
                                    NToster.showShortToast(context, R.string.can_not_delete_file);
                                }
                            } finally {
                                try {
                                    mediaMetadataRetriever.release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            listener.onFinished(0, file);
                        }
                    } catch (IOException e2) {
                        NLog.print("IOException e2");
                        e2.printStackTrace();
                        // Message mapping: no message gives the generic download error, one
                        // containing "(No space left on device)" gives the storage error, and any
                        // other gives the internet error.
                        if (e2.getMessage() == null) {
                            listener.onError(context.getString(R.string.n_show_error_download));
                        } else {
                            if (e2.getMessage().contains("(No space left on device)")) {
                                listener.onError(context.getString(R.string.n_show_error_not_enough_sdcard_free_size_cp));
                            } else {
                                listener.onError(context.getString(R.string.n_show_error_internet));
                            }
                        }
                    }
                }
            });
            // Called on the caller's thread before the worker starts, so it comes before every
            // worker callback.
            listener.onStart();
            updateThread.start();
        } else {
            // A failed network check sends the literal "FileNotFound", not a resource string.
            listener.onError("FileNotFound");
        }
    }
}
