package sil.satorbit.utilities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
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
import sil.satorbit.OsmActivity;
import sil.satorbit.R;

/** The catalogue browser's three levels down to a shipped satellite, saved as the current one. */
@RunWith(RobolectricTestRunner.class)
public class SatBrowserFirstCatActivityTest {

    @Test
    public void treLivelliFinoAUnSatelliteSpedito() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ListActivity prima = Robolectric.buildActivity(SatBrowserFirstCatActivity.class).setup().get();
        ListActivity seconda = Robolectric.buildActivity(SatBrowserSecondCatActivity.class,
                scegli(prima, "Weather & Earth Resources")).setup().get();
        ListActivity terza = Robolectric.buildActivity(SatBrowserThirdCatActivity.class,
                scegli(seconda, "NOAA")).setup().get();

        ListAdapter satelliti = terza.getListView().getAdapter();
        assertEquals(1, satelliti.getCount());
        assertEquals("NOAA 19", ((SatelliteSilvio) satelliti.getItem(0)).getNome());
        satelliti.getView(0, null, terza.getListView()).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OsmActivity.class.getName(), shadowOf(terza).getNextStartedActivity().getComponent().getClassName());
        assertEquals(List.of("NOAA 19"), SpaceTrackTest.nomi(terza, true));
    }

    /** Taps the row that reads voce and gives back the screen it opens. */
    private static android.content.Intent scegli(ListActivity schermo, String voce) {
        ListAdapter righe = schermo.getListView().getAdapter();
        for (int i = 0; i < righe.getCount(); i++) {
            if (righe.getItem(i).toString().equals(voce)) {
                schermo.getListView().performItemClick(null, i, 0);
            }
        }
        return shadowOf(schermo).getNextStartedActivity();
    }
}
