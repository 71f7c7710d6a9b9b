/*
 * Holds one news item and converts it to and from a JSON string. Fields start with defaults: empty
 * strings, view and like at 1, and both flags false. The JSON constructor overwrites only the keys
 * present in the input, so missing keys keep those defaults. toJson writes every field except
 * read, so a round trip through toJson and the String constructor restores all values but read,
 * which comes back false.
 */
package ir.obsanor.news.data.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsModel {

    private int id;
    private String title = "";
    private String desc = "";
    private String text = "";
    private String img = "";
    /**
     * view and like start at 1, not 0, so a model parsed without these keys reports 1 for each.
     */
    private int view = 1;
    private int like = 1;
    private int dateStart;
    private boolean read = false;
    private boolean liked = false;

    /**
     * Leaves every field at its default; NewsParserJson fills the fields through the setters.
     */
    public NewsModel() {
    }

    private boolean isNullOrEmpty(String str) {
        return TextUtils.isEmpty(str) || str.isEmpty();

    }

    public int getDateStart() {
        return this.dateStart;
    }

    public String getDesc() {
        return this.desc;
    }

    public int getId() {
        return this.id;
    }

    public String getImg() {
        return this.img;
    }

    public int getLike() {
        return this.like;
    }

    public String getText() {
        return this.text;
    }

    public String getTitle() {
        return this.title;
    }

    public int getView() {
        return this.view;
    }

    public boolean getLiked() {
        return this.liked;
    }

    public boolean getRead() {
        return this.read;
    }

    public void setDateStart(int dateStart) {
        this.dateStart = dateStart;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setView(int view) {
        this.view = view;
    }

    /**
     * Returns an empty string if JSONObject.put throws; the String constructor treats that empty
     * string as no input and keeps all defaults.
     */
    public String toJson() {
        JSONObject JSON = new JSONObject();
        try {
            JSON.put("id", getId());
            JSON.put("title", getTitle());
            JSON.put("desc", getDesc());
            JSON.put("text", getText());
            JSON.put("img", getImg());
            JSON.put("view", getView());
            JSON.put("like", getLike());
            JSON.put("liked", getLiked());
            JSON.put("dateStart", getDateStart());
            return JSON.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public NewsModel(String jsonNews) {
        // Null or empty input returns at once and leaves every default in place.
        if (isNullOrEmpty(jsonNews)) {
            return;
        }
        try {
            // Only this constructor call can throw here, because the opt getters return fallbacks
            // instead of throwing; malformed JSON therefore leaves every field at its default.
            JSONObject obj = new JSONObject(jsonNews);
            if (obj.has("id")) {
                // optInt gives 0 for a value it cannot read as a number, so "id":"abc" sets id to
                // 0 instead of keeping the default, while "id":"12" is coerced to 12.
                setId(obj.optInt("id"));
            }
            if (obj.has("title")) {
                setTitle(obj.optString("title"));
            }
            if (obj.has("text")) {
                setText(obj.optString("text"));
            }
            if (obj.has("desc")) {
                setDesc(obj.optString("desc"));
            }
            if (obj.has("img")) {
                setImg(obj.optString("img"));
            }
            if (obj.has("dateStart")) {

                setDateStart(obj.optInt("dateStart"));
            }
            if (obj.has("view")) {
                setView(obj.optInt("view"));
            }
            if (obj.has("like")) {
                setLike(obj.optInt("like"));
            }
            if (obj.has("liked")) {
                setLiked(obj.optBoolean("liked"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
