/*
 * Robolectric tests of the settings screen's location rows and one flare filter. trova walks the
 * decor view to reach a button by its label, so the tests press GPS and Network as a user would.
 * The GPS test goes through the permission request, a simulated fix and the name dialog, then
 * reads what was saved in the IMPOSTAZIONI preferences. The network test checks that, without
 * network location or mobile data, two dialogs open and nothing is requested. The last test checks
 * that changing the flare magnitude filter updates its summary and clears the cached flares.
 */
package sil.satorbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import sil.satorbit.utilities.CurrentSatList;
import sil.satorbit.utilities.EtichettaSatPass;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Searches depth first, children in order, and returns the first Button whose text is exactly
     * testo, or null when none matches.
     */
    static View trova(View v, String testo) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(testo)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = trova(((ViewGroup) v).getChildAt(i), testo);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** GPS row: permission asked, then granted; the first fix and the typed name are the ground station. */
    @Test
    public void laPosizioneGpsDiventaLaStazioneATerra() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        trova(settings.getWindow().getDecorView(), "GPS").performClick();
        String[] permessi = {Manifest.permission.ACCESS_FINE_LOCATION};
        // Pressing GPS before the permission is granted requests fine location first.
        assertEquals(permessi[0], shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(settings.getApplication()).grantPermissions(permessi);
        LocationManager lm = (LocationManager) settings.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The GPS provider is enabled first so that a fix can arrive. The grant is then delivered
        // by calling the callback directly with request code 1.
        settings.onRequestPermissionsResult(1, permessi, new int[]{PackageManager.PERMISSION_GRANTED});
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.4642);
        fix.setLongitude(9.19);
        fix.setAltitude(122);
        // The simulated fix reaches the listener, and idling the main looper lets the name dialog
        // open.
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog nome = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(nome).getView()).setText("Milano");
        // Confirming with the typed name saves the fix as the city. The floats are compared with
        // small tolerances.
        nome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences imp = settings.getSharedPreferences("IMPOSTAZIONI", 0);
        assertEquals(45.4642f, imp.getFloat("mycity-lat", 0), 1e-4);
        assertEquals(9.19f, imp.getFloat("mycity-lon", 0), 1e-4);
        assertEquals(122f, imp.getFloat("mycity-alt", 0), 1e-3);
        assertEquals("Milano", imp.getString("mycity-name", ""));
        assertEquals("gps", imp.getString("posizione_da", ""));
        // The GPS row's summary must start with the saved name and an opening parenthesis.
        assertTrue(settings.findPreference("provakeyGps").getSummary().toString().startsWith("Milano ("));
    }

    /** Network row with the network location off and no mobile data: both dialogs, no lookup. */
    @Test
    public void senzaDatiMobiliLaRicercaDiReteLiChiede() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ConnectivityManager cm = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile data is reported disconnected and the network provider is disabled, so both
        // prompts are expected.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        LocationManager lm = (LocationManager) settings.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        trova(settings.getWindow().getDecorView(), "Network").performClick();
        assertEquals(2, ShadowAlertDialog.getShownDialogs().size());
        assertEquals(settings.getString(R.string.dialogo_network_titolo), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // No network location request is made while those dialogs are open.
        assertTrue(shadowOf(lm).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    /** A new flare filter is shown in its summary and empties the cached flares. */
    @Test
    public void unNuovoFiltroFlareSvuotaIFlareInMemoria() {
        ArrayList<EtichettaSatPass> flare = new ArrayList<>();
        // One null entry makes the cached list non-empty. The check is on this same object, so it
        // must be emptied in place rather than swapped for a new list.
        flare.add(null);
        CurrentSatList.setElencoPassIridium(flare);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListPreference magnitudine = (ListPreference) settings.findPreference("pref_list_magnitude_iridium");
        // Setting -2 must show as Less than -2 in the summary.
        magnitudine.setValue("-2");
        assertEquals("Less than -2", magnitudine.getSummary().toString());
        assertTrue(flare.isEmpty());
    }
}
