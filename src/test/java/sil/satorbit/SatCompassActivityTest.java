/*
 * Robolectric tests of the screen that lists satellites now above the station, with its map, radar
 * and globe views. apreSottoLaIss propagates the ISS 20 s ahead and stores the point beneath it,
 * or its antipode, as the saved city and the current station. It then opens the activity and waits
 * in tick for the first refresh, which shows up in CurrentSatList.getSatradar. Tests then select
 * row 0 and press the track, map, info or back controls, checking overlays, samples, marks and
 * started intents. setUp and tearDown keep the shared CurrentSatList statics empty between tests.
 */
package sil.satorbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.glob3.mobile.generated.Mark;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import sil.SGP4.silvio.GlobalSilvio;
import sil.SGP4.silvio.GroundStationSilvio;
import sil.SGP4.silvio.SatelliteSilvio;
import sil.database.DataBaseHelper;
import sil.satorbit.compass.CompassView;
import sil.satorbit.mondo3d.Mondo3DViewSopraCielo;
import sil.satorbit.utilities.CurrentSatList;
import sil.satorbit.utilities.MarkerOsmSilvio;

/** Satellites above the saved location now, on the shipped catalogue and the current clock. */
@RunWith(RobolectricTestRunner.class)
public class SatCompassActivityTest {

    /**
     * Kept so that tearDown can destroy the activity the test opened.
     */
    private org.robolectric.android.controller.ActivityController<SatCompassActivity> controller;
    private SatCompassActivity activity;
    private ListView lista;

    @Before
    public void setUp() {
        // Paused AsyncTasks run immediately on the calling thread, so background loading finishes
        // inside setup() and tick.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CurrentSatList.setMysatUp(new HashSet<SatelliteSilvio>());
        // The 45 deg radar preference is the elevation filter behind the Elev: > 45° label and the
        // check that the ISS is above 45°.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_list_radar", "45 deg").commit();
    }

    @After
    public void tearDown() {
        // A fresh test instance starts with controller null. It stays null if the test fails
        // before the screen is opened.
        if (controller != null) {
            controller.destroy();
        }
        CurrentSatList.setGROUND_STATION(null);
        CurrentSatList.setSatselezionato(null);
        CurrentSatList.setPass(null);
        CurrentSatList.setMysatUp(new HashSet<SatelliteSilvio>());
        CurrentSatList.setIsSkyMapOn(false);
    }

    /** Saves the city where the launcher reads it, under the ISS (or at its antipode), and opens the screen. */
    private void apreSottoLaIss(boolean antipodo) {
        DataBaseHelper db = Stazione.apreDB();
        Cursor c = db.getSatObjectFromSatNameFromDB("ISS (ZARYA)");
        c.moveToFirst();
        SatelliteSilvio iss = new SatelliteSilvio(c.getString(0), c.getString(1), c.getString(2));
        c.close();
        db.close();
        // A station at 0,0 is set before the ISS is propagated. The real one replaces it once the
        // point under the satellite is known.
        CurrentSatList.setGROUND_STATION(new GroundStationSilvio(0, 0, 0, "Zero"));
        // sopra la testa fra 20 s: sopra i 45° del filtro per circa un minuto e mezzo
        iss.calcola_dati_vettoriali(GlobalSilvio.getJDofDateObject(new Date(System.currentTimeMillis() + 20000)));
        // Latitude and longitude are converted from radians. The antipode negates latitude and
        // adds 180° without wrapping, so 30°, 100° becomes −30°, 280°.
        float lat = (float) Math.toDegrees(iss.getLat()) * (antipodo ? -1 : 1);
        float lon = (float) Math.toDegrees(iss.getLon()) + (antipodo ? 180 : 0);
        // The city is written where the launcher reads it and is also set as the current station,
        // so both see the same place.
        RuntimeEnvironment.getApplication().getSharedPreferences("IMPOSTAZIONI", 0).edit()
                .putString("mycity-name", "Sotto la ISS").putFloat("mycity-lat", lat).putFloat("mycity-lon", lon)
                .putFloat("mycity-alt", 0).commit();
        CurrentSatList.setGROUND_STATION(new GroundStationSilvio(lat, lon, 0, "Sotto la ISS"));
        controller = Robolectric.buildActivity(SatCompassActivity.class).setup();
        activity = controller.get();
        lista = (ListView) activity.findViewById(R.id.listcl);
        tick();
    }

    /** Waits for the next 3-s refresh that the timer posts to the main thread. */
    private void tick() {
        // Clearing satradar first means only a refresh after this call ends the wait. The wait is
        // up to 100 rounds of 50 ms, about 5 s, and each round idles the main looper so the posted
        // refresh can run.
        CurrentSatList.setSatradar(null);
        for (int i = 0; i < 100 && CurrentSatList.getSatradar() == null; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt fails the test as an unchecked exception, since tick declares none.
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String testo(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String riga(int posizione, int id) {
        // Each call builds a new row view with no recycled view, so it reflects the adapter's
        // current data.
        return ((TextView) lista.getAdapter().getView(posizione, null, lista).findViewById(id)).getText().toString();
    }

    private void tocca(int posizione) {
        // The position doubles as the row id, so the row is selected as a tap would select it.
        lista.performItemClick(null, posizione, posizione);
    }

    @Test
    public void laIssSopraLaTestaCompareConLaSuaElevazione() {
        apreSottoLaIss(false);
        ArrayList<String> caricati = new ArrayList<String>();
        for (SatelliteSilvio s : CurrentSatList.getMySatUp()) {
            caricati.add(s.getNome());
        }
        assertTrue(caricati.contains("ISS (ZARYA)"));
        // The loaded set holds the ISS and none of these three names, so not the whole catalogue
        // is loaded. The list then has the ISS as its only row.
        assertFalse(caricati.contains("XM-3") || caricati.contains("MOLNIYA 2-14") || caricati.contains("GPS BIIR-2  (PRN 13)"));
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("ISS (ZARYA)", riga(0, R.id.txtSatDescrizione));
        double elevazione = Double.parseDouble(riga(0, R.id.txtSatElevation));
        // The displayed elevation, parsed as a number, must match the refresh's value converted to
        // degrees, within 0.05.
        assertEquals(Math.toDegrees(CurrentSatList.getSatradar().get(0).getElevation()), elevazione, 0.05);
        assertTrue(elevazione > 45);
        assertEquals("Elev: > 45°", testo(R.id.txtSatInfoFilter));
    }

    @Test
    public void unSatelliteSottoLOrizzonteNonCompare() {
        apreSottoLaIss(true);
        // At the antipode the ISS is below the horizon, so no row appears and the empty-list text
        // is shown.
        assertEquals(0, lista.getAdapter().getCount());
        assertEquals(activity.getString(R.string.dicitura_lista_vuota), testo(R.id.emptyListaSatCompass));
    }

    private static MarkerOsmSilvio markerDelSatellite(MapView mappa) {
        MarkerOsmSilvio trovato = null;
        for (Overlay o : mappa.getOverlays()) {
            if (o instanceof MarkerOsmSilvio && ((MarkerOsmSilvio) o).getSat() != null) {
                // A second satellite marker fails here, so the map must hold exactly one. Markers
                // with no satellite are skipped.
                assertNull(trovato);
                trovato = (MarkerOsmSilvio) o;
            }
        }
        return trovato;
    }

    @Test
    public void laMappaSpostaIlMarkerSulPostoETracciaLaMezzOraSeguente() {
        apreSottoLaIss(false);
        MapView mappa = (MapView) activity.findViewById(R.id.mapPassDetailsUPONYOURSKY);
        MarkerOsmSilvio marker = markerDelSatellite(mappa);
        assertEquals("ISS (ZARYA)", marker.getSat().getNome());
        int overlay = mappa.getOverlays().size();
        tocca(0);
        activity.findViewById(R.id.idtrack).performClick();
        tick();
        // The marker object is moved, not rebuilt. Tracking adds exactly one overlay, a Polyline
        // at the previous end of the list.
        assertSame(marker, markerDelSatellite(mappa));
        assertEquals(overlay + 1, mappa.getOverlays().size());
        // un punto ogni 30 s, da adesso a fra mezz'ora
        assertEquals(61, activity.trackPositions.size());
        assertTrue(mappa.getOverlays().get(overlay) instanceof Polyline);
    }

    @Test
    public void ilRadarTracciaIlSelezionatoDaMezzOraFaAFraMezzOra() {
        // The orientation sensor must exist before the activity opens, so that its event can later
        // set the compass bearing.
        SensorManager sensori = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor orientamento = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensori).addSensor(orientamento);
        apreSottoLaIss(false);
        ((View) activity.findViewById(R.id.txtRadarTrackC).getParent()).performClick();
        // The parent of the radar label switches to the radar, and the Ursa icon turns the sky map
        // on.
        activity.findViewById(R.id.idUrsaIcon).performClick();
        assertTrue(CurrentSatList.isSkyMapOn);
        tocca(0);
        activity.findViewById(R.id.idtrack).performClick();
        // un campione ogni 30 s
        assertEquals(121, CurrentSatList.getPass().size());
        View radar = activity.findViewById(R.id.mioradar);
        // each frame draws the same axes: the path is not carried over from frame to frame
        ArrayList<Integer> punti = new ArrayList<Integer>();
        Canvas tela = tela(radar, punti);
        radar.draw(tela);
        radar.draw(tela);
        // The recorded counts are split in half, and the paths of the second draw must match those
        // of the first one by one.
        assertEquals(punti.subList(0, punti.size() / 2), punti.subList(punti.size() / 2, punti.size()));
        shadowOf(sensori).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientamento, new float[] {90f, 0f, 0f}).build());
        // An orientation reading with azimuth 90 becomes the compass bearing exactly.
        assertEquals(90f, ((CompassView) radar).getBearing(), 0f);
    }

    @Test
    public void ilGloboHaIlMarkDellaIssEIlTastoTracciaLeDaLaScia() {
        apreSottoLaIss(false);
        ((View) activity.findViewById(R.id.txt3Dcl).getParent()).performClick();
        // The globe is shown through the parent of its label, and a refresh then places the marks.
        tick();
        Mondo3DViewSopraCielo globo = (Mondo3DViewSopraCielo) activity.findViewById(R.id.glob3viewcompass);
        Mark iss = null;
        for (Mark m : globo.getTuttiIMarkPresenti()) {
            if (m.getLabel().equals("ISS (ZARYA)")) {
                iss = m;
            }
        }
        tocca(0);
        activity.findViewById(R.id.idtrack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tracking the selected row gives the ISS mark a trail once the main looper has run.
        assertNotNull(iss.getMarkTrail());
        tick();
        ArrayList<Mark> presenti = globo.getTuttiIMarkPresenti();
        // After a refresh, no mark appears twice in the globe's list.
        assertEquals(new HashSet<>(presenti).size(), presenti.size());

        // the ISS read again from the catalogue moves its own mark, and the place's mark has no track
        DataBaseHelper db = Stazione.apreDB();
        Cursor c = db.getSatObjectFromSatNameFromDB("ISS (ZARYA)");
        c.moveToFirst();
        HashSet<SatelliteSilvio> riletti = new HashSet<SatelliteSilvio>();
        riletti.add(new SatelliteSilvio(c.getString(0), c.getString(1), c.getString(2)));
        c.close();
        db.close();
        // A new SatelliteSilvio for the same satellite replaces the loaded set. The refresh must
        // then move the existing ISS mark rather than add a second one.
        CurrentSatList.setMysatUp(riletti);
        tick();
        presenti = globo.getTuttiIMarkPresenti();
        // Exactly two marks remain, the ISS and the place.
        assertEquals(2, presenti.size());
        for (Mark m : presenti) {
            if (m.getLabel().equals("Sotto la ISS")) {
                globo.disegnaTrackDaBarraSotto(m);
                shadowOf(Looper.getMainLooper()).idle();
                // Asking the place's mark for a track leaves it without a trail.
                assertNull(m.getMarkTrail());
            }
        }
    }

    @Test
    public void ilTastoMappaLaRendeCorrenteEApreLaMappa() {
        apreSottoLaIss(false);
        tocca(0);
        activity.findViewById(R.id.idmappacl).performClick();
        Intent avviata = shadowOf(activity).getNextStartedActivity();
        assertEquals(OsmActivity.class.getName(), avviata.getComponent().getClassName());
        // The map is started as a new task that clears the old one, with no other flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, avviata.getFlags());
        DataBaseHelper db = Stazione.apreDB();
        // The selected ISS becomes the only satellite in the database's current list.
        Cursor c = db.getAllSatNomeInCurrentDB();
        assertTrue(c.moveToFirst());
        assertEquals("ISS (ZARYA)", c.getString(0));
        assertFalse(c.moveToNext());
        c.close();
        db.close();
    }

    @Test
    public void ilTastoInfoApreLeNotizieDelSatellite() {
        apreSottoLaIss(false);
        tocca(0);
        activity.findViewById(R.id.idinfo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent avviata = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), avviata.getComponent().getClassName());
        // The info text passed to InfoActivity mentions Zarya.
        assertTrue(avviata.getStringExtra("info").contains("Zarya"));
    }

    @Test
    public void indietroTornaAllaMappaPrincipale() {
        apreSottoLaIss(false);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Intent avviata = shadowOf(activity).getNextStartedActivity();
        assertEquals(OsmActivity.class.getName(), avviata.getComponent().getClassName());
        // Back returns to the map with only FLAG_ACTIVITY_SINGLE_TOP, so an instance already on
        // top is reused.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, avviata.getFlags());
    }

    @Test
    public void senzaLocalitaIlDialogoChiudeLaSchermata() {
        // This test sets no station and no saved city, so the screen opens with a warning dialog.
        controller = Robolectric.buildActivity(SatCompassActivity.class).setup();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        dialogo.findViewById(R.id.btnDialogOK).performClick();
        assertTrue(controller.get().isFinishing());
    }

    /** Lays the view out on 400 pixels and gives a canvas that records the points of each path drawn on it. */
    static Canvas tela(View v, final List<Integer> punti) {
        // Measuring and laying out with exact 400 px specs gives the view its size before draw is
        // called directly.
        v.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 400, 400);
        return new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                // approximate(1f) samples the path within a 1 px error. The array length, three
                // floats per point, is recorded as the path's fingerprint.
                punti.add(path.approximate(1f).length);
                super.drawPath(path, paint);
            }
        };
    }
}
