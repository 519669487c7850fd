/*
 * Drives SatSearchActivity as the options screen opens it. apre taps an option row and builds the
 * search screen from the intent that row started: row 0 is used for names, row 1 for NORAD numbers
 * and row 2 for recents. cerca types a query and polls until one row is left. salva taps that row,
 * confirms the dialog and expects the map to start. The setup makes AsyncTasks run inline for
 * every test.
 */
package sil.satorbit.utilities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import sil.satorbit.OsmActivity;
import sil.satorbit.R;

/** The searches, from the map's search entry (SatSearchOptionActivity) to the saved current satellite. */
@RunWith(RobolectricTestRunner.class)
public class SatSearchActivityTest {

    @Before
    public void avvia() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void unNomeCercatoSiSalvaComeSatelliteCorrente() throws Exception {
        SatSearchActivity ricerca = apre(0);
        View riga = cerca(ricerca, "noaa");
        assertEquals("NOAA 19", ((TextView) riga.findViewById(R.id.txtDescrizione)).getText().toString());
        salva(ricerca, riga);
        // The saved search leaves only NOAA 19 in the current-satellite table.
        assertEquals(List.of("NOAA 19"), SpaceTrackTest.nomi(ricerca, true));
    }

    @Test
    public void unNumeroNoradSiSalvaComeIlSuoSatellite_leLettereNo() throws Exception {
        SatSearchActivity ricerca = apre(1);
        ((SearchView) ricerca.findViewById(R.id.search_view)).setQuery("25a", false);
        // A query with a letter in it gets the NORAD-id alert dialog instead of a result.
        assertEquals(ricerca.getString(R.string.text_dialog_alert_noradid),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMyDialog)).getText().toString());
        // The number 33591 narrows the list to NOAA 19's row.
        salva(ricerca, cerca(ricerca, "33591"));
        assertEquals(List.of("NOAA 19"), SpaceTrackTest.nomi(ricerca, true));
    }

    @Test
    public void recentiSenzaRicercheFatte_eConUna() throws Exception {
        SatSearchActivity ricerca = apre(2);
        // With no recent searches, the empty view shows the lista_vuota_recent text.
        assertEquals(ricerca.getString(R.string.lista_vuota_recent), ((TextView) ricerca.findViewById(R.id.emptyLista)).getText().toString());

        // Writes to the same IMPOSTAZIONI preferences the screen reads. Each fresh apre shows what
        // has been stored by then.
        FavouriteSatListManagement preferiti = new FavouriteSatListManagement(ricerca.getSharedPreferences("IMPOSTAZIONI", 0));
        preferiti.setValue("HST");
        ricerca = apre(2);
        assertEquals(1, ricerca.getListView().getAdapter().getCount());
        assertEquals("HST", ricerca.getListView().getAdapter().getItem(0));

        // NOAA 1 is the start of NOAA 19's name: removing or adding it leaves NOAA 19 alone
        preferiti.setValue("NOAA 19");
        preferiti.rimuoveSingoloElemento("NOAA 1");
        preferiti.setValue("NOAA 1");
        ricerca = apre(2);
        // The three entries come back as HST, NOAA 1, NOAA 19, not in the order they were stored.
        assertEquals(3, ricerca.getListView().getAdapter().getCount());
        assertEquals("NOAA 1", ricerca.getListView().getAdapter().getItem(1));
        assertEquals("NOAA 19", ricerca.getListView().getAdapter().getItem(2));
    }

    /** Opens the search screen through the option at riga of SatSearchOptionActivity. */
    private static SatSearchActivity apre(int riga) {
        SatSearchOptionActivity opzioni = Robolectric.buildActivity(SatSearchOptionActivity.class).setup().get();
        // The position chooses the kind of search; the started intent carries it to
        // SatSearchActivity.
        opzioni.getListView().performItemClick(null, riga, 0);
        return Robolectric.buildActivity(SatSearchActivity.class, shadowOf(opzioni).getNextStartedActivity()).setup().get();
    }

    /** Types testo in the search box and gives back the one row left. */
    private static View cerca(SatSearchActivity ricerca, String testo) throws InterruptedException {
        ((SearchView) ricerca.findViewById(R.id.search_view)).setQuery(testo, false);
        ListView lista = ricerca.getListView();
        // The filter result arrives asynchronously. The test polls up to 200 times, 10 ms apart
        // (about 2 s), idling the main looper each time to deliver it.
        for (int i = 0; i < 200 && lista.getAdapter().getCount() != 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if, after the wait, the list holds anything other than one row.
        assertEquals(1, lista.getAdapter().getCount());
        return lista.getAdapter().getView(0, null, lista);
    }

    private static void salva(SatSearchActivity ricerca, View riga) {
        // The row's click opens the confirmation dialog. OK saves the satellite, and idling runs
        // the posted start of OsmActivity.
        riga.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OsmActivity.class.getName(), shadowOf(ricerca).getNextStartedActivity().getComponent().getClassName());
    }
}
