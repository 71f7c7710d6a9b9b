/*
 * Checks that CityModel unpacks its city database into the app's databases folder on first use. It
 * then checks that the model lists 31 provinces and the cities of a province with their
 * coordinates. On later use the existing file is opened as it is.
 */
package ir.obsanor.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CityModelTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cityListIsUnpackedOnFirstUseAndKeptAfterwards() {
        // The file must be absent here, so it is the first load that creates it.
        File db = context.getDatabasePath("CityList.neo");
        assertFalse(db.exists());

        ArrayList<String> ostans = new CityModel().loadOstans(context);
        assertTrue(db.exists());
        assertEquals(31, ostans.size());
        assertTrue(ostans.contains("سیستان و بلوچستان"));

        // Cities come back as models whose longitude and latitude are kept as strings.
        ArrayList<CityModel> fars = new CityModel().loadCities(context, "فارس");
        assertEquals("شیراز", fars.get(0).getCity());
        assertEquals("52.5837", fars.get(0).getLongitude());
        assertEquals("29.5918", fars.get(0).getLatitude());

        // A file that is already there is opened as it is, not unpacked again.
        SQLiteDatabase writable = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // A row is added to the file directly. Seeing it come back first proves the existing file
        // was reused, since a freshly unpacked copy would not hold it.
        writable.execSQL("INSERT INTO CityList VALUES (?,?,?,?)", new Object[]{"فارس", "آباده", "52.6500", "31.1600"});
        writable.close();
        assertEquals("آباده", ((CityModel) new CityModel().loadCities(context, "فارس").get(0)).getCity());
    }
}
