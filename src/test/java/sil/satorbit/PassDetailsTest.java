/*
 * Tests PassDetails, the single-pass screen, by opening it the way the app does. PassList is
 * built, a row tapped and its dialog confirmed, and the captured intent, carrying the pass under
 * OGGETTOSELEZIONATO, starts the screen. Stazione.imposta runs before each test, and the static
 * CurrentSatList station and satellite are cleared after. Each test ends with indietro or a full
 * destroy, so the screen's timer, beep thread and sensor listener stop.
 */
package sil.satorbit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.Series;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.ArrayList;
import java.util.Date;

import sil.SGP4.silvio.GlobalSilvio;
import sil.SGP4.silvio.GroundStationSilvio;
import sil.SGP4.silvio.PassSilvio;
import sil.SGP4.silvio.SatelliteSilvio;
import sil.satorbit.utilities.CurrentSatList;
import sil.satorbit.utilities.EtichettaListaSatPass;

@RunWith(RobolectricTestRunner.class)
public class PassDetailsTest {

	@Before
	public void setUp() {
		Stazione.imposta();
	}

	@After
	public void tearDown() {
		// These are static, so leaving them set would carry this test's station and satellite into
		// the next.
		CurrentSatList.setGROUND_STATION(null);
		CurrentSatList.setSat(null);
	}

	/** The first pass of the list, opened with its dialog's OK. */
	private static Intent primoPassaggio() {
		return passaggio(0);
	}

	/** The n-th pass of the list, opened with its dialog's OK. */
	private static Intent passaggio(int n) {
		PassList lista = Robolectric.buildActivity(PassList.class).setup().get();
		Stazione.finisceTask();
		// Tapping row n opens a confirmation dialog; its OK button is what starts PassDetails,
		// captured from the list's shadow.
		lista.getListView().performItemClick(null, n, n);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOKNl).performClick();
		return shadowOf(lista).getNextStartedActivity();
	}

	/** Back arrow: the timer and the beep stop and the screen closes. */
	static void indietro(PassDetails a) {
		((ViewGroup) a.findViewById(R.id.idNomeSat)).getChildAt(0).performClick();
		Stazione.finisceTask();
		// Finishing is the proof that the back arrow, the first child of idNomeSat, closed the
		// screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void mostraAosMaxLosEIlGraficoDelPassaggio() {
		Intent intent = primoPassaggio();
		PassSilvio p = ((EtichettaListaSatPass) intent.getSerializableExtra("OGGETTOSELEZIONATO")).getPassaggio();
		PassDetails a = Robolectric.buildActivity(PassDetails.class, intent).setup().get();
		// Draining the main looper lets work posted during setup fill the table and the graph
		// before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GlobalSilvio.getFormatTime24HOURFromCurrentLocale(p.getTimeAOSDate()), ((TextView) a.findViewById(R.id.tbl_TimeS)).getText().toString());
		assertEquals(GlobalSilvio.getFormatTime24HOURFromCurrentLocale(p.getTimeMAXDate()), ((TextView) a.findViewById(R.id.tbl_TimeH)).getText().toString());
		assertEquals(GlobalSilvio.getFormatTime24HOURFromCurrentLocale(p.getTimeLOSDate()), ((TextView) a.findViewById(R.id.tbl_TimeE)).getText().toString());
		assertEquals(p.getElevationMAX(), Double.parseDouble(((TextView) a.findViewById(R.id.tbl_AltitudeH)).getText().toString().replace("°", "")), 0.05);
		// Degree signs are stripped before parsing; elevation at AOS must read 0, the horizon.
		assertEquals(0.0, Double.parseDouble(((TextView) a.findViewById(R.id.tbl_AltitudeS)).getText().toString().replace("°", "")), 0.05);
		Series<?> elevazioni = ((GraphView) a.findViewById(R.id.mioGraph)).getSeries().get(0);
		assertFalse(elevazioni.isEmpty());
		// The first graph series is the elevation curve, so its peak must match the pass maximum
		// within 0.1.
		assertEquals(p.getElevationMAX(), elevazioni.getHighestValueY(), 0.1);
		indietro(a);
	}

	@Test
	public void duranteIlPassaggioSegueIlSatelliteDalVivo() throws Exception {
		// the place right below the ISS now: its pass is in progress
		SatelliteSilvio iss = Stazione.satellite("ISS (ZARYA)");
		Date ora = new Date();
		// The milliseconds within the current second are added as a day fraction, 1 ms being
		// 1/86400000 d.
		iss.calcola_dati_vettoriali(GlobalSilvio.getJDofDateObject(ora) + (ora.getTime() % 1000) / 86400000.0);
		float lat = (float) Math.toDegrees(iss.getLat()), lon = (float) Math.toDegrees(iss.getLon());
		RuntimeEnvironment.getApplication().getSharedPreferences("IMPOSTAZIONI", 0).edit()
				.putFloat("mycity-lat", lat).putFloat("mycity-lon", lon).commit();
		// Both the preferences and the static ground station are set to the point under the ISS,
		// so whichever one the screen reads, the pass is in progress.
		CurrentSatList.setGROUND_STATION(new GroundStationSilvio(lat, lon, 50f, "Roma"));

		ActivityController<PassDetails> controller = Robolectric.buildActivity(PassDetails.class, primoPassaggio()).setup();
		PassDetails a = controller.get();
		// Real time must pass for the screen's timer to run; the looper is then drained to apply
		// its updates.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((TextView) a.findViewById(R.id.txtTimeLeft)).getText().toString().startsWith(a.getString(R.string.txt_time)));
		assertTrue(((TextView) a.findViewById(R.id.titoloSat)).getText().toString().contains("Az:"));
		GraphView grafico = (GraphView) a.findViewById(R.id.mioGraph);
		// The live view must add series to the graph, with the second one already holding points.
		assertEquals(3, grafico.getSeries().size());
		assertFalse(grafico.getSeries().get(1).isEmpty());
		assertEquals(View.VISIBLE, a.findViewById(R.id.idVolumeIcon).getVisibility());
		// it beeps, and the volume keys set the alarm stream
		for (int i = 0; i < 20 && ShadowToneGenerator.getPlayedTones().isEmpty(); i++) Thread.sleep(50);
		assertFalse(ShadowToneGenerator.getPlayedTones().isEmpty());
		AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		// From 3, one volume-up key must give 4 on the alarm stream, showing the screen routes
		// volume keys there.
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		// paused and resumed at once: one beep thread goes on, not two
		long bip = threadDelBip();
		// A pause and resume in a row must leave the beep-thread count unchanged after 700 ms, so
		// resume does not start a second thread while the first still runs.
		controller.pause().resume();
		Thread.sleep(700);
		assertEquals(bip, threadDelBip());
		indietro(a);
	}

	private static long threadDelBip() {
		// Counts live threads by class simple name, so the beep thread is seen without a reference
		// to it.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getClass().getSimpleName().equals("FindSoundThread")).count();
	}

	/** A flare, then a later normal pass published for the compass: it is drawn as a whole pass. */
	@Test
	public void laBussolaDisegnaUnPassaggioNormaleDopoUnFlare() {
		Intent intent = primoPassaggio();
		EtichettaListaSatPass flare = (EtichettaListaSatPass) intent.getSerializableExtra("OGGETTOSELEZIONATO");
		// The first pass becomes a flare: source PassIridium and a flare window from the maximum
		// to 10 s later.
		flare.setFrom("PassIridium");
		Date max = flare.getPassaggio().getTimeMAXDate();
		flare.getPassaggio().setStartFlareDate(max);
		flare.getPassaggio().setEndFlareDate(new Date(max.getTime() + 10000));
		intent.putExtra("OGGETTOSELEZIONATO", flare);
		PassDetails a = Robolectric.buildActivity(PassDetails.class, intent).setup().get();
		View bussola = a.findViewById(R.id.mioradarPassDetails);
		// each frame draws the same axes: the path is not carried over from frame to frame
		ArrayList<Integer> punti = new ArrayList<Integer>();
		// Both frames are drawn onto the same recording canvas, so identical frames leave two
		// identical halves in punti.
		Canvas tela = SatCompassActivityTest.tela(bussola, punti);
		bussola.draw(tela);
		// Between frames the second pass of the list is published through CurrentSatList, as the
		// compass would receive a later pass.
		CurrentSatList.setEtichettaListaSatPass((EtichettaListaSatPass) passaggio(1).getSerializableExtra("OGGETTOSELEZIONATO"));
		bussola.draw(tela);
		assertEquals(punti.subList(0, punti.size() / 2), punti.subList(punti.size() / 2, punti.size()));
		indietro(a);
	}

	/** Closed by the system (a rotation), not by back: the timer and the compass sensor stop. */
	@Test
	public void distruttaDalSistemaFermaTimerESensore() throws Exception {
		SensorManager sensori = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// An orientation sensor is added so that the screen can register a compass listener,
		// checked just below.
		shadowOf(sensori).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		ActivityController<PassDetails> controller = Robolectric.buildActivity(PassDetails.class, primoPassaggio()).setup();
		assertFalse(shadowOf(sensori).getListeners().isEmpty());
		// Destroying without the back arrow must still unregister the listener.
		controller.pause().stop().destroy();
		assertTrue(shadowOf(sensori).getListeners().isEmpty());
		TextView mancante = (TextView) controller.get().findViewById(R.id.txtTimeLeft);
		// The text is blanked after destroy; a timer still running would write to it again within
		// the 1.2 s wait.
		mancante.setText("");
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", mancante.getText().toString());
	}
}
