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
import sil.SGP4.silvio.PassSilvio;
import sil.satorbit.utilities.CurrentSatList;
import sil.satorbit.utilities.EtichettaListaSatPass;
import sil.satorbit.utilities.EtichettaSatPass;

@RunWith(RobolectricTestRunner.class)
public class PassIridiumTest {

	@Before
	public void setUp() {
		Stazione.imposta();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("pref_list_magnitude_iridium", "1").putString("pref_list_flareangle_iridium", "10")
				.putString("pref_list_flareintervallo_iridium", "72").putBoolean("check_active_iridium", true).commit();
		Stazione.costellazioneIridium();
	}

	@After
	public void tearDown() {
		CurrentSatList.setGROUND_STATION(null);
		CurrentSatList.setSat(null);
		CurrentSatList.setElencoPassIridium(new java.util.ArrayList<>());
	}

	@Test
	public void elencaIFlareInOrdineDiTempoEApreIlDettaglio() throws Exception {
		PassIridium a = Robolectric.buildActivity(PassIridium.class).setup().get();
		Stazione.finisceTask();
		int n = a.getListAdapter().getCount();
		for (int i = 0; i < n; i++) {
			PassSilvio p = ((EtichettaSatPass) a.getListAdapter().getItem(i)).getSatPassTime();
			assertTrue(p.getMagnitude_value_rcs() < 1 && p.getFlare_angle() < 10);
			if (i > 0) {
				assertFalse(p.getFlareDate().before(((EtichettaSatPass) a.getListAdapter().getItem(i - 1)).getSatPassTime().getFlareDate()));
			}
		}
		assertTrue(n > 1);
		a.getListView().performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOK).performClick();
		Intent dettaglio = shadowOf(a).getNextStartedActivity();
		assertEquals(PassDetails.class.getName(), dettaglio.getComponent().getClassName());
		assertEquals("PassIridium", ((EtichettaListaSatPass) dettaglio.getSerializableExtra("OGGETTOSELEZIONATO")).getFrom());
		PassDetails flare = Robolectric.buildActivity(PassDetails.class, dettaglio).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Flare", ((TextView) flare.findViewById(R.id.titoloHighestPoint)).getText().toString());
		assertEquals(2, ((GraphView) flare.findViewById(R.id.mioGraph)).getSeries().size());
		PassDetailsTest.indietro(flare);
		a.findViewById(R.id.passes_info).performClick();
		assertEquals("https://en.wikipedia.org/wiki/Satellite_flare", shadowOf(a).getNextStartedActivity().getDataString());

		// opened again, even with no current satellite, it shows the flares it keeps in memory
		CurrentSatList.setSat(null);
		PassIridium ancora = Robolectric.buildActivity(PassIridium.class).setup().get();
		Stazione.finisceTask();
		assertEquals(n, ancora.getListAdapter().getCount());

		// left while it computes, it keeps no part of them: opened again, it shows them all
		CurrentSatList.setElencoPassIridium(new java.util.ArrayList<>());
		PassIridium lasciata = Robolectric.buildActivity(PassIridium.class).setup().get();
		Thread calcolo = new Thread(Stazione.sfondo::runAll);
		calcolo.start();
		while (calcolo.isAlive() && lasciata.passLabels.isEmpty()) {
			Thread.sleep(1);
		}
		lasciata.onBackPressed();
		calcolo.join();
		PassIridium riaperta = Robolectric.buildActivity(PassIridium.class).setup().get();
		Stazione.finisceTask();
		assertEquals(n, riaperta.getListAdapter().getCount());

		// a place saved in the manual-location screen drops them: the new place gets its own flares
		java.util.List<EtichettaSatPass> diRoma = new java.util.ArrayList<>(CurrentSatList.getElencoPassIridium());
		ManualLocationActivity manuale = Robolectric.buildActivity(ManualLocationActivity.class).setup().get();
		EditText nome = manuale.findViewById(R.id.editTextName);
		nome.setText("Helsinki");
		((EditText) manuale.findViewById(R.id.editTextLat)).setText("60.17");
		((EditText) manuale.findViewById(R.id.editTextLon)).setText("24.94");
		((EditText) manuale.findViewById(R.id.editTextAlt)).setText("20");
		((ViewGroup) nome.getParent()).getChildAt(4).performClick();
		CurrentSatList.setGROUND_STATION(new GroundStationSilvio(60.17f, 24.94f, 20f, "Helsinki"));
		PassIridium helsinki = Robolectric.buildActivity(PassIridium.class).setup().get();
		Stazione.finisceTask();
		assertEquals("Helsinki", ((TextView) helsinki.findViewById(R.id.tbl_txtNomeLoc)).getText().toString());
		for (int i = 0; i < helsinki.getListAdapter().getCount(); i++) {
			assertFalse(diRoma.contains(helsinki.getListAdapter().getItem(i)));
		}
	}
}
