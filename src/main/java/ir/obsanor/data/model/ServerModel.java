/*
 * Wraps a server JSON reply in public fields. success comes from "rel", message from "rer", and
 * the payload from "dobj" as an object or "darr" as an array.
 */
package ir.obsanor.data.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerModel {

    public boolean success;
    public String message;
    public JSONObject dataObject;
    public JSONArray dataArray;


    /**
     * Fills a new instance and leaves the receiver unchanged. Returns null when the input is null
     * or empty, or when a key is present with the wrong type. Absent keys leave their fields at
     * false or null.
     */
    public ServerModel parse(JSONObject obj) {
        try {
            if (obj == null || obj.length() <= 0) return null;
            ServerModel model = new ServerModel();

            if (obj.has("rel"))
                model.success = obj.getBoolean("rel");

            if (obj.has("rer"))
                model.message = obj.getString("rer");

            if (obj.has("dobj"))
                model.dataObject = obj.getJSONObject("dobj");

            if (obj.has("darr"))
                model.dataArray = obj.getJSONArray("darr");

            return model;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
