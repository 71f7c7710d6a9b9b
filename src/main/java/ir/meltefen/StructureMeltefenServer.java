package ir.meltefen;

import org.json.JSONObject;

/**
 * The ad server's answer envelope: {"success":bool,"data":{"items":[...]}}.
 */
public class StructureMeltefenServer {
    public boolean success;
    public JSONObject data;

    /** null for a null object or a wrongly typed field; a missing field keeps its default. */
    public static StructureMeltefenServer fromJson(JSONObject json) {
        if (json == null) return null;
        try {
            StructureMeltefenServer server = new StructureMeltefenServer();
            if (json.has("success")) server.success = json.getBoolean("success");
            if (json.has("data")) server.data = json.getJSONObject("data");
            return server;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
