/*
 * Runs ForecastVisibleList with the Rome station and Iridium setup from Stazione, and with
 * forecast limits of 2000 km and 10° in the default preferences. The first test checks that the
 * shown passes fall in the dark window, obey the limits and are sorted, and that they open
 * PassDetails, are kept in memory and survive a filter. The second pauses a screen while it is
 * computing and checks that it ends with the full list. Stazione.finisceTask is called after each
 * screen is built, before its list is read. tearDown empties the static lists in CurrentSatList so
 * that tests stay independent.
 */
package sil.satorbit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import sil.SGP4.silvio.GlobalSilvio;
import sil.SGP4.silvio.PassSilvio;
import sil.satorbit.utilities.CurrentSatList;
import sil.satorbit.utilities.EtichettaListaSatPass;
import sil.satorbit.utilities.EtichettaSatPass;
import sil.satorbit.utilities.Intervallo;

@RunWith(RobolectricTestRunner.class)
public class ForecastVisibleListTest {

	@Before
	public void setUp() {
		Stazione.imposta();
		Stazione.costellazioneIridium();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("pref_list_distance_forecast", "2000").putString("pref_list_elev_forecast", "10").commit();
	}

	@After
	public void tearDown() {
		CurrentSatList.setGROUND_STATION(null);
		CurrentSatList.setSat(null);
		CurrentSatList.setMysatUp(new java.util.HashSet<>());
		CurrentSatList.setElencoListaVisibili(new java.util.ArrayList<>());
	}

	@Test
	public void elencaIPassaggiVisibiliDiStanotteInOrdineEApreIlDettaglio() throws Exception {
		ForecastVisibleList a = Robolectric.buildActivity(ForecastVisibleList.class).setup().get();
		Stazione.finisceTask();
		// The dark-sky window is computed separately from the screen, so it can bound every listed
		// pass.
		Intervallo notte = GlobalSilvio.calcola_date_sole_sei_diciotto_rispetto_a_ground(CurrentSatList.getGROUND_STATION());
		assertEquals("Dark-sky window at Roma", ((TextView) a.findViewById(R.id.txtSunIntervalLocation)).getText().toString());
		int n = a.getListAdapter().getCount();
		assertTrue(n > 1);
		for (int i = 0; i < n; i++) {
			EtichettaSatPass riga = (EtichettaSatPass) a.getListAdapter().getItem(i);
			PassSilvio p = riga.getSatPassTime();
			assertTrue(p.isVisible());
			// ISS rows are exempt from the limits. Any other row needs a maximum above 10° and a
			// minimum range under 2000 km (&& binds before ||).
			assertTrue(riga.getNomeSat().contains("ISS") || p.getElevationMAX() > 10 && p.getMinRangeFromTerraToSat() < 2000);
			// The pass only has to overlap the window. It fails only if it ends before the window
			// starts or begins after the window ends.
			assertFalse(p.getTimeLOSDate().before(notte.getInizioDate()) || p.getTimeAOSDate().after(notte.getFineDate()));
			if (i > 0) {
				// Each AOS must not come before the previous one. Equal times are allowed, so the
				// order is non-decreasing.
				assertFalse(p.getTimeAOSDate().before(((EtichettaSatPass) a.getListAdapter().getItem(i - 1)).getSatPassTime().getTimeAOSDate()));
			}
		}
		// Clicks the first row and confirms the dialog. The started intent must name PassDetails
		// and carry an EtichettaListaSatPass marked as coming from "ForecastList".
		a.getListView().performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOK).performClick();
		Intent dettaglio = shadowOf(a).getNextStartedActivity();
		assertEquals(PassDetails.class.getName(), dettaglio.getComponent().getClassName());
		assertEquals("ForecastList", ((EtichettaListaSatPass) dettaglio.getSerializableExtra("OGGETTOSELEZIONATO")).getFrom());

		// opened again with no current satellite, it shows the passes it keeps in memory
		CurrentSatList.setSat(null);
		ForecastVisibleList ancora = Robolectric.buildActivity(ForecastVisibleList.class).setup().get();
		Stazione.finisceTask();
		assertEquals(n, ancora.getListAdapter().getCount());

		// text typed on the list leaves the passes shown
		TextView titolo = ancora.findViewById(R.id.txtToolbarSilForecast);
		// The title's text size changing is the sign that the filter text has been handled. The
		// loop waits at most 100 × 20 ms = 2 s, idling the main looper each time.
		float dimensione = titolo.getTextSize();
		ancora.getListView().setFilterText("ISS");
		for (int i = 0; i < 100 && titolo.getTextSize() == dimensione; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(n, ancora.getListAdapter().getCount());
	}

	@Test
	public void lasciataDuranteIlCalcoloAlRitornoLoRifaPerIntero() throws Exception {
		ForecastVisibleList prima = Robolectric.buildActivity(ForecastVisibleList.class).setup().get();
		Stazione.finisceTask();
		int n = prima.getListAdapter().getCount();
		// Emptying the kept list makes the next screen compute from scratch instead of showing
		// what is in memory.
		CurrentSatList.setElencoListaVisibili(new java.util.ArrayList<>());

		// the screen goes off once the first passes are found, and comes back on
		ActivityController<ForecastVisibleList> schermo = Robolectric.buildActivity(ForecastVisibleList.class).setup();
		// The background work runs on a real thread. The loop waits until the screen has at least
		// one pass, or until the thread ends, and then pauses the screen while it is still
		// computing.
		Thread calcolo = new Thread(Stazione.sfondo::runAll);
		calcolo.start();
		while (calcolo.isAlive() && schermo.get().visiblePasses.isEmpty()) {
			Thread.sleep(1);
		}
		schermo.pause();
		calcolo.join();
		// opened meanwhile, the screen has all of them, not the part found before the pause
		ForecastVisibleList altra = Robolectric.buildActivity(ForecastVisibleList.class).setup().get();
		Stazione.finisceTask();
		assertEquals(n, altra.getListAdapter().getCount());
		// After resume, the screen that was paused must also reach the full count n.
		schermo.resume();
		Stazione.finisceTask();
		assertEquals(n, schermo.get().getListAdapter().getCount());
	}
}
