/*
 * Describes muezzin audio entries listed in a JSON raw resource, and marks an entry as downloaded
 * when its file is present in the muezzin directory. loadModels turns the resource's "data" array
 * into instances and orders the downloaded ones first, and findById looks an id up in that list.
 * Neither method reads the receiver's fields, so an instance made with the empty constructor is
 * enough to call them.
 */
package ir.obsanor.data.model;

import android.content.Context;

import info.bramevik.framework.helper.NHelperFile;
import info.bramevik.framework.helper.NUtilities;

import ir.obsanor.utils.app.NDirectory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AzanMuezzinModel {
    private int id;
    private String name;
    private String fileSize;
    private String duration;
    private String fileName;
    /**
     * Records whether the file existed at load time. Later changes on disk are not seen unless
     * setDownloaded is called.
     */
    private boolean downloaded = false;

    public AzanMuezzinModel() {
    }

    public AzanMuezzinModel(int id, String name, String fileSize, String duration, String fileName, boolean downloaded) {
        this.id = id;
        this.name = name;
        this.fileSize = fileSize;
        this.duration = duration;
        this.fileName = fileName;
        this.downloaded = downloaded;
    }

    /**
     * Each call reloads the resource and repeats the file checks. Gives back the first entry with
     * this id, or null if there is none or loading threw.
     */
    public AzanMuezzinModel findById(int id, Context context) {
        ArrayList<AzanMuezzinModel> models = loadModels(context);

        for (AzanMuezzinModel model : models) {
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
     * Builds two lists and joins them, so entries with a file on disk come before entries without
     * one, and each group keeps the resource's order. With X, Y, Z where only Y is downloaded, the
     * result is Y, X, Z. A missing key or a bad JSON value drops everything and returns an empty
     * list.
     */
    public ArrayList loadModels(Context context) {

        ArrayList<AzanMuezzinModel> filled = new ArrayList<>();
        ArrayList<AzanMuezzinModel> empty = new ArrayList<>();
        try {
            String json = NUtilities.readRawResource(context, 2131820555);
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
                // Directory and file name are concatenated directly, so the directory value has to
                // end with a separator for the path to be correct.
                String path = directory.getMuezzinDirectory(context) + fileName;
                if (NHelperFile.fileExists(path))
                    downloaded = true;

                AzanMuezzinModel model = new AzanMuezzinModel(id, name, fileSize, duration, fileName, downloaded);
                if (downloaded)
                    filled.add(model);
                else empty.add(model);
            }
            ArrayList<AzanMuezzinModel> list = new ArrayList<>();
            list.addAll(filled);
            list.addAll(empty);
            return list;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<AzanMuezzinModel>();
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
