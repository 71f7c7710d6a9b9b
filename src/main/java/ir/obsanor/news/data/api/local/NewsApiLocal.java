/*
 * Keeps a local record of news ids and whether each one was liked, in a news table whose hasLike
 * column holds 0 or 1. The constructor takes its database helper from NewsDbApiLocal, which sets
 * up the schema, and each method runs SQL through getDatabase. If that setup throws, dbHelper
 * stays null and every method does nothing, with hasNews and isLiked returning false.
 */
package ir.obsanor.news.data.api.local;

import android.content.Context;
import android.database.Cursor;

import ir.obsanor.data.api.local.db.NDataBaseHelperV2;

public class NewsApiLocal {

    private NDataBaseHelperV2 dbHelper = null;


    public NewsApiLocal(Context context) {
        try {
            NewsDbApiLocal newsDbApiLocal = new NewsDbApiLocal(context);
            dbHelper = newsDbApiLocal.getDbHelper();
            // This close acts on the very helper instance just stored in dbHelper, since
            // getDbHelper returns the field itself.
            newsDbApiLocal.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Adds a row with hasLike 0; for example, id 7 runs VALUES('7','0'). Because id is the primary
     * key, inserting an existing id throws, is caught, and leaves the old row and its like flag
     * unchanged.
     */
    public void insertNews(int id){
        if (dbHelper != null ){

            try {
                String sql = "INSERT INTO  news(id,hasLike) VALUES(" + "'" +id+"'"+","+ "'" +"0"+"'"+" )" ;
                dbHelper.getDatabase().execSQL(sql);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean hasNews(int id){
        if (dbHelper != null ){
            try {
                boolean result=false;
                String sqlID ="SELECT * FROM news " +
                        " WHERE id='" + id + "'" +
                        " limit 1";
                Cursor cursorC = dbHelper.getDatabase().rawQuery(sqlID, null);
                if (cursorC.getCount() > 0) {
                    result=true;

                }
                cursorC.close();
                return result;

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    public boolean isLiked(int id){
        if (dbHelper != null ){
            try {
                boolean result=false;
                // Only rows with hasLike 1 match, so an unknown id and an unliked one both give
                // false.
                String sqlID ="SELECT * FROM news " +
                        " WHERE id='" + id + "'" +
                        " AND hasLike='1'"+
                        " limit 1";
                Cursor cursorC = dbHelper.getDatabase().rawQuery(sqlID, null);
                if (cursorC.getCount() > 0) {
                    result=true;

                }
                cursorC.close();
                return result;

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    public void close(){
        if (dbHelper != null){
            dbHelper.close();
        }
    }

    /**
     * Only changes an existing row, so an id never passed to insertNews stays not liked.
     */
    public void setLiked(int id){
        if (dbHelper != null ) {
            try {
                String sql = "UPDATE news SET hasLike='1' where id='" + id + "'";
                dbHelper.getDatabase().execSQL(sql);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
