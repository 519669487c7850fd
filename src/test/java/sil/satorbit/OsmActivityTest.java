/*
 * Exercises OsmActivity, the home map, through start-up, ticks and user input under Robolectric.
 * Each test first seeds state: the IMPOSTAZIONI preferences, the default preferences, or the
 * satellite database opened through Stazione. It then starts the activity with avvia, which
 * records the controller so the @After hook can tear it down. Helpers read back what the screen
 * shows: dialog texts, markers by title, the seconds in the speed label, and whether a point falls
 * inside the shadow polygons. The static CurrentSatList is read to check the ground station the
 * activity published.
 */
package sil.satorbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.config.Configuration;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sil.SGP4.silvio.GlobalSilvio;
import sil.SGP4.silvio.PassSilvio;
import sil.SGP4.silvio.Posizione;
import sil.SGP4.silvio.SatelliteSilvio;
import sil.database.DataBaseHelper;
import sil.satorbit.utilities.CurrentSatList;
import sil.satorbit.utilities.EtichettaListaSatPass;

/**
 * The home map as the app starts it: the launcher intent, the saved location and the bundled catalogue.
 * Ticks are run by calling updateTime, the body of the 1 s timer.
 */
@RunWith(RobolectricTestRunner.class)
public class OsmActivityTest {

    /**
     * Application context for seeding preferences and building intents; preferences written
     * through it under the same name are the ones the activity reads.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Set by avvia and still null in a test that fails before starting the map, hence the null
     * check in chiude.
     */
    private ActivityController<OsmActivity> controller;

    @After
    public void chiude() {
        // Runs the full teardown so the activity's timers and listeners end with the test; a test
        // may also call this itself before starting a second activity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private OsmActivity avvia(Intent intent) {
        controller = Robolectric.buildActivity(OsmActivity.class, intent).setup();
        return controller.get();
    }

    private OsmActivity avvia() {
        return avvia(new Intent(ctx, OsmActivity.class));
    }

    /**
     * Home location Roma at 41.9, 12.5 and 50; commit is synchronous, so the values are written
     * before the activity reads them.
     */
    private void salvaLocalita() {
        ctx.getSharedPreferences("IMPOSTAZIONI", 0).edit().putString("mycity-name", "Roma")
                .putFloat("mycity-lat", 41.9f).putFloat("mycity-lon", 12.5f).putFloat("mycity-alt", 50f).commit();
    }

    /**
     * Dialog texts in show order, read from each dialog's txtMyDialog view; the list covers every
     * dialog shown so far in the test, so later checks index into it.
     */
    private static List<String> testiDialoghi() {
        List<String> testi = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            testi.add(((TextView) d.findViewById(R.id.txtMyDialog)).getText().toString());
        }
        return testi;
    }

    /**
     * First overlay that is a Marker with exactly this title, or null when none matches.
     */
    private static Marker marker(OsmActivity a, String titolo) {
        for (Overlay o : a.mapView.getOverlays()) {
            if (o instanceof Marker && titolo.equals(((Marker) o).getTitle())) {
                return (Marker) o;
            }
        }
        return null;
    }

    /** Whether a point lies inside the day/night shadow polygons (ray casting on lat/lon). */
    private static boolean inOmbra(OsmActivity a, double lat, double lon) {
        // dentro is not reset between polygons, so the result is the parity of edge crossings over
        // all three together.
        boolean dentro = false;
        for (Polygon pg : new Polygon[]{a.shadowPolygonA, a.shadowPolygonB, a.shadowPolygonC}) {
            List<GeoPoint> v = pg.getActualPoints();
            // j trails i by one and starts at the last vertex, so every edge, including the
            // closing one, is visited once.
            for (int i = 0, j = v.size() - 1; i < v.size(); j = i++) {
                GeoPoint p = v.get(i), q = v.get(j);
                // An edge counts only if it straddles the point's latitude, which also keeps the
                // divisor non-zero; its longitude at that latitude is interpolated and the point
                // toggles if it lies west of it. Example: edge (0,10)–(10,20) at lat 5 gives 10 +
                // 5·10/10 = 15, so lon 12 toggles.
                if ((p.getLatitude() > lat) != (q.getLatitude() > lat) && lon < p.getLongitude()
                        + (lat - p.getLatitude()) * (q.getLongitude() - p.getLongitude()) / (q.getLatitude() - p.getLatitude())) {
                    dentro = !dentro;
                }
            }
        }
        return dentro;
    }

    /**
     * Start-up must merge the default current set with what the database's current table holds:
     * NOAA 19 is added before launch, both satellites must be loaded and stored as satpref
     * favourites, and no warning dialog may appear.
     */
    @Test
    public void avvioCaricaTuttiISatellitiCorrentiLaLocalitaEIPreferiti() {
        salvaLocalita();
        DataBaseHelper db = Stazione.apreDB();
        db.inserisciNomeSatInCurrentDB("NOAA 19");
        db.close();
        OsmActivity a = avvia();
        HashSet<String> nomi = new HashSet<>();
        for (SatelliteSilvio s : a.satellites) {
            nomi.add(s.getNome());
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList("ISS (ZARYA)", "NOAA 19")), nomi);
        // Start-up publishes the saved location as the static ground station, which other screens
        // then read.
        assertEquals("Roma", CurrentSatList.getGROUND_STATION().getNomeLocalita());
        assertEquals(41.9, CurrentSatList.getGROUND_STATION().getDegLat(), 1e-5);
        // With a null default, a missing favourites set fails here with an exception rather than a
        // false assertion.
        String preferiti = ctx.getSharedPreferences("IMPOSTAZIONI", 0).getStringSet("satpref", null).toString();
        assertTrue(preferiti, preferiti.contains("ISS (ZARYA)") && preferiti.contains("NOAA 19"));
        assertTrue(testiDialoghi().isEmpty());
    }

    /**
     * With the catalogue table emptied and the interrupted-download flag set, start-up must show
     * the first-installation warning and then the interrupted-download notice, in that order.
     */
    @Test
    public void avvioSenzaCatalogoAvverteEBloccaIlDrawer() {
        DataBaseHelper db = Stazione.apreDB();
        db.eliminaSatCaricatiFromTabSatellite();
        db.close();
        ctx.getSharedPreferences("IMPOSTAZIONI", 0).edit().putBoolean("download-interrupted", true).commit();
        OsmActivity a = avvia();
        String primaInstallazione = a.getString(R.string.warning_first_installation);
        assertEquals(java.util.Arrays.asList(primaInstallazione, a.getString(R.string.progress_download_interrupted)),
                testiDialoghi());
        ListView drawer = a.findViewById(R.id.left_drawer);
        // Drawer position 2 must be refused with the first-installation warning again, the third
        // dialog overall, and must start nothing.
        drawer.performItemClick(null, 2, 2);
        assertEquals(primaInstallazione, testiDialoghi().get(2));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void dopoUnTickIlMarkerStaNelSottopuntoDelSatellite() {
        OsmActivity a = avvia();
        // One tick is enough to place satMarker; recomputing the same satellite at its on-board
        // Julian date must reproduce the marker's position to 1e-6 degrees.
        a.updateTime();
        SatelliteSilvio sat = a.satellites.iterator().next();
        GeoPoint p = a.satMarker.getPosition();
        sat.calcola_dati_vettoriali(sat.getTimeOnBoardInJD());
        // getLat and getLon are in radians, hence the conversions before comparing with the
        // marker's degrees.
        assertEquals(Math.toDegrees(sat.getLat()), p.getLatitude(), 1e-6);
        assertEquals(Math.toDegrees(sat.getLon()), p.getLongitude(), 1e-6);
        assertTrue(a.mapView.getOverlays().contains(a.satMarker));
        assertEquals("ISS (ZARYA)", a.satMarker.getTitle());
    }

    /**
     * The map must run from a local tile archive with no data connection, and draw the shadow, the
     * sun, the home marker, ground tracks and, with check_footprint on, the footprint.
     */
    @Test
    public void mappaOfflineConOmbraSoleCasaTracciaEFootprint() throws InterruptedException {
        salvaLocalita();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("check_footprint", true).commit();
        OsmActivity a = avvia();
        assertFalse(a.mapView.useDataConnection());
        assertEquals("wikimedia", a.mapView.getTileProvider().getTileSource().name());
        // The tile archive must already sit in osmdroid's base path when the map comes up.
        assertTrue(new File(Configuration.getInstance().getOsmdroidBasePath(), "maps.sqlite").exists());
        // the zoom 4 tile over Rome, loaded from the archive by osmdroid's background loaders
        Drawable tessera = null;
        // Tiles load on background threads, so the lookup is retried up to 50 times with 100 ms
        // sleeps, about 5 s in all.
        for (int i = 0; i < 50 && tessera == null; i++, Thread.sleep(100)) {
            tessera = a.mapView.getTileProvider().getMapTile(MapTileIndex.getTileIndex(4, 8, 5));
        }
        assertNotNull(tessera);
        GeoPoint sotto = a.sunMarker.getPosition();
        assertFalse(inOmbra(a, sotto.getLatitude(), sotto.getLongitude()));
        // The subsolar point must be lit and its antipode in shadow; the antipode flips the
        // latitude and shifts the longitude by 180 toward the other side so it stays within ±180.
        // Example: sun at (-20, 30) gives (20, -150).
        assertTrue(inOmbra(a, -sotto.getLatitude(), sotto.getLongitude() + (sotto.getLongitude() > 0 ? -180 : 180)));
        GeoPoint casa = marker(a, "mioposto").getPosition();
        assertEquals(41.9, casa.getLatitude(), 1e-5);
        // Vertices of all polylines are summed; at least 360 points shows that a full track was
        // drawn.
        int tracce = 0;
        for (Overlay o : a.mapView.getOverlays()) {
            tracce += o instanceof Polyline ? ((Polyline) o).getActualPoints().size() : 0;
        }
        assertTrue(tracce >= 360);
        // After two ticks the sun marker must match the sun position computed at the satellite's
        // on-board time.
        a.updateTime();
        a.updateTime();
        SatelliteSilvio sat = a.satellites.iterator().next();
        Posizione sole = GlobalSilvio.calcola_posizione_sole(sat.getTimeOnBoardInJD());
        assertEquals(Math.toDegrees(sole.getLat()), a.sunMarker.getPosition().getLatitude(), 1e-6);
        assertEquals(Math.toDegrees(sole.getLon()), a.sunMarker.getPosition().getLongitude(), 1e-6);
        // The footprint's first vertex is measured from the satellite marker in metres, converted
        // to km, and must match the horizon distance for the satellite's altitude within 50 km.
        GeoPoint bordo = a.footprintPolygon.getActualPoints().get(0);
        double raggioKm = a.satMarker.getPosition().distanceToAsDouble(bordo) / 1000.0;
        assertEquals(SatelliteSilvio.calculate_dist_horizon(sat.getAlt()), raggioKm, 50.0);
        // A fresh catalogue shows no TLE-age bar, so its view is absent.
        assertNull(a.findViewById(R.id.textAlert));
    }

    /**
     * A custom TLE labelled My TLE becomes the only current satellite; its epoch is old enough
     * that the alert bar must show its age in days.
     */
    @Test
    public void unTleVecchioDiPiuDiUnAnnoMostraLaBarraConLaSuaEta() {
        DataBaseHelper db = Stazione.apreDB();
        db.inserisciCustomTleSatInDB("NOAA VECCHIO",
                "1 33591U 09005A   25340.16300298  .00000451  00000-0  26450-3 0  9998",
                "2 33591  99.0226  60.7854 0014697 104.8667 255.4134 14.13241242819028", "My TLE", "", "33591", "2");
        db.eliminaContenutoSatCurrent();
        db.inserisciNomeSatInCurrentDB("NOAA VECCHIO");
        db.close();
        OsmActivity a = avvia();
        // Epoch: day 340 of 2025 at 0.16300298 d, in UTC.
        long epoca = Date.UTC(125, 11, 6, 0, 0, 0) + Math.round(0.16300298 * 86400000.0);
        // Age is rounded to whole days, the value the bar is expected to print between its prefix
        // and suffix texts.
        long giorni = Math.round((System.currentTimeMillis() - epoca) / 86400000.0);
        String testo = ((TextView) a.findViewById(R.id.textAlert)).getText().toString();
        assertEquals(a.getString(R.string.alert_prima) + " " + giorni + " " + a.getString(R.string.alert_giorni)
                + " " + a.getString(R.string.alert_dopo), testo);
        // The TLE-source toast must carry the source label stored with the TLE.
        a.apreInfoTleSource(null);
        assertEquals(a.getString(R.string.tle_source_label) + "My TLE", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A TLE whose satellite has decayed must show the decayed alert; drawer position 3, the pass
     * entry, must then be refused with the same text as a toast and start nothing.
     */
    @Test
    public void unSatelliteDecadutoMostraLAvvisoEBloccaIPassaggi() {
        salvaLocalita();
        DataBaseHelper db = Stazione.apreDB();
        db.inserisciCustomTleSatInDB("ISS DECADUTA",
                "1 25544U 98067A   25340.21833314  .00030416  00000-0  99999-0 0  9998",
                "2 25544  51.6454 243.6501 0007071 319.7888 121.5750 15.56059564943066", "My TLE", "", "25544", "2");
        db.eliminaContenutoSatCurrent();
        db.inserisciNomeSatInCurrentDB("ISS DECADUTA");
        db.close();
        OsmActivity a = avvia();
        String decaduto = a.getString(R.string.alert_decayed);
        assertEquals(decaduto, ((TextView) a.findViewById(R.id.textAlert)).getText().toString());
        ((ListView) a.findViewById(R.id.left_drawer)).performItemClick(null, 3, 3);
        assertEquals(decaduto, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /**
     * Tapping the info window opens the data panels, and after another tick they must show the
     * satellite state rounded to two decimals. Example: lat -12.345 rounds to -12.34 and shows as
     * 12.34S. Inclination goes from radians to deg in rangeText, and a second tap removes the
     * panel table.
     */
    @Test
    public void toccareIlSatelliteRiempieIPannelli() {
        salvaLocalita();
        OsmActivity a = avvia();
        a.updateTime();
        a.satMarker.getInfoWindow().getView().performClick();
        a.updateTime();
        SatelliteSilvio sat = a.satellites.iterator().next();
        sat.calcola_dati_vettoriali(sat.getTimeOnBoardInJD());
        double lat = Math.toDegrees(sat.getLat());
        assertEquals(Math.abs(Math.round(lat * 100.0) / 100.0) + (lat >= 0 ? "N" : "S"), a.latText.getText().toString());
        assertEquals(Math.abs(Math.round(sat.getAlt() * 100.0) / 100.0) + " km", a.altText.getText().toString());
        assertTrue(a.speedText.getText().toString().endsWith(" km/h"));
        assertTrue(a.tleAgeText.getText().toString().endsWith(a.getString(R.string.days)));
        assertTrue(a.timeUtcText.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals((Math.round(Math.toDegrees(sat.getElevation()) * 100.0) / 100.0) + "",
                a.elevationText.getText().toString());
        assertEquals((Math.round(sat.getData().inclo * 180.0 / Math.PI * 100.0) / 100.0) + " deg", a.rangeText.getText().toString());
        a.satMarker.getInfoWindow().getView().performClick();
        assertNull(a.findViewById(R.id.layoutTabella));
    }

    /**
     * Takes the last eight characters of the speed label as hh:mm:ss and returns seconds since
     * midnight; 01:02:03 gives 3723.
     */
    private static int secondiMostrati(OsmActivity a) {
        String t = ((TextView) a.findViewById(R.id.labelSpeed)).getText().toString();
        String[] hms = t.substring(t.length() - 8).split(":");
        return Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
    }

    @Test
    public void playAvanzaDelPassoDellaBarraPauseFermaStopTornaAdOra() {
        OsmActivity a = avvia();
        a.updateTime();
        a.lanciaInfoWindowClick();
        ((SeekBar) a.findViewById(R.id.seekBar)).setProgress(10);
        // With the seek bar at 10, play must advance the shown time by 60 s on each tick.
        a.findViewById(R.id.play).performClick();
        a.updateTime();
        int t1 = secondiMostrati(a);
        a.updateTime();
        // The difference is taken modulo a day so a wrap past midnight still counts: 23:59:30 to
        // 00:00:30 gives (30 - 86370 + 86400) % 86400 = 60.
        assertEquals(60, (secondiMostrati(a) - t1 + 86400) % 86400);
        // Pause must freeze the shown time across a tick.
        a.findViewById(R.id.pause).performClick();
        int t2 = secondiMostrati(a);
        a.updateTime();
        assertEquals(t2, secondiMostrati(a));
        // Stop returns to live time, whose label no longer carries the " - " separator.
        a.findViewById(R.id.stop).performClick();
        a.updateTime();
        String etichetta = ((TextView) a.findViewById(R.id.labelSpeed)).getText().toString();
        assertFalse(etichetta, etichetta.contains(" - "));
    }

    @Test
    public void contoAllaRovesciaSolareEInfoSatellite() {
        OsmActivity a = avvia();
        a.solarInfoClick(null);
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast is either the illumination message or a localized state prefix, matched
        // literally through Pattern.quote, followed by optional hours, then minutes and seconds,
        // e.g. prefix then "1h 5m 3s ".
        assertTrue(toast, toast.equals(a.getString(R.string.illumination_msg))
                || toast.matches("(" + Pattern.quote(a.getString(R.string.postSolarCountdownPenumbra)) + "|"
                + Pattern.quote(a.getString(R.string.postSolarCountdownUmbra)) + "|"
                + Pattern.quote(a.getString(R.string.postSolarCountdownIlluminated)) + ") (\\d+h )?\\d+m \\d+s "));
        // The info screen receives the satellite name and its info text.
        a.apreInfo(null);
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("ISS (ZARYA)", info.getStringExtra("nomesat"));
        assertTrue(info.getStringExtra("info").contains("Zarya"));
    }

    /**
     * A satellite with no info sheet, HST here, opens a web page for its designator instead of
     * InfoActivity.
     */
    @Test
    public void senzaSchedaInfoApreLaPaginaNssdc() {
        DataBaseHelper db = Stazione.apreDB();
        db.eliminaContenutoSatCurrent();
        db.inserisciNomeSatInCurrentDB("HST");
        db.close();
        OsmActivity a = avvia();
        a.apreInfo(null);
        assertEquals("https://nssdc.gsfc.nasa.gov/nmc/spacecraft/display.action?id=1990-037B",
                shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void ilDrawerApreLeSchermateConLeSueGuardie() {
        OsmActivity a = avvia();
        ListView drawer = a.findViewById(R.id.left_drawer);
        // Without a saved location, the pass entry must show only the location warning and start
        // nothing.
        drawer.performItemClick(null, 3, 3);
        assertEquals(java.util.Arrays.asList(a.getString(R.string.warning_localita)), testiDialoghi());
        assertNull(shadowOf(a).getNextStartedActivity());
        drawer.performItemClick(null, 4, 4);
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals("sil.satorbit.utilities.SatBrowserFirstCatActivity", browser.getComponent().getClassName());
        // assertEquals on the flags means CLEAR_TOP must be the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, browser.getFlags());
        // The first activity is torn down before restarting with a location, so the controller
        // field then refers only to the second one.
        chiude();
        salvaLocalita();
        a = avvia();
        ((ListView) a.findViewById(R.id.left_drawer)).performItemClick(null, 3, 3);
        assertEquals(PassList.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuEPulsantiDelDrawer() {
        OsmActivity a = avvia();
        shadowOf(a).clickMenuItem(R.id.action_toggle_sat);
        assertEquals("Satellite unlocked", ShadowToast.getTextOfLatestToast());
        shadowOf(a).clickMenuItem(R.id.action_download);
        assertEquals("sil.satorbit.utilities.SpaceTrack", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        shadowOf(a).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.apreAbout(null);
        assertEquals("sil.satorbit.help.HelpMain", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Centring and drawing once onto an off-screen bitmap of the map's size brings the projection
     * and the marker's drawn bounds up to date; the tap then lands 5 px above the projected point.
     */
    private static void tocca(OsmActivity a, Marker m) {
        a.mapView.getController().setCenter(m.getPosition());
        a.mapView.draw(new Canvas(Bitmap.createBitmap(a.mapView.getWidth(), a.mapView.getHeight(), Bitmap.Config.ARGB_8888)));
        Point p = a.mapView.getProjection().toPixels(m.getPosition(), null);
        m.onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y - 5, 0), a.mapView);
    }

    @Test
    public void zoomEToccoDiSoleECasa() {
        salvaLocalita();
        OsmActivity a = avvia();
        // Zooming is animated, so the main looper is run for 2 s before the level is read; one
        // step ends at 5.
        a.zoomPiu(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(5.0, a.mapView.getZoomLevelDouble(), 1e-9);
        tocca(a, marker(a, "mioposto"));
        // Home marker toast: the place name, then latitude and longitude on a second line.
        assertEquals("Roma\nLat: 41.9 - Lon: 12.5", ShadowToast.getTextOfLatestToast());
        tocca(a, a.sunMarker);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(a.getString(R.string.label_sun_toast) + "\nLat: "));
    }

    /**
     * An intent marked FromNotification carries the serialized pass as bytes; start-up must
     * forward it at once to PassDetails as a Serializable extra, with its from field kept.
     */
    @Test
    public void apertoDaUnaNotificaApreIDettagliDelPassaggio() {
        EtichettaListaSatPass pass = new EtichettaListaSatPass();
        pass.setPassaggio(new PassSilvio());
        pass.setFrom("PassList");
        Intent intent = new Intent(ctx, OsmActivity.class).putExtra("FromNotification", "notify")
                .putExtra("OGGETTOSELEZIONATO", CurrentSatList.createByteFromObject(pass));
        OsmActivity a = avvia(intent);
        Intent dettagli = shadowOf(a).getNextStartedActivity();
        assertEquals(PassDetails.class.getName(), dettagli.getComponent().getClassName());
        assertEquals("PassList", ((EtichettaListaSatPass) dettagli.getSerializableExtra("OGGETTOSELEZIONATO")).getFrom());
    }
}
