/*
 * Describes alert sound entries listed in a JSON raw resource. Each entry is marked downloaded
 * when its file exists in the alert directory. loadModels parses the resource's "data" array into
 * instances and puts downloaded entries ahead of the rest, and findById searches that list. Both
 * are instance methods that ignore the receiver's own fields, so any instance can serve to call
 * them, even one made with the empty constructor.
 */
package ir.obsanor.data.model;

import android.content.Context;

import info.bramevik.framework.helper.NHelperFile;
import info.bramevik.framework.helper.NUtilities;

import ir.obsanor.utils.app.NDirectory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AzanAlertModel {
    private int id;
    private String name;
    private String fileSize;
    private String duration;
    private String fileName;
    /**
     * Set from a file check made when the entry is loaded. It changes afterwards only through
     * setDownloaded.
     */
    private boolean downloaded = false;

    public AzanAlertModel() {
    }

    public AzanAlertModel(int id, String name, String fileSize, String duration, String fileName, boolean downloaded) {
        this.id = id;
        this.name = name;
        this.fileSize = fileSize;
        this.duration = duration;
        this.fileName = fileName;
        this.downloaded = downloaded;
    }

    /**
     * Rereads and reparses the whole resource and checks the file system on every call. Returns
     * the first entry whose id matches, or null when none matches or loading failed.
     */
    public AzanAlertModel findById(int id, Context context) {
        ArrayList<AzanAlertModel> models = loadModels(context);

        for (AzanAlertModel model : models) {
            if (model.getId() == id)
                return model;
        }
        return null;
    }

    public String getDuration() {
        return duration;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public int getId() {
        return id;
    }

    /**
     * Downloaded entries come first, then the rest, and each group keeps the resource's order. For
     * entries A, B, C where only C's file exists, the result is C, A, B. Any read or parse error
     * discards every entry and gives an empty list, never null.
     */
    public ArrayList loadModels(Context context) {
        ArrayList<AzanAlertModel> filled = new ArrayList<>();
        ArrayList<AzanAlertModel> empty = new ArrayList<>();
        try {
            String json = NUtilities.readRawResource(context, 2131820545);
            JSONObject jsonObject = new JSONObject(json);
            JSONArray array = jsonObject.getJSONArray("data");

            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);

                int id = obj.getInt("id");
                String name = obj.getString("name");
                String fileSize = obj.getString("fileSize");
                String duration = obj.getString("duration");
                String fileName = obj.getString("fileName");

                boolean downloaded = false;
                NDirectory directory = new NDirectory();
                // The path is joined by plain concatenation, so the directory string must end with
                // a separator for the file check to find the file.
                String path = directory.getAlertDirectory(context) + fileName;
                if (NHelperFile.fileExists(path))
                    downloaded = true;

                AzanAlertModel model = new AzanAlertModel(id, name, fileSize, duration, fileName, downloaded);
                if (downloaded)
                    filled.add(model);
                else empty.add(model);
            }
            ArrayList<AzanAlertModel> list = new ArrayList<>();
            list.addAll(filled);
            list.addAll(empty);
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<AzanAlertModel>();
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public String getName() {
        return name;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
