/*
 * Checks that numeric resource ids written as literals in app code still resolve to the resources
 * they are meant to: a string, an attr, a style, a three-item string array, the 404 message of
 * ErrorHandlerRemote, the toast layout NToster inflates and the sound lists the azan models parse.
 * The tests pass raw ints rather than R fields, so they fail as soon as a literal stops mapping to
 * the same resource.
 */
package ir.obsanor.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import info.bramevik.framework.helper.NToster;
import ir.obsanor.data.api.remote.Exeption.ErrorHandlerRemote;
import ir.obsanor.data.model.AzanAlertModel;
import ir.obsanor.data.model.AzanMuezzinModel;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The literal resource ids the code holds resolve to the resources public.xml pins them to. */
@RunWith(RobolectricTestRunner.class)
// A phone set to Persian: the texts these tests expect come through the application context,
// which takes the phone's language (the screens take the app's, Persian by default).
@Config(qualifiers = "fa")
public class PinnedResourcesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void literalIdsKeepTheirTypeAndName() {
        Resources res = context.getResources();
        // Type and entry name are joined as "type/name" so that one comparison checks both.
        assertEquals("string/security_key_algorithm", res.getResourceTypeName(2131886084) + "/" + res.getResourceEntryName(2131886084));
        assertEquals("attr/colorPrimary", res.getResourceTypeName(2130968836) + "/" + res.getResourceEntryName(2130968836));
        // For this id only the resource type is checked.
        assertEquals("style", res.getResourceTypeName(2131951925));
        assertEquals(3, res.getStringArray(2130903044).length);
        // ErrorHandlerRemote builds its message from the status code, and 404 must give this
        // Persian text.
        assertEquals("404: موردی پیدا نشد", ErrorHandlerRemote.getStatusMessage(context, 404));
    }

    @Test
    public void toastInflatesTheNumericLayoutAndFindsItsViews() {
        // NToster shows a short toast of the string with this id, here the no-internet message.
        NToster.showShortToast(context, 2131886384);

        Toast toast = ShadowToast.getLatestToast();
        // The toast's custom view must hold a LinearLayout under one literal id and, under
        // another, the TextView with the message.
        assertTrue(toast.getView().findViewById(2131362383) instanceof LinearLayout);
        TextView text = toast.getView().findViewById(2131362910);
        assertEquals("اتصال اینترنت برقرار نیست", text.getText().toString());
    }

    @Test
    public void soundListsParseFromTheNumericRawResources() {
        // loadModels returns a raw ArrayList, hence the casts; each list is parsed from a raw
        // resource the code addresses by number.
        ArrayList alerts = new AzanAlertModel().loadModels(context);
        ArrayList muezzins = new AzanMuezzinModel().loadModels(context);

        assertEquals(3, alerts.size());
        // The first alert entry names its file rabanaa.mp3, and the first muezzin entry has id 1.
        assertEquals("rabanaa.mp3", ((AzanAlertModel) alerts.get(0)).getFileName());
        assertEquals(3, muezzins.size());
        assertEquals(1, ((AzanMuezzinModel) muezzins.get(0)).getId());
    }
}
