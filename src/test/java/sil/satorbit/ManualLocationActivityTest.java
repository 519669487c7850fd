/*
 * Drives the manual-location flow end to end under Robolectric. The settings screen's manual row
 * starts ManualLocationActivity, whose form is filled field by field and submitted by clicking its
 * fifth child view. Each refused submission is checked by the latest toast and by the absence of a
 * saved name. The accepted one is checked in the IMPOSTAZIONI preferences, and by the form
 * finishing and starting OsmActivity.
 */
package sil.satorbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceScreen;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManualLocationActivityTest {

    /** The manual row opens the form; empty or out-of-range fields are refused, a good location is saved. */
    @Test
    public void laPosizioneManualeVieneControllataESalvata() {
        // setup() runs the whole start-up sequence up to visible, so the preference list and its
        // adapter exist before the rows are searched.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceScreen schermo = settings.getPreferenceScreen();
        ListAdapter righe = settings.getListView().getAdapter();
        // The manual preference's row is found by identity rather than by a fixed position, and
        // onItemClick on the screen is the path a real tap takes, which is what produces the
        // started intent read below.
        for (int i = 0; i < righe.getCount(); i++) {
            if (righe.getItem(i) == settings.findPreference("pref_key_manual")) {
                schermo.onItemClick(settings.getListView(), null, i, 0);
            }
        }
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(ManualLocationActivity.class.getName(), intent.getComponent().getClassName());
        // Reusing the captured intent starts the form exactly as the settings row would.
        ManualLocationActivity manuale = Robolectric.buildActivity(ManualLocationActivity.class, intent).setup().get();
        EditText nome = manuale.findViewById(R.id.editTextName);
        // The submit control is reached as child 4 of the name field's parent rather than by id,
        // so adding or reordering views in that layout changes which view these clicks hit.
        ViewGroup modulo = (ViewGroup) nome.getParent();
        SharedPreferences imp = manuale.getSharedPreferences("IMPOSTAZIONI", 0);

        nome.setText("Ushuaia");
        ((EditText) manuale.findViewById(R.id.editTextLon)).setText("-68.3");
        ((EditText) manuale.findViewById(R.id.editTextAlt)).setText("20");
        // Latitude is still empty here, so the generic missing-field alert is expected.
        modulo.getChildAt(4).performClick();
        assertEquals(manuale.getString(R.string.manual_location_alert), ShadowToast.getTextOfLatestToast());
        ((EditText) manuale.findViewById(R.id.editTextLat)).setText("-95");
        // -95 parses as a number but lies beyond ±90, so the out-of-range alert is expected
        // instead of the generic one.
        modulo.getChildAt(4).performClick();
        assertEquals(manuale.getString(R.string.manual_location_alert_latlon_outside), ShadowToast.getTextOfLatestToast());
        // A lone sign, point or space must count as a missing value rather than reach parsing,
        // giving the generic alert each time.
        for (String numero : new String[]{"-", ".", " "}) {
            ((EditText) manuale.findViewById(R.id.editTextLat)).setText(numero);
            modulo.getChildAt(4).performClick();
            assertEquals(manuale.getString(R.string.manual_location_alert), ShadowToast.getTextOfLatestToast());
        }
        // None of the refused submissions may have written anything; the name key stands for the
        // whole record.
        assertFalse(imp.contains("mycity-name"));

        ((EditText) manuale.findViewById(R.id.editTextLat)).setText("-54.8");
        modulo.getChildAt(4).performClick();
        // The values are stored as floats, so they are compared within 1e-4 rather than exactly.
        assertEquals(-54.8f, imp.getFloat("mycity-lat", 0), 1e-4);
        assertEquals(-68.3f, imp.getFloat("mycity-lon", 0), 1e-4);
        assertEquals(20f, imp.getFloat("mycity-alt", 0), 1e-4);
        assertEquals("Ushuaia", imp.getString("mycity-name", ""));
        // The position source is recorded as manual so other screens can tell where the location
        // came from.
        assertEquals("manuale", imp.getString("posizione_da", ""));
        // Saving closes the form and hands control to the map.
        assertTrue(manuale.isFinishing());
        assertEquals(OsmActivity.class.getName(), shadowOf(manuale).getNextStartedActivity().getComponent().getClassName());
    }
}
