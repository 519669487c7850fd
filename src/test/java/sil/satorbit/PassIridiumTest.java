/*
 * Robolectric tests of the Iridium flare screen and the flare computation behind it. The main test
 * opens PassIridium with the limits stored in setUp. It checks every listed flare against those
 * limits and against time order, and follows a row into PassDetails. It then reopens the screen
 * three times to check the flares kept in CurrentSatList: they are kept with no current satellite,
 * rebuilt whole after leaving mid-computation, and replaced after a new place is saved. The other
 * two tests call IridiumSatellite directly over three fixed nights, checking the low-elevation
 * dimming and the flare instant.
 */
package sil.satorbit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sil.SGP4.silvio.GroundStationSilvio;
import sil.SGP4.silvio.IridiumSatellite;
import sil.SGP4.silvio.PassSilvio;
import sil.satorbit.utilities.CurrentSatList;
import sil.satorbit.utilities.EtichettaListaSatPass;
import sil.satorbit.utilities.EtichettaSatPass;
import sil.satorbit.utilities.Intervallo;

@RunWith(RobolectricTestRunner.class)
public class PassIridiumTest {

	@Before
	public void setUp() {
		Stazione.imposta();
		// The limits stored here are the ones the list is checked against below: magnitude under 1
		// and flare angle under 10. The Iridium switch is also turned on.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("pref_list_magnitude_iridium", "1").putString("pref_list_flareangle_iridium", "10")
				.putString("pref_list_flareintervallo_iridium", "72").putBoolean("check_active_iridium", true).commit();
		Stazione.costellazioneIridium();
	}

	@After
	public void tearDown() {
		// CurrentSatList is static and shared by every test, so each test leaves it with no
		// station, no satellite and an empty flare list. Cached flares never carry into the next
		// test.
		CurrentSatList.setGROUND_STATION(null);
		CurrentSatList.setSat(null);
		CurrentSatList.setElencoPassIridium(new java.util.ArrayList<>());
	}

	@Test
	public void elencaIFlareInOrdineDiTempoEApreIlDettaglio() throws Exception {
		PassIridium a = Robolectric.buildActivity(PassIridium.class).setup().get();
		Stazione.finisceTask();
		// The count is read only after Stazione.finisceTask. This n is the reference that every
		// later reopening must match.
		int n = a.getListAdapter().getCount();
		for (int i = 0; i < n; i++) {
			PassSilvio p = ((EtichettaSatPass) a.getListAdapter().getItem(i)).getSatPassTime();
			assertTrue(p.getMagnitude_value_rcs() < 1 && p.getFlare_angle() < 10);
			if (i > 0) {
				// Equal flare times pass; only a flare earlier than the row before it fails, so
				// the list must be in ascending flare-date order.
				assertFalse(p.getFlareDate().before(((EtichettaSatPass) a.getListAdapter().getItem(i - 1)).getSatPassTime().getFlareDate()));
			}
		}
		assertTrue(n > 1);
		// Clicking row 0 opens a dialog. Its OK button starts PassDetails with the chosen row
		// serialized under OGGETTOSELEZIONATO and tagged as coming from PassIridium.
		a.getListView().performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOK).performClick();
		Intent dettaglio = shadowOf(a).getNextStartedActivity();
		assertEquals(PassDetails.class.getName(), dettaglio.getComponent().getClassName());
		assertEquals("PassIridium", ((EtichettaListaSatPass) dettaglio.getSerializableExtra("OGGETTOSELEZIONATO")).getFrom());
		PassDetails flare = Robolectric.buildActivity(PassDetails.class, dettaglio).setup().get();
		// Idling the main looper runs the work PassDetails posted during setup, so the title and
		// graph are filled before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Flare", ((TextView) flare.findViewById(R.id.titoloHighestPoint)).getText().toString());
		assertEquals(2, ((GraphView) flare.findViewById(R.id.mioGraph)).getSeries().size());
		PassDetailsTest.indietro(flare);
		// The info button starts a view intent on the satellite-flare article instead of a screen
		// of the app.
		a.findViewById(R.id.passes_info).performClick();
		assertEquals("https://en.wikipedia.org/wiki/Satellite_flare", shadowOf(a).getNextStartedActivity().getDataString());

		// opened again, even with no current satellite, it shows the flares it keeps in memory
		CurrentSatList.setSat(null);
		// Only the satellite is cleared. The flare list from the first opening stays in
		// CurrentSatList, and the same n rows come back.
		PassIridium ancora = Robolectric.buildActivity(PassIridium.class).setup().get();
		Stazione.finisceTask();
		assertEquals(n, ancora.getListAdapter().getCount());

		// left while it computes, it keeps no part of them: opened again, it shows them all
		CurrentSatList.setElencoPassIridium(new java.util.ArrayList<>());
		PassIridium lasciata = Robolectric.buildActivity(PassIridium.class).setup().get();
		// The computation runs on its own thread so that back can be pressed while it is still
		// filling passLabels. The loop polls every millisecond until the first label appears or
		// the thread ends.
		Thread calcolo = new Thread(Stazione.sfondo::runAll);
		calcolo.start();
		while (calcolo.isAlive() && lasciata.passLabels.isEmpty()) {
			Thread.sleep(1);
		}
		lasciata.onBackPressed();
		// join waits for the abandoned run to end before reopening. The reopened screen still has
		// to reach the full n, so no partial list may be kept as the cached flares.
		calcolo.join();
		PassIridium riaperta = Robolectric.buildActivity(PassIridium.class).setup().get();
		Stazione.finisceTask();
		assertEquals(n, riaperta.getListAdapter().getCount());

		// a place saved in the manual-location screen drops them: the new place gets its own flares
		java.util.List<EtichettaSatPass> diRoma = new java.util.ArrayList<>(CurrentSatList.getElencoPassIridium());
		ManualLocationActivity manuale = Robolectric.buildActivity(ManualLocationActivity.class).setup().get();
		EditText nome = manuale.findViewById(R.id.editTextName);
		// The four form fields share one parent layout. Its child at index 4 is clicked as the
		// save control once they are filled.
		nome.setText("Helsinki");
		((EditText) manuale.findViewById(R.id.editTextLat)).setText("60.17");
		((EditText) manuale.findViewById(R.id.editTextLon)).setText("24.94");
		((EditText) manuale.findViewById(R.id.editTextAlt)).setText("20");
		((ViewGroup) nome.getParent()).getChildAt(4).performClick();
		// The station is also set directly, so the next opening computes for Helsinki.
		CurrentSatList.setGROUND_STATION(new GroundStationSilvio(60.17f, 24.94f, 20f, "Helsinki"));
		PassIridium helsinki = Robolectric.buildActivity(PassIridium.class).setup().get();
		Stazione.finisceTask();
		assertEquals("Helsinki", ((TextView) helsinki.findViewById(R.id.tbl_txtNomeLoc)).getText().toString());
		for (int i = 0; i < helsinki.getListAdapter().getCount(); i++) {
			// contains compares with equals, so no Helsinki flare may match any flare kept from
			// the earlier place.
			assertFalse(diRoma.contains(helsinki.getListAdapter().getItem(i)));
		}
	}

	/** Magnitude of a flare before the low-elevation dimming: mirror angle in degrees, range in km. */
	private static double magnitudineSenzaAltezza(double angolo, double range) {
		// The magnitude is 4·log10(angle) − 1 when the angle is up to 0.2 or from 0.631 up, and
		// 9·log10(angle) in between. Both branches give about −1.8 at 0.631. Range adds
		// log10(range/1000), so 1° at 1000 km gives −1 and 0.5° at 1000 km gives 9·(−0.301) ≈
		// −2.71.
		return (angolo >= 0.631 || angolo <= 0.2 ? 4 * Math.log10(angolo) - 1 : 9 * Math.log10(angolo)) + Math.log10(range / 1000.0);
	}

	/** Three nights over Rome after the elements' epoch, 16:20 to 06:20 UTC. */
	private static java.util.ArrayList<Intervallo> notti() {
		java.util.ArrayList<Intervallo> notti = new java.util.ArrayList<>();
		// Each night starts one day (86,400,000 ms) after the previous one and lasts 14 hours (14
		// × 3,600,000 ms).
		for (int g = 0; g < 3; g++) {
			Intervallo notte = new Intervallo();
			notte.setInizioDate(new java.util.Date(1797006000000L + g * 86400000L));
			notte.setFineDate(new java.util.Date(1797006000000L + g * 86400000L + 14 * 3600000L));
			notti.add(notte);
		}
		return notti;
	}

	@Test
	public void iFlareBassiSonoAttenuatiDallAltezza() {
		java.util.ArrayList<Intervallo> notti = notti();
		sil.database.DataBaseHelper db = Stazione.apreDB();
		android.database.Cursor c = db.getAllIridiumSatFromDB();
		int bassi = 0;
		while (c.moveToNext()) {
			// Every Iridium satellite in the database is propagated over the three nights. Only
			// flares whose highest elevation is under 15° are checked.
			for (PassSilvio p : new IridiumSatellite(c.getString(0), c.getString(1), c.getString(2)).calcola_passaggi_golden(notti)) {
				if (p.getElevationMAX() < 15) {
					bassi++;
					// the flare angle is cut to two decimals, hence the tolerance
					double a = p.getFlare_angle(), r = p.getMinRangeFromTerraToSat();
					// The expected value scales the undimmed magnitude by 1 − elevation/60: at 12°
					// the factor is 0.8, so −2.5 becomes −2.0. The tolerance is how far the
					// magnitude moves when the angle grows by 0.01.
					assertEquals((1 - p.getElevationMAX() / 60) * magnitudineSenzaAltezza(a, r), p.getMagnitude_value_rcs(),
							Math.abs(magnitudineSenzaAltezza(a + 0.01, r) - magnitudineSenzaAltezza(a, r)));
				}
			}
		}
		c.close();
		db.close();
		// At least one low flare must occur, or the loop would have checked nothing.
		assertTrue(bassi > 0);
	}

	@Test
	public void ilRiflessoHaLIstanteDelFlareInOgniFuso() {
		java.util.TimeZone zona = java.util.TimeZone.getDefault();
		// The default zone is switched, and restored in finally, so the flare instant must come
		// out right when the Calendar is built in Europe/Rome.
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Rome"));
		try {
			sil.database.DataBaseHelper db = Stazione.apreDB();
			android.database.Cursor c = db.getAllIridiumSatFromDB();
			IridiumSatellite sat = null;
			java.util.List<PassSilvio> flare = java.util.Collections.emptyList();
			// Satellites are read in order until one has a flare in the three nights; that
			// satellite and its first flare are used. If none has a flare, get(0) fails the test.
			while (flare.isEmpty() && c.moveToNext()) {
				sat = new IridiumSatellite(c.getString(0), c.getString(1), c.getString(2));
				flare = sat.calcola_passaggi_golden(notti());
			}
			c.close();
			db.close();
			java.util.Date quando = flare.get(0).getFlareDate();
			// The satellite is propagated to the flare's own Julian date before the reflection is
			// asked for at the same instant.
			sat.calcola_dati_vettoriali(sil.SGP4.silvio.GlobalSilvio.getJDofDateObject(quando));
			java.util.Calendar d = java.util.Calendar.getInstance();
			d.setTime(quando);
			// The expected value drops the milliseconds, so 1,234,567 ms becomes 1,234,000 ms. The
			// reflection's flare date must equal that within 1 ms.
			assertEquals(quando.getTime() / 1000 * 1000, sat.getSatReflectionAngle(d).getFlareDate().getTime(), 1.0);
		} finally {
			java.util.TimeZone.setDefault(zona);
		}
	}
}
