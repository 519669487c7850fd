/*
 * Starts InfoActivity with different extras and checks which satellite name it shows and which
 * HTML it loads into the WebView.
 */
package sil.satorbit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sil.satorbit.compass.SatRadarElement;
import sil.satorbit.utilities.CurrentSatList;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    /**
     * Each call builds a new activity through the full lifecycle, using the given intent.
     */
    private InfoActivity apre(Intent intent) {
        return Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
    }

    /** The map and the globe hand the name; the radar hands the info only and the selected satellite names it. */
    @Test
    public void mostraLInfoRicevutaColNomeDelSatellite() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class)
                .putExtra("info", "<p>Stazione spaziale</p>").putExtra("nomesat", "ISS (ZARYA)");
        InfoActivity info = apre(intent);
        assertEquals("ISS (ZARYA)", ((TextView) info.findViewById(R.id.txtSat)).getText().toString());
        assertEquals("<p>Stazione spaziale</p>", shadowOf((WebView) info.findViewById(R.id.webView)).getLastLoadData().data);

        // This intent has no "nomesat" extra, so the name must come from the selected radar
        // element in the static list.
        CurrentSatList.setSatselezionato(new SatRadarElement(10, 40, "NOAA 19", null));
        info = apre(new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class).putExtra("info", "<p>Meteo</p>"));
        assertEquals("NOAA 19", ((TextView) info.findViewById(R.id.txtSat)).getText().toString());
        // The static selection is cleared so it cannot reach other tests.
        CurrentSatList.setSatselezionato(null);
    }
}
