/*
 * Drives the globe screen MainActivity3D under Robolectric. The tests check that marks stand at
 * sub-points and that the info panel toggles. They also cover the Iridium fleet, a satellite added
 * from search, deletion, a return from settings, drawer navigation, the toolbar buttons, the
 * shared animation clock, footprints, starting without a city and rotation. Each test starts from
 * avvia, which saves Rome as the city and builds the activity with a CLEAR_TOP intent. Everything
 * the screen does on timers happens only when tick advances the main looper. The tests read the
 * activity's own fields (satellites, satMark, marksRenderer) to compare with a satellite
 * propagated independently.
 */
package sil.satorbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.glob3.mobile.generated.Geodetic3D;
import org.glob3.mobile.generated.Mark;
import org.glob3.mobile.generated.ShapesRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import sil.SGP4.silvio.SatelliteSilvio;
import sil.satorbit.help.HelpMain;
import sil.satorbit.utilities.CurrentSatList;
import sil.satorbit.utilities.SatSearch3D;

@RunWith(RobolectricTestRunner.class)
public class MainActivity3DTest {

    /**
     * Kept so the rotation test can send a configuration change to this same activity.
     */
    private ActivityController<MainActivity3D> controller;
    private MainActivity3D a;

    /** As OsmActivity's drawer starts the globe: a saved city, then a plain CLEAR_TOP intent. */
    @Before
    public void avvia() {
        // The static flag is reset before each start so that an earlier test cannot change how the
        // globe opens.
        CurrentSatList.setCallFrom3D(false);
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences("IMPOSTAZIONI", 0).edit().putString("mycity-name", "Roma")
                .putFloat("mycity-lat", 41.9f).putFloat("mycity-lon", 12.5f).putFloat("mycity-alt", 20f).commit();
        Intent i = new Intent(ctx, MainActivity3D.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        controller = Robolectric.buildActivity(MainActivity3D.class, i).setup();
        a = controller.get();
        tick();
    }

    /**
     * Moves Robolectric's main-looper clock on by one second and runs everything due in that time.
     */
    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Clicks the button with this word (the drawer's buttons too: under Robolectric it never slides in). */
    private void clicca(String testo) {
        // Finds the first view showing the word. performClick returns true only when a click
        // listener ran, so a word with no handler fails.
        assertTrue(SettingsActivityTest.trova(a.getWindow().getDecorView(), testo).performClick());
        tick();
    }

    private Mark markDi(String nome) {
        for (Mark m : a.marksRenderer.get_marks()) {
            // Only the label's first line is compared, because a mark's label can hold more lines
            // after the name. The method returns null when no mark matches, which the tests use to
            // show that a mark is gone.
            if (m.getLabel().split("\n")[0].equals(nome)) {
                return m;
            }
        }
        return null;
    }

    /** The mark stands at the sub-point that the satellite's own TLE gives for the tick's time. */
    private void assertAlSubPoint(String nome, Mark mark) {
        // Builds a reference satellite from the database row (name and two TLE lines). It is
        // propagated to the same on-board JD as the activity's copy, so the two sub-points can
        // agree to 1e-6 degrees. The height compares kilometres × 1000 with the mark's metres,
        // within 1e-3 m.
        Cursor c = a.apreDB().getSatObjectFromSatNameFromDB(nome);
        c.moveToFirst();
        SatelliteSilvio atteso = new SatelliteSilvio(c.getString(0), c.getString(1), c.getString(2));
        c.close();
        for (SatelliteSilvio s : a.satellites) {
            if (s.getNome().equals(nome)) {
                atteso.calcola_dati_vettoriali(s.getTimeOnBoardInJD());
            }
        }
        Geodetic3D p = mark.getPosition();
        assertEquals(Math.toDegrees(atteso.getLat()), p._latitude._degrees, 1e-6);
        assertEquals(Math.toDegrees(atteso.getLon()), p._longitude._degrees, 1e-6);
        assertEquals(atteso.getAlt() * 1000, p._height, 1e-3);
    }

    @Test
    public void ilTickPortaIlMarkAlSubPointDelSatellite() {
        // The toolbar shows the source and the satellite count.
        assertEquals("SatOrbit (1 Sat)", ((TextView) a.findViewById(R.id.txtToolbarSil)).getText().toString());
        assertTrue(a.satMark.getLabel().startsWith("ISS (ZARYA)\n"));
        assertAlSubPoint("ISS (ZARYA)", a.satMark);
    }

    @Test
    public void toccareIlMarkRiempieIlPannelloInfo() {
        a.marksRenderer.touchMark(a.satMark);
        tick();
        assertEquals("ISS (ZARYA)", a.satMark.getSatcliccato().getNome());
        TextView lat = a.findViewById(R.id.tbl_txtLat);
        double gradi = Math.toDegrees(a.satellite.getLat());
        // The expected latitude is rounded to two decimals, given as an absolute value and
        // followed by the hemisphere. For example -33.9354° gives round(-3393.54) = -3394, so
        // "33.94S".
        assertEquals(Math.abs(Math.round(gradi * 100.0) / 100.0) + (gradi < 0 ? "S" : "N"), lat.getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.tbl_txtLon)).getText().length() > 1);
        assertTrue(((TextView) a.findViewById(R.id.tbl_txtSpeed)).getText().toString().endsWith(" km/h"));
        assertTrue(((TextView) a.findViewById(R.id.tbl_txtTleAge)).getText().toString().endsWith(" days"));
        assertTrue(((TextView) a.findViewById(R.id.tbl_txtRange)).getText().toString().startsWith("51.6"));
        assertFalse(((TextView) a.findViewById(R.id.txtSolarIllumination)).getText().toString().isEmpty());
        // A second touch on the same mark closes the panel, so its views are no longer found.
        a.marksRenderer.touchMark(a.satMark);
        assertEquals(null, a.findViewById(R.id.tbl_txtLat));
    }

    @Test
    public void laFlottaIridiumMetteUnMarkPerSatellite() {
        a.marksRenderer.touchMark(a.satMark);
        // The menu swaps the ISS for three Iridium satellites and closes the open panel.
        shadowOf(a).clickMenuItem(R.id.menuIridium);
        tick();
        assertEquals(null, a.findViewById(R.id.tbl_txtLat));
        assertEquals(3, a.satellites.size());
        for (SatelliteSilvio s : a.satellites) {
            assertTrue(s.getNome().startsWith("IRIDIUM") && markDi(s.getNome()) != null);
        }
        assertEquals(null, markDi("ISS (ZARYA)"));
        assertEquals("Iridium (3 Sat)", ((TextView) a.findViewById(R.id.txtToolbarSil)).getText().toString());
        // Two more ticks, so the positions are checked after the fleet has been moved by later
        // ticks and not only at creation.
        tick();
        tick();
        for (SatelliteSilvio s : a.satellites) {
            assertAlSubPoint(s.getNome(), markDi(s.getNome()));
        }
        SatelliteSilvio primo = a.satellites.iterator().next();
        a.marksRenderer.touchMark(markDi(primo.getNome()));
        tick();
        double gradi = Math.toDegrees(primo.getLat());
        assertEquals(Math.abs(Math.round(gradi * 100.0) / 100.0) + (gradi < 0 ? "S" : "N"),
                ((TextView) a.findViewById(R.id.tbl_txtLat)).getText().toString());
    }

    @Test
    public void unSatelliteSceltoInSatSearch3DHaIlSuoMark() {
        shadowOf(a).clickMenuItem(R.id.action_add_new_sat);
        Intent cerca = shadowOf(a).getNextStartedActivityForResult().intent;
        // the search's loading task runs to its end at once, as SatSearchActivityTest runs it
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SatSearch3D ricerca = Robolectric.buildActivity(SatSearch3D.class, cerca).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView lista = ricerca.findViewById(android.R.id.list);
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            // The NOAA 19 row is clicked through its own view, and the dialog is confirmed. The
            // search's result intent is then handed back to the globe.
            if (lista.getAdapter().getItem(i).equals("NOAA 19")) {
                lista.getAdapter().getView(i, null, lista).performClick();
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOK).performClick();
        shadowOf(a).receiveResult(cerca, Activity.RESULT_OK, shadowOf(ricerca).getResultIntent());
        tick();
        // The ISS plus NOAA 19 makes two satellites, and the added one switches the screen to
        // forceSingleSat.
        assertEquals(2, a.satellites.size());
        assertTrue(a.forceSingleSat);
        assertFalse(a.marksRenderer.get_marks().contains(null));
        assertAlSubPoint("NOAA 19", markDi("NOAA 19"));
        assertAlSubPoint("ISS (ZARYA)", markDi("ISS (ZARYA)"));
    }

    @Test
    public void ilPannelloCancellaToglieUnSatellite() {
        shadowOf(a).clickMenuItem(R.id.menuIridium);
        tick();
        shadowOf(a).clickMenuItem(R.id.action_delete);
        ListView lista = a.findViewById(R.id.list);
        // The name is read before the deletion so that its mark can be checked as gone afterwards.
        // Three satellites become two, and the list panel closes.
        String nome = ((SatelliteSilvio) lista.getAdapter().getItem(0)).getNome();
        lista.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOK).performClick();
        tick();
        assertEquals(2, a.satellites.size());
        assertEquals(null, markDi(nome));
        assertEquals(null, a.findViewById(R.id.list));
    }

    @Test
    public void tornareDaiSettingsNonAggiungeNulla() {
        clicca("Menu");
        clicca("Settings");
        Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // A RESULT_OK with an empty intent must change nothing: one satellite, and forceSingleSat
        // still false.
        shadowOf(a).receiveResult(settings, Activity.RESULT_OK, new Intent());
        tick();
        assertEquals(1, a.satellites.size());
        assertFalse(a.forceSingleSat);
    }

    @Test
    public void ilDrawerApreAboutETornaAllaMappa2D() {
        clicca("Menu");
        clicca("About");
        assertEquals(HelpMain.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        clicca("2D map");
        assertEquals(OsmActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Going to the 2D map finishes the globe activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void iBottoniSoleInfoETle() {
        clicca("TLE");
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Celestrack"));
        clicca("Sun");
        String sole = ShadowToast.getTextOfLatestToast();
        // The sun toast is accepted in either form: a duration that ends in minutes, seconds and a
        // trailing space, or the fixed illumination message.
        assertTrue(sole.matches(".* \\d+m \\d+s ") || sole.equals(a.getString(R.string.illumination_msg)));
        clicca("Info");
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("ISS (ZARYA)", info.getStringExtra("nomesat"));
    }

    /** Play, then the sun button and pause before the first animated tick; then a fleet animates on one clock. */
    @Test
    public void lAnimazioneHaUnSoloOrologio() {
        a.marksRenderer.touchMark(a.satMark);
        tick();
        a.findViewById(R.id.play).performClick();
        assertTrue(SettingsActivityTest.trova(a.getWindow().getDecorView(), "Sun").performClick());
        a.findViewById(R.id.pause).performClick();
        tick();
        // After the sun button and pause, the UTC field shows a plain HH:MM:SS time.
        assertTrue(((TextView) a.findViewById(R.id.tbl_txtTimeUTC)).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        a.findViewById(R.id.play).performClick();
        shadowOf(a).clickMenuItem(R.id.menuIridium);
        tick();
        double prima = a.satellites.iterator().next().getTimeOnBoardInJD();
        tick();
        for (SatelliteSilvio s : a.satellites) {
            // Each one-second tick moves every satellite on by 20 × 6 = 120 s, about 0.0013889
            // day. Equal steps within 1e-7 day (about 9 ms) show that the fleet runs on one clock.
            assertEquals(prima + 20 * 6 / 86400.0, s.getTimeOnBoardInJD(), 1e-7);
        }
    }

    /** Three near-Earth satellites at start: one footprint each on the globe. */
    @Test
    public void allAvvioUnaFootprintPerSatellite() throws Exception {
        for (String nome : new String[] {"ISS (ZARYA)", "NOAA 19", "IRIDIUM 7 [+]"}) {
            // Three satellites are queued in the static list, then a second globe is built with
            // the same intent.
            CurrentSatList.setElencoSatAddedFromCategory(Stazione.satellite(nome));
        }
        ActivityController<MainActivity3D> tre = Robolectric.buildActivity(MainActivity3D.class, a.getIntent()).setup();
        tick();
        // Reflection reads the private shapesRenderer and its _shapes list, which must hold one
        // shape per satellite. The second activity is destroyed at the end, because it was built
        // beside the first.
        Field renderer = MainActivity3D.class.getDeclaredField("shapesRenderer");
        Field forme = ShapesRenderer.class.getDeclaredField("_shapes");
        renderer.setAccessible(true);
        forme.setAccessible(true);
        assertEquals(3, ((List<?>) forme.get(renderer.get(tre.get()))).size());
        tre.destroy();
    }

    /** With no place saved, the globe holds no ground-station mark, and a satellite from the search runs the single-satellite tick. */
    @Test
    public void senzaCittaIlSatelliteAggiuntoSiMuove() {
        // Without "mycity-name" the saved place is gone. The globe is rebuilt with the same
        // intent.
        RuntimeEnvironment.getApplication().getSharedPreferences("IMPOSTAZIONI", 0).edit().remove("mycity-name").commit();
        a = Robolectric.buildActivity(MainActivity3D.class, a.getIntent()).setup().get();
        tick();
        shadowOf(a).clickMenuItem(R.id.action_add_new_sat);
        Intent cerca = shadowOf(a).getNextStartedActivityForResult().intent;
        // The result carries only the "satDaAggiungere" extra, so the search screen is not needed.
        shadowOf(a).receiveResult(cerca, Activity.RESULT_OK, new Intent().putExtra("satDaAggiungere", "NOAA 19"));
        tick();
        tick();
        assertTrue(a.forceSingleSat);
        assertFalse(a.marksRenderer.get_marks().contains(null));
        assertAlSubPoint("NOAA 19", markDi("NOAA 19"));
    }

    @Test
    public void ruotandoIlMarkPerdeLaDicitura() {
        // Switching to landscape goes through the controller. After it, the mark's label must be
        // the bare name with no second line.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        tick();
        assertEquals("ISS (ZARYA)", a.satMark.getLabel());
    }
}
