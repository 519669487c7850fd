/*
 * Walks the catalogue browser down its three levels. Each level is built from the intent the
 * previous one started when its row was tapped. The single satellite at the third level is then
 * tapped and its dialog confirmed. The tests check which screen is started next and what the
 * current-satellite table holds. The globe test sets the static 3D flag in CurrentSatList and
 * clears it in finally, so later tests are not affected.
 */
package sil.satorbit.utilities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import sil.SGP4.silvio.SatelliteSilvio;
import sil.satorbit.MainActivity3D;
import sil.satorbit.OsmActivity;
import sil.satorbit.R;

/** The catalogue browser's three levels down to a shipped satellite, for the map or the globe. */
@RunWith(RobolectricTestRunner.class)
public class SatBrowserFirstCatActivityTest {

    @Test
    public void treLivelliFinoAUnSatelliteSpedito() {
        ListActivity terza = sceglieSatellite("Weather & Earth Resources", "NOAA", "NOAA 19");
        assertEquals(OsmActivity.class.getName(), shadowOf(terza).getNextStartedActivity().getComponent().getClassName());
        // After OK, the current-satellite table holds NOAA 19 and nothing else.
        assertEquals(List.of("NOAA 19"), SpaceTrackTest.nomi(terza, true));
    }

    @Test
    public void dalGloboIlSatelliteSceltoVaAlGlobo() {
        CurrentSatList.setCallFrom3D(true);
        try {
            ListActivity terza = sceglieSatellite("Scientific", "Space & Earth Science", "HST");
            Intent globo = shadowOf(terza).getNextStartedActivity();
            assertEquals(MainActivity3D.class.getName(), globo.getComponent().getClassName());
            // From the globe, the choice travels to MainActivity3D in the SATDACATEGORY extra.
            assertEquals("HST", globo.getStringExtra("SATDACATEGORY"));
            // The current table is still just ISS (ZARYA), so the globe path does not save the
            // choice there.
            assertEquals(List.of("ISS (ZARYA)"), SpaceTrackTest.nomi(terza, true));
        } finally {
            CurrentSatList.setCallFrom3D(false);
        }
    }

    /** Goes down the three levels and saves the only satellite of the second category. */
    private static ListActivity sceglieSatellite(String primaCat, String secondaCat, String nome) {
        // Runs AsyncTasks inline on the test thread, so each list is filled by the time setup
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ListActivity prima = Robolectric.buildActivity(SatBrowserFirstCatActivity.class).setup().get();
        ListActivity seconda = Robolectric.buildActivity(SatBrowserSecondCatActivity.class,
                scegli(prima, primaCat)).setup().get();
        ListActivity terza = Robolectric.buildActivity(SatBrowserThirdCatActivity.class,
                scegli(seconda, secondaCat)).setup().get();

        ListAdapter satelliti = terza.getListView().getAdapter();
        // The second category must hold exactly one satellite, or the test stops here.
        assertEquals(1, satelliti.getCount());
        assertEquals(nome, ((SatelliteSilvio) satelliti.getItem(0)).getNome());
        // getView builds a fresh, unattached row; the click listener it installs is what opens the
        // confirmation dialog.
        satelliti.getView(0, null, terza.getListView()).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOK).performClick();
        // Runs what OK posted to the main looper, including the start of the next screen.
        shadowOf(Looper.getMainLooper()).idle();
        return terza;
    }

    /** Taps the row that reads voce and gives back the screen it opens. */
    private static Intent scegli(ListActivity schermo, String voce) {
        ListAdapter righe = schermo.getListView().getAdapter();
        // The loop does not stop at a match. If no row matches, nothing is clicked and the method
        // returns null.
        for (int i = 0; i < righe.getCount(); i++) {
            if (righe.getItem(i).toString().equals(voce)) {
                // A null view, position i and id 0 are enough to fire the list's item-click
                // listener.
                schermo.getListView().performItemClick(null, i, 0);
            }
        }
        return shadowOf(schermo).getNextStartedActivity();
    }
}
