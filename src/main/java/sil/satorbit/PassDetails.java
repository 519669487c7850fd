/*
 * Shows one satellite pass, received as a serialized EtichettaListaSatPass in the launching
 * intent, through a table of AOS, highest-point and LOS time, elevation and azimuth, an elevation
 * graph, an offline osmdroid track map, a compass view and a 3D globe. onCreate fills the table
 * and then calls initOsmDroidMap. That method samples the track with fillLinkedListLLA or its
 * flare variant, which also fills the predicted elevation series, then draws the polylines and
 * markers. Outside debug mode a Timer ticks every second and posts refreshRealTimePositionSat plus
 * compass and globe updates to the main thread. During the pass each tick moves a live marker,
 * extends the live graph series and sets isBeeping, which a background FindSoundThread polls to
 * sound tones. Every position read depends on the last calcola_dati_vettoriali call on the shared
 * sat object, and every exit path stops the beep and cancels the timer before finishing.
 */
package sil.satorbit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.SQLException;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.security.ProviderInstaller;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

import sil.SGP4.silvio.GlobalSilvio;
import sil.SGP4.silvio.GroundStationSilvio;
import sil.SGP4.silvio.PassSilvio;
import sil.SGP4.silvio.SatelliteSilvio;
import sil.database.DataBaseHelper;
import sil.satorbit.compass.CompassView4PassDetails;
import sil.satorbit.mondo3d.Mondo3DView;
import sil.satorbit.utilities.CurrentSatList;
import sil.satorbit.utilities.EtichettaListaSatPass;
import sil.satorbit.utilities.LatLonAlt;
import sil.satorbit.utilities.MarkerOsmSilvio;
import sil.satorbit.utilities.MessaggioPerDialog;
import sil.satorbit.utilities.TrackPoint;

public class PassDetails extends FragmentActivity implements PopupMenu.OnMenuItemClickListener, GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback, ProviderInstaller.ProviderInstallListener, Serializable {
    /**
     * One Timer serves the real-time ticks from both scheduling sites. Every exit path and
     * onDestroy cancel it, and a java.util.Timer cannot schedule new tasks after cancel.
     */
    Timer timer = new Timer();

    /**
     * Created while the activity is constructed, so it is bound to the main thread's Looper; timer
     * ticks run on the Timer's own thread and go through this handler because they touch views.
     */
    final Handler handler = new Handler();
    ImageView imageView3D;
    RelativeLayout relativeLayout2D;
    private GraphView graph;
    /**
     * AOS, highest-point and LOS instants copied from spt in onCreate; initOsmDroidMap, onMapReady
     * and every refresh tick read them, so they must be set before initOsmDroidMap runs.
     */
    private Date sTime;
    private Date maxTime;
    private Date eTime;
    /**
     * Flare window bounds, assigned only when the pass comes from PassIridium and read only on the
     * flare-specific branches.
     */
    private Date startFlaretime;
    private Date endFlaretime;
    GoogleMap googleMap;
    /**
     * Static, so it is shared by every instance of this screen; initOsmDroidMap replaces it from
     * the saved city or sets it to null, and onMapReady dereferences it.
     */
    static GroundStationSilvio groundStation;

    /**
     * Each calcola_dati_vettoriali call overwrites this object's position state for the requested
     * instant, so getLat, getLon, getElevation and getAzimuth always reflect the most recent call.
     */
    private SatelliteSilvio sat;
    /**
     * Written by refreshRealTimePositionSat on each tick; the tab switchers use it to decide
     * whether the volume icon shows, and onKeyDown uses it to decide whether volume keys are taken
     * over.
     */
    boolean passInProgress = false;

    /**
     * Live elevation recorded once per tick during the pass, with seconds since AOS on the X axis;
     * it is added to the graph when the pass starts and cleared and removed when it ends.
     */
    private LineGraphSeries<DataPoint> seriesLine;
    /**
     * Predicted elevation for the whole pass, filled by the fill methods; its highest Y value also
     * sets the graph's top bound and the beep-length threshold.
     */
    private LineGraphSeries<DataPoint> seriesLineTutta;
    /**
     * Filled area over the flare window, created only for PassIridium passes and filled by
     * fillIridiumLinkedListLLA.
     */
    private LineGraphSeries<DataPoint> seriesLineFlare;
    /**
     * Holds at most one point, because each append caps it at one, so it draws a single dot at the
     * current elevation.
     */
    private LineGraphSeries<DataPoint> seriesPallino;

    /**
     * Home city read from the IMPOSTAZIONI preferences; initOsmDroidMap sets it to null when no
     * city name is stored.
     */
    private LatLonAlt MYCITY = new LatLonAlt();

    private TextView tvalert;
    MapView mapView;
    LinearLayout mapContainer;
    LinearLayout radarContainer;
    LinearLayout globeContainer;
    TextView txtMap, txtRadar, txt3D;
    ImageView imgMap, imgRadar;
    private boolean zoomControlIsVisible;
    private View barraAlertTrackVisibile;
    private LinearLayout contenitorePerAlertTrack, barracopyright;
    private Mondo3DView view3D;
    /**
     * Handle to the current beep thread; sendBeepStop interrupts it and clears it, and
     * sendBeepStart creates a new one only when isBeepAlive is false.
     */
    private static FindSoundThread mFindSoundThread;
    DataBaseHelper dbHelper = null;
    private boolean isFromPassIridium = false;
    private static SensorManager sensorService;
    /**
     * For a TYPE_ORIENTATION sensor, values[0] is the azimuth in degrees, which turns the compass
     * so it matches the device heading.
     */
    private SensorEventListener mySensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float azimuth = event.values[0];
            compassView.updateData(azimuth);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    private Sensor sensor;
    private CompassView4PassDetails compassView;
    ImageView ursaIcon;
    ImageView volumeIcon;
    LinearLayout zoomLayout;
    LinearLayout zoomOsmLayout;
    TextView timeLeftText;
    Date now;
    private IMapController mapController;
    private LinearLayout red_dot_label;
    /**
     * The pass taken from the intent; it supplies the AOS, highest-point and LOS dates, the flare
     * dates, the mirror label and the minimum range shown in the alert bar.
     */
    private PassSilvio spt;
    /**
     * Created lazily on the first in-pass tick and removed and nulled once the pass is over, so
     * null means no live marker is on the map.
     */
    MarkerOsmSilvio currentPositionMarker;
    private SatCompassActivity.MarkerContainer markContainer;
    /**
     * Sampled ground track rebuilt by the fill methods; each TrackPoint holds latitude and
     * longitude in degrees, altitude, and a flag that selects the highlighted segment.
     */
    private LinkedList<TrackPoint> linkedlistLLA;
    LinearLayout footerLayout;
    ImageView swipeImage;
    LinearLayout zoomContainer3D;
    private boolean footerHidden = false;
    private static final int ERROR_DIALOG_REQUEST_CODE = 1;
    /**
     * Volatile because the UI thread toggles it while FindSoundThread reads it in its loop.
     */
    private volatile boolean volumeOn = true;
    TextView satTitle;
    LinearLayout satNameLayout;
    /**
     * Stays empty unless the pass comes from PassIridium; then it carries the mirror label in
     * parentheses and is appended to the countdown text.
     */
    String mirrorSuffix = "";
    ProgressDialog progressDialog;
    /**
     * Volume given to the ToneGenerator when each beep thread starts, on the 0–100 scale that
     * ToneGenerator takes.
     */
    int toneVolume = 50;
    private int durationInMs = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; calling this after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Installs the security provider asynchronously; the result arrives in onProviderInstalled
        // or onProviderInstallFailed.
        ProviderInstaller.installIfNeededAsync(this, this);

        EtichettaListaSatPass tempEl = (EtichettaListaSatPass) getIntent().getExtras().getSerializable("OGGETTOSELEZIONATO");

        spt = tempEl.getPassaggio();
        sat = tempEl.getSat();

        // Publishes the selected pass in the shared CurrentSatList holder.
        CurrentSatList.setEtichettaListaSatPass(tempEl);

        // getFrom must not be null here. A PassIridium origin switches the graph, track
        // highlighting, titles and beeping over to the flare window.
        if (tempEl.getFrom().equals("PassIridium")) {
            isFromPassIridium = true;
            mirrorSuffix = "(" + spt.getMirror() + ")";
        }

        setContentView(R.layout.activity_pass_details);

        // The thread starts here but stays silent until a refresh tick sets isBeeping; onResume,
        // which follows onCreate, calls sendBeepStart again, and the isBeepAlive guard prevents a
        // second thread.
        sendBeepStart();

        footerLayout = (LinearLayout) findViewById(R.id.footBasso);
        swipeImage = (ImageView) findViewById(R.id.imgSwipe);
        satNameLayout = (LinearLayout) findViewById(R.id.idNomeSat);


        ursaIcon = (ImageView) findViewById(R.id.idUrsaIcon);
        volumeIcon = (ImageView) findViewById(R.id.idVolumeIcon);
        // The sky-map icon mirrors the shared static flag, so its state carries over from other
        // screens.
        if (CurrentSatList.isSkyMapOn) {
            ursaIcon.setImageDrawable(getResources().getDrawable(R.drawable.ursabluedot));
        } else {
            ursaIcon.setImageDrawable(getResources().getDrawable(R.drawable.ursawhite));
        }
        zoomLayout = (LinearLayout) findViewById(R.id.miozoom);
        red_dot_label = (LinearLayout) findViewById(R.id.idcurrentposlabel);

        compassView = (CompassView4PassDetails) findViewById(R.id.mioradarPassDetails);
        // The compass sky map is initialised for the AOS instant.
        compassView.initSkyMapView(spt.getTimeAOSDate());

        // The screen opens on the map tab, so the compass and its sky-map icon stay hidden until
        // apreCompass.
        compassView.setVisibility(View.INVISIBLE);
        ursaIcon.setVisibility(View.GONE);

        relativeLayout2D = (RelativeLayout) findViewById(R.id.idRelative2d);

        view3D = (Mondo3DView) findViewById(R.id.glob3view);

        // ///////// GRAPH - INIZIO

        graph = (GraphView) findViewById(R.id.mioGraph);

        // Both axes use manual bounds: X starts at 0 and its maximum is set by the fill method to
        // the count of above-horizon samples, while Y's maximum is set from the peak elevation.
        graph.getViewport().setXAxisBoundsManual(true);
        graph.getViewport().setYAxisBoundsManual(true);
        graph.getViewport().setMinX(0);

        graph.getGridLabelRenderer().setLabelVerticalWidth(20);

        seriesLine = new LineGraphSeries<DataPoint>();
        seriesLine.setThickness(2);

        // For flare passes the live series shows dots without a filled area; for regular passes it
        // shows a filled area without dots.
        if (isFromPassIridium) {
            seriesLine.setDrawDataPoints(true);
            seriesLine.setDrawBackground(false);
            // Dot radius is a quarter of the axis label text size.
            seriesLine.setDataPointsRadius(graph.getGridLabelRenderer().getTextSize() / 4f);
        } else {
            seriesLine.setDrawDataPoints(false);
            seriesLine.setDrawBackground(true);
        }
        seriesLine.setBackgroundColor(getResources().getColor(R.color.sfondo_color_verde));
        seriesLine.setColor(getResources().getColor(R.color.sat_color_verde));
        seriesLine.setTitle("Real Time");

        // SERIE PER IL PERCORSO SATELLITARE DI OGNI SINGOLO PASSAGGIO

        seriesLineTutta = new LineGraphSeries<DataPoint>();
        seriesLineTutta.setThickness(2);
        seriesLineTutta.setDrawDataPoints(false);
        seriesLineTutta.setColor(getResources().getColor(R.color.sat_color_arancio)); // colore della linea
        seriesLineTutta.setTitle("Elev(sec)");

        // SERIE PER IL PALLINO CHE SEGNA L'ORA ATTUALE

        seriesPallino = new LineGraphSeries<DataPoint>();
        seriesPallino.setThickness(2);
        seriesPallino.setDrawDataPoints(false);
        seriesPallino.setColor(getResources().getColor(R.color.sat_color_verde)); // colore della linea
        seriesPallino.setTitle(null);
        // The second setDrawDataPoints call is the one in effect, so this series draws its single
        // point as a dot.
        seriesPallino.setDrawDataPoints(true);
        seriesPallino.setDrawBackground(false);
        seriesPallino.setDataPointsRadius(graph.getGridLabelRenderer().getTextSize() / 4f);

        // IN CASO DI IRIDIUM

        if (isFromPassIridium) {
            // BARRA PER INDICARE L'AREA FLARE

            seriesLineFlare = new LineGraphSeries<DataPoint>();
            seriesLineFlare.setThickness(2);
            seriesLineFlare.setDrawDataPoints(false);
            seriesLineFlare.setDrawBackground(true);
            seriesLineFlare.setBackgroundColor(getResources().getColor(R.color.sfondo_color_rosso));
            seriesLineFlare.setColor(getResources().getColor(R.color.sat_color_red));
            seriesLineFlare.setTitle(null);
            graph.addSeries(seriesLineFlare);
        }

        graph.getViewport().setScalable(true);

        // The predicted curve is always on the graph; the live series and its dot are added only
        // while the current time is inside the pass.
        graph.addSeries(seriesLineTutta);
        graph.getLegendRenderer().setVisible(true);
        graph.getLegendRenderer().setFixedPosition(10, 0);
        graph.getGridLabelRenderer().setVerticalAxisTitle("Elev");
        graph.getGridLabelRenderer().setVerticalAxisTitleColor(getResources().getColor(R.color.sat_color_verde));

        // // ///////// GRAPH - FINE

        mapContainer = (LinearLayout) findViewById(R.id.idmappa);
        radarContainer = (LinearLayout) findViewById(R.id.idradarpd);
        globeContainer = (LinearLayout) findViewById(R.id.idcontenitoreglobo);
        zoomContainer3D = (LinearLayout) findViewById(R.id.miozoom);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference is stored as a string and parsed into the alpha of the zoom buttons; the
        // default of 0.3 leaves them mostly transparent, and a non-numeric value throws
        // NumberFormatException.
        Float floatTra = Float.parseFloat(prefs.getString("pref_3d_list", "0.3"));

        ImageView ibMeno = (ImageView) findViewById(R.id.btnMeno);
        ImageView ibPiu = (ImageView) findViewById(R.id.btnPiu);
        ibMeno.setAlpha(floatTra);
        ibPiu.setAlpha(floatTra);

        // The globe's widget is placed inside the globe container, which apre3d shows and the
        // other tabs hide.
        globeContainer.addView(view3D.getG3mWidget());

        mapView = (MapView) findViewById(R.id.mapPassDetails);

        mapView.setVisibility(View.VISIBLE);

        txtMap = (TextView) findViewById(R.id.txtMappadet);
        txtRadar = (TextView) findViewById(R.id.txtRadarTrackdet);

        txt3D = (TextView) findViewById(R.id.txt3D);

        timeLeftText = (TextView) findViewById(R.id.txtTimeLeft);

        imgMap = (ImageView) findViewById(R.id.imgMappadet);
        imgRadar = (ImageView) findViewById(R.id.imgRadarTrackdet);

        imageView3D = (ImageView) findViewById(R.id.img3D);

        // /////////////////////////////////BUSSOLA CON SENSORE
        sensorService = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        sensor = sensorService.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        // Devices without an orientation sensor get a compass fixed at azimuth 0 and register no
        // listener; onDestroy unregisters only when a sensor was found.
        if (sensor != null) {
            sensorService.registerListener(mySensorEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);

        } else {
            compassView.updateData(0);

        }
        // Initial ground station; initOsmDroidMap later replaces it from the saved city or clears
        // it.
        groundStation = CurrentSatList.getGROUND_STATION();


        String passDateLocal = GlobalSilvio.getFormatDateFromCurrentLocale(spt.getTimeAOSDate());


        satTitle = (TextView) findViewById(R.id.titoloSat);
        satTitle.setText("Sat: " + sat.getNome().trim() + " - " + passDateLocal);

        TextView AOS_SS = (TextView) findViewById(R.id.tbl_TimeS);
        TextView AOS_AltS = (TextView) findViewById(R.id.tbl_AltitudeS);
        TextView AOS_AzS = (TextView) findViewById(R.id.tbl_AzimuthS);

        TextView MAX_SS = (TextView) findViewById(R.id.tbl_TimeH);
        TextView MAX_AltS = (TextView) findViewById(R.id.tbl_AltitudeH);
        TextView MAX_AzS = (TextView) findViewById(R.id.tbl_AzimuthH);

        TextView LOS_SS = (TextView) findViewById(R.id.tbl_TimeE);
        TextView LOS_AltS = (TextView) findViewById(R.id.tbl_AltitudeE);
        TextView LOS_AzS = (TextView) findViewById(R.id.tbl_AzimuthE);

        // In portrait the column title is looked up inside footerLayout, and in landscape across
        // the whole activity; flare passes relabel the highest-point column "Flare".
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {


            TextView TITOLOHP = (TextView) footerLayout.findViewById(R.id.titoloHighestPoint);
            if (isFromPassIridium) {
                TITOLOHP.setText("Flare");
            }
        } else { // orientamento LANDSCAPE

            TextView TITOLOHP = (TextView) findViewById(R.id.titoloHighestPoint);
            if (isFromPassIridium) {
                TITOLOHP.setText("Flare");
            }

        }

        // ---------------------------------------------------------------
        String aosTimeString = GlobalSilvio.getFormatTime24HOURFromCurrentLocale(spt.getTimeAOSDate());
        // sTime, maxTime and eTime must be set here, before initOsmDroidMap, which samples the
        // track between them.
        sTime = spt.getTimeAOSDate();
        AOS_SS.setText(aosTimeString);

        String maxTimeString = GlobalSilvio.getFormatTime24HOURFromCurrentLocale(spt.getTimeMAXDate());
        maxTime = spt.getTimeMAXDate();
        MAX_SS.setText(maxTimeString);

        String losTimeString = GlobalSilvio.getFormatTime24HOURFromCurrentLocale(spt.getTimeLOSDate());
        eTime = spt.getTimeLOSDate();
        LOS_SS.setText(losTimeString);

        if (isFromPassIridium) {

            startFlaretime = (spt.getStartFlareDate());
            endFlaretime = (spt.getEndFlareDate());
        }

        //AOS
        sat.calcola_dati_vettoriali(GlobalSilvio.getJDofDateObject(spt.getTimeAOSDate()));
        PassSilvio tmpPS = sat.calcola_passaggio_singolo(spt.getTimeAOSDate());

        // Radians to degrees, rounded to two decimals: 0.7854 rad gives 45.0002°, ×100 = 4500.02,
        // rounded to 4500, /100 = 45.0.
        double tmpS = Math.round(tmpPS.getElevation() * 180 / Math.PI * 100.0) / 100.0;
        AOS_AltS.setText(tmpS + "°");


        // Azimuth is rounded to whole degrees before the ×100 and /100, so it shows no fraction:
        // 1.5708 rad gives 90.0002°, rounded to 90, then 9000.0/100 = 90.0, and Math.abs drops any
        // sign.
        double tmpSAz = Math.abs(Math.round(tmpPS.getAzimuth() * 180 / Math.PI) * 100.0) / 100.0;
        AOS_AzS.setText(tmpSAz + "°");

        // MAX

        sat.calcola_dati_vettoriali(GlobalSilvio.getJDofDateObject(spt.getTimeMAXDate()));
        PassSilvio tmpPH = sat.calcola_passaggio_singolo(spt.getTimeMAXDate());


        double tmpH = Math.round(tmpPH.getElevation() * 180 / Math.PI * 100.0) / 100.0;
        MAX_AltS.setText(tmpH + "°");

        double tmpHAz = Math.abs(Math.round(tmpPH.getAzimuth() * 180 / Math.PI) * 100.0) / 100.0;
        MAX_AzS.setText(tmpHAz + "°");


        // setto il massimo dell'asse Y in base all'elevazione massima

        graph.getViewport().setMaxY((Math.round(tmpPH.getElevation() * 180 / Math.PI * 100.0) / 100.0) + 10);

        // LOS

        sat.calcola_dati_vettoriali(GlobalSilvio.getJDofDateObject(spt.getTimeLOSDate()));
        PassSilvio tmpPE = sat.calcola_passaggio_singolo(spt.getTimeLOSDate());


        double tmpE = Math.round(tmpPE.getElevation() * 180 / Math.PI * 100.0) / 100.0;
        LOS_AltS.setText(tmpE + "°");

        double tmpEAz = Math.abs(Math.round(tmpPE.getAzimuth() * 180 / Math.PI) * 100.0) / 100.0;
        LOS_AzS.setText(tmpEAz + "°");

        // /////////// AREA FOR 2D MAP - INIZIO

        initOsmDroidMap();
    }

    /**
     * Sets up the offline 2D map, draws the home marker, samples the track, draws the full and
     * highlighted track lines plus the AOS, highest-point and LOS markers, and starts the
     * one-second refresh timer when debug mode is off.
     */
    private void initOsmDroidMap() {
        zoomControlIsVisible = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("check_builtin_zoom", false);

        // Tiles are 256 px PNGs for zoom levels 0 to 6, with an empty base URL list; with the data
        // connection disabled below, they load only from tiles already on the device.
        final OnlineTileSourceBase MAPNIK = new XYTileSource("wikimedia", 0, 6, 256, ".png", new String[]{});

        mapView.setTileSource(MAPNIK);
        mapView.setMultiTouchControls(true);
        // Users can zoom between 3 and 7, and the view opens at 3.5.
        mapView.setMinZoomLevel(3.00);
        mapView.setMaxZoomLevel(7.0);

        mapView.setUseDataConnection(false);
        // Zooming goes through the custom buttons wired to zoomPiu and zoomMeno.
        mapView.setBuiltInZoomControls(false); // togliamo i bottoni di default e mettiamo i nostri custom
        mapController = mapView.getController();
        mapController.setZoom(3.5);


        // GESTIONE DEL MARKER SULLA CITTÀ SE PRESENTE


        SharedPreferences sharedPrefs = this.getSharedPreferences("IMPOSTAZIONI", MODE_PRIVATE);
        // A stored city name means coordinates were stored with it. The city then becomes the
        // ground station shared through CurrentSatList; otherwise MYCITY and groundStation are
        // both set to null, and onMapReady dereferences groundStation.
        String stringaCittaPerControllo = sharedPrefs.getString("mycity-name", "");

        if (stringaCittaPerControllo != "") {

            MYCITY.setLat(sharedPrefs.getFloat("mycity-lat", 0.00f));
            MYCITY.setLon(sharedPrefs.getFloat("mycity-lon", 0.00f));
            MYCITY.setAlt(sharedPrefs.getFloat("mycity-alt", 0.00f));

            MYCITY.setDescrizione(stringaCittaPerControllo);

            groundStation = new GroundStationSilvio(MYCITY.getLat(), MYCITY.getLon(), MYCITY.getAlt(), MYCITY.getDescrizione());
            CurrentSatList.setGROUND_STATION(groundStation);

        } else {
            MYCITY = null;
            groundStation = null;
        }

        if (MYCITY != null) {

            // The "mioposto" description makes markerFactoryFromIcon attach the city click
            // listener; the sun icon it sets is then replaced by the home icon.
            Marker tmpMarker = markerFactoryFromIcon(R.drawable.sun, "mioposto", 0, false);

            GeoPoint tmpGP = new GeoPoint(MYCITY.getLat(), MYCITY.getLon());

            tmpMarker.setPosition(tmpGP);
            tmpMarker.setIcon(getResources().getDrawable(R.drawable.ic_casa_red_small));
            mapView.getOverlays().add(tmpMarker);
            mapController.animateTo(tmpGP);
        }
        // LA DECORAZIONE 1° PUNTO/LINEA/ULTIMO PUNTO VA DIFFERENZIATA FRA I DUE TIPI DI PASSAGGIO, QUELLO REGOLARE E QUELLO CHE SEGNALA LA FLARE


        if (!isFromPassIridium) {
            // Builds linkedlistLLA and fills seriesLineTutta and the graph bounds; both polylines
            // below read the list, so this must run first.
            fillLinkedListLLA(sat, sTime, eTime);
        } else {
            fillIridiumLinkedListLLA(sat, sTime, eTime, startFlaretime, endFlaretime);
        }

        // Full track drawn as a thin dark-green line; the second addPolyline call near the end
        // lays the highlighted segment over it.
        addPolyline(linkedlistLLA, false);


        // graph quando compaiono i risultati

        now = new Date();
        // Milliseconds until AOS (negative once the pass has started) and until LOS; AOS 30 s ago
        // with LOS in 5 min gives -30000 and 300000, so the live series is added at once.
        long tempoAList = sTime.getTime() - now.getTime();
        long tempoRest = eTime.getTime() - now.getTime();

        if (tempoAList < 0 && tempoRest > 0) {
            // aggiungo il pallino solo se sono già nel passaggio
            graph.addSeries(seriesLine);
            // Flare passes skip the dot here, though refreshRealTimePositionSat adds seriesPallino
            // on its first in-pass tick whatever the pass type.
            if (!isFromPassIridium) {
                graph.addSeries(seriesPallino);
            }
        }

        // PRIMO PUNTO

        sat.calcola_dati_vettoriali(GlobalSilvio.getJDofDateObject(sTime));
        GeoPoint tmpgp1 = new GeoPoint(sat.getLat() * 180 / Math.PI, sat.getLon() * 180 / Math.PI);

        MarkerOsmSilvio tmpMarkerO = markerFactoryFromIcon(R.drawable.ic_mark_orange, sat.getNome(), 0, false);
        tmpMarkerO.setPosition(tmpgp1);
        // Anchor at horizontal centre and 92% down, so the pin's tip sits on the point.
        tmpMarkerO.setAnchor(0.5f, 0.92f);
        tmpMarkerO.setInfoWindow(null);
        mapView.getOverlays().add(tmpMarkerO);


        // PUNTO INTERMEDIO - HighPoint

        sat.calcola_dati_vettoriali(GlobalSilvio.getJDofDateObject(maxTime));
        GeoPoint tmpgp2 = new GeoPoint(sat.getLat() * 180 / Math.PI, sat.getLon() * 180 / Math.PI);

        MarkerOsmSilvio tmpMarker2 = markerFactoryFromIcon(R.drawable.ic_mark_green, sat.getNome(), 0, false);
        tmpMarker2.setPosition(tmpgp2);
        tmpMarker2.setAnchor(0.5f, 0.92f);

        tmpMarker2.setInfoWindow(null);
        mapView.getOverlays().add(tmpMarker2);


        // PUNTO FINALE
        sat.calcola_dati_vettoriali(GlobalSilvio.getJDofDateObject(eTime));
        GeoPoint tmpgp3 = new GeoPoint(sat.getLat() * 180 / Math.PI, sat.getLon() * 180 / Math.PI);

        MarkerOsmSilvio tmpMarker3 = markerFactoryFromIcon(R.drawable.ic_mark_blue, sat.getNome(), 0, false);
        tmpMarker3.setPosition(tmpgp3);
        tmpMarker3.setAnchor(0.5f, 0.92f);

        tmpMarker3.setInfoWindow(null);
        mapView.getOverlays().add(tmpMarker3);


        mapView.invalidate();

        // AGGIORNO LA REAL TIME POSITION NEL TIMER OGNI SECONDO

        if (CurrentSatList.isDebug() == false) {
            // solo se non siamo in debug mode

            TimerTask doAsynchronousTask = new TimerTask() {
                @Override
                public void run() {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            refreshRealTimePositionSat();
                            compassView.updateRealTimeSatPositionOnCompass(new Date(), satTitle);
                            view3D.refresh3dRealTimePositionSat();
                        }
                    }, 0);
                }
            };

            timer.schedule(doAsynchronousTask, 0, 1000);
        }

        // Highlighted segment: only the TrackPoints flagged visible, drawn red and thicker over
        // the full track; with none flagged it is an empty line.
        addPolyline(linkedlistLLA, true);

        barracopyright = (LinearLayout) findViewById(R.id.idbarracopyright);
        TextView txtCopyright = (TextView) findViewById(R.id.txtcopyright);

        // Make the links working
        txtCopyright.setMovementMethod(LinkMovementMethod.getInstance());
        txtCopyright.setText(Html.fromHtml(getResources().getString(R.string.wikimedia_string)));

        zoomOsmLayout = (LinearLayout) findViewById(R.id.miozoomosm);

        // The "check_builtin_zoom" preference decides whether the custom zoom buttons show.
        if (zoomControlIsVisible) {
            zoomOsmLayout.setVisibility(View.VISIBLE);
        } else {
            zoomOsmLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Converts TrackPoints to GeoPoints and adds a new Polyline overlay on each call.
     * showOnlyPiece keeps just the visible points and draws them red at 6 px; otherwise every
     * point is drawn dark green at 3 px. Geodesic drawing makes segments follow great circles.
     */
    private void addPolyline(LinkedList<TrackPoint> lltlp, boolean showOnlyPiece) {

        LinkedList<GeoPoint> lltgeo = new LinkedList<GeoPoint>();

        if (showOnlyPiece) {
            for (int i = 0; i < lltlp.size(); i++) {

                TrackPoint tmpTP = lltlp.get(i);
                if (tmpTP.isPointVisibile() == true) {
                    lltgeo.add(new GeoPoint(tmpTP.getCoord().getLat(),
                            tmpTP.getCoord().getLon()));
                }
            }
        } else {

            for (int i = 0; i < lltlp.size(); i++) {

                TrackPoint tmpTP = lltlp.get(i);
                lltgeo.add(new GeoPoint(tmpTP.getCoord().getLat(),
                        tmpTP.getCoord().getLon()));

            }
        }

        Polyline tmpSteelPolyline = new Polyline(mapView);
        tmpSteelPolyline.setColor(!showOnlyPiece ? getResources().getColor(R.color.sat_color_verde_scuro) : getResources().getColor(R.color.sat_color_red));
        if (showOnlyPiece) {
            tmpSteelPolyline.setWidth(6f);
        } else {
            tmpSteelPolyline.setWidth(3f);
        }
        tmpSteelPolyline.setGeodesic(true);
        tmpSteelPolyline.setPoints(lltgeo);
        tmpSteelPolyline.setInfoWindow(null);


        mapView.getOverlays().add(tmpSteelPolyline);
    }

    /**
     * Builds a marker with the given icon. Type 1000 sets the title, which the live-position
     * bubble shows; isClient attaches MapCustomInfoBubble and opens it at once; the "mioposto"
     * description attaches the city click listener.
     */
    private MarkerOsmSilvio markerFactoryFromIcon(int idRIconMarker, String descrizione, int typeInfoWindow, boolean isClient) {

        MarkerOsmSilvio tmpMarker;

        tmpMarker = new MarkerOsmSilvio(mapView);

        if (typeInfoWindow == 1000) {
            tmpMarker.setTitle(descrizione);
        }

        if (isClient) {
            tmpMarker.setInfoWindow(new MapCustomInfoBubble(mapView));
            tmpMarker.showInfoWindow();
        }

        if (descrizione == "mioposto") {

            // The listener returns true, so it consumes the click. When the title matches, it
            // builds a toast with the city and its coordinates rounded to two decimals, so 45.4642
            // shows as 45.46.
            tmpMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker, MapView mapView) {

                    if (marker.getTitle() == "mioposto") {
                        String stampa = MYCITY.getDescrizione() + "\nLat: " + Math.round(MYCITY.getLat() * 100.0) / 100.0 + " - Lon: " + Math.round(MYCITY.getLon() * 100.0) / 100.0;
                        Toast.makeText(PassDetails.this, stampa, Toast.LENGTH_LONG).show();
                    }

                    return true;
                }
            });

        }

        tmpMarker.setIcon(getResources().getDrawable(idRIconMarker));
        return tmpMarker;
    }

    /**
     * Hiding removes footerLayout from mainlayout and grows the graph by the footer's height, so a
     * 300 px graph and a 200 px footer give 500 px; showing appends the footer as the last child
     * and sets the graph back to 100 dp.
     */
    public void toggleTabella(View v) {

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.mainlayout);


        if (!footerHidden) {
            int startHeight = graph.getHeight();

            int rowsHeight = footerLayout.getHeight();

            linearLayout.removeView(footerLayout); // ELIMINO LAYOUT
            swipeImage.setImageResource(R.drawable.ic_arrow_yellow_up);

            footerHidden = true;
            graph.getLayoutParams().height = startHeight + rowsHeight;

        } else {
            linearLayout.addView(footerLayout); // AGGIUNGO IL LAYOUT
            swipeImage.setImageResource(R.drawable.ic_arrow_yellow_down);

            footerHidden = false;
            // 100 dp in pixels at the screen's density, so 200 px at density 2.0.
            int tmpGH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
            graph.getLayoutParams().height = tmpGH; // RIMETTO LA DIMENSIONE
        }
    }

    /**
     * Returns false when there is no active network, and true only when the active one is
     * connected or connecting.
     */
    public boolean isOnline() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * The zoom buttons drive the globe while its container is visible and the osmdroid map
     * otherwise; zoomMeno follows the same rule.
     */
    public void zoomPiu(View v) {

        if (globeContainer.getVisibility() == View.VISIBLE) {
            view3D.zoomPiu(v);
        } else {
            mapController.zoomIn();
        }
    }

    public void zoomMeno(View v) {

        if (globeContainer.getVisibility() == View.VISIBLE) {
            view3D.zoomMeno(v);
        } else {
            mapController.zoomOut();
        }
    }

    /**
     * Items chosen in this popup are handled in onMenuItemClick.
     */
    public void apreMenuVertIridium(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu_pass_details, popup.getMenu());
        popup.show();
    }

    /**
     * Each tab switcher sets every panel's visibility, so any tab can follow any other. zoomLayout
     * and zoomContainer3D both come from R.id.miozoom and are the same view. The volume icon shows
     * only while passInProgress.
     */
    public void apreMappa(View v) {
        mapView.setVisibility(View.VISIBLE);
        barracopyright.setVisibility(View.VISIBLE);
        zoomLayout.setVisibility(View.INVISIBLE);
        red_dot_label.setVisibility(View.INVISIBLE);
        relativeLayout2D.setVisibility(View.VISIBLE);
        compassView.setVisibility(View.INVISIBLE);
        ursaIcon.setVisibility(View.GONE);
        if (passInProgress) {
            volumeIcon.setVisibility(View.VISIBLE);
        } else {
            volumeIcon.setVisibility(View.INVISIBLE);
        }
        globeContainer.setVisibility(View.INVISIBLE);
        zoomContainer3D.setVisibility(View.INVISIBLE);
        txtRadar.setTextColor(getResources().getColor(R.color.darker_gray));
        txt3D.setTextColor(getResources().getColor(R.color.darker_gray));

        txtMap.setTextColor(Color.WHITE);
        imgMap.setImageDrawable(getResources().getDrawable(R.drawable.ic_map_2d));

        imgRadar.setImageDrawable(getResources().getDrawable(R.drawable.ic_radar_hdpi_white));
        imageView3D.setImageDrawable(getResources().getDrawable(R.drawable.ic_map_hdpi_white));

    }

    /**
     * Compass tab: shows the compass and the sky-map toggle, hides the map and globe, and
     * highlights the radar label and icon.
     */
    public void apreCompass(View v) {

        mapView.setVisibility(View.INVISIBLE);
        barracopyright.setVisibility(View.INVISIBLE);
        zoomLayout.setVisibility(View.INVISIBLE);
        red_dot_label.setVisibility(View.INVISIBLE);
        relativeLayout2D.setVisibility(View.INVISIBLE);
        compassView.setVisibility(View.VISIBLE);
        ursaIcon.setVisibility(View.VISIBLE);
        if (passInProgress) {
            volumeIcon.setVisibility(View.VISIBLE);
        } else {
            volumeIcon.setVisibility(View.INVISIBLE);
        }
        globeContainer.setVisibility(View.INVISIBLE);
        zoomContainer3D.setVisibility(View.INVISIBLE);

        txtRadar.setTextColor(Color.WHITE);
        txtMap.setTextColor(getResources().getColor(R.color.darker_gray));
        txt3D.setTextColor(getResources().getColor(R.color.darker_gray));

        imgMap.setImageDrawable(getResources().getDrawable(R.drawable.ic_map_2d_white));
        imgRadar.setImageDrawable(getResources().getDrawable(R.drawable.ic_radar_hdpi));
        imageView3D.setImageDrawable(getResources().getDrawable(R.drawable.ic_map_hdpi_white));

    }

    /**
     * Globe tab: shows the globe and its zoom buttons, hides the map and compass, and starts the
     * globe's pass animation.
     */
    public void apre3d(View v) {

        mapView.setVisibility(View.INVISIBLE);
        barracopyright.setVisibility(View.INVISIBLE);
        zoomLayout.setVisibility(View.VISIBLE);
        red_dot_label.setVisibility(View.INVISIBLE);
        relativeLayout2D.setVisibility(View.INVISIBLE);
        compassView.setVisibility(View.INVISIBLE);
        ursaIcon.setVisibility(View.GONE);
        if (passInProgress) {
            volumeIcon.setVisibility(View.VISIBLE);
        } else {
            volumeIcon.setVisibility(View.INVISIBLE);
        }
        globeContainer.setVisibility(View.VISIBLE);
        zoomContainer3D.setVisibility(View.VISIBLE);

        txtRadar.setTextColor(getResources().getColor(R.color.darker_gray));
        txtMap.setTextColor(getResources().getColor(R.color.darker_gray));
        txt3D.setTextColor(Color.WHITE);

        imgMap.setImageDrawable(getResources().getDrawable(R.drawable.ic_map_2d_white));
        imgRadar.setImageDrawable(getResources().getDrawable(R.drawable.ic_radar_hdpi_white));
        imageView3D.setImageDrawable(getResources().getDrawable(R.drawable.ic_map_hdpi));

        view3D.lanciaAnimazionePassaggio();
    }

    /**
     * Flips the shared sky-map flag, swaps the icon, and invalidates the compass so it redraws
     * with the new setting.
     */
    public void toggleSkyMap(View v) {
        if (CurrentSatList.isSkyMapOn) {
            CurrentSatList.setIsSkyMapOn(false);
            ursaIcon.setImageDrawable(getResources().getDrawable(R.drawable.ursawhite));

            compassView.invalidate();
        } else {
            CurrentSatList.setIsSkyMapOn(true);
            ursaIcon.setImageDrawable(getResources().getDrawable(R.drawable.ursabluedot));

            compassView.invalidate();
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {

        googleMap = map;

        googleMap.getUiSettings().setZoomControlsEnabled(true);

        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        BitmapDescriptor bElegant = BitmapDescriptorFactory.fromResource(R.drawable.ic_casa_red);
        googleMap.addMarker(new MarkerOptions().position(new LatLng(groundStation.getDegLat(), groundStation.getDegLon()))
                .title(groundStation.getNomeLocalita()).icon(bElegant));

        // Centres on the ground station at zoom level 1, which shows the whole globe.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(groundStation.getDegLat(), groundStation.getDegLon()), 1));


        // LA DECORAZIONE 1° PUNTO/LINEA/ULTIMO PUNTO VA DIFFERENZIATA FRA I DUE TIPI DI PASSAGGIO, QUELLO REGOLARE E QUELLO CHE SEGNALA LA FLARE
        if (!isFromPassIridium) {
            fillLinkedListLLA(sat, sTime, eTime);
        } else {
            fillIridiumLinkedListLLA(sat, sTime, eTime, startFlaretime, endFlaretime);
        }


        PolylineOptions plo = new PolylineOptions();
        for (int it = 0; it < linkedlistLLA.size(); it++) { // TLP = Track Point Elemento

            LatLng tmpElement = new LatLng(linkedlistLLA.get(it).getCoord().getLat(), linkedlistLLA.get(it).getCoord().getLon());
            // The colour depends only on the map type, so every iteration sets the same value:
            // blue on the normal map, green otherwise.
            if (googleMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                plo.color(Color.BLUE);
            } else {
                plo.color(Color.GREEN);
            }

            plo.width(3);

            plo.add(tmpElement);
        }

        // graph quando compaiono i risultati

        now = new Date();
        long tempoAList = sTime.getTime() - now.getTime();
        long tempoRest = eTime.getTime() - now.getTime();

        if (tempoAList < 0 && tempoRest > 0) {
            // aggiungo il pallino solo se sono già nel passaggio
            graph.addSeries(seriesLine);
            if (!isFromPassIridium) {
                graph.addSeries(seriesPallino);
            }
        }

        // PRIMO PUNTO

        sat.calcola_dati_vettoriali(GlobalSilvio.getJDofDateObject(sTime));

        LatLng aosMarker = new LatLng(sat.getLat() * 180 / Math.PI, sat.getLon() * 180 / Math.PI);
        googleMap.addMarker(new MarkerOptions().position(aosMarker).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));

        // PUNTO INTERMEDIO - HighPoint

        sat.calcola_dati_vettoriali(GlobalSilvio.getJDofDateObject(maxTime));

        LatLng maxMarker = new LatLng(sat.getLat() * 180 / Math.PI, sat.getLon() * 180 / Math.PI);
        googleMap.addMarker(new MarkerOptions().position(maxMarker).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));

        // PUNTO FINALE
        sat.calcola_dati_vettoriali(GlobalSilvio.getJDofDateObject(eTime));


        LatLng losMarker = new LatLng(sat.getLat() * 180 / Math.PI, sat.getLon() * 180 / Math.PI);
        googleMap.addMarker(new MarkerOptions().position(losMarker).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));

        // AGGIORNO LA REAL TIME POSITION NEL TIMER OGNI SECONDO

        if (CurrentSatList.isDebug() == false) { // solo se non siamo in debug mode

            TimerTask doAsynchronousTask = new TimerTask() {
                @Override
                public void run() {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            refreshRealTimePositionSat();
                            compassView.updateRealTimeSatPositionOnCompass(new Date(), satTitle);
                            view3D.refresh3dRealTimePositionSat();
                        }
                    }, 0);
                }
            };

            timer.schedule(doAsynchronousTask, 0, 1000); // ZERO DELAY AND 1 SEC DI RIPETIZIONE
        }

        // Collects only the flagged points into a red 6 px line; its point count decides whether
        // the alert bar is shown.
        PolylineOptions pltacked = new PolylineOptions();

        for (int ta = 0; ta < linkedlistLLA.size(); ta++) { // TLP = Track Point Elemento

            if (linkedlistLLA.get(ta).isPointVisibile() == true) { // solo i punti in cui è visibile

                LatLng tmpELK = new LatLng(linkedlistLLA.get(ta).getCoord().getLat(), linkedlistLLA.get(ta).getCoord().getLon());
                pltacked.color(Color.RED);
                pltacked.width(6);
                pltacked.add(tmpELK);
            }


        }

        googleMap.addPolyline(plo);

        // With a highlighted segment, an info bar reports the minimum range in km and miles: km is
        // truncated by the int cast and miles are rounded, so 1234.9 gives 1234 km and 767 mi.
        if ((pltacked.getPoints()).size() > 0) {

            contenitorePerAlertTrack = (LinearLayout) findViewById(R.id.contenitorePerAlertTrackVisibile);
            LayoutInflater layoutInflater = getLayoutInflater();
            barraAlertTrackVisibile = layoutInflater.inflate(R.layout.info_track_red, null);
            TextView tvalrd = (TextView) barraAlertTrackVisibile.findViewById(R.id.textAlertRed);

            tvalrd.setTextSize(14);
            tvalrd.setTextColor(Color.WHITE);

            String rangeText = this.getResources().getString(R.string.txt_range);
            int kmAlerValue = (int) (spt.getMinRangeFromTerraToSat());
            int miAlerValue = (int) Math.round(spt.getMinRangeFromTerraToSat() * 0.621371);


            if (!isFromPassIridium) {
                tvalrd.setText(this.getResources().getString(R.string.txt_info_track_red) + " - " + rangeText + " " + kmAlerValue + "km/" + miAlerValue + "mi");
            } else {
                tvalrd.setText(this.getResources().getString(R.string.txt_info_iridium_track_red) + " - " + rangeText + " " + kmAlerValue + "km/" + miAlerValue + "mi");
            }


            contenitorePerAlertTrack.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // The container is made visible only when its layout tag is "oriz", and the tag must
            // be non-null; the bar is added in either case.
            if (contenitorePerAlertTrack.getTag().equals("oriz")) {
                contenitorePerAlertTrack.setVisibility(View.VISIBLE);

            }

            contenitorePerAlertTrack.addView(barraAlertTrackVisibile);
        }

        googleMap.addPolyline(pltacked);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        progressDialog = ProgressDialog.show(PassDetails.this, "", getResources().getString(R.string.compass_aspetta));

        sendBeepStop();

        timer.cancel(); // ---------------------------------------BLOCCO L'AGGIORNAMENTO DEI DATI IN REAL TIME

        new TornaHomeAsyncTask().execute(new Void[0]);
    }


    /**
     * Cancelling the timer stops new ticks, though a tick already posted to handler can still run;
     * the AsyncTask then dismisses the dialog and finishes the activity.
     */
    public void tornaCasa(View v) {

        progressDialog = ProgressDialog.show(PassDetails.this, "", getResources().getString(R.string.compass_aspetta));

        sendBeepStop();

        timer.cancel(); // -----------------------------------BLOCCO L'AGGIORNAMENTO DEI DATI IN REAL TIME

        new TornaHomeAsyncTask().execute(new Void[0]);

    }


    /**
     * Raw AsyncTask whose typed helpers sit behind the generic overrides: the background step
     * cancels the timer again, which has no further effect on a cancelled Timer, and onPostExecute
     * on the main thread dismisses progressDialog and finishes.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected class TornaHomeAsyncTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String cancelTimerInBackground(Void... params) {

            timer.cancel();


            return "Complete";
        }

        // progressDialog must have been shown before the task starts, because this dismisses it
        // unconditionally.
        protected void onTaskComplete(String results) {
            super.onPostExecute(results);
            progressDialog.dismiss(); // chiudo il dialog
            finish();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return cancelTimerInBackground((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onTaskComplete((String) result);

        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            // updateDialogProgress has an empty body, so progress updates change nothing on
            // screen.
            updateDialogProgress((MessaggioPerDialog[]) values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        protected void updateDialogProgress(MessaggioPerDialog... indices) {
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        sendBeepStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendBeepStart();
    }

    /**
     * Destroyed by rotation or by the system as well as by the exit paths: the real-time timer and
     * the compass sensor stop with the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        if (sensor != null) {
            sensorService.unregisterListener(mySensorEventListener);
        }
    }


    /**
     * The flag is set before start so the new thread's loop condition sees true; while it is
     * already true, no second thread is made.
     */
    public void sendBeepStart() {

        if (!isBeepAlive) {
            mFindSoundThread = new FindSoundThread();
            isBeepAlive = true;
            mFindSoundThread.start();
        }

    }

    /**
     * This clears the flag and interrupts the thread, so it ends even when a quick resume sets the
     * flag again before the thread wakes from its 600 ms sleep.
     */
    public void sendBeepStop() {

        if (mFindSoundThread != null) {
            mFindSoundThread.interrupt();
            mFindSoundThread = null;
        }

        isBeepAlive = false;

    }

    /**
     * Creates the helper, prepares the database file and opens it; exceptions from construction
     * and opening are caught and ignored, and the method returns whatever dbHelper holds
     * afterwards.
     */
    public DataBaseHelper apreDB() {
        try {
            dbHelper = new DataBaseHelper(this);
        } catch (Exception dbHelperException) {

        }
        dbHelper.createDataBase();
        try {
            dbHelper.openDataBase();
        } catch (SQLException sqle) {

        }
        return dbHelper;
    }

    /**
     * Takes every Polyline overlay, both track lines included, off the map and leaves the markers
     * in place.
     */
    public void cancellaSatRealTime() {
        List<Overlay> overlays = mapView.getOverlays();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Polyline) {
                mapView.getOverlays().remove(overlay);
            }
        }

    }

    /**
     * Called once per tick on the main thread. Inside the pass it shows elapsed time, moves the
     * live marker, updates the title with az/elev, appends live graph points, sets isBeeping and
     * picks the beep length; outside the pass it shows the countdown, removes the marker and
     * clears the live series.
     */
    public void refreshRealTimePositionSat() {
        now = new Date();

        long tempoAList = sTime.getTime() - now.getTime();

        // Splits the signed millisecond gap: 3,725,000 ms gives 1h 2m 5s. Java's % keeps the sign,
        // so 90 s into the pass (-90000) gives -30 s, -1 m and 0 h, which the in-pass text shows
        // as 0h 1m 30s through Math.abs.
        long seconds = (tempoAList / 1000) % 60;
        long minutes = (tempoAList / (60 * 1000)) % 60;
        long hours = (tempoAList / (60 * 60 * 1000));

        String stringaIrenzaTimeLeft1 = this.getResources().getString(R.string.txt_time_left);
        String stringaIrenzaTimeLeft2 = this.getResources().getString(R.string.txt_time);

        // A negative time to AOS alone is not enough; now must also be before LOS.
        if ((tempoAList < 0) && (now.getTime() < eTime.getTime())) {
            // --------------------------------ATTIVO UNA ICONA SULLA MAPPA

            passInProgress = true;
            red_dot_label.setVisibility(View.VISIBLE);

            // FindSoundThread polls this flag, so setting it starts tones on the thread's next
            // loop.
            isBeeping = true;
            if ((volumeIcon.getVisibility() == View.GONE) || (volumeIcon.getVisibility() == View.INVISIBLE)) {
                volumeIcon.setVisibility(View.VISIBLE);
            }

            // --------------------------------AGGIUNGO LA SERIE AL GRAPH SE NON PRESENTE

            if (!graph.getSeries().contains(seriesLine)) {
                graph.addSeries(seriesLine);
            }
            if (!graph.getSeries().contains(seriesPallino)) {
                graph.addSeries(seriesPallino);
            }


            timeLeftText.setText(stringaIrenzaTimeLeft2 + " " + Math.abs(hours) + "h " + Math.abs(minutes) + "m " + Math.abs(seconds) + "s " + mirrorSuffix);

            // Moves sat to the current instant; the marker, title and graph below all read this
            // state.
            sat.calcola_dati_vettoriali(GlobalSilvio.getJDofDateObject(now));
            GeoPoint tmpgp1 = new GeoPoint(sat.getLat() * 180 / Math.PI,
                    sat.getLon() * 180 / Math.PI);

            if (currentPositionMarker == null) {
                currentPositionMarker = markerFactoryFromIcon(R.drawable.ic_sat_red_xhdpi, getResources().getString(R.string.posizione_corrente), 1000, true);
                currentPositionMarker.setPosition(tmpgp1);
                mapView.getOverlays().add(currentPositionMarker);

            } else
                currentPositionMarker.setPosition(tmpgp1);

            String nomesat = sat.getNome().trim();
            double azcur = Math.abs(Math.round(sat.getAzimuth() * 180 / Math.PI * 100.0) / 100.0);
            double elecur = Math.abs(Math.round(sat.getElevation() * 180 / Math.PI * 100.0) / 100.0);
            satTitle.setText(Html.fromHtml("<i><small><font color=\"#ff99cc00\">" + nomesat + "</font><font color=\"#FF0000\"> (Az:" + azcur + "-Elev.:" + elecur + ")</font><small></i>"));

            // X is whole seconds since AOS, so 95,400 ms into the pass gives 95.
            long timeListValuePrimario = (int) (Math.abs(tempoAList)) / 1000;

            double timeListValueSecondario = Math.abs(Math.round(sat.getElevation() * 180 / Math.PI * 100.0) / 100.0);

            if (isFromPassIridium) {
                // Flare passes keep only the newest live point; regular passes keep up to 1800,
                // one per second, scrolling to the end.
                seriesLine.appendData(new DataPoint(timeListValuePrimario, timeListValueSecondario), true, 1);
            } else {
                seriesLine.appendData(new DataPoint(timeListValuePrimario, timeListValueSecondario), true, 1800); // ho stimato 30 min max per ogni passaggio
                seriesPallino.appendData(new DataPoint(timeListValuePrimario, timeListValueSecondario), true, 1);
            }

            // GESTIONE DEL BEEP A SECONDA DELLA QUOTA

            if ((!isFromPassIridium) && volumeOn) {
                durationInMs = 50;
                double beepFrequence1 = Math.abs(Math.round(sat.getElevation() * 180 / Math.PI * 100.0) / 100.0);
                double beepFrequence2 = seriesLineTutta.getHighestValueY();

                if (beepFrequence1 / beepFrequence2 > 0.8) {
                    durationInMs = 400;
                }
            }

        } else {

            red_dot_label.setVisibility(View.INVISIBLE);
            isBeeping = false;
            if ((volumeIcon.getVisibility() == View.VISIBLE)) {
                volumeIcon.setVisibility(View.GONE);
            }
            if (currentPositionMarker != null) {
                // The info window is detached before removal, and nulling the field lets the next
                // pass create a fresh marker.
                currentPositionMarker.setInfoWindow(null);
                currentPositionMarker.remove(mapView);
                currentPositionMarker = null;

            }

            timeLeftText.setText(stringaIrenzaTimeLeft1 + " " + hours + "h " + minutes + "m " + seconds + "s " + mirrorSuffix);

            passInProgress = false;

            // ------------------- TOLGO ALLA FINE LA SERIE DAL GRAFICO
            if (graph.getSeries().contains(seriesLine)) {
                // RESETTO I VALORI DELLA SERIE
                seriesLine.resetData(new DataPoint[0]);
                graph.removeSeries(seriesLine);
            }

            if (graph.getSeries().contains(seriesPallino)) {
                // RESETTO I VALORI DELLA SERIE
                seriesPallino.resetData(new DataPoint[0]);
                graph.removeSeries(seriesPallino);
            }
        }

        // SOLO IN CASO DI IRIDIUM

        if (isFromPassIridium && volumeOn) {
            if (now.getTime() > startFlaretime.getTime() && now.getTime() < endFlaretime.getTime()) {
                isBeeping = true;
                red_dot_label.setVisibility(View.VISIBLE);

            } else {
                isBeeping = false;
                red_dot_label.setVisibility(View.INVISIBLE);
            }
        }

        mapView.invalidate();
    }

    // gestire il volume se premo i pulsanti laterali
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // During a pass with sound on, the volume keys step the alarm stream by one, up to at most
        // 7 and down to no less than 0. This method returns true for every key code, so every key
        // is reported as handled here.
        if ((passInProgress) && volumeOn) {

            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int currentVolume;

            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // logica volume ++

                    currentVolume = audio.getStreamVolume(AudioManager.STREAM_ALARM);
                    if (currentVolume < 7) {
                        audio.setStreamVolume(AudioManager.STREAM_ALARM, ++currentVolume, 0);
                    }

                    return true;

                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    // logica volume --

                    currentVolume = audio.getStreamVolume(AudioManager.STREAM_ALARM);
                    if (currentVolume > 0) {
                        currentVolume--;
                    }
                    audio.setStreamVolume(AudioManager.STREAM_ALARM, currentVolume, 0);
                    return true;

                default:
                    break;
            }
        }

        // The hardware back key goes through the same shutdown as tornaCasa.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // logica di back ma gestita PRIMA del bottone fisico

            progressDialog = ProgressDialog.show(PassDetails.this, "", getResources().getString(R.string.compass_aspetta));


            sendBeepStop();

            timer.cancel(); // ---------------------------------------BLOCCO L'AGGIORNAMENTO DEI DATI IN REAL TIME

            new TornaHomeAsyncTask().execute(new Void[0]);
        }


        return true;
    }

    /**
     * Written on the main thread and read by FindSoundThread, so both are volatile.
     */
    private volatile boolean isBeeping = false;
    private volatile boolean isBeepAlive = false;

    /**
     * Loops until isBeepAlive is cleared or the thread is interrupted. While isBeeping and
     * volumeOn hold, it starts a 200 ms alert tone, which returns at once, then sleeps 600 ms,
     * giving one tone per 600 ms.
     */
    private class FindSoundThread extends Thread {

        @Override
        public void run() {

            ToneGenerator toneGen1 = new ToneGenerator(AudioManager.STREAM_ALARM, toneVolume);

            while (isBeepAlive && !isInterrupted()) {
                try {
                    if (isBeeping && (volumeOn)) {

                        toneGen1.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);
                        Thread.sleep(600);
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and leaves the loop, which is how sendBeepStop
                    // ends a thread caught mid-sleep.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * Bubble for the live-position marker, shown from bubble_layout_satcompass with the marker's
     * title, or an empty string when the title is null.
     */
    public class MapCustomInfoBubble extends InfoWindow {

        public MapCustomInfoBubble(MapView mapView) {

            super(R.layout.bubble_layout_satcompass, mapView);
        }

        @Override
        public void onOpen(Object item) {
            Marker marker = (Marker) item;
            String placeLabel = marker.getTitle();
            if (placeLabel == null)
                placeLabel = "";
            ((TextView) getView().findViewById(R.id.bubble_title)).setText(placeLabel);
        }

        @Override
        public void onClose() {

        }

    }

    /**
     * Samples the track from 10 s before AOS to 10 s after LOS, flags each point by
     * isVisibleFromGround, and appends above-horizon elevations to seriesLineTutta. AOS 12:00:00
     * and LOS 12:08:00 give samples from 11:59:50 to 12:08:09, 500 in all at 1 s steps.
     */
    public void fillLinkedListLLA(SatelliteSilvio tmpSt, Date dataI, Date dataF) {

        linkedlistLLA = new LinkedList<TrackPoint>();
        Calendar calFrom = Calendar.getInstance();
        calFrom.setTime(dataI);
        Date tmpDataI = new Date(dataI.getTime() - 10000); // piu o meno 10 secondi
        Date tmpDataF = new Date(dataF.getTime() + 10000); // piu o meno 10 secondi

        // se periodo <225min divisore 1000 altrimenti 900000
        long divisore = tmpSt.getPeriod() < 225 ? 1000 : 900000;

        if (linkedlistLLA.size() == 0) {

            Date tmpDataIter = tmpDataI;

            int countOne = 1; // conteggia i punti su asse X

            // do-while, so at least one sample is taken even when the window holds none.
            do {

                tmpSt.calcola_dati_vettoriali(GlobalSilvio.getJDofDateObject(tmpDataIter));
                boolean isVis = tmpSt.isVisibleFromGround(GlobalSilvio.getJDofDateObject(tmpDataIter));

                LatLonAlt tmpLLA = new LatLonAlt();

                tmpLLA.setLat(tmpSt.getLat() * 180 / Math.PI);
                tmpLLA.setLon(tmpSt.getLon() * 180 / Math.PI);
                tmpLLA.setAlt(tmpSt.getAlt());
                linkedlistLLA.addLast(new TrackPoint(tmpLLA, isVis));

                // LA ELEVATION SU GRAFICO

                double elereal = Math.round(tmpSt.getElevation() * 180 / Math.PI * 100.0) / 100.0;
                // LOCALIZZO TIPO 25.84

                if (elereal > 0) {
                    // X is a counter that rises only on above-horizon samples, so with 1 s steps
                    // it counts seconds above the horizon; the series keeps up to 1800 points, and
                    // the silent flag skips a redraw on each append.
                    seriesLineTutta.appendData(new DataPoint(countOne, elereal), true, 1800, true);

                    countOne++;
                }

                tmpDataIter = new Date(tmpDataIter.getTime() + divisore);

            }

            while (tmpDataIter.before(tmpDataF));

            // countOne ends one past the last X used, which becomes the graph's right edge.
            graph.getViewport().setMaxX(countOne);

            // ora prendo il MAX Y

            double vMaxSerie = seriesLineTutta.getHighestValueY();

            // Top padding grows with the peak: 45.2° gives 65.2, 15° gives 25, and 8° gives 13.
            if (vMaxSerie > 20) {
                graph.getViewport().setMaxY(seriesLineTutta.getHighestValueY() + 20);
            } else {
                if (vMaxSerie > 10) {
                    graph.getViewport().setMaxY(seriesLineTutta.getHighestValueY() + 10);
                } else {
                    graph.getViewport().setMaxY(seriesLineTutta.getHighestValueY() + 5);
                }
            }

        }
    }

    /**
     * Same sampling as fillLinkedListLLA, except that a point is flagged only when its time lies
     * inside the flare window, both ends included, rather than by visibility from the ground.
     * Flagged above-horizon samples are also appended to seriesLineFlare, which keeps up to 120
     * points.
     */
    public void fillIridiumLinkedListLLA(SatelliteSilvio tmpSt, Date dataI, Date dataF, Date startFlaredMi, Date endFlaredMi) {
        linkedlistLLA = new LinkedList<TrackPoint>();

        Calendar calFrom = Calendar.getInstance();
        calFrom.setTime(dataI);

        Date tmpDataI = new Date(dataI.getTime() - 10000); // piu o meno 10 secondi
        Date tmpDataF = new Date(dataF.getTime() + 10000); // piu o meno 10 secondi

        // se periodo <225min divisore 1000 altrimenti 900000
        long divisore = tmpSt.getPeriod() < 225 ? 1000 : 900000;

        if (linkedlistLLA.size() == 0) {

            Date tmpDataIter = tmpDataI;

            int countOne = 1; // conteggia i punti su asse X

            do {


                tmpSt.calcola_dati_vettoriali(GlobalSilvio.getJDofDateObject(tmpDataIter));
                // GUARDO DA STARTFLARE A ENDFLARE
                boolean isVis = false;
                if (tmpDataIter.compareTo(startFlaredMi) >= 0 && tmpDataIter.compareTo(endFlaredMi) <= 0) {
                    isVis = true;
                }

                LatLonAlt tmpLLA = new LatLonAlt();

                tmpLLA.setLat(tmpSt.getLat() * 180 / Math.PI);
                tmpLLA.setLon(tmpSt.getLon() * 180 / Math.PI);
                tmpLLA.setAlt(tmpSt.getAlt());
                linkedlistLLA.addLast(new TrackPoint(tmpLLA, isVis));

                // LA ELEVATION SU GRAFICO

                double elereal = Math.round(tmpSt.getElevation() * 180 / Math.PI * 100.0) / 100.0;

                // LOCALIZZO TIPO 25.84


                if (elereal > 0) {
                    seriesLineTutta.appendData(new DataPoint(countOne, elereal), true, 1800, true);

                    // SERIE DA SOVRAPPORRE AL GRAFICO PER LA FLARE
                    if (isVis == true) {
                        seriesLineFlare.appendData(new DataPoint(countOne, elereal), true, 120, true);
                    }
                    countOne++;
                }

                tmpDataIter = new Date(tmpDataIter.getTime() + divisore);

            }

            while (tmpDataIter.before(tmpDataF));

            graph.getViewport().setMaxX(countOne);

            // prendo il max y
            double vMaxSerie = seriesLineTutta.getHighestValueY();

            // rimetto anche il massimo Y della serie
            if (vMaxSerie > 20) {
                graph.getViewport().setMaxY(seriesLineTutta.getHighestValueY() + 20);
            } else {
                if (vMaxSerie > 10) {
                    graph.getViewport().setMaxY(seriesLineTutta.getHighestValueY() + 10);
                } else {
                    graph.getViewport().setMaxY(seriesLineTutta.getHighestValueY() + 5);
                }
            }

        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        switch (item.getItemId()) {
            // The menu item only flips volumeOn; toggleVolume also swaps the volume icon.
            case R.id.action_volume:

                impostaVolume();

                return true;

            default:
                return false;
        }


    }

    public void impostaVolume() {

        volumeOn = !volumeOn;

    }

    /**
     * isShown is true only when the view and all its ancestors are visible; the name bar, graph
     * and footer are hidden or shown together.
     */
    public void minimize_maximize(View v) {

        if (!satNameLayout.isShown()) {
            satNameLayout.setVisibility(View.VISIBLE);
            graph.setVisibility(View.VISIBLE);
            footerLayout.setVisibility(View.VISIBLE);

        } else {
            satNameLayout.setVisibility(View.GONE);
            graph.setVisibility(View.GONE);
            footerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProviderInstalled() {

    }

    @Override
    public void onProviderInstallFailed(int errorCode, Intent intent) {
        if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
            GooglePlayServicesUtil.showErrorDialogFragment(errorCode, this,
                    ERROR_DIALOG_REQUEST_CODE, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // The user chose not to take the recovery action
                        }
                    });
        }
    }

    /**
     * The beep thread picks up the new volumeOn on its next loop.
     */
    public void toggleVolume(View view) {

        if (volumeOn) {
            volumeOn = false;
            //mute
            volumeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_off_small));
        } else {
            volumeOn = true;
            //unmute
            volumeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_small));
        }
    }

    public void infoWindowClick(View view) {
    }

    @Override
    public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {

    }
}
