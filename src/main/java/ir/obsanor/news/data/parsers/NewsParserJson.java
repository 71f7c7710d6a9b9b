/*
 * Turns a server response holding a "news" array into NewsModel objects, and counts the ids not
 * yet stored locally; both use NewsApiLocal lookups on the parser's context. parseNews reads
 * fields with strict getters and takes read and liked from the local store rather than from the
 * response. countNewNews reads only ids. Both swallow any exception and fall back to a neutral
 * result: null for the list, 0 for the count.
 */
package ir.obsanor.news.data.parsers;

import android.content.Context;

import ir.obsanor.data.parsers.ParserJson;
import ir.obsanor.news.data.api.local.NewsApiLocal;
import ir.obsanor.news.data.model.NewsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsParserJson extends ParserJson {

    public NewsParserJson(Context context) {
        super(context);
    }

    /**
     * Returns null when jObj is null, has no "news" key, holds an empty array, or any step throws.
     * A single bad item, such as an id that getInt cannot coerce, discards the whole list rather
     * than skipping that item.
     */
    public ArrayList parseNews(JSONObject jObj) {
        try {
            if (jObj != null && jObj.has("news")) {
                JSONArray jsonData = jObj.getJSONArray("news");
                if (jsonData.length() > 0) {
                    ArrayList list = new ArrayList<>();
                    for (int j = 0; j < jsonData.length(); j++) {
                        JSONObject jsonNew = jsonData.getJSONObject(j);
                        NewsModel news = new NewsModel();
                        if (jsonNew.has("id")) {
                            news.setId(jsonNew.getInt("id"));
                        }
                        if (jsonNew.has("title")) {
                            news.setTitle(jsonNew.getString("title"));
                        }
                        if (jsonNew.has("dateStart")) {
                            news.setDateStart(jsonNew.getInt("dateStart"));
                        }
                        if (jsonNew.has("desc")) {
                            news.setDesc(jsonNew.getString("desc"));
                        }
                        if (jsonNew.has("text")) {
                            news.setText(jsonNew.getString("text"));
                        }
                        if (jsonNew.has("view")) {
                            news.setView(jsonNew.getInt("view"));
                        }
                        if (jsonNew.has("like")) {
                            news.setLike(jsonNew.getInt("like"));
                        }
                        if (jsonNew.has("img")) {
                            news.setImg(jsonNew.getString("img"));
                        }

                        // A fresh NewsApiLocal is opened and closed for each item; read is true
                        // when the store has the id, and liked is true when the store marks the id
                        // liked.
                        NewsApiLocal helper = new NewsApiLocal(getContext());
                        news.setRead(helper.hasNews(news.getId()));
                        news.setLiked(helper.isLiked(news.getId()));
                        list.add(news);
                        helper.close();
                    }

                    return list;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int countNewNews(JSONObject jObj) {
        try {
            if (jObj != null && jObj.has("news")) {
                JSONArray jsonData = jObj.getJSONArray("news");
                if (jsonData.length() > 0) {
                    // A list, not a set, so a repeated id is counted each time it appears: ids 5,
                    // 5, 7 with none stored give 3. Items without an id are skipped.
                    ArrayList unReadned = new ArrayList<>();
                    NewsApiLocal helper = new NewsApiLocal(getContext());
                    for (int j = 0; j < jsonData.length(); j++) {
                        JSONObject jsonNew = jsonData.getJSONObject(j);
                        if (jsonNew.has("id")) {
                            int newsId = jsonNew.getInt("id");

                            if (!helper.hasNews(newsId)) {
                                unReadned.add(newsId);
                            }
                        }
                    }
                    helper.close();
                    return unReadned.size();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
