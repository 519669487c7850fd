/*
 * Shows the tracked satellites on an offline osmdroid tile map and, once a second, refreshes their
 * position, ground track, footprint, the sun marker and the day/night shading. onCreate loads
 * settings and the satellite list from the local database, builds the navigation drawer, then
 * builds the map in initOsmDroidMap. onStart schedules a Timer whose task posts updateTime to the
 * UI thread, and updateTime drives every later redraw. The ground track is cached in linkedlistLLA
 * and turned into polylines that TrackContainer remembers, so any code that clears the cache must
 * also clear the container before drawing again. Play, pause and stop switch between live time and
 * a simulated clock held in timeAnimazione.
 */
package sil.satorbit;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.infowindow.InfoWindow;
import org.osmdroid.views.util.constants.MathConstants;

import sil.SGP4.CSSI.SGP4utils;
import sil.SGP4.silvio.GlobalSilvio;
import sil.SGP4.silvio.GroundStationSilvio;
import sil.SGP4.silvio.Posizione;
import sil.SGP4.silvio.SatelliteSilvio;
import sil.SGP4.silvio.TestVs;
import sil.database.DataBaseHelper;
import sil.satorbit.help.HelpMain;
import sil.satorbit.utilities.CurrentSatList;
import sil.satorbit.utilities.EtichettaListaSatPass;
import sil.satorbit.utilities.FavouriteSatListManagement;
import sil.satorbit.utilities.FileTLECelestrack;
import sil.satorbit.utilities.LatLonAlt;
import sil.satorbit.utilities.MessaggioPerDialog;
import sil.satorbit.utilities.PuntoCardinale;
import sil.satorbit.utilities.SatBrowserFirstCatActivity;
import sil.satorbit.utilities.SatSearchOptionActivity;
import sil.satorbit.utilities.SoDownloadCelestrack;
import sil.satorbit.utilities.SpaceTrack;

/**
 * Main map screen. onCreate, the timer-driven updateTime and the click handlers all read and write
 * these fields. The timer posts its work through uiHandler, and DownloadCelestrackTLEAsyncTask
 * sends its database work through runOnUiThread, so the shared view and overlay state is touched
 * on the main thread.
 */
public class OsmActivity extends AppCompatActivity implements  Serializable,
        MathConstants
{

    Bitmap homeIcon;

    IMapController mapController;
    MapView mapView = null;
    /**
     * infoPanelOpen and speedPanelShown are always set and cleared together by
     * lanciaInfoWindowClick, and both are reset when updateTime sees landscape orientation.
     * groundInfoShown becomes true only when a ground station exists at the moment the panel
     * opens.
     */
    boolean infoPanelOpen = false;
    boolean groundInfoShown = false;
    boolean speedPanelShown = false;

    /**
     * Drawable used for the satellite marker that updateTime creates on its first tick.
     */
    int satIconRes = R.drawable.ic_sat_orange_xhdpi;

    /**
     * Home location. onCreate sets it to null when no city name is saved. A null value means no
     * home marker and no pass, compass or 3D screens from the drawer.
     */
    private LatLonAlt MYCITY = new LatLonAlt();
    /**
     * Static, and also handed to CurrentSatList so other screens can reach it. The drawer checks
     * it for null before opening any screen that needs an observer position.
     */
    static GroundStationSilvio groundStation;

    View satInfoView;
    LinearLayout satInfoTable;
    TextView latText;
    TextView lonText;
    TextView altText;
    TextView speedText;
    TextView tleAgeText;
    TextView timeUtcText;

    View groundInfoView;
    LinearLayout groundInfoTable;
    TextView azimuthText;
    TextView elevationText;
    TextView rangeText;

    View speedTimeView;
    private TextView txtLabelSpeed;
    private TextView txtspeedrate;
    private TextView txtSatPeriod;
    private TextView txtLabelSolar;

    private TextView txtTitolo;

    private LinearLayout mainlay;
    private ArrayList<String> arrayDesrcizioneDrawer;
    private DrawerAdapter drawerAdapter;

    private Dialog mProgress;
    private ProgressBar mProgressBar;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;

    /**
     * Display options read once in onCreate from the default preferences. Changing them takes
     * effect only when the activity is created again.
     */
    private boolean sunIsVisible;
    private boolean mappaCentrata;
    private String unitaMisura;

    /**
     * The footprint colour string is read only when the footprint is enabled and stays null
     * otherwise. Every Color.parseColor call on it sits behind an isFootprintEnabled check.
     */
    private boolean isFootprintEnabled;
    private String codColoreFootprintFromSettings;
    private boolean isDayNightOverlayEnabled;

    /**
     * When true, both the automatic first download and the menu download refuse to start unless
     * Wi-Fi is connected.
     */
    private boolean wifiOnlyDownload = false;

    public enum TleSource {
        CELESTRACK, SPACETRACK
    }

    /**
     * Chosen in onCreate from the integer SOURCE in IMPOSTAZIONI. It selects the drawer entries,
     * the drawer icons and which screen each drawer position opens.
     */
    private TleSource tleSource;
    /**
     * Last illumination text computed by updateTime. It is copied into the speed panel when
     * lanciaInfoWindowClick opens it, so the panel shows it before the next tick.
     */
    String solarLabel = "";
    /**
     * TLE age, in days, of the last satellite visited in initOsmDroidMap. It drives the startup
     * alert bar and the colours set when the info panel opens.
     */
    double tleAgeDays = 0.0;
    /**
     * Once any satellite falls outside the altitude window in initOsmDroidMap, this stays true for
     * the activity's lifetime. It suppresses track drawing and blocks the pass-list drawer entry.
     */
    private boolean isDecayed = false;
    private View barraAlertTle;
    private TextView alertText;
    /**
     * Created lazily on the first updateTime tick. The footprint update waits until it exists, so
     * the footprint first appears on the second tick.
     */
    Marker satMarker = null;
    /**
     * Cache of 360 ground-track points. An empty list is the signal for drawTrack and
     * drawTrackAnimazione to propagate again. eventoStop, onStop, onBackPressed and every animated
     * tick clear it.
     */
    private LinkedList<GeoPoint> linkedlistLLA = new LinkedList<>();

    /**
     * Limits the automatic first download to one attempt per activity instance, even though
     * updateTime runs every second.
     */
    boolean firstDownloadAttempted = false;
    Marker sunMarker = null;

    // animazioni
    private boolean animazione;
    /**
     * Simulated clock. It is null until the first animated tick, which starts it from the current
     * time, and eventoStop sets it back to null.
     */
    private Date timeAnimazione;

    private LatLng currSolePos;
    private double currentjd = 2458444.125;
    private SeekBar seekbar;
    private LinearLayout miozoomosm;
    private Date timeNow;


    /**
     * Counts updateTime ticks while the activity is active. The count delays live day/night
     * redraws until after the fifth tick and forces centring on the satellite during the first
     * two.
     */
    private int contatore = 0;

    /**
     * One-shot request set by eventoStop. The next updateTime tick recentres on the satellite and
     * then clears it.
     */
    private boolean eventoStopIsTriggered = false;
    Runnable lockCenterTask;
    Runnable unlockCenterTask;
    private boolean zoomControlIsVisible;
    /**
     * Set by onStart and onResume, cleared by onPause and onStop. updateTime returns immediately
     * while it is false, even though the Timer keeps firing.
     */
    private boolean osmIsActive;

    /**
     * Builds the screen in a fixed order: notification extras, osmdroid configuration, layout,
     * preferences, satellite list, drawer, map, and finally the pass-details screen when launched
     * from a notification. initOsmDroidMap must run after the loading loop because it propagates
     * and draws every satellite placed in the satellites set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // CASO: nuovo dagli shortcuts di attività in notifica
        boolean open_pass_details = false;
        EtichettaListaSatPass strObj_notProv = null;
        // A notification launch carries FromNotification equal to notify plus a serialized
        // EtichettaListaSatPass under OGGETTOSELEZIONATO. The object is rebuilt here but
        // PassDetails is started only at the end, after the map exists underneath it.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String value = (String) extras.get("FromNotification");
            if (value != null) {
                if (value.equals("notify")) {
                    byte[] strObj_not = extras.getByteArray("OGGETTOSELEZIONATO");
                    strObj_notProv = CurrentSatList.createObjectFromByte(strObj_not);
                    open_pass_details = true;
                }
            }

        }

        // The boolean result is discarded. The only effect here is the resolution dialog shown
        // when Google Play services report a user-resolvable error.
        isGooglePlayServicesAvailable(this);
        // requestWindowFeature must be called before setContentView further down. Here it is
        // applied only below API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // nasconde il titolo
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        timeNow = new Date();
        homeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_casa_red_small);

        //######### OSM Droid code start ######

        Context context = getApplicationContext();
        // osmdroid's base path points inside the app's private files directory, where the offline
        // tile archive and the database live.
        String recoveryCatalogPath =
                context.getFilesDir() + "/SatOrbit/data/database/";
        // The configuration is loaded and the base path set before setContentView, so the MapView
        // inflated from the layout is built with these settings.
        Configuration.getInstance().load(context, PreferenceManager.getDefaultSharedPreferences(context));

        // Default duration in milliseconds for map animations such as mapController.animateTo.
        // onPostCreate applies it again.
        Configuration.getInstance().setAnimationSpeedDefault(1000);
        Configuration.getInstance().setOsmdroidBasePath(new File(recoveryCatalogPath));

        // The first start copies the tile archive that the MapView looks for when it is built.
        dataBase = apreDB();
        setContentView(R.layout.activity_mappa_osm);

        // Two stores are used: the default preferences hold display options, and the private
        // IMPOSTAZIONI store holds the TLE source, the home location, the favourites and the
        // download flags.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        txtTitolo = (TextView) findViewById(R.id.txtToolbarSil);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Defaults when a key is missing: sun shown, kilometres, footprint off, terminator shown,
        // map locked on the satellite, any network allowed, zoom bar visible.
        sunIsVisible = sharedPref.getBoolean("check_sun", true);
        unitaMisura = sharedPref.getString("pref_list_unita_misura", "Kilometers");
        isFootprintEnabled = sharedPref.getBoolean("check_footprint", false);
        if (isFootprintEnabled) {
            codColoreFootprintFromSettings = sharedPref.getString("pref_footprint_color", "#40A9A9A9");
        }

        isDayNightOverlayEnabled = sharedPref.getBoolean("check_sun_terminator", true);
        mappaCentrata = sharedPref.getBoolean("check_sat_locked_onmap", true);
        wifiOnlyDownload = sharedPref.getBoolean("check_download_wifi", false);

        zoomControlIsVisible = sharedPref.getBoolean("check_builtin_zoom",true);

        SharedPreferences prefs = getSharedPreferences("IMPOSTAZIONI", Context.MODE_PRIVATE);

        // A missing SOURCE key reads as 0 and selects CELESTRACK. queryType is read
        // only for Space-Track.
        if (prefs.getInt("SOURCE", 0) == 0) {
            tleSource = TleSource.CELESTRACK;
        } else {
            tleSource = TleSource.SPACETRACK;
            queryType = prefs.getString("QUERY-TYPE", "Spacetrack_predef");
        }

        // The home location exists only when a non-empty city name is saved. Latitude, longitude
        // and altitude default to 0 when their keys are missing.
        String mycityName = prefs.getString("mycity-name", "");

        if (mycityName != "") {
            MYCITY.setLat(prefs.getFloat("mycity-lat", 0));
            MYCITY.setLon(prefs.getFloat("mycity-lon", 0));
            MYCITY.setAlt(prefs.getFloat("mycity-alt", 0));
            MYCITY.setDescrizione(mycityName);

            // The ground station is built from the stored coordinates and published to
            // CurrentSatList, where the pass, compass and 3D screens can pick it up.
            groundStation = new GroundStationSilvio(MYCITY.getLat(),
                    MYCITY.getLon(), MYCITY.getAlt(), MYCITY.getDescrizione());
            CurrentSatList.setGROUND_STATION(groundStation);
        } else {
            MYCITY = null;
            groundStation = null;
        }
        satellites = new HashSet();

        // Satellite names come from the current-selection table. An empty table adds one default
        // name, so the loop below always has a name to look up when the query succeeds.
        ArrayList<String> satelliteList = new ArrayList<>();

        // **** carica lista satelliti ****
        try {

            // Column 0 holds the name. Exceptions are swallowed, so a failing query leaves the
            // list with whatever names were read before the failure.
            cursor = dataBase.getAllSatNomeInCurrentDB();

            if (cursor.moveToFirst()) {
                do {
                    String nome = cursor.getString(0);
                    satelliteList.add(nome);
                } while (cursor.moveToNext());
            } else {
                satelliteList.add("ISS (ZARYA)");
            }


        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // **** fine carica lista nome satelliti nel DB

        for (String satName: satelliteList) {

            try {

                // Columns 0 to 2 of the matching row feed the SatelliteSilvio constructor, and
                // column 4 holds its source code, which apreInfoTleSource compares with "2".
                cursor = dataBase.getSatObjectFromSatNameFromDB(satName);

                if (cursor.moveToFirst()) {
                    do {
                        // Finding any satellite row means TLE data is installed, so the
                        // first-installation guards are lifted.
                        firstInstallation = false;
                        // Duplicate rows for the same name are skipped, so the set holds one
                        // object per name.
                        if (!isSatNameAlreadyPresent(cursor.getString(0))) {
                            SatelliteSilvio newSat = new SatelliteSilvio(cursor.getString(0),
                                    cursor.getString(1), cursor.getString(2));
                            newSat.setSource(cursor.getString(4));
                            // Time on board starts at now, so the first propagation in
                            // initOsmDroidMap describes the present position.
                            newSat.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(new Date()));
                            satellites.add(newSat);

                            // The last satellite loaded becomes the current satellite shared with
                            // other screens. It also decides the TLE-age colour thresholds and the
                            // period label.
                            CurrentSatList.setSat(newSat);

                            FavouriteSatListManagement favouriteSatListManagement =
                                    new FavouriteSatListManagement(prefs);
                            // The name is recorded in the favourites list kept in IMPOSTAZIONI.
                            favouriteSatListManagement.setValue(newSat.getNome());
                        }
                    } while (cursor.moveToNext());

                } else {
                    // The stored name no longer exists in the satellite table, so the first row of
                    // that table is used instead.
                    cursor = dataBase.getFirstSatObjectFromSatelliteTable();

                    if (cursor.moveToFirst()) {
                        do {
                            firstInstallation = false;
                            if (!isSatNameAlreadyPresent(cursor.getString(0))) {
                                SatelliteSilvio newSat = new SatelliteSilvio(cursor.getString(0),
                                        cursor.getString(1), cursor.getString(2));
                                newSat.setSource(cursor.getString(4));
                                newSat.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(new Date()));
                                satellites.add(newSat);
                                CurrentSatList.setSat(newSat);

                                // The current-selection table is emptied before the replacement
                                // name is inserted, so it ends up holding only that one name.
                                dataBase.eliminaContenutoSatCurrent();
                                dataBase.inserisciNomeSatInCurrentDB(newSat.getNome());

                                FavouriteSatListManagement favouriteSatListManagement =
                                        new FavouriteSatListManagement(prefs);
                                favouriteSatListManagement.setValue(newSat.getNome());
                            }
                        } while (cursor.moveToNext());
                    }

                    CurrentSatList.isDebug();

                    // This recomputes firstInstallation from primo_tentativo_status and overrides
                    // the false set above. It stays true until primoTentativoDownloadAutomatico
                    // has recorded an attempt, even when a fallback satellite was found.
                    prefs = getSharedPreferences("IMPOSTAZIONI", Context.MODE_PRIVATE);
                    firstInstallation = !prefs.getBoolean("primo_tentativo_status", false);

                    // An empty satellite table means no TLE data was ever installed, so the
                    // first-installation warning is shown at once.
                    if (dataBase.getAllNumberOfSatFromSatellite() < 1) {
                        showMessageDialog(getResources().getString(R.string.warning_first_installation));
                    }

                    FavouriteSatListManagement favouriteSatListManagement =
                            new FavouriteSatListManagement(prefs);
                    // The name that could not be found is removed from the favourites.
                    favouriteSatListManagement.rimuoveSingoloElemento(satName);

                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            //Fine carica satellite

            versionText = (TextView) mDrawerLayout
                    .findViewById(R.id.txtVersionDrawer);

            // The drawer footer shows the package version name. When the lookup fails, info stays
            // null and the text is left unchanged.
            PackageManager manager = this.getPackageManager();
            PackageInfo info = null;
            try {
                info = manager.getPackageInfo(this.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


            if (info != null) {
                versionText.setText("Version " + info.versionName);
            }

            mDrawerList = (ListView) findViewById(R.id.left_drawer);
            // Drawer entries depend on the source. Celestrak has its own array, the Space-Track
            // Iridium query gets the full array, and every other Space-Track query gets the
            // favourites array.
            String[] elementiDrawer = {""};

            if (tleSource.equals(TleSource.CELESTRACK)) {
                elementiDrawer = getResources().getStringArray(R.array.arrayDrawerCelestrack);
            } else if (tleSource.equals(TleSource.SPACETRACK)) {
                // Elemento: " Space Track ";
                if (queryType.equals("Spacetrack_predef_iridium")) {
                    elementiDrawer = getResources().getStringArray(R.array.arrayDrawerSpacetrackFull);
                } else if (queryType.equals("Spacetrack_fav") || queryType.equals("Spacetrack_predef")) {
                    elementiDrawer = getResources().getStringArray(R.array.arrayDrawerSpacetrackFav);
                } else {
                    elementiDrawer = getResources().getStringArray(R.array.arrayDrawerSpacetrackFav);
                }
            }

            // The ArrayList is handed to DrawerAdapter, which keeps this reference as its data.
            arrayDesrcizioneDrawer = new ArrayList<String>(Arrays.asList(elementiDrawer));
            drawerAdapter = new DrawerAdapter(this, R.layout.navdrawer_item, arrayDesrcizioneDrawer);
            mDrawerList.setAdapter(drawerAdapter);


        // Drawer positions map to screens, and the meaning of positions 4 to 6 depends on
        // tleSource and queryType. First installation takes precedence over every other check and
        // shows the first-installation warning. A missing ground station shows the location
        // warning for any screen that needs an observer.
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the map already on screen, so nothing is opened and the drawer
                // just closes.
                if (position == 0) {

                } else if (position == 1) {

                    // Position 1 opens the 3D view, which needs both installed TLE data and a
                    // ground station.
                    if (firstInstallation) {
                        showMessageDialog(getResources().getString(R.string.warning_first_installation));
                    } else {
                        if (groundStation != null) {
                            // Lancia intent 3d
                            Intent i = new Intent(OsmActivity.this, MainActivity3D.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            OsmActivity.this.startActivity(i);
                        } else {
                            showMessageDialog(getResources().getString(R.string.warning_localita));
                        }
                    }
                } else if (position == 2) {
                    // Position 2 opens the compass. The first-installation warning is preferred
                    // over the location warning when both apply.
                    if (groundStation == null || firstInstallation) {
                        if (!firstInstallation) {
                             showMessageDialog(getResources().getString(R.string.warning_localita));
                        } else {
                              showMessageDialog(getResources().getString(R.string.warning_first_installation));
                        }
                    } else {
                        Intent i = new Intent(OsmActivity.this, SatCompassActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        OsmActivity.this.startActivity(i);
                    }
                } else if (position == 3) {
                    // Position 3 opens the pass list. It is refused with a toast whenever any
                    // loaded satellite was found decayed.
                    if (isDecayed) {
                        String msg = getResources().getString(R.string.alert_decayed);
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

                    } else {
                        if (firstInstallation) {
                           showMessageDialog(getResources().getString(R.string.warning_first_installation));
                        } else if (groundStation != null) {

                            Intent i = new Intent(OsmActivity.this, PassList.class);
                            OsmActivity.this.startActivity(i);
                        } else {
                            showMessageDialog(getResources().getString(R.string.warning_localita));
                        }
                    }

                } else if (position == 4) {
                    /// *** apre activity  -----
                    if (tleSource.equals(TleSource.CELESTRACK)) {

                        // Position 4 is the satellite browser for Celestrak and the search options
                        // screen for Space-Track.
                        if (firstInstallation) {
                            showMessageDialog(getResources().getString(R.string.warning_first_installation));
                        } else {
                            Intent i = new Intent(OsmActivity.this, SatBrowserFirstCatActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            OsmActivity.this.startActivity(i);
                        }

                    } else if (tleSource.equals(TleSource.SPACETRACK)) {
                        // apre la ricerca satelliti
                        if (firstInstallation) {
                            showMessageDialog(getResources().getString(R.string.warning_first_installation));
                        } else { // non è primo download
                            Intent i = new Intent(OsmActivity.this, SatSearchOptionActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            OsmActivity.this.startActivity(i);
                        }
                    }
                } else if (position == 5) {
                    // Position 5 is the search screen for Celestrak. For Space-Track it opens the
                    // Iridium pass list under the Iridium query and the visible-pass forecast
                    // otherwise, and both need a ground station.
                    if (tleSource.equals(TleSource.CELESTRACK)) {
                        if (firstInstallation) {
                            showMessageDialog(getResources().getString(R.string.warning_first_installation));
                        } else {
                            Intent i = new Intent(OsmActivity.this, SatSearchOptionActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            OsmActivity.this.startActivity(i);
                        }
                    } else if (tleSource.equals(TleSource.SPACETRACK)) {

                        if (firstInstallation) {
                           showMessageDialog(getResources().getString(R.string.warning_first_installation));
                        } else {

                            if (queryType.equals("Spacetrack_predef_iridium")) {
                                if (groundStation != null) {
                                    Intent i = new Intent(OsmActivity.this, PassIridium.class);
                                    OsmActivity.this.startActivity(i);
                                } else {
                                    showMessageDialog(getResources().getString(R.string.warning_localita));
                                }
                            } else {
                                if (groundStation != null) {
                                    Intent i = new Intent(OsmActivity.this, ForecastVisibleList.class);
                                    OsmActivity.this.startActivity(i);
                                } else {
                                    showMessageDialog(getResources().getString(R.string.warning_localita));
                                }
                            }
                        }
                    }
                } else if (position == 6) {
                    // Position 6 is the Iridium pass list for Celestrak and the visible-pass
                    // forecast for Space-Track.
                    if (tleSource.equals(TleSource.CELESTRACK)) {
                        if (firstInstallation) {
                            showMessageDialog(getResources().getString(R.string.warning_first_installation));
                        } else {
                            if (groundStation != null) {
                                Intent i = new Intent(OsmActivity.this, PassIridium.class);
                                OsmActivity.this.startActivity(i);
                            } else {
                                showMessageDialog(getResources().getString(R.string.warning_localita));
                            }
                        }
                    } else if (tleSource.equals(TleSource.SPACETRACK)) { // Spacetrack

                        if (firstInstallation) {
                           showMessageDialog(getResources().getString(R.string.warning_first_installation));
                        } else {

                            if (groundStation != null) {
                                Intent i = new Intent(OsmActivity.this, ForecastVisibleList.class);
                                OsmActivity.this.startActivity(i);
                            } else {
                                showMessageDialog(getResources().getString(R.string.warning_localita));
                            }
                        }
                    }
                } else if (position == 7) {
                    // Position 7 opens the visible-pass forecast whatever the source, once TLE
                    // data and a ground station exist.
                    if (firstInstallation) {
                       showMessageDialog(getResources().getString(R.string.warning_first_installation));
                    } else {
                        if (groundStation != null) {
                            Intent i = new Intent(OsmActivity.this, ForecastVisibleList.class);
                            OsmActivity.this.startActivity(i);
                        } else {
                            showMessageDialog(getResources().getString(R.string.warning_localita));
                        }
                    }

                }

                // The drawer closes after every click, including those that only showed a warning.
                mDrawerLayout.closeDrawer(Gravity.START);

            } // chiude evento click
        });// chiude addSetOnItemClickListener


        mainlay = (LinearLayout) findViewById(R.id.mainlayoutpartenza);

    } // chiude ciclo for sui satelliti
        // The database opened in onCreate is closed once loading ends. Later reads call apreDB
        // again.
        dataBase.close();

        // INIT MAPPA OLMDROID
        initOsmDroidMap(sharedPref);
        // Forces a first paint with the overlays that initOsmDroidMap just added.
        mapView.invalidate();

        // Runnables that lock or unlock the map on the satellite when they run. updateTime reads
        // mappaCentrata on its next tick.
        lockCenterTask = new Runnable() {
            @Override
            public void run() {
                mappaCentrata = true;
            }
        };
        unlockCenterTask = new Runnable() {
            @Override
            public void run() {
                mappaCentrata = false;
            }
        };

        // Runs last, so the pass-details screen opens on top of a fully built map.
        if (open_pass_details) {
            Intent i = new Intent(this, PassDetails.class);
            i.putExtra("OGGETTOSELEZIONATO", strObj_notProv);
            startActivity(i);
        }

    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Reapplies the default map animation duration after creation has completed.
        Configuration.getInstance().setAnimationSpeedDefault(1000);

    }

    /**
     * Configures the offline map, adds the day/night polygons, the home marker and each
     * satellite's track and footprint, and then decides which alert bar, if any, to show. It
     * relies on the satellites set, mainlay and the preference fields that onCreate fills first.
     */
    private void initOsmDroidMap(SharedPreferences sharedPref) {

        // The flag is written to IMPOSTAZIONI by the download task when a file fails.
        boolean download_interrupted = getSharedPreferences("IMPOSTAZIONI", Context.MODE_PRIVATE)
                .getBoolean("download-interrupted", false);
        // Any download that failed on an earlier run is reported as soon as the map is built.
        if (download_interrupted) {
            String msg = getResources().getString(R.string.progress_download_interrupted);
            showMessageDialog(msg);
        }

        mapView = (MapView) findViewById(R.id.map);

        // Tile source covering zooms 0 to 6 with 256-pixel .png tiles and no server URLs. Combined
        // with setUseDataConnection(false), tiles come only from the local archive under the base
        // path.
        mapView.setTileSource(new XYTileSource("wikimedia",
                0, 6, 256, ".png", new String[]{}));
        mapView.setMultiTouchControls(true);

        // Zoom is clamped between 3 and 6, and 6 is also the highest zoom the tile source
        // provides.
        mapView.setMinZoomLevel(3.0);
        mapView.setMaxZoomLevel(6.0);
        mapView.setUseDataConnection(false); //keeps the mapView from loading online tiles using network connection.
        // The built-in zoom buttons are off and the custom bar replaces them. INVISIBLE hides the
        // bar but keeps its layout space.
        mapView.setBuiltInZoomControls(false);

        // ####### ZOOM BAR #############
        miozoomosm = ((LinearLayout) mainlay.findViewById(R.id.miozoomosm));
        if (zoomControlIsVisible) {
            miozoomosm.setVisibility(View.VISIBLE);
        } else {
            miozoomosm.setVisibility(View.INVISIBLE);
        }

        // ########### fine ZOOM BAR ############

        mapController = mapView.getController();
        // Starting zoom of 4, which lies inside the 3 to 6 clamp.
        mapController.setZoom(4.0);

        ImageView imgCentraSatellite = (ImageView) findViewById(R.id.imgCenterSat);

        // The centring icon starts in the state read from check_sat_locked_onmap. White means
        // locked and gray means unlocked.
        if (mappaCentrata) {
            imgCentraSatellite.setImageDrawable(getResources().getDrawable(R.drawable.ic_sat_center_white));
        } else {
            imgCentraSatellite.setImageDrawable(getResources().getDrawable(R.drawable.ic_sat_center_gray));
        }

        // The container must exist before drawTrack below, because addPolyline registers every
        // polyline in it.
        mTrackContainer = new TrackContainer(mapView);

        // Settings for Day/Night overlay

        shadowPolygonA.setFillColor(Color.argb(50, 0, 0, 0));
        // Argb alpha 50 out of 255 gives roughly 20 percent black. The three polygons are added
        // once here, and drawPolygonOmbra later only replaces their points, so the shadow overlays
        // are never duplicated.
        shadowPolygonA.setStrokeWidth(0.1f);
        mapView.getOverlayManager().add(shadowPolygonA);

        shadowPolygonB.setFillColor(Color.argb(50, 0, 0, 0));
        shadowPolygonB.setStrokeWidth(0.1f);
        mapView.getOverlayManager().add(shadowPolygonB);

        shadowPolygonC.setFillColor(Color.argb(50, 0, 0, 0));
        shadowPolygonC.setStrokeWidth(0.1f);
        mapView.getOverlayManager().add(shadowPolygonC);


        // With the terminator enabled, the shading is drawn at once here, because the live updates
        // in updateTime wait until after the fifth tick.
        if (isDayNightOverlayEnabled) {
            drawPolygonOmbra(GlobalSilvio.getJDofDateObject(new Date()));
        }

        // The factory attaches the coordinate toast to the "mioposto" title. The sun icon it sets
        // is then replaced with the house icon.
        if (MYCITY != null) {
            Marker mioposto = markerFactoryFromIcon(R.drawable.sun, "mioposto", false);
            mioposto.setPosition(new GeoPoint(MYCITY.getLat(), MYCITY.getLon()));
            mioposto.setIcon(getResources().getDrawable(R.drawable.ic_casa_red_small));
            mapView.getOverlays().add(mioposto);

        }

        // The attribution string is HTML, and LinkMovementMethod makes its links clickable.
        TextView txtCopyRight = (TextView) findViewById(R.id.txtcopyright);
        txtCopyRight.setMovementMethod(LinkMovementMethod.getInstance());
        txtCopyRight.setText(Html.fromHtml(getResources().getString(R.string.wikimedia_string)));

        // Each satellite is propagated to now before its altitude is checked, because the check
        // uses the position this call computes.
        for (SatelliteSilvio singleSat : satellites) {

            singleSat.setTimeOnBoardInJD(GlobalSilvio.getJDofDateObject(new Date()));
            // update sat position and velocity
            singleSat.calcola_dati_vettoriali(singleSat.getTimeOnBoardInJD());

            // An altitude below 100 or above 100000 km marks the satellite as decayed. The flag is
            // never reset, so satellites visited later also skip their track.
            if (singleSat.getAlt() < 100
                    || singleSat.getAlt() > 100000) {
                isDecayed = true;
            }

            if (!isDecayed) {
                drawTrack(singleSat);
            }

            // Overwritten on every pass, so with several satellites the stored age belongs to the
            // last one in the HashSet's iteration order.
            tleAgeDays = getTleAgeSilvio(singleSat);

            // The footprint polygon is added here with a colour but no points. updateTime fills in
            // its circle once satMarker exists.
            if (isFootprintEnabled) {
                int colorFootprint = Color.parseColor(codColoreFootprintFromSettings);
                double lon = singleSat.getLon() * 180.0 / Math.PI;
                double lat = singleSat.getLat() * 180.0 / Math.PI;

                GeoPoint geopoint = new GeoPoint(lat, lon);
                double dist_horizon = SatelliteSilvio.
                        calculate_dist_horizon(singleSat.getAlt());
                footprintPolygon = new Polygon();
                footprintPolygon.setStrokeWidth(0.5f);

                footprintPolygon.setFillColor(colorFootprint);

                mapView.getOverlayManager().add(footprintPolygon);
            } // end if
        }

        // A decayed satellite gets a red scrolling banner. Otherwise a TLE older than 10 days gets
        // an age banner, and younger TLEs get none.
        if (isDecayed) {
            // initialize alert
            barraAlertTle = getLayoutInflater().inflate(R.layout.alert_tle, null);
            if (barraAlertTle != null) {
                barraAlertTle.setBackgroundColor(Color.parseColor("#ffff0000"));
                alertText = (TextView) barraAlertTle.findViewById(R.id.textAlert);
                alertText.setTextColor(Color.parseColor("#ffffffff"));
                mainlay.addView(barraAlertTle);

                String alert1 = getResources().getString(R.string.alert_decayed);

                String alert = alert1;

                alertText.setText(alert);
                alertText.setSelected(true);
                alertText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                alertText.setSingleLine(true);

                alertText.setBackgroundColor(Color.parseColor("red"));
                alertText.setTextColor(Color.parseColor("white"));

            }
        } else if (tleAgeDays > 10.0) {

            // initialize alert
            barraAlertTle = getLayoutInflater().inflate(R.layout.alert_tle, null);
            if (barraAlertTle != null) {
                barraAlertTle.setBackgroundColor(Color.parseColor("#ffff0000"));
                alertText = (TextView) barraAlertTle.findViewById(R.id.textAlert);
                alertText.setTextColor(Color.parseColor("#ffffffff"));
                mainlay.addView(barraAlertTle);

                // The age banner rounds the days. For example, 13.6 days gives Math.round 14, so
                // the text is alert_prima, 14, alert_giorni and alert_dopo joined by spaces.
                String alert1 = getResources().getString(R.string.alert_prima);
                String alert2 = getResources().getString(R.string.alert_giorni);
                String alert3 = getResources().getString(R.string.alert_dopo);

                String alert = "";

                alert = alert1 + " " + Math.round(tleAgeDays) + " "
                        + alert2 + " " + alert3;

                alertText.setText(alert);
                alertText.setSelected(true);
                alertText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                alertText.setSingleLine(true);
                // This call repaints the banner only for ages above 12 days, which leaves the
                // colours set just above in place.
                setColorAvvertimentoTleAge(alertText, tleAgeDays);

            } else {
                // Reached only when inflating the alert layout returns null.
                Log.w("", "error");
            }

        } // fine else if

    }

    /**
     * Builds a marker with the given title and icon. With an info window, the bubble opens at once
     * and a marker click toggles the info panels through lanciaInfoWindowClick. The titles "sole"
     * and "mioposto" get a click listener that toasts coordinates rounded to two decimals, where
     * 41.8967 becomes 4189.67, rounds to 4190 and gives 41.9. The icon is set last, so callers can
     * replace it.
     */
    private Marker markerFactoryFromIcon(int icon, String title, boolean hasInfoWindow) {
        Marker marker = new Marker(mapView);
        marker.setTitle(title);
        if (hasInfoWindow) {
            MapCustomInfoBubble myInfoWindow = new MapCustomInfoBubble(mapView);
            marker.setInfoWindow(myInfoWindow);
            marker.showInfoWindow();
            marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker, MapView mapView) {
                    OsmActivity.this.lanciaInfoWindowClick();
                    return true;
                }
            });
        }
        if (title == "sole") {
            marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(final Marker marker, final MapView mapView) {
                    if (marker.getTitle() == "sole") {
                        // Reads currSolePos, which drawPolygonOmbra and updateTime keep current,
                        // so the toast shows the latest sun position.
                        String msg = getResources().getString(R.string.label_sun_toast) + "\nLat: " +
                                (Math.round(currSolePos.latitude * 100.0) / 100.0) +
                                " - Lon: " + (Math.round(currSolePos.longitude * 100.0) / 100.0);
                        Toast.makeText(OsmActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                    return true;
                }

            });
        } else if (title == "mioposto") {
            marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(final Marker marker, final MapView mapView) {
                    if (marker.getTitle() == "mioposto") {
                        // MYCITY is non-null here because the home marker is created only when a
                        // location is saved.
                        String msg = MYCITY.getDescrizione() + "\nLat: " +
                                (Math.round(MYCITY.getLat() * 100.0) / 100.0) +
                                " - Lon: " + (Math.round(MYCITY.getLon() * 100.0) / 100.0);
                        Toast.makeText(OsmActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                    return true;
                }

            });
        }
        marker.setIcon(getResources().getDrawable(icon));
        return marker;
    }

    /**
     * Filled in onCreate. Because it is a HashSet, its iteration order is unspecified, and code
     * that keeps the last satellite of a loop depends on that order.
     */
    HashSet<SatelliteSilvio> satellites;

    /**
     * TLE age in days: now minus the TLE epoch, both as UTC Julian Dates.
     */
    public double getTleAgeSilvio(SatelliteSilvio mySat) {
        // Age is today's Julian Date minus the TLE epoch. An epoch 5.25 days in the past gives
        // 5.25, and an epoch in the future gives a negative value, which is why the colour checks
        // use Math.abs.
        return SatelliteSilvio.getJDofDateObject(new Date()) - mySat.getData().jdsatepoch;
    }

    /**
     * Chooses thresholds by orbit class. Deep space turns red above 12 days and yellow above 7.
     * Near Earth turns red above 5 and yellow above 2. Anything else is green, so a near-Earth age
     * of 3.4 days is yellow. The class comes from CurrentSatList.getSat(), not from the satellite
     * the age was computed for.
     */
    private void setColorTleAge(TextView txtTleAge, double tleAge) {
        if (CurrentSatList.getSat().isDeepSpace()) { // geo type satellite
            if (Math.abs(tleAge) > 12) {
                txtTleAge.setBackgroundColor(Color.parseColor("red"));
                txtTleAge.setTextColor(Color.parseColor("white"));
            } else if (Math.abs(tleAge) > 7) {
                txtTleAge.setBackgroundColor(Color.parseColor("yellow"));
                txtTleAge.setTextColor(Color.parseColor("black"));
            } else {
                txtTleAge.setBackgroundColor(Color.parseColor("#ff99cc00"));
                txtTleAge.setTextColor(Color.parseColor("white"));
            }

        } else { // LEO type satellite

            if (Math.abs(tleAge) > 5) {
                txtTleAge.setBackgroundColor(Color.parseColor("red"));
                txtTleAge.setTextColor(Color.parseColor("white"));
            } else if (Math.abs(tleAge) > 2) {
                txtTleAge.setBackgroundColor(Color.parseColor("yellow"));
                txtTleAge.setTextColor(Color.parseColor("black"));
            } else {
                txtTleAge.setBackgroundColor(Color.parseColor("#ff99cc00"));
                txtTleAge.setTextColor(Color.parseColor("white"));
            }
        }
    }

    /**
     * Drawer button: opens the download screen and closes the drawer.
     */
    public void apreDownload(View view) {

        runDownloadActivity();
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Source code "2" on the current satellite is labelled My TLE. Every other code is labelled
     * from tleSource.
     */
    public void apreInfoTleSource(View view) {
        String tleSourceString = getString(R.string.tle_source_label);
        if (CurrentSatList.getSat().getSource().equals("2")) {
            tleSourceString += "My TLE";
        } else {
            if (tleSource.equals(TleSource.CELESTRACK)) {
                tleSourceString += "Celestrack";
            } else { // Spacetrack
                tleSourceString += "Space-Track";
            }
        }
        Toast.makeText(OsmActivity.this, tleSourceString, Toast.LENGTH_SHORT).show();
    }

    /**
     * Toggles the map lock and its icon. updateTime reads the flag, so the map follows the
     * satellite from the next tick. The action_toggle_sat menu item performs the same toggle.
     */
    public void centraSat(View view) {

        if (mappaCentrata) {
            mappaCentrata = false;
            ((ImageView) findViewById(R.id.imgCenterSat)).setImageDrawable(getResources().getDrawable(R.drawable.ic_sat_center_gray));
            Toast.makeText(this, "Satellite unlocked", Toast.LENGTH_SHORT).show();
        } else {
            mappaCentrata = true;
            ((ImageView) findViewById(R.id.imgCenterSat)).setImageDrawable(getResources().getDrawable(R.drawable.ic_sat_center_white));
            Toast.makeText(this, "Satellite locked", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns to live time. The track cache and polylines are cleared and redrawn from now, and
     * eventoStopIsTriggered makes the next tick recentre the map once.
     */
    public void eventoStop(View view) {
        ((ImageView) findViewById(R.id.stop)).setImageResource(R.drawable.ic_action_stop_blue);
        ((ImageView) findViewById(R.id.play)).setImageResource(R.drawable.ic_action_play);
        ((ImageView) findViewById(R.id.pause)).setImageResource(R.drawable.ic_action_pause);
        paused = false;
        animazione = false;
        timeNow = new Date();
        timeAnimazione = null;
        linkedlistLLA.clear();

        shadowLines.clear();
        // The shadow lines are recomputed for the current instant.
        shadowLines = GlobalSilvio.calcola_linea_ombra_osmdroid_new(GlobalSilvio.getJDofDateObject(new Date()));

        eventoStopIsTriggered = true;
        mTrackContainer.clear();
        for (SatelliteSilvio sat : satellites) {
            sat.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(new Date()));
            drawTrack(sat);
        }
        mapView.invalidate();

    }

    /**
     * Starts animation. Because eventoStop leaves timeAnimazione null, the first animated tick
     * starts from the current time.
     */
    public void eventoPlay(View view) {

        ((ImageView) findViewById(R.id.play)).setImageResource(R.drawable.ic_action_play_blue);
        ((ImageView) findViewById(R.id.pause)).setImageResource(R.drawable.ic_action_pause);
        ((ImageView) findViewById(R.id.stop)).setImageResource(R.drawable.ic_action_stop);

        paused = false;
        animazione = true;

    }

    /**
     * Freezes the simulated clock and skips the per-tick track redraw. Positions are still
     * recomputed from the frozen time on every tick.
     */
    boolean paused = false;

    public void eventoPause(View view) {
        ((ImageView) findViewById(R.id.pause)).setImageResource(R.drawable.ic_action_pause_blue);
        ((ImageView) findViewById(R.id.play)).setImageResource(R.drawable.ic_action_play);
        ((ImageView) findViewById(R.id.stop)).setImageResource(R.drawable.ic_action_stop);
        paused = true;
    }

    /**
     * Estimates when the satellite next changes illumination. It steps forward from the live or
     * simulated time for up to one orbital period and toasts the remaining time together with the
     * state being entered. An always-illuminated satellite or a deep-space satellite only gets the
     * illumination message.
     */
    public void solarInfoClick(View view) {
        Calendar myCal = null;

        if (animazione) {
            myCal = Calendar.getInstance();
            myCal.setTime(timeAnimazione);

        } else {
            myCal = Calendar.getInstance();
            myCal.setTime(new Date());
        }

        boolean periodSearch = false;
        // A 5-second search step. For a 92-minute orbit this gives at most 92 × 60 / 5 = 1104
        // propagations.
        int sec = 5;

        for (SatelliteSilvio sat : satellites) {

            if (!sat.isDeepSpace()) {
                // The cast truncates the period, so 92.7 minutes looks ahead 92 minutes.
                myCal.add(Calendar.MINUTE, (int) sat.getPeriod());
                Date future = myCal.getTime();

                // The always-illuminated check uses the instant one period ahead. A positive
                // result ends the whole method, including the remaining satellites.
                if (GlobalSilvio.testSeSempreIlluminato(sat, future)) {
                    Toast.makeText(this, R.string.illumination_msg, Toast.LENGTH_LONG).show();
                    return;

                } else { // **** ***  tutti i casi diversi da sempre illuminato !
                    if (animazione) {
                        myCal = Calendar.getInstance();
                        myCal.setTime(timeAnimazione);
                    } else {
                        myCal = Calendar.getInstance();
                        myCal.setTime(new Date());
                    }

                    sat.calcola_dati_vettoriali(GlobalSilvio.getJDofDateObject(myCal.getTime()));
                    sat.testEclipsed(GlobalSilvio.getJDofDateObject(myCal.getTime()));
                    SatelliteSilvio.SunCondition saStartCondition = sat.getSatEclipsCondition();

                    // cerca il prossimo cambio di illuminazione entro un periodo orbitale
                    while (!periodSearch && myCal.getTime().before(future)) {
                        sat.calcola_dati_vettoriali(GlobalSilvio.getJDofDateObject(myCal.getTime()));
                        sat.testEclipsed(GlobalSilvio.getJDofDateObject(myCal.getTime()));

                        if (sat.getSatEclipsCondition() != saStartCondition) {
                            Date futur = myCal.getTime();

                            if (animazione) {
                                timeNow = timeAnimazione;
                            } else {
                                timeNow = new Date();
                            }

                            // Remaining time is split into parts. For example, 754000 ms gives
                            // 754000/1000 % 60 = 34 s, 754000/60000 % 60 = 12 min and 0 h, so the
                            // shorter minutes-and-seconds toast is used.
                            long diff = futur.getTime() - timeNow.getTime();

                            long secondiRimanenti = diff / 1000 % 60;
                            long minutiRimanenti = diff / (60 * 1000) % 60;
                            long oreRimanenti = diff / (60 * 60 * 1000) % 60;

                            String testo = "";

                            // The message names the state that follows the starting one:
                            // illuminated leads to penumbra, penumbra to umbra, and umbra back to
                            // illuminated.
                            if (saStartCondition.equals(SatelliteSilvio.SunCondition.ILLUMINATED)) {
                                testo = getResources().getString(R.string.postSolarCountdownPenumbra);

                            } else if (saStartCondition.equals(SatelliteSilvio.SunCondition.PENUMBRA)) {
                                testo = getResources().getString(R.string.postSolarCountdownUmbra);

                            } else if (saStartCondition.equals(SatelliteSilvio.SunCondition.UMBRA)) {
                                testo = getResources().getString(R.string.postSolarCountdownIlluminated);

                            }
                            if (oreRimanenti != 0) {
                                Toast.makeText(this, testo + " " + Math.abs(oreRimanenti) + "h " +
                                        Math.abs(minutiRimanenti) + "m " + Math.abs(secondiRimanenti) + "s ", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(this, testo + " " + Math.abs(minutiRimanenti) + "m " +
                                        Math.abs(secondiRimanenti) + "s ", Toast.LENGTH_LONG).show();
                            }
                            periodSearch = true;
                        } else {
                            myCal.add(Calendar.SECOND, sec);
                        }
                    }
                }

            } else { // satellite deep space

                // Deep-space satellites are not searched and get the same illumination message.
                Toast.makeText(this, getResources().getString(R.string.illumination_msg), Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * A single formatter serves both the local header time and the UTC table time. updateTime sets
     * its time zone before each use.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * Uses the last satellite of the set. A stored description opens InfoActivity with the extras
     * info and nomesat. An empty description or "not found" opens an external web page keyed by
     * the satellite's international designator.
     */
    public void apreInfo(View view) {

        SatelliteSilvio selectedObject = null;
        for (SatelliteSilvio sat : satellites) {
            selectedObject = sat;
        }

        dataBase = apreDB();
        String descrizione = "";
        try {

            cursor = dataBase.getSatInfoFromSatNameFromDB(selectedObject.getNome());


            if (cursor.moveToFirst()) {
                do {
                    descrizione = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // tutti i campi sono stati già impostati allo stato di defaults
        } finally {
            if (cursor != null)
                cursor.close();
        }

        dataBase.close();

        // ********** LANCIA INTENT !!
        if (descrizione != null && !descrizione.equals("not found") && !descrizione.equals("")) {
            // Chiama INTENT- descrizione !
            Bundle bundle = new Bundle();
            bundle.putString("info", descrizione);
            bundle.putString("nomesat", selectedObject.getNome());

            Intent i = new Intent(this, InfoActivity.class);
            i.putExtras(bundle);
            this.startActivity(i);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://nssdc.gsfc.nasa.gov/nmc/spacecraft/display.action?id="
                            + selectedObject.getIntlDesignatorSigla()));
            startActivity(intent);
        }
    }

    public void apreDrawer(View view) {
        mDrawerLayout.openDrawer(Gravity.START);
    }

    /**
     * Both TLE sources open the same download screen, with CLEAR_TOP.
     */
    public void runDownloadActivity() {
        Intent i = new Intent(this, SpaceTrack.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        OsmActivity.this.startActivity(i);
    }

    public void infoWindowClick(View view) {
        lanciaInfoWindowClick();

    }

    /**
     * Works only in portrait and once TLE data is installed. Each call toggles the speed panel,
     * the satellite table and, when a ground station exists, the ground table, inflating them into
     * mainlay on open and removing them on close. updateTime fills these views on every tick while
     * the flags are set.
     */
    public void lanciaInfoWindowClick() {
        if (!firstInstallation) {
            String orientamento = getRotation(getBaseContext());

            if (orientamento.equals("portrait")) {
                if (!infoPanelOpen) {
                    infoPanelOpen = true;
                    speedPanelShown = true;
                    speedTimeView = getLayoutInflater().inflate(R.layout.speedtime, null);

                    mainlay.addView(speedTimeView);

                    // The seek bar and speed labels are looked up on the activity, which finds
                    // them because speedTimeView was added to the layout just before.
                    seekbar = ((SeekBar) findViewById(R.id.seekBar));

                    txtspeedrate = (TextView) findViewById(R.id.speedrate);
                    txtLabelSpeed = (TextView) findViewById(R.id.labelSpeed);

                    txtSatPeriod = (TextView) speedTimeView.findViewById(R.id.timeOrbit);
                    txtLabelSolar = (TextView) speedTimeView.findViewById(R.id.txtSolarIllumination);
                    txtLabelSolar.setText(solarLabel);
                    txtLabelSolar.setSelected(true);


                    // The default progress of 20 means 20 × 6 = 120 simulated seconds per tick.
                    // updateTime reads getProgress on every tick, and the label is updated only
                    // when the user releases the bar.
                    seekbar.setProgress(20);
                    String etichetta = getResources().getString(R.string.etichetta_speed_step);
                    txtspeedrate.setText(etichetta + " " + (seekbar.getProgress() * 6) + " sec.");
                    seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        int progress = 20;      //defaults value of seekbar progress when starts

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                            progress = progresValue;
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            String etichetta = getResources().getString(R.string.etichetta_speed_step);
                            txtspeedrate.setText(etichetta + " " + (progress * 6) + " sec.");
                        }
                    });

                    LinearLayout mainlay2 = (LinearLayout) findViewById(R.id.mainlayoutpartenza);
                    satInfoView = getLayoutInflater().inflate(R.layout.satinfotabella, null);

                    mainlay2.addView(satInfoView);

                    satInfoTable = (LinearLayout) satInfoView.findViewById(R.id.layoutTabella);
                    latText = (TextView) satInfoView.findViewById(R.id.tbl_txtLat);
                    lonText = (TextView) satInfoView.findViewById(R.id.tbl_txtLon);
                    altText = (TextView) satInfoView.findViewById(R.id.tbl_txtAlt);
                    speedText = (TextView) satInfoView.findViewById(R.id.tbl_txtSpeed);
                    tleAgeText = (TextView) satInfoView.findViewById(R.id.tbl_txtTleAge);
                    timeUtcText = (TextView) satInfoView.findViewById(R.id.tbl_txtTimeUTC);


                    // Colours come from tleAgeDays computed in initOsmDroidMap, not from the age
                    // shown in the table.
                    setColorTleAge(tleAgeText, tleAgeDays);
                    setColorAvvertimentoTleAge(alertText, tleAgeDays);

                    if (groundStation != null) {
                        groundInfoShown = true;
                        LinearLayout mainlay2_ground = (LinearLayout) findViewById(R.id.mainlayoutpartenza);
                        groundInfoView = getLayoutInflater().inflate(R.layout.satinfofromgroundstationtabella, null);

                        mainlay2_ground.addView(groundInfoView);

                        groundInfoTable = (LinearLayout) groundInfoView.findViewById(R.id.layoutTabellaFromGround);
                        azimuthText = (TextView) groundInfoView.findViewById(R.id.tbl_txtAzim);
                        elevationText = (TextView) groundInfoView.findViewById(R.id.tbl_txtElev);
                        rangeText = (TextView) groundInfoView.findViewById(R.id.tbl_txtRange);

                    }

                } else {
                    // Closing removes the views from the layout, so the next open inflates fresh
                    // ones.
                    infoPanelOpen = false;
                    speedPanelShown = false;
                    ((LinearLayout) findViewById(R.id.mainlayoutpartenza)).removeView(satInfoView);

                    ((LinearLayout) findViewById(R.id.mainlayoutpartenza)).removeView(speedTimeView);

                    if (groundStation != null) {
                        groundInfoShown = false;
                        ((LinearLayout) findViewById(R.id.mainlayoutpartenza)).removeView(groundInfoView);

                    }
                }
            }
        } // if-chiude "first"
    }


    public void zoomPiu(View view) {
        mapController.zoomIn();
    }

    public void zoomMeno(View view) {
        mapController.zoomOut();
    }

    //##### OSMDroid widgets init #############
    // ############## OSMDroid tracks container for calculated track
    private TrackContainer mTrackContainer;

    /**
     * Remembers the polylines it added, so clear removes only track overlays and leaves markers,
     * the footprint and the shadow polygons on the map.
     */
    public class TrackContainer {
        ArrayList<Polyline> polylines = new ArrayList<Polyline>();
        MapView mapView;

        public TrackContainer(MapView mapView) {
            this.mapView = mapView;
        }

        public ArrayList<Polyline> getPolis() {
            return polylines;
        }

        public void addPolis(Polyline poli) {
            polylines.add(poli);
        }

        public void clear() {
            for (Polyline poli : polylines) {
                mapView.getOverlays().remove(poli);
            }
            polylines.clear();
            mapView.invalidate();
        }
    }

    // ############## fine container for calculated track

    public synchronized void drawTrack(SatelliteSilvio sat) {

        // Draws the ground track for a satellite in live mode. Each of the 360 points is step
        // seconds apart. A near-Earth orbit covers two periods, so 92 min gives 92·2·60/360 = 30 s
        // by integer division and 360 × 30 s = 180 min. A deep-space orbit covers one period, so
        // 1436 min gives 239 s.
        int period = (int) sat.getPeriod();
        int step;
        if (sat.isDeepSpace()) {
            step = Math.round((period * 60) / 360);// step espresso in secondi

        } else {
            step = Math.round((period * 2 * 60) / 360);// step espresso in secondi
        }

        // Points are computed only when the cache is empty. In live mode the run starts from now.
        // Otherwise it starts from the satellite's current time on board.
        if (linkedlistLLA.size() == 0) {

            if (!animazione) {
                sat.setTimeOnBoardInJD(GlobalSilvio.getJDofDateObject(new Date()));
            }
            for (int i = 0; i < 360; i++) {

                sat.calcola_dati_vettoriali(sat.getTimeOnBoardInJD());
                double lonDeg = (180 * sat.getLon()) / Math.PI;
                double latDeg = (180 * sat.getLat()) / Math.PI;
                GeoPoint geopoint = new GeoPoint(latDeg, lonDeg);
                linkedlistLLA.addLast(geopoint);
                // Each sample advances the on-board time by one step, which leaves it about two
                // periods (or one, for deep space) in the future.
                sat.addSecToTimeOnBoardJD(step);
            }
        }

        // Restores the on-board time to now after the sampling loop moved it forward.
        sat.setTimeOnBoardInJD(GlobalSilvio.getJDofDateObject(new Date()));

        LinkedList<GeoPoint> lineWorker = new LinkedList<GeoPoint>();
        String stringaContinuita = "";

        // Disegna composizione traces
        for (int i = 0; i < linkedlistLLA.size(); i++) {

            String stringaAttuale = "";

            // longitudine negativa o positiva
            if (linkedlistLLA.get(i).getLongitude() < 0) {
                stringaAttuale = "minore";
            } else {
                stringaAttuale = "maggiore";
            }

            // cambio di lato da longitudine positiva a negativa: chiude il tratto
            if (stringaAttuale == "minore" && stringaContinuita == "maggiore") {
                // A change of longitude sign closes the current segment with the crossing point,
                // and the same point then starts the next one. For example, 170, 179, -178, -170
                // gives the segments [170, 179, -178] and [-178, -170]. A change of sign at the
                // prime meridian splits the track too.
                lineWorker.add(linkedlistLLA.get(i));
                addPolyline(lineWorker);
                lineWorker.clear();

            }
            // cambio di lato da longitudine negativa a positiva: chiude il tratto
            else if (stringaAttuale == "maggiore" && stringaContinuita == "minore") {
                lineWorker.add(linkedlistLLA.get(i));
                addPolyline(lineWorker);
                lineWorker.clear();

            }
            // caso di continuità
            if (stringaAttuale == "minore") {
                lineWorker.add(linkedlistLLA.get(i));

            } else if (stringaAttuale == "maggiore") {
                lineWorker.add(linkedlistLLA.get(i));
            }

            stringaContinuita = stringaAttuale;
        } // fine ciclo for

        // The last open segment is drawn after the loop.
        if (lineWorker.size() > 0) {
            addPolyline(lineWorker);
            lineWorker.clear();
        }
    }

    /**
     * The animated variant samples from whatever time the caller set, which is timeAnimazione, and
     * then resets to timeAnimazione. updateTime clears the cache before every animated call, so
     * the track is recomputed on every tick.
     */
    public synchronized void drawTrackAnimazione(SatelliteSilvio sat) {

        int period = (int) sat.getPeriod();
        int step;
        if (sat.isDeepSpace()) {
            step = Math.round((period * 60) / 360);// step espresso in secondi
        } else {
            step = Math.round((period * 2 * 60) / 360);// step espresso in secondi
        }

        if (linkedlistLLA.size() == 0) {

            for (int i = 0; i < 360; i++) {
                sat.calcola_dati_vettoriali(sat.getTimeOnBoardInJD());
                double lonDeg = (180 * sat.getLon()) / Math.PI;
                double latDeg = (180 * sat.getLat()) / Math.PI;
                GeoPoint geopoint = new GeoPoint(latDeg, lonDeg);
                linkedlistLLA.addLast(geopoint);
                sat.addSecToTimeOnBoardJD(step);
            }
        }


        sat.setTimeOnBoardInJD(GlobalSilvio.getJDofDateObject(timeAnimazione));

        LinkedList<GeoPoint> lineWorker = new LinkedList<GeoPoint>();
        String stringaContinuita = "";

        // Disegna composizione traces
        for (int i = 0; i < linkedlistLLA.size(); i++) {

            String stringaAttuale = "";

            // longitudine negativa o positiva
            if (linkedlistLLA.get(i).getLongitude() < 0) {
                stringaAttuale = "minore";
            } else {
                stringaAttuale = "maggiore";
            }

            // cambio di lato da longitudine positiva a negativa: chiude il tratto
            if (stringaAttuale == "minore" && stringaContinuita == "maggiore") {
                lineWorker.add(linkedlistLLA.get(i));
                addPolyline(lineWorker);
                lineWorker.clear();
            }
            // cambio di lato da longitudine negativa a positiva: chiude il tratto
            else if (stringaAttuale == "maggiore" && stringaContinuita == "minore") {
                lineWorker.add(linkedlistLLA.get(i));
                addPolyline(lineWorker);
                lineWorker.clear();
            }
            // caso di continuità
            if (stringaAttuale == "minore") {
                lineWorker.add(linkedlistLLA.get(i));
            } else if (stringaAttuale == "maggiore") {
                lineWorker.add(linkedlistLLA.get(i));
            }

            stringaContinuita = stringaAttuale;
        } // fine ciclo for

        if (lineWorker.size() > 0) {
            addPolyline(lineWorker);
            lineWorker.clear();
        }
    }

    ArrayList<LinkedList<GeoPoint>> shadowLines = new ArrayList<LinkedList<GeoPoint>>();
    /**
     * Stays null unless the footprint is enabled, and every access to it sits behind that flag.
     */
    Polygon footprintPolygon = null;
    /**
     * Three reusable night polygons, needed because the terminator shape can be returned as up to
     * three separate outlines.
     */
    Polygon shadowPolygonA = new Polygon();
    Polygon shadowPolygonB = new Polygon();
    Polygon shadowPolygonC = new Polygon();

    /**
     * Updates the night shading and the sun marker for the given Julian Date. The shadow outlines
     * fill polygons A, B and C in order.
     */
    private void drawPolygonOmbra(double JD) {

        shadowLines = GlobalSilvio.calcola_linea_ombra_osmdroid_new(JD);
        // A null result returns early and also skips the sun marker update.
        if (shadowLines == null) {
            return;
        }

        if (shadowLines.size() != 0) {

            // Null outlines are skipped without using a slot, outlines beyond the third are
            // ignored, and a polygon with no new outline keeps its previous points.
            int polygonNum = 1;
            for (LinkedList<GeoPoint> line : shadowLines) {

                if (line != null) {
                    if (polygonNum == 1) {
                        shadowPolygonA.setFillColor(Color.argb(50, 0, 0, 0));
                        shadowPolygonA.setStrokeWidth(0.1f);
                        shadowPolygonA.setPoints(line);

                    } else if (polygonNum == 2) {
                        shadowPolygonB.setFillColor(Color.argb(50, 0, 0, 0));
                        shadowPolygonB.setStrokeWidth(0.1f);
                        shadowPolygonB.setPoints(line);

                    } else if (polygonNum == 3) {
                        shadowPolygonC.setFillColor(Color.argb(50, 0, 0, 0));
                        shadowPolygonC.setStrokeWidth(0.1f);
                        shadowPolygonC.setPoints(line);
                    }
                    polygonNum++;
                }
            }
        }

        // The sun position comes back in radians and is converted to degrees for the map.
        Posizione solePos = GlobalSilvio.calcola_posizione_sole(JD);
        currSolePos = new LatLng((solePos.getLat() * 180) / Math.PI, (solePos.getLon() * 180) / Math.PI);

        // The sun marker is created whatever the sunIsVisible setting. updateTime removes it again
        // on the next tick when the sun is turned off.
        if (sunMarker == null) {
            sunMarker = markerFactoryFromIcon(R.drawable.sun, "sole", false);
            sunMarker.setPosition(new GeoPoint(currSolePos.latitude, currSolePos.longitude));
            mapView.getOverlays().add(sunMarker);
        } else {
            sunMarker.setPosition(new GeoPoint(currSolePos.latitude, currSolePos.longitude));
        }
        mapView.invalidate();
    }

    // Methods to support adding Polilyne and updating (adding) to OSMDroid
    // mapview
    private void addPolyline(LinkedList<GeoPoint> list) {
        // Every track segment is a 2-pixel geodesic line without an info window. Registering it in
        // mTrackContainer is what lets clear remove it later.
        Polyline polyline = new Polyline(mapView);
        polyline.setColor(getResources().getColor(R.color.sat_color_verde_scuro));
        polyline.setWidth(2F);
        polyline.setGeodesic(true);
        polyline.setPoints(list);
        polyline.setInfoWindow(null);
        mTrackContainer.addPolis(polyline);
        mapView.getOverlays().add(polyline);
    }

    /**
     * Only TLEs older than 12 days in either direction recolour the alert. Younger ages leave the
     * current colours.
     */
    private void setColorAvvertimentoTleAge(TextView alertText, double tleAge) {
        if (Math.abs(tleAge) > 12) {
            alertText.setBackgroundColor(Color.parseColor("red"));
            alertText.setTextColor(Color.parseColor("white"));
        }
    }

    /**
     * Rebuilds MYCITY and groundStation from the mycity keys of the given preferences. An empty
     * name sets both to null, just as onCreate does.
     */
    private void showGroundStation(SharedPreferences sharedPref) {

        String mycityName = sharedPref.getString("mycity-name", "");

        if (mycityName != "") {

            MYCITY.setLat(sharedPref.getFloat("mycity-lat", 0));
            MYCITY.setLon(sharedPref.getFloat("mycity-lon", 0));
            MYCITY.setAlt(sharedPref.getFloat("mycity-alt", 0));
            MYCITY.setDescrizione(mycityName);

            groundStation = new GroundStationSilvio(MYCITY.getLat(),
                    MYCITY.getLon(), MYCITY.getAlt(), MYCITY.getDescrizione());
            CurrentSatList.setGROUND_STATION(groundStation);
        } else {
            MYCITY = null;
            groundStation = null;
        }

        if (MYCITY != null) {

            Marker mioposto = new Marker(mapView);
            mioposto.setPosition(new GeoPoint(groundStation.getDegLat(), groundStation.getDegLon()));
            mioposto.setIcon(getResources().getDrawable(R.drawable.ic_casa_red_small));

        }
    }


    /**
     * Guards against scheduling the update task twice when onStart runs again for the same
     * instance.
     */
    int timerStarted = 0;

    Timer updateTimer = new Timer();
    /**
     * Created while the activity is constructed on the main thread, so posted updateTime calls run
     * on the UI thread.
     */
    final Handler uiHandler = new Handler();
    Handler secondaryHandler = new Handler();

    /**
     * Any status other than SUCCESS returns false. The error dialog appears only for errors the
     * user can resolve.
     */
    public boolean isGooglePlayServicesAvailable(Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if (status != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability.getErrorDialog(activity, status, 2404).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Linear scan by name, so the cost grows with the number of loaded satellites.
     */
    private boolean isSatNameAlreadyPresent(String satNameFromDB) {
        for (SatelliteSilvio o : satellites) {
            if (o.getNome().equals(satNameFromDB)) {
                return true;
            }
        }
        return false;
    }

    /**
     * One-button message dialog. The layout's cancel button is hidden, so OK is the only way out.
     */
    protected void showMessageDialog(String message) {
        final Dialog dialog = new Dialog(OsmActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.my_dialog);
        TextView msg = (TextView) dialog.findViewById(R.id.txtMyDialog);
        msg.setText(message);
        Button bOK = (Button) dialog.findViewById(R.id.btnDialogOK);
        bOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                //Close
                dialog.dismiss();
            }
        });

        Button bCANCEL = (Button) dialog.findViewById(R.id.btnDialogAnnulla);
        bCANCEL.setVisibility(View.GONE);

        dialog.show();

    }

    /**
     * True only when a connectivity service and an active network both exist and the network is
     * connected or connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.getActiveNetworkInfo() != null &&  cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Checks the Wi-Fi network specifically. A null NetworkInfo counts as not connected.
     */
    public boolean isWiFiConnected() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (mWifi != null) {
            return mWifi.isConnected();
        }
        return false;
    }

    private boolean serviceIsAllowed;

    //########## Update position method code start

    public void updateTime() {
        // Runs about once a second from the Timer. It advances the live or simulated clock, then
        // recomputes and redraws every satellite, the sun, the footprint, the labels and the
        // panels. Nothing happens while the activity is not active or before the map exists.
        if (!osmIsActive) {
            return;
        }
        // Counted before any drawing, so the first tick sees 1, which matters for the centring and
        // shading thresholds below.
        contatore++;

        if (mapView != null) {
            // The automatic download starts only when the device is online, no TLE data is
            // installed and debug mode is off. After the first attempt it is not retried in this
            // instance.
            if(isOnline() && firstInstallation && !CurrentSatList.isDebug()) {
                if (!firstDownloadAttempted) {
                    primoTentativoDownloadAutomatico();
                }
                firstDownloadAttempted = true;
            }

            timeNow = new Date();

            if (!animazione) {
                if (isDayNightOverlayEnabled) {
                    // Live shading waits until after the fifth tick, because initOsmDroidMap
                    // already drew it at startup.
                    if (contatore > 5) {
                        drawPolygonOmbra(GlobalSilvio.getJDofDateObject(timeNow));
                    }
                }

            } else { // siamo in uno stato animato

                if (paused) {

                } else {
                    Calendar calendar = Calendar.getInstance();
                    if (timeAnimazione != null) {
                        calendar.setTime(timeAnimazione);
                    } else {
                        calendar.setTime(new java.util.Date());
                    }
                    // Each unpaused tick advances simulated time by progress × 6 seconds. The
                    // default 20 adds 120 s per real second, so animation runs about 120 times
                    // faster than real time.
                    calendar.add(Calendar.SECOND, (seekbar.getProgress() * 6));
                    timeAnimazione = calendar.getTime();

                    if (isDayNightOverlayEnabled) {
                        // Shading follows the simulated clock during animation.
                        shadowLines.clear(); // pulisce array shadowLines
                        drawPolygonOmbra(GlobalSilvio.getJDofDateObject(timeAnimazione));
                    }
                }
            }

            for (SatelliteSilvio sat : satellites) {

                if (animazione) {
                    if (paused) {

                    } else {

                        // The track is rebuilt from scratch on every animated tick so it starts at
                        // the simulated time.
                        linkedlistLLA.clear();
                        mTrackContainer.clear();
                        sat.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(timeAnimazione));
                        drawTrackAnimazione(sat);

                        // drawTrackAnimazione leaves the on-board time at timeAnimazione, and it
                        // is set again here before the propagation below uses it.
                        sat.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(timeAnimazione));
                    }
                } else {

                    sat.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(timeNow));

                }

                // Both branches propagate the satellite and test its eclipse at the on-board time
                // chosen above.
                if (animazione) {
                    sat.calcola_dati_vettoriali(sat.getTimeOnBoardInJD());
                    sat.testEclipsed(sat.getTimeOnBoardInJD());
                } else {
                    sat.calcola_dati_vettoriali(sat.getTimeOnBoardInJD());
                    sat.testEclipsed(sat.getTimeOnBoardInJD());
                }

                // Magnitude of the velocity vector. The table multiplies it by 3600 to show a
                // speed per hour.
                double velocity = SGP4utils.mag(sat.getVel());
                // update bottom line period label
                String myString = getResources().getString(R.string.txt_period);
                if (txtSatPeriod != null) {
                    // The period label shows the current satellite from CurrentSatList, rounded to
                    // whole minutes.
                    txtSatPeriod.setText(myString + Math.round(CurrentSatList.getSat().getPeriod()) + " min");
                }

                if (isFootprintEnabled) {
                    // Only near-Earth satellites with a period under 180 minutes get a footprint.
                    // The horizon distance is multiplied by 1000 to give a radius in metres for
                    // Polygon.pointsAsCircle.
                    if (!sat.isDeepSpace() && (sat.getPeriod() < 180.0)) {
                        double distHorizon = SatelliteSilvio.calculate_dist_horizon(sat.getAlt());
                        int colorFootprint = Color.parseColor(codColoreFootprintFromSettings);
                        if (satMarker != null) {
                            double lonDeg = sat.getLon() * 180.0 / Math.PI;
                            double latDeg = sat.getLat() * 180.0 / Math.PI;

                            GeoPoint posSatellite = new GeoPoint(latDeg, lonDeg);
                            footprintPolygon.setFillColor(colorFootprint);
                            footprintPolygon.setPoints(Polygon.pointsAsCircle(posSatellite, distHorizon * 1000.0));
                        }
                    }
                }

                // The sun is placed for the satellite's on-board time, so it follows the simulated
                // clock during animation.
                Posizione solePos = GlobalSilvio.calcola_posizione_sole(sat.getTimeOnBoardInJD());

                currSolePos = new LatLng(((solePos.getLat() * 180) / Math.PI),
                        ((solePos.getLon() * 180) / Math.PI));


                // Turning the sun off removes the marker and sets it to null, so turning it on
                // again creates a fresh one.
                if (sunIsVisible) {
                    if (sunMarker == null) {
                        sunMarker = markerFactoryFromIcon(R.drawable.sun, "sole", false);
                        sunMarker.setPosition(new GeoPoint(currSolePos.latitude, currSolePos.longitude));
                        sunMarker.setTitle("sole");
                        mapView.getOverlays().add(sunMarker);
                    } else {
                        sunMarker.setPosition(new GeoPoint(currSolePos.latitude, currSolePos.longitude));
                    }
                } else if (sunMarker != null) {
                    mapView.getOverlays().remove(sunMarker);
                    mapView.invalidate();
                    sunMarker = null;
                }

                LatLng satPos = new LatLng((sat.getLat() * 180.0) / Math.PI,
                        ((sat.getLon() * 180.0) / Math.PI));
                String ottieniInformazioni = getResources().getString(R.string.etichetta_speed_titolo);

                // True only on the first tick for this instance, which is when the satellite
                // marker is created.
                boolean firstTime = satMarker == null;
                // Illumination text for the marker snippet and the speed panel, chosen from the
                // eclipse state computed above.
                if (sat.getSatEclipsCondition().equals(SatelliteSilvio.SunCondition.ILLUMINATED)) {
                    solarLabel = getResources().getString(R.string.dicituraSolarSatIlluminato);

                } else if (sat.getSatEclipsCondition().equals(SatelliteSilvio.SunCondition.PENUMBRA)) {
                    solarLabel = getResources().getString(R.string.dicituraSolarSatPenumbra);

                } else if (sat.getSatEclipsCondition().equals(SatelliteSilvio.SunCondition.UMBRA)) {
                    solarLabel = getResources().getString(R.string.dicituraSolarSatUmbra);

                }
                if (speedTimeView != null) {
                    txtLabelSolar.setText(solarLabel);
                }

                // During animation the header shows the simulated date and time. In live mode it
                // shows only the local time.
                if (animazione) {
                    String dataAttuale = GlobalSilvio.getFormatDateFromCurrentLocaleShort(timeAnimazione);
                    timeFormat.setTimeZone(TimeZone.getDefault());
                    String timeAttuale = timeFormat.format(timeAnimazione);
                    if (txtLabelSpeed != null) {
                        txtLabelSpeed.setText(Html.fromHtml("<font color='#33B5E5'" +
                                "><b>" + ottieniInformazioni + " " + dataAttuale + " - </b></font>" +
                                "<font color='#FF0000'><b>" + timeAttuale +
                                "</b></font>"));
                    }
                    if (firstTime) {
                        satMarker = markerFactoryFromIcon(satIconRes, sat.getNome(), true);
                        satMarker.setPosition(new GeoPoint(satPos.latitude, satPos.longitude));

                        mapView.getOverlays().add(satMarker);
                    } else {
                        satMarker.setPosition(new GeoPoint(satPos.latitude, satPos.longitude));
                    }
                } else {
                    timeFormat.setTimeZone(TimeZone.getDefault());
                    String dataAttuale = timeFormat.format(timeNow);
                    if (txtLabelSpeed != null) {
                        txtLabelSpeed.setText(Html.fromHtml("<font color='#33B5E5'><b>" +
                                ottieniInformazioni + " " + dataAttuale +
                                "</b></font>"));
                    }

                    if (firstTime) {
                        satMarker = markerFactoryFromIcon(satIconRes, sat.getNome(), true);
                        satMarker.setPosition(new GeoPoint(satPos.latitude, satPos.longitude));

                        mapView.getOverlays().add(satMarker);
                    } else {
                        satMarker.setPosition(new GeoPoint(satPos.latitude, satPos.longitude));
                    }
                }


                // Coordinates are shown as absolute values followed by a cardinal suffix instead
                // of a sign.
                PuntoCardinale direzioneLatLon = TestVs.getPuntoCardinale(satPos.latitude, satPos.longitude);

                String cardinalLatLng = "Lat: " + (Math.abs(Math.round(satPos.latitude * 100.0) / 100.0))
                        + direzioneLatLon.getLat() + " Lng: " + (Math.abs(Math.round(satPos.longitude * 100.0) / 100.0))
                        + direzioneLatLon.getLon();
                String mySatAlt = " Alt: " + (Math.abs(Math.round(sat.getAlt() * 100.0) / 100.0)) + " km";

//###### update info table       *********** A ************
                if (infoPanelOpen) {
                    // The table refreshes on every tick while the panel is open.
                    satInfoTable.setVisibility(View.VISIBLE);
                    latText.setText((Math.abs(Math.round(satPos.latitude * 100.0) / 100.0))
                            + direzioneLatLon.getLat());

                    lonText.setText((Math.abs(Math.round(satPos.longitude * 100.0) / 100.0))
                            + direzioneLatLon.getLon());

                    // Unit conversion uses 0.621371192 miles per kilometre. A speed of 7.66 km/s
                    // shows as 27576.0 km/h, and an altitude of 420 km shows as 260.98 mi. Any
                    // other setting leaves both fields unchanged.
                    if (unitaMisura.equals("Kilometers")) {
                        altText.setText((Math.abs(Math.round(sat.getAlt() * 100.0) / 100.0)) + " km");
                        speedText.setText((Math.abs(Math.round(velocity * 3600.0 * 100.0) / 100.0)) + " km/h");
                    } else if (unitaMisura.equals("Miles")) {
                        // conversione algoritmo miglia
                        altText.setText((Math.abs(Math.round(sat.getAlt() * 100.0 * 0.621371192) / 100.0)) + " mi");
                        speedText.setText((Math.abs(Math.round(velocity * 0.621371192 * 3600.0 * 100.0) / 100.0)) + " mi/h");

                    }

                    // Recomputed on every tick. Ages above 99 days show three decimals and younger
                    // ages show six.
                    double tleAgeUpdated = getTleAgeSilvio(sat);

                    if (tleAgeUpdated > 99.0) {
                        String etDays = getResources().getString(R.string.days);

                        tleAgeText.setText(Math.abs(Math.round(tleAgeUpdated * 1000.0) / 1000.0) + " " + etDays);
                    } else {
                        String etDays = getResources().getString(R.string.days);
                        tleAgeText.setText((Math.abs(Math.round(tleAgeUpdated * 1000000.0) / 1000000.0)) + " " + etDays);
                    }

                    // The table time is always shown in UTC, unlike the header, which uses the
                    // local zone.
                    timeFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
                    if (animazione) {
                        timeUtcText.setText(timeFormat.format(timeAnimazione));
                    } else {
                        String currentTime = timeFormat.format(new Date());
                        timeUtcText.setText(currentTime);
                    }

                }

                // Azimuth is shown as an absolute value in degrees. Elevation keeps its sign, so
                // negative values mean below the horizon.
                if (groundInfoShown) {
                    if (groundStation != null) {
                        groundInfoTable.setVisibility(View.VISIBLE);
                        azimuthText.setText(""
                                + Math.abs(Math.round(sat.getAzimuth() * 180.0 / Math.PI * 100.0) / 100.0));
                        elevationText.setText((Math.round(sat.getElevation() * 180.0 / Math.PI * 100.0) / 100.0) + "");
                        rangeText.setText((Math.round(sat.getData().inclo * 180.0 / Math.PI * 100.0) / 100.0) + " deg");

                    }
                }


                // The marker snippet tells the user whether a tap will hide or reveal the panels.
                if (speedPanelShown) { // se SPEEDPANEL = true
                    satMarker.setSnippet(getResources().getString(R.string.info_sat_nascondi));
                } else { // se SPEEDPANEL = false
                    satMarker.setSnippet(getResources().getString(R.string.info_sat_scopri));
                }


                // In landscape the panels are hidden and both flags reset, and the snippet shows
                // the illumination text instead.
                String orientamento = getRotation(getBaseContext());
                if (orientamento.equals("landscape")) {
                    satMarker.setSnippet(solarLabel);

                    if (speedPanelShown) {
                        ((LinearLayout) findViewById(R.id.mainlayoutpartenza)).removeView(speedTimeView);
                    }

                    if (speedTimeView != null) {
                        speedTimeView.setVisibility(View.GONE);
                    }

                    if (satInfoView != null) {
                        satInfoView.setVisibility(View.GONE);
                    }

                    if (groundInfoView != null) {
                        groundInfoView.setVisibility(View.GONE);
                    }

                    infoPanelOpen = false;
                    speedPanelShown = false;

                }

                // The map is centred on the satellite during the first two ticks, whether or not
                // it is locked.
                if (contatore < 3) {
                    mapController.animateTo(new GeoPoint(satPos.latitude, satPos.longitude));
                }


                // While locked, the map recentres on every tick.
                if (mappaCentrata) {
                    mapController.animateTo(new GeoPoint(satPos.latitude, satPos.longitude));
                }

                // *** INIT BUONO **
                if (eventoStopIsTriggered) {
                    // One-shot recentre requested by eventoStop.
                    mapController.animateTo(new GeoPoint(satPos.latitude, satPos.longitude));
                    eventoStopIsTriggered = false;
                }

            } // chiude ciclo for

        } // chiude if != null

    } // chiude updateTime



    // ===========================================

    public String getRotation(Context context) {
        // Rotations 0 and 180 are reported as portrait. Rotations 90 and 270, and any other value,
        // are reported as landscape.
        final int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return "portrait";
            case Surface.ROTATION_90:
                return "landscape";
            case Surface.ROTATION_180:
                return "portrait";
            case Surface.ROTATION_270:
                return "landscape";
            default:
                return "landscape";
        }
    }

    // ===========================================

    private boolean firstInstallation = false;

    /**
     * Starts the first automatic Celestrak download when online, showing a progress dialog that
     * the task updates. With the Wi-Fi-only setting and no Wi-Fi, it shows a warning instead.
     * Returns false only when offline.
     */
    public boolean primoTentativoDownloadAutomatico() {

        if (isOnline()) {
            if (wifiOnlyDownload) {
                if (isWiFiConnected()) {
                    mProgress = new Dialog(OsmActivity.this);
                    mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mProgress.setContentView(R.layout.my_progress);
                    String msg1 = getResources().getString(R.string.warning_download);
                    TextView txtMsg = (TextView) mProgress.findViewById(R.id.txtMyDialog);
                    txtMsg.setText(msg1);
                    mProgressBar = (ProgressBar) mProgress.findViewById(R.id.progressBar);
                    mProgressBar.setIndeterminate(false);
                    mProgress.setCanceledOnTouchOutside(false);
                    mProgress.show();
                    new DownloadCelestrackTLEAsyncTask().execute();

                } else { // non è connesso

                    final Dialog dialog = new Dialog(OsmActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.my_dialog);
                    String msg = getResources().getString(R.string.warning_no_wifi);
                    TextView txtMsg = (TextView) dialog.findViewById(R.id.txtMyDialog);
                    txtMsg.setText(msg);
                    Button bOK = (Button) dialog.findViewById(R.id.btnDialogOK);
                    bOK.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            //Close
                            dialog.dismiss();

                        }
                    });
                    Button bCANCEL = (Button) dialog.findViewById(R.id.btnDialogAnnulla);
                    bCANCEL.setVisibility(View.GONE);
                    dialog.show();
                }

            } else { // scarica anche se non è wifi ma da mobile data
                mProgress = new Dialog(OsmActivity.this);
                mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mProgress.setContentView(R.layout.my_progress);
                String msg1 = getResources().getString(R.string.warning_download);
                TextView txtMsg = (TextView) mProgress.findViewById(R.id.txtMyDialog);
                txtMsg.setText(msg1);
                mProgressBar = (ProgressBar) mProgress.findViewById(R.id.progressBar);
                mProgressBar.setIndeterminate(false);
                mProgress.setCanceledOnTouchOutside(false);
                mProgress.show();
                new DownloadCelestrackTLEAsyncTask().execute();

            }
            // Non aspetta il dowload, esce subito
            SharedPreferences sharedp = getSharedPreferences("IMPOSTAZIONI", Context.MODE_PRIVATE);
            // Whenever the device is online the attempt is recorded, even when the Wi-Fi rule
            // blocked it. Afterwards onCreate no longer treats a missing satellite as a first
            // installation.
            SharedPreferences.Editor editor = sharedp.edit();
            editor.putBoolean("primo_tentativo_status", true); // primo tentativo effettuato
            editor.apply();

            return true;


        } else {
            return false;
        }
    }

    /**
     * The MapView must be resumed and paused along with the activity, and the active flag gates
     * updateTime.
     */
    @Override
    public void onResume() {
        mapView.onResume();
        osmIsActive = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        osmIsActive = false;
        super.onPause();
    }

    /**
     * Clearing the cache makes the next drawTrack recompute the track from the current time.
     */
    @Override
    protected void onStop() {
        super.onStop();
        linkedlistLLA.clear();
        osmIsActive = false;

    }

    /**
     * The Timer is cancelled and the shared list of visible satellites is emptied before the
     * activity finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        linkedlistLLA.clear();

        updateTimer.cancel();
        CurrentSatList.getMySatUp().clear();
        finish();
    }

    /**
     * Cancelling the Timer stops further updateTime posts from this instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (updateTimer != null) {
            updateTimer.cancel();
        }
        CurrentSatList.getMySatUp().clear();
    }


    /**
     * The Timer is scheduled at most once per instance, firing every 1000 ms from the start. Each
     * firing posts updateTime with a further one-second delay, so the first update comes about one
     * second after start. Debug mode schedules nothing.
     */
    @Override
    protected void onStart() {
        super.onStart();

        osmIsActive = true;

        if (!CurrentSatList.isDebug()) {
            if (timerStarted == 0) {
                updateTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        uiHandler.postDelayed(() -> updateTime(), 1000);
                    }
                }, 0, 1000L);
                timerStarted++;
            }
        }
    }

    DataBaseHelper dataBase = null;

    /**
     * Creates the helper, creates the database file only if it is missing, then opens it.
     * Exceptions from the constructor and from opening are swallowed, and the helper is also
     * stored in the dataBase field.
     */
    public DataBaseHelper apreDB() {
        try {
            dataBase = new DataBaseHelper(OsmActivity.this);
        } catch (Exception e) {
        }
        dataBase.createDataBase(); // crea database vuoto solo se NON esiste
        try {
            dataBase.openDataBase();
        } catch (SQLException e) {
        }
        return dataBase;
    }


    String queryType = "";
    Cursor cursor = null;
    TextView versionText = null;


    public void apreSettings(View view) {

        // Opened with request code 1.
        startActivityForResult(new Intent(this, SettingsActivity.class), 1);
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    public void apreAbout(View view) {
        startActivity(new Intent(this, HelpMain.class));
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    public void apreInfoApp(View view) {
        startActivity(new Intent(this, HelpMain.class));
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    private MenuItem menuItemDownloadTLE;

    /**
     * Keeps a reference to the download item so onPrepareOptionsMenu can enable or disable it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main_activity_actions, menu);
        menuItemDownloadTLE = menu.findItem(R.id.action_download);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The download item is enabled only while a network is available, and this is re-checked each
     * time the menu is prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (isOnline()) {
            menuItemDownloadTLE.setEnabled(true);

        } else {
            menuItemDownloadTLE.setEnabled(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The download item follows the same Wi-Fi rule as the automatic download. Lock toggling
     * duplicates centraSat.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_apredrawer:
                mDrawerLayout.openDrawer(Gravity.START);
                return true;
            case R.id.action_download:

                if (wifiOnlyDownload) {
                    // test if wifi is available
                    if (isWiFiConnected()) {
                        runDownloadActivity();
                    } else {
                        final Dialog dialog = new Dialog(OsmActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.my_dialog);
                        String msg = getResources().getString(R.string.warning_no_wifi);
                        TextView txtMsg = (TextView) dialog.findViewById(R.id.txtMyDialog);
                        txtMsg.setText(msg);
                        Button bOK = (Button) dialog.findViewById(R.id.btnDialogOK);
                        bOK.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View arg0) {
                                //Close
                                dialog.dismiss();

                            }
                        });
                        Button bCANCEL = (Button) dialog.findViewById(R.id.btnDialogAnnulla);
                        bCANCEL.setVisibility(View.GONE);
                        dialog.show();
                    }

                } else {
                    // non si fa nessun controllo sulla wifi -- scarica disponibile
                    runDownloadActivity();
                }
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_toggle_sat: {

                if (mappaCentrata) {
                    mappaCentrata = false;
                    ((ImageView) findViewById(R.id.imgCenterSat)).setImageDrawable(getResources().getDrawable(R.drawable.ic_sat_center_gray));
                    Toast.makeText(this, "Satellite unlocked", Toast.LENGTH_SHORT).show();
                } else {
                    mappaCentrata = true;
                    ((ImageView) findViewById(R.id.imgCenterSat)).setImageDrawable(getResources().getDrawable(R.drawable.ic_sat_center_white));
                    Toast.makeText(this, "Satellite locked", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Downloads every Celestrak category file in the background, reports progress to the dialog
     * and records success or failure in IMPOSTAZIONI. On the UI thread it then either restarts the
     * app or reports the last download date.
     */
    protected class DownloadCelestrackTLEAsyncTask extends
            AsyncTask<Void, MessaggioPerDialog, String> {

        // true se la policy temporale consente il download
        boolean downloadSucceeded = false;

        @Override
        protected String doInBackground(Void... params) {

            FileTLECelestrack fileTLECelestrack = new FileTLECelestrack();
            ArrayList<FileTLECelestrack.CatTle> tmpListaSat = fileTLECelestrack.getElencoDaScaricare();

            SoDownloadCelestrack soDownloadCelestrack = new SoDownloadCelestrack(OsmActivity.this);

            // downloadSucceeded reflects only the time policy. It stays true even when a file
            // download later breaks the loop.
            if (!soDownloadCelestrack.timePolicyIsOk()) {
                downloadSucceeded = false;
            } else {
                downloadSucceeded = true;
            }

            if (downloadSucceeded) {
                // The deletion of previously downloaded satellites is posted to the UI thread, and
                // doInBackground continues without waiting for it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dataBase = apreDB();      // recupera database

                        dataBase.eliminaSatCaricatiFromTabSatellite(); // elimina sats downloadati
                        // da
                        // satellite

                        dataBase.close();
                    }
                });


                boolean downloadCompleto = true;
                int numeroDelDownload = 1;
                MessaggioPerDialog OBJtoPass = null;
                for (FileTLECelestrack.CatTle c : tmpListaSat) {
                    OBJtoPass = new MessaggioPerDialog();
                    // Percentage complete counts the file about to be fetched, so file 3 of 12
                    // shows round(300 / 12) = 25.
                    int perc = (int) Math.round(numeroDelDownload * 100.0 / tmpListaSat.size());

                    OBJtoPass.setMsg(c.getFileName());
                    OBJtoPass.setPercentualeCompletamento(perc);

                    publishProgress(OBJtoPass);

                    downloadCompleto = soDownloadCelestrack
                            .downloadTleFromServerInMemory(c);
                    // The first failing file stops the loop, so later files are not attempted.
                    if (!downloadCompleto) {
                        break;
                    }

                    numeroDelDownload++;
                }

                // Success clears download-interrupted and failure sets it, and initOsmDroidMap
                // reads it on the next start.
                if (downloadCompleto) {
                    soDownloadCelestrack.setDownloadDataOnDB();
                    // ** registra nelle preferenze che il download è andato a buon fine
                    // e
                    // pone il flag download-interrupted al valore = false
                    SharedPreferences settings = getSharedPreferences(
                            "IMPOSTAZIONI", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("download-interrupted", false);
                    editor.apply();

                } else {
                    SharedPreferences settings = getSharedPreferences(
                            "IMPOSTAZIONI", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("download-interrupted", true);
                    editor.apply();
                }

            }

            // The downloader's database is closed whether or not any download ran.
            if (soDownloadCelestrack != null) {
                soDownloadCelestrack.chiudeDB();
            }

            return "COMPLETE!";
        }

        /**
         * Runs on the UI thread and shows the file name and the percentage for the file about to
         * be downloaded.
         */
        @Override
        protected void onProgressUpdate(MessaggioPerDialog... values) {
            TextView txtProgress = (TextView) mProgress
                    .findViewById(R.id.txtMyDialog);

            txtProgress.setText("Orbital elements..\n"
                    + "Current file in download...\n" + values[0].getMsg()
                    + "\nfrom celestrak.com");
            mProgressBar.setProgress(values[0].getPercentualeCompletamento());
        }


        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);


            // The progress dialog created in primoTentativoDownloadAutomatico is dismissed before
            // either outcome is handled.
            mProgress.dismiss();

            String msg = "";

            if (downloadSucceeded) {
                // When the time policy allowed a download, SOURCE is set to 0, meaning Celestrak,
                // and the app is restarted.
                firstInstallation = false; // ok - download terminato

                SharedPreferences settings = getSharedPreferences("IMPOSTAZIONI", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("SOURCE", 0); // cambia tipo di download in Celestrack
                editor.commit();

                //CODICE USATO PER RIPARTIRE DOPO IL DOWNLOAD DI CELESTRAK
                Intent mStartActivity = new Intent(getApplicationContext(), OsmActivity.class);
                // An alarm 100 ms in the future relaunches this activity, and System.exit then
                // ends the process so the restart reloads everything from the fresh database.
                int mPendingIntentId = 123456;
                PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), mPendingIntentId, mStartActivity,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                System.exit(0);


            } else {
                // legge l'ultima data di download
                dataBase = apreDB();
                // When no download ran, the last recorded download time is read back. The first
                // character of the stored value is dropped before it is parsed as a Julian Date.
                String lastDownloadJd = "";

                try {
                    cursor = dataBase.getDownloadJdTime();

                    if (cursor.moveToFirst()) {
                        do {
                            String downloadTime = cursor.getString(0);
                            lastDownloadJd = downloadTime.substring(1);
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                } finally {
                    if (cursor != null)
                        cursor.close();
                }

                dataBase.close();

                // The dialog is shown only when a previous download time exists.
                if (!lastDownloadJd.equals("")) {

                    String lastDownloadInDateTime = GlobalSilvio
                            .getFormatDateTimeFromCurrentLocale(GlobalSilvio.getDateObjectFromArray(
                                    GlobalSilvio.getDateFromJD(Double.parseDouble(lastDownloadJd))));

                    String tmp1 = getResources().getString(R.string.progress_download_titolo) + "\n";
                    String tmp2 = lastDownloadInDateTime + "\n";
                    String tmp3 = getResources().getString(R.string.progress_download_fine);
                    msg = tmp1 + tmp2 + tmp3;

                    showMessageDialog(msg);
                }

            }

        }

    } // fine class download

    /**
     * Drawer list adapter that shows each entry's text and picks its icon by matching the text
     * against the resource array for the current source.
     */
    private class DrawerAdapter extends ArrayAdapter<String> implements Filterable {
        private List<String> data;

        /**
         * Implementazione custom Lista del drawer
         *
         * @param context
         * @param textViewResourceId
         * @param objects
         */
        public DrawerAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
            data = objects;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public String getItem(int position) {
            return data.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call. The recycled convertView is not reused.
            View view = getLayoutInflater().inflate(R.layout.navdrawer_item, null);
            TextView txt = (TextView) view.findViewById(R.id.txtDrawerItem);
            ImageView img = (ImageView) view.findViewById(R.id.imgDrawerItem);
            txt.setText(data.get(position));
            txt.setSelected(false);
            txt.setTextColor(Color.WHITE);

            String item = data.get(position);

            // Icons are chosen by comparing the text with a fixed index of the matching array.
            // Text that matches no index keeps the layout's default image.
            if (tleSource.equals(TleSource.CELESTRACK)) {
                if (item.equals(getResources().getStringArray(R.array.arrayDrawerCelestrack)[0])) {
                    img.setImageResource(R.drawable.ic_map_2d);
                } else if (item.equals(getResources().getStringArray(R.array.arrayDrawerCelestrack)[1])) {
                    img.setImageResource(R.drawable.ic_map_hdpi);
                } else if (item.equals(getResources().getStringArray(R.array.arrayDrawerCelestrack)[2])) {
                    img.setImageResource(R.drawable.ic_compass_green_hdpi);
                } else if (item.equals(getResources().getStringArray(R.array.arrayDrawerCelestrack)[3])) {
                    img.setImageResource(R.drawable.ic_radar_hdpi);
                } else if (item.equals(getResources().getStringArray(R.array.arrayDrawerCelestrack)[4])) {
                    img.setImageResource(R.drawable.ic_sat_green);
                } else if (item.equals(getResources().getStringArray(R.array.arrayDrawerCelestrack)[5])) {
                    img.setImageResource(R.drawable.ic_search_green);
                } else if (item.equals(getResources().getStringArray(R.array.arrayDrawerCelestrack)[6])) {
                    img.setImageResource(R.drawable.ic_magnitude_green);
                } else if (item.equals(getResources().getStringArray(R.array.arrayDrawerCelestrack)[7])) {
                    img.setImageResource(R.drawable.ic_radar_hdpi);
                }

            } else { // SPACETRACK

                if (queryType.equals("Spacetrack_predef_iridium")) {
                    if (item.equals(getResources().getStringArray(R.array.arrayDrawerSpacetrackFull)[0])) {
                        img.setImageResource(R.drawable.ic_map_2d);
                    } else if (item.equals(getResources().getStringArray(R.array.arrayDrawerSpacetrackFull)[1])) {
                        img.setImageResource(R.drawable.ic_map_hdpi);
                    } else if (item.equals(getResources().getStringArray(R.array.arrayDrawerSpacetrackFull)[2])) {
                        img.setImageResource(R.drawable.ic_compass_green_hdpi);
                    } else if (item.equals(getResources().getStringArray(R.array.arrayDrawerSpacetrackFull)[3])) {
                        img.setImageResource(R.drawable.ic_radar_hdpi);
                    } else if (item.equals(getResources().getStringArray(R.array.arrayDrawerSpacetrackFull)[4])) {
                        img.setImageResource(R.drawable.ic_search_green);
                    } else if (item.equals(getResources().getStringArray(R.array.arrayDrawerSpacetrackFull)[5])) {
                        img.setImageResource(R.drawable.ic_magnitude_green);
                    } else if (item.equals(getResources().getStringArray(R.array.arrayDrawerSpacetrackFull)[6])) {
                        img.setImageResource(R.drawable.ic_radar_hdpi);
                    }

                } else { // elenco spacetrack ridotto

                    if (item.equals(getResources().getStringArray(R.array.arrayDrawerSpacetrackFav)[0])) {
                        img.setImageResource(R.drawable.ic_map_2d);
                    } else if (item.equals(getResources().getStringArray(R.array.arrayDrawerSpacetrackFav)[1])) {
                        img.setImageResource(R.drawable.ic_map_hdpi);
                    } else if (item.equals(getResources().getStringArray(R.array.arrayDrawerSpacetrackFav)[2])) {
                        img.setImageResource(R.drawable.ic_compass_green_hdpi);
                    } else if (item.equals(getResources().getStringArray(R.array.arrayDrawerSpacetrackFav)[3])) {
                        img.setImageResource(R.drawable.ic_radar_hdpi);
                    } else if (item.equals(getResources().getStringArray(R.array.arrayDrawerSpacetrackFav)[4])) {
                        img.setImageResource(R.drawable.ic_search_green);
                    } else if (item.equals(getResources().getStringArray(R.array.arrayDrawerSpacetrackFav)[5])) {
                        img.setImageResource(R.drawable.ic_radar_hdpi);
                    }
                }
            }

            return view;
        }
    } //  MyAdapter

    //###### inizio info bubble ####
    public class MapCustomInfoBubble extends InfoWindow
    {
        /**
         * Info bubble drawn from bubble_layout and used for the satellite marker.
         */
        public MapCustomInfoBubble(MapView mapView)
        {
            super(R.layout.bubble_layout, mapView);
        }

        /**
         * Shows the marker's title, or an empty string when the title is null.
         */
        @Override
        public void onOpen(Object item) {

            Marker mk = (Marker) item;
            String myOggetto = mk.getTitle();

            if (myOggetto == null) {
                myOggetto = "";
            }

            TextView txt = (TextView) getView()
                    .findViewById(R.id.bubble_title);

            txt.setText(myOggetto);
        }

        @Override
        public void onClose() {

        }
    }
    //###### fine info bubble ####
}
