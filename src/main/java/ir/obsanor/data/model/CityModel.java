/*
 * Reads provinces and cities from the CityList table of the database that NDataBaseHelper opens as
 * "CityList.neoz", and turns one city into JSON. loadOstans lists the distinct province names,
 * loadCities lists the cities of one province as CityModel rows, and toJson writes the four
 * fields. Coordinates stay as strings, just as read from the cursor. Each load opens and closes
 * its own helper, so calls share no database state.
 */
package ir.obsanor.data.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ir.obsanor.data.api.local.db.CursorUtil;
import ir.obsanor.data.api.local.db.NDataBaseHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CityModel {
    private String city;
    private String latitude;
    private String longitude;
    private String ostan;

    public CityModel(String ostan, String city, String longitude, String latitude) {
        this.ostan = ostan;
        this.city = city;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public CityModel() {
    }

    /**
     * The province is bound as a query argument, not spliced into the SQL, and the rows are sorted
     * by city name in ascending order. If an exception occurs, the rows read so far are still
     * returned, and a province with no rows gives an empty list.
     */
    public ArrayList loadCities(Context context, String ostan) {
        ArrayList<CityModel> list = new ArrayList<>();
        try {
            NDataBaseHelper dataBaseHelper = new NDataBaseHelper(context, "CityList.neoz");
            SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM CityList  where OstanName=? order by CityName asc", new String[]{ostan});

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // The constructor takes ostan, city, longitude, latitude in that order,
                    // matching the OstanName, CityName, Longitude and Latitude columns read here.
                    CityModel model = new CityModel(CursorUtil.readString(cursor, "OstanName"), CursorUtil.readString(cursor, "CityName"), CursorUtil.readString(cursor, "Longitude"), CursorUtil.readString(cursor, "Latitude"));
                    list.add(model);
                }
            }
            cursor.close();
            dataBaseHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public String getCity() {
        return city;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getOstan() {
        return ostan;
    }

    public ArrayList loadOstans(Context context) {
        ArrayList<String> list = new ArrayList<>();
        try {
            NDataBaseHelper dataBaseHelper = new NDataBaseHelper(context, "CityList.neoz");
            SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
            // Grouping by OstanName gives one row per province, sorted by name, and only that
            // column is read from each row.
            Cursor cursor = db.rawQuery("SELECT * FROM CityList  Group BY OstanName order by OstanName asc", null);

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    list.add(CursorUtil.readString(cursor, "OstanName"));
                }
            }
            cursor.close();
            dataBaseHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setOstan(String ostan) {
        this.ostan = ostan;
    }

    /**
     * Writes the keys ostan, city, longitude and latitude. A null field drops its key, since
     * org.json's put removes the mapping for a null value. Gives an empty string instead of JSON
     * when a put throws.
     */
    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("ostan", getOstan());
            object.put("city", getCity());
            object.put("longitude", getLongitude());
            object.put("latitude", getLatitude());
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
