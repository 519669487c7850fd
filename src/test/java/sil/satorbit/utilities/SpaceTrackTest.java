/*
 * Each test starts ServerTle on stubs/server with the utente/giusta account and runs AsyncTasks
 * inline. It also moves the default time zone so the clock reads minute 30, then builds
 * SpaceTrack. Most tests compare the catalogue names from nomi before and after a button press.
 * Stopping the server and restarting it on another folder or with another password changes what
 * the downloads find. After restores the time zone and stops the server.
 */
package sil.satorbit.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.ServerTle;
import sil.database.DataBaseHelper;
import sil.satorbit.OsmActivity;
import sil.satorbit.R;

/**
 * The download screen against the Celestrak and Space-Track replacement (stubs/server). The tasks
 * run on the test thread; their onPostExecute, which restarts the app with System.exit after a
 * download, is left unrun in the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class SpaceTrackTest {

    ServerTle server;
    SpaceTrack schermo;
    /**
     * Read when the test instance is created, before avvia changes the default, so ferma can put
     * it back.
     */
    TimeZone fuso = TimeZone.getDefault();

    @Before
    public void avvia() throws Exception {
        server = ServerTle.avvia(new File("stubs/server"), "utente", "giusta");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Space-Track takes downloads from minute 11 to 49
        orologioAlMinuto(30);
        schermo = Robolectric.buildActivity(SpaceTrack.class).setup().get();
    }

    /** A time zone that puts the clock's minute at minuto. */
    static void orologioAlMinuto(int minuto) {
        // d is the target minute minus the current UTC minute. With UTC at :42 and minuto 30, d is
        // -12, giving GMT-00:12 and a local minute of 30. With UTC at :17, d is 13, giving
        // GMT+00:13.
        int d = minuto - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.MINUTE);
        // d stays within -59 to 59, so the offset is always a whole zone under an hour.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s00:%02d", d < 0 ? "-" : "+", Math.abs(d))));
    }

    @After
    public void ferma() throws Exception {
        // TimeZone.setDefault is JVM-wide, so leaving the shifted zone would move the clock for
        // later tests.
        TimeZone.setDefault(fuso);
        server.ferma();
    }

    @Test
    public void celestrakMetteISatellitiNelCatalogo() {
        // The shipped catalogue, which must survive the download.
        List<String> spediti = nomi(schermo);
        schermo.findViewById(R.id.idcelestrack).performClick();
        List<String> nomi = nomi(schermo);
        assertTrue(nomi.contains("NOAA 18") && nomi.contains("CSS (TIANHE)") && nomi.contains("FUNCUBE-1 (AO-73)"));
        assertTrue(nomi.containsAll(spediti));
        // The default of true makes a missing flag fail the check; only a stored false passes.
        assertFalse(schermo.getSharedPreferences("IMPOSTAZIONI", 0).getBoolean("download-interrupted", true));

        // the process ends (its System.exit goes with the queue), and after the restart the map's
        // ISS is current and the browser keeps the shipped categories
        shadowOf(Looper.getMainLooper().getQueue()).reset();
        OsmActivity mappa = Robolectric.buildActivity(OsmActivity.class).setup().get();
        TextView avviso = mappa.findViewById(R.id.textAlert);
        // The alert view is either absent or shows something other than the decayed warning.
        assertTrue(avviso == null || !avviso.getText().toString().equals(mappa.getString(R.string.alert_decayed)));
        ListAdapter categorie = Robolectric.buildActivity(SatBrowserFirstCatActivity.class).setup().get().getListView().getAdapter();
        List<String> voci = new ArrayList<>();
        for (int i = 0; i < categorie.getCount(); i++) {
            voci.add(categorie.getItem(i).toString());
        }
        assertTrue(voci.contains("Scientific"));
    }

    @Test
    public void celestrakMetteUnNomeCheEParteDiUnAltro() throws Exception {
        // active.txt, read last, also has NOAA 1: the start of NOAA 15, stored from noaa.txt
        File dati = new File("target/tle-noaa1");
        new File(dati, "celestrak").mkdirs();
        // Copies every Celestrak file served by default, so only active.txt differs.
        for (File f : new File("stubs/server/celestrak").listFiles()) {
            Files.copy(f.toPath(), new File(dati, "celestrak/" + f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Appends a three-line set named NOAA 1 to the end of the copied active.txt.
        Files.write(new File(dati, "celestrak/active.txt").toPath(), ("NOAA 1\n"
                + "1 00001U 98030A   26345.50317130  .00000061  00000-0  43514-4 0 99932\n"
                + "2 00001  98.5431   3.1125 0009621  68.4120 291.8102 14.26785714451114\n").getBytes(), StandardOpenOption.APPEND);
        server.ferma();
        // The new server serves the copied folder with the same account.
        server = ServerTle.avvia(dati, "utente", "giusta");
        schermo.findViewById(R.id.idcelestrack).performClick();
        assertTrue(nomi(schermo).contains("NOAA 1"));
    }

    @Test
    public void celestrakCheNonRisponde_lasciaIlCatalogo() throws Exception {
        server.ferma();
        // A server rooted at target, where these tests write no celestrak folder, so the Celestrak
        // requests find none of the files.
        server = ServerTle.avvia(new File("target"), "utente", "giusta");
        List<String> prima = nomi(schermo);
        schermo.findViewById(R.id.idcelestrack).performClick();
        assertEquals(prima, nomi(schermo));
        // Here the default of false makes only a stored true pass.
        assertTrue(schermo.getSharedPreferences("IMPOSTAZIONI", 0).getBoolean("download-interrupted", false));
    }

    @Test
    public void spaceTrackRifiutaLaPasswordErrata_conLaGiustaArrivanoIPreferiti() {
        List<String> prima = nomi(schermo);
        // Opens the Space-Track login bar; nothing is downloaded yet.
        schermo.findViewById(R.id.idspacetrack).performClick();
        accede("sbagliata");
        // A wrong password gives st_login_error and leaves the catalogue untouched.
        assertEquals(schermo.getString(R.string.st_login_error), testo(R.id.txtInfoLog));
        assertEquals(prima, nomi(schermo));

        accede("giusta");
        assertEquals(schermo.getString(R.string.st_login_ok), testo(R.id.txtLogFeedback));
        ((EditText) schermo.findViewById(R.id.editTextFavourite)).setText("Stazioni");
        // Downloads the favourite named Stazioni.
        schermo.findViewById(R.id.imgDownFavourite).performClick();
        List<String> dopo = nomi(schermo);
        // The download replaces the catalogue: the favourite's satellites are in it and NOAA 19
        // from the shipped list is gone.
        assertTrue(dopo.contains("ISS (ZARYA)") && dopo.contains("TIANHE"));
        assertFalse(dopo.contains("NOAA 19"));
        // A Space-Track download stores SOURCE 1; the default of 0 makes a missing key fail.
        assertEquals(1, schermo.getSharedPreferences("IMPOSTAZIONI", 0).getInt("SOURCE", 0));
    }

    @Test
    public void spaceTrackCheRifiutaIlDownload_nonCancellaIlCatalogo() throws Exception {
        List<String> prima = nomi(schermo);
        schermo.findViewById(R.id.idspacetrack).performClick();
        accede("giusta");
        // the account changes on the server between the login and the download
        server.ferma();
        server = ServerTle.avvia(new File("stubs/server"), "utente", "nuova");
        // The full download is asked for with the old password, which the restarted server no
        // longer accepts.
        schermo.findViewById(R.id.imgDownFull).performClick();
        assertEquals(prima, nomi(schermo));
        // The error text shows only after the main looper runs what the task posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(schermo.getString(R.string.st_catalog_error_full), testo(R.id.txtLogFeedback));
    }

    @Test
    public void downloadRifiutatiDalleRegole() {
        List<String> prima = nomi(schermo);
        // Minute 55 lies outside the 11-to-49 window, so opening Space-Track only shows the timing
        // dialog.
        orologioAlMinuto(55);
        schermo.findViewById(R.id.idspacetrack).performClick();
        assertTrue(testoDelDialogo().startsWith(schermo.getString(R.string.progress_download_titolo_10to50)));

        // Wi-Fi only, and the device is on mobile data
        PreferenceManager.getDefaultSharedPreferences(schermo).edit().putBoolean("check_download_wifi", true).commit();
        // A fresh screen, built after the Wi-Fi-only setting is written.
        SpaceTrack soloWiFi = Robolectric.buildActivity(SpaceTrack.class).setup().get();
        soloWiFi.findViewById(R.id.idcelestrack).performClick();
        assertEquals(soloWiFi.getString(R.string.warning_no_wifi), testoDelDialogo());
        // Both screens use the same database, so schermo's context reads the same catalogue.
        assertEquals(prima, nomi(schermo));
    }

    private static String testoDelDialogo() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMyDialog)).getText().toString();
    }

    private void accede(String password) {
        ((EditText) schermo.findViewById(R.id.editTextUser)).setText("utente");
        ((EditText) schermo.findViewById(R.id.editTextPassword)).setText(password);
        // Presses the first Button that is a direct child of the Space-Track bar; nested views are
        // not searched.
        trova((ViewGroup) schermo.findViewById(R.id.idSpacetrackBar), Button.class).performClick();
        // Delivers the login result to the screen's views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String testo(int id) {
        return ((TextView) schermo.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first direct child of g that is of the given type, or null if there is none.
     */
    static <T extends View> T trova(ViewGroup g, Class<T> tipo) {
        for (int i = 0; i < g.getChildCount(); i++) {
            if (tipo.isInstance(g.getChildAt(i))) {
                return tipo.cast(g.getChildAt(i));
            }
        }
        return null;
    }

    static List<String> nomi(Context ctx) {
        return nomi(ctx, false);
    }

    /** The names of the catalogue, or of the current satellites, read through the app's helper. */
    static List<String> nomi(Context ctx, boolean correnti) {
        // Opens the catalogue in the same order as Stazione.apreDB: createDataBase, then
        // openDataBase.
        DataBaseHelper db = new DataBaseHelper(ctx);
        db.createDataBase();
        db.openDataBase();
        List<String> nomi = new ArrayList<>();
        // correnti chooses the current-satellite table over the full catalogue; column 0 is read
        // as the name.
        Cursor c = correnti ? db.getAllSatNomeInCurrentDB() : db.getAllSatNome();
        // moveToNext starts before the first row and visits every row; an empty table gives an
        // empty list.
        while (c.moveToNext()) {
            nomi.add(c.getString(0));
        }
        c.close();
        db.close();
        return nomi;
    }
}
