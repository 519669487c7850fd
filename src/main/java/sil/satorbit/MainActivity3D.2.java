package sil.satorbit;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.security.ProviderInstaller;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Set;

import org.glob3.mobile.generated.AltitudeMode;
import org.glob3.mobile.generated.Angle;
import org.glob3.mobile.generated.CircleShape;
import org.glob3.mobile.generated.Color;
import org.glob3.mobile.generated.G3MContext;
import org.glob3.mobile.generated.GInitializationTask;
import org.glob3.mobile.generated.Geodetic3D;
import org.glob3.mobile.generated.Mark;
import org.glob3.mobile.generated.MarkTouchListener;
import org.glob3.mobile.generated.MarksRenderer;
import org.glob3.mobile.generated.ShapesRenderer;
import org.glob3.mobile.generated.Trail;
import org.glob3.mobile.generated.TrailsRenderer;
import org.glob3.mobile.generated.URL;
import sil.SGP4.silvio.GlobalSilvio;
import sil.SGP4.silvio.GroundStationSilvio;
import sil.SGP4.silvio.Posizione;
import sil.SGP4.silvio.SatelliteSilvio;
import sil.satorbit.utilities.CurrentSatList;
import sil.satorbit.utilities.LatLonAlt;

public class MainActivity3D extends Activity implements PopupMenu.OnMenuItemClickListener, ProviderInstaller.ProviderInstallListener {

    /**
     * Static, so every instance of this activity shares one ground station.
     */
    static GroundStationSilvio groundStation;
    View headerView;
    View groundStationView;
    View bottomPanel;
    View alertView;
    LinearLayout alertContainer;
    Mark sunMark;
    Mark satMark;
    Mark groundStationMark;
    SatelliteSilvio satellite;
    Posizione sunPosition;
    TextView latText;
    TextView lngText;
    TextView altText;
    TextView speedText;
    TextView tleAgeText;
    TextView timeText;
    TextView alertText;
    TextView azimuthText;
    TextView elevationText;
    TextView rangeText;
    Set<SatelliteSilvio> satellites;
    LinearLayout infoLayout;
    LinearLayout angleLayout;
    int counter = 0;
    /**
     * Holds the track positions that become the satellite trail.
     */
    private LinkedList<LatLonAlt> linkedlistLLA = new LinkedList<LatLonAlt>();
    String distanceUnit = "";
    Boolean animating = false;
    boolean footprintEnabled = false;
    String solarInfo = "";
    boolean infoShown = false;
    boolean groundStationShown = false;
    boolean satelliteSelected = false;
    double tleAge = 0;
    final MarksRenderer marksRenderer = new MarksRenderer(false);
    final URL satIconUrl = new URL("file:///ic_sat_orange_xhdpi.png");
    final URL sunIconUrl = new URL("file:///sun.png");
    final URL groundStationIconUrl = new URL("file:///ic_casa_red_small.png");
    TrailsRenderer trailsRenderer = null;
    Trail satTrail = null;
    private String codColoreFootprintFromSettings;
    private CircleShape pallinoSatForAnimation;
    private SeekBar seekbar;
    private View tab3D;
    private TextView txtLabelSolar;
    private TextView txtLabelSpeed;
    private TextView txtSatPeriod;
    private TextView txtspeedrate;
    private ShapesRenderer shapesRenderer = new ShapesRenderer();
    private ArrayList<CircleShape> elencoFootPrint = new ArrayList<CircleShape>();
    float labelFontSize = 20;
    boolean isDecayed = false;

    /**
     * Builds marks, trail, footprints and alerts once the globe engine starts.
     */
    private GInitializationTask inizializzaGlobo() {
        return new GInitializationTask() {

            @Override
            public boolean isDone(final G3MContext context) {
                // Reports completion at once, so the engine never waits on this task.
                return true;
            }

            @Override
            public void run(final G3MContext context) {

                //			creo il satellite un mark e un trail per ogni satellite ricevuto
                if (!CurrentSatList.isCallFrom3D()) {
                    // The lock is held on this task object.
                    synchronized (this) {
                        for (SatelliteSilvio sat : satellites) {
                            fillLinkedListLLA(sat);
                            tleAge = getTleAgeSilvio(sat);
                            // Each pass overwrites isDecayed and tleAge, so after the loop both
                            // describe only the last satellite the set yields. Altitude below 100
                            // or above 100000, in the units getAlt returns, counts as decayed; 95
                            // or 150000 would both raise the decayed alert.
                            isDecayed = (sat.getAlt() < 100 || sat.getAlt() > 100000) ? true : false;

                            String nomeMark;
                            // In portrait the label gets a second line with the hint text;
                            // landscape shows just the name.
                            if ((getRotation(getBaseContext()).equals("portrait"))) {
                                nomeMark = sat.getNome() + "\n" + getResources().getString(R.string.info_sat_scopri);
                            } else {
                                nomeMark = sat.getNome();
                            }
                            // satMark is reassigned on every pass, so only the mark built for the
                            // last satellite is the one added to the renderer below. Its position
                            // is a fixed starting point of 12°, -5° at 10 m.
                            if (!animating) {
                                satMark = new Mark(nomeMark, labelFontSize, satIconUrl,
                                        new Geodetic3D(Angle.fromDegrees(12), Angle.fromDegrees(-5), 10), AltitudeMode.ABSOLUTE, 1);
                                satMark.setMinDistanceToCamera(0);
                            }
                            // Deep-space satellites get neither a footprint nor the red animation
                            // dot.
                            if (!sat.isDeepSpace()) {
                                // Satellite coordinates are in radians. Altitude 0 places the
                                // footprint on the surface.
                                Geodetic3D g3d = new Geodetic3D(Angle.fromRadians(sat.getLat()), Angle.fromRadians(sat.getLon()), 0);
                                Color col = Color.parseFootPrintColor(codColoreFootprintFromSettings);
                                CircleShape cs = new CircleShape(g3d, AltitudeMode.ABSOLUTE, (float) 10, col);
                                cs.setSat(sat);
                                // Every non-deep-space satellite's footprint is collected, whether
                                // or not footprints are enabled. Only the rendering depends on the
                                // setting and the period.
                                elencoFootPrint.add(cs);
                                if (footprintEnabled) {
                                    // footprints only for satellites with a period under 180 minutes
                                    if (sat.getPeriod() < 180) {
                                        for (CircleShape cs2 : elencoFootPrint) {
                                            shapesRenderer.addShape(cs2);
                                        }
                                    }
                                }
                                Color coloreRosso = (Color.newFromRGBA((float) 255, 0, 0, (float) 255));
                                // Overwritten on each pass, so the dot follows the last
                                // non-deep-space satellite.
                                pallinoSatForAnimation = new CircleShape(g3d, AltitudeMode.ABSOLUTE, (float) 1, coloreRosso);
                            }
                            // The label is read here so that the UI runnable only has to format
                            // text.
                            final String periodLabel = getResources().getString(R.string.txt_period);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // Stays null until a panel is inflated on the first satellite
                                    // touch.
                                    if (txtSatPeriod != null) {
                                        txtSatPeriod
                                                .setText(periodLabel
                                                        + Math.round(1d * CurrentSatList.getSat().getPeriod() / (1d)) + " min");
                                    }
                                }

                            });
                            if (CurrentSatList.isCallFrom3D()) {
                                break;
                            }
                        }
                    }


                    satTrail = new Trail(Color.green(), 15000, 0);
                    for (int i = 0; i < linkedlistLLA.size(); i++) {
                        Geodetic3D g3d = new Geodetic3D(Angle.fromDegrees(linkedlistLLA.get(i).getLat()),
                                Angle.fromDegrees(linkedlistLLA.get(i).getLon()), linkedlistLLA.get(i).getAlt() * 1000);
                        satTrail.addPosition(g3d);
                    }

                    // trailsRenderer starts as null, so it must be assigned before this task runs.
                    trailsRenderer.addTrail(satTrail);

                    String labelSun = getResources().getString(R.string.etichetta_sun_titolo);
                    // The sun mark starts at a fixed 45°, 12°; the toast computes the actual sun
                    // position at touch time.
                    sunMark = new Mark(labelSun, labelFontSize, sunIconUrl,
                            new Geodetic3D(Angle.fromDegrees(45), Angle.fromDegrees(12), 0), AltitudeMode.ABSOLUTE, 1);
                    if (groundStation != null) {
                        groundStationMark = new Mark(groundStation.getNomeLocalita(), labelFontSize, groundStationIconUrl,
                                new Geodetic3D(Angle.fromDegrees(groundStation.getDegLat()), Angle.fromDegrees(groundStation
                                        .getDegLon()), groundStation.getAltitude()), AltitudeMode.ABSOLUTE, 1);
                    }
                    // View changes are posted to the UI thread; the globe task does not touch
                    // views directly.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // The decayed alert takes precedence over the stale-TLE alert, so at
                            // most one of them is added at start-up. The stale alert appears only
                            // when tleAge exceeds 10, shown rounded: 12.6 prints as 13.
                            if (isDecayed) {
                                alertView = getLayoutInflater().inflate(R.layout.alert_tle, null);
                                alertText = (TextView) alertView.findViewById(R.id.textAlert);
                                alertContainer.addView(alertView);
                                String alertPrima = getResources().getString(R.string.alert_decayed);
                                alertText.setText(alertPrima);
                                alertText.setSelected(true);
                                alertText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                alertText.setSingleLine(true);
                                alertText.setBackgroundColor(android.graphics.Color.parseColor("red"));
                                alertText.setTextColor(android.graphics.Color.parseColor("white"));
                            } else if (tleAge > 10) {

                                alertView = getLayoutInflater().inflate(R.layout.alert_tle, null);
                                alertText = (TextView) alertView.findViewById(R.id.textAlert);
                                alertContainer.addView(alertView);
                                String alertPrima = getResources().getString(R.string.alert_prima);
                                String alertGiorni = getResources().getString(R.string.alert_giorni);
                                String alertDopo = getResources().getString(R.string.alert_dopo);
                                String alertMessage = alertPrima + " " + Math.round(1d * tleAge / (1d)) + " " + alertGiorni
                                        + " " + alertDopo;
                                alertText.setText(alertMessage);
                                alertText.setSelected(true);
                                alertText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                alertText.setSingleLine(true);
                                alertText.setBackgroundColor(android.graphics.Color.parseColor("red"));
                                alertText.setTextColor(android.graphics.Color.parseColor("white"));

                            }
                        }

                    });
                }
                // Installed in both start-up cases, including when the globe is opened from the 3D
                // view.
                marksRenderer.setMarkTouchListener(new MarkTouchListener() {

                    @Override
                    public boolean touchedMark(final Mark mark) {
                        // Here the lock is held on the listener object.
                        synchronized (this) {
                            for (SatelliteSilvio sat : satellites) {
                                String nomeSatRestituito = mark.getLabel();
                                boolean nomicoincidenti = nomeSatRestituito == sat.getNome();
                                if (nomicoincidenti) {
                                    mark.setSatcliccato(sat);
                                    CurrentSatList.setSat(sat);
                                    break;
                                }
                            }
                        }

                        // In portrait a touch toggles the info panels. In landscape it only shows
                        // a toast or the solar info.
                        if ((getRotation(getBaseContext()).equals("portrait"))) {
                            runOnUiThread(new Runnable() {

                                public void run() {

                                    satellite = mark.getSatcliccato();

                                    String labelSun = getResources().getString(R.string.etichetta_sun_titolo);
                                    if (mark.getLabel().equals(labelSun)) {

                                        // The sun position comes back in radians and is converted
                                        // to degrees. It is rounded to two decimals, so 23.4367
                                        // shows as 23.44.
                                        sunPosition = GlobalSilvio.calcola_posizione_sole((GlobalSilvio.getJDofDateObject(new Date())));
                                        LatLng sunPos = new LatLng(sunPosition.getLat() * 180 / Math.PI, sunPosition.getLon() * 180 / Math.PI);
                                        double sLat = Math.round(sunPos.latitude * 100.0) / 100.0;
                                        double sLon = Math.round(sunPos.longitude * 100.0) / 100.0;
                                        String infoSun = getResources().getString(R.string.label_sun_toast) + "\nLat: "
                                                + sLat + " - Lon: " + sLon;
                                        Toast.makeText(MainActivity3D.this, infoSun, Toast.LENGTH_LONG)
                                                .show();
                                    } else if (groundStation != null && mark.getLabel().equals(groundStation.getNomeLocalita())) {
                                        double infoLat = Math.round(groundStation.getDegLat() * 100.0) / 100.0;
                                        double infoLon = Math.round(groundStation.getDegLon() * 100.0) / 100.0;
                                        String infoGroundStation = "Lat: " + infoLat + " - Lon: " + infoLon;
                                        Toast.makeText(MainActivity3D.this, infoGroundStation, Toast.LENGTH_LONG)
                                                .show();
                                    } else {
                                        // infoShown makes a satellite touch act as a toggle. The
                                        // first touch inflates the info panels and the second
                                        // removes them, so the flag must change together with the
                                        // views.
                                        if (!infoShown) {

                                            if (satellite != null) {
                                                // Vector data is recomputed at the on-board time
                                                // before the altitude check, so the decayed test
                                                // uses a fresh position.
                                                satellite.calcola_dati_vettoriali(satellite.getTimeOnBoardInJD());
                                                // Here the decayed threshold is altitude below 1,
                                                // not the 100/100000 range used during
                                                // initialization.
                                                if (satellite.getAlt() < 1) {
                                                    alertView = getLayoutInflater().inflate(R.layout.alert_tle, null);
                                                    alertText = (TextView) alertView.findViewById(R.id.textAlert);
                                                    alertContainer.addView(alertView);
                                                    String alertPrima = getResources()
                                                            .getString(R.string.alert_decayed);
                                                    alertText.setText(alertPrima);
                                                    alertText.setSelected(true);
                                                    alertText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                                    alertText.setSingleLine(true);
                                                    alertText.setBackgroundColor(android.graphics.Color.parseColor("red"));
                                                    alertText.setTextColor(android.graphics.Color.parseColor("white"));
                                                } else {
                                                    if ((alertContainer.findViewById(R.id.miabarraid)) != null) {
                                                        alertContainer.removeView(alertView);
                                                    }
                                                }
                                            }
                                            infoShown = true;

                                            satelliteSelected = true;

                                            // With several satellites the tab3D panel has no speed
                                            // seekbar. A single satellite gets the speedtime panel
                                            // with the seekbar. The removal branch picks the view
                                            // by the same size test.
                                            if (satellites.size() > 1) {
                                                tab3D = getLayoutInflater().inflate(R.layout.tab3d, null);
                                                alertContainer.addView(tab3D);
                                                txtLabelSpeed = (TextView) findViewById(R.id.labelSpeed);
                                                txtSatPeriod = (TextView) tab3D.findViewById(R.id.timeOrbit);
                                                getPeriodoSatCorrente();
                                                txtLabelSolar = (TextView) tab3D.findViewById(R.id.txtSolarIllumination);
                                                txtLabelSolar.setText(solarInfo);
                                                txtLabelSolar.setSelected(true);
                                                getResources().getString(R.string.etichetta_speed_step);

                                                disegnaSatTrack(satellite);

                                            } else {

                                                bottomPanel = getLayoutInflater().inflate(R.layout.speedtime, null);
                                                alertContainer.addView(bottomPanel);

                                                seekbar = (SeekBar) findViewById(R.id.seekBar);
                                                txtspeedrate = (TextView) findViewById(R.id.speedrate);
                                                txtLabelSpeed = (TextView) findViewById(R.id.labelSpeed);
                                                txtSatPeriod = (TextView) bottomPanel.findViewById(R.id.timeOrbit);
                                                getPeriodoSatCorrente();
                                                txtLabelSolar = (TextView) bottomPanel.findViewById(R.id.txtSolarIllumination);
                                                txtLabelSolar.setText(solarInfo);
                                                txtLabelSolar.setSelected(true);
                                                // The seekbar starts at 20, matching currentProgress
                                                // in the listener. The label shows progress times 6
                                                // seconds, so 20 reads as 120 sec.
                                                seekbar.setProgress(20);
                                                final String etichetta_speed_step = getResources().getString(
                                                        R.string.etichetta_speed_step);
                                                txtspeedrate.setText(etichetta_speed_step + " " + seekbar.getProgress() * (6)
                                                        + " sec.");
                                                seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                                    int currentProgress = 20;

                                                    @Override
                                                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                                                  boolean fromUser) {
                                                        // Only records the value; the label is refreshed
                                                        // when the user releases the thumb.
                                                        currentProgress = progress;
                                                    }

                                                    @Override
                                                    public void onStartTrackingTouch(SeekBar seekBar) {
                                                    }

                                                    @Override
                                                    public void onStopTrackingTouch(SeekBar seekBar) {

                                                        txtspeedrate
                                                                .setText(etichetta_speed_step + " " + currentProgress * (6)
                                                                        + " sec.");
                                                    }

                                                });
                                            }

                                            headerView = getLayoutInflater().inflate(R.layout.satinfotabella, null);
                                            headerView.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View clickedView) {
                                                    apreInfoTleSource(null);
                                                }
                                            });

                                            alertContainer.addView(headerView);
                                            infoLayout = (LinearLayout) headerView.findViewById(R.id.layoutTabella);
                                            latText = (TextView) headerView.findViewById(R.id.tbl_txtLat);
                                            lngText = (TextView) headerView.findViewById(R.id.tbl_txtLon);
                                            altText = (TextView) headerView.findViewById(R.id.tbl_txtAlt);
                                            speedText = (TextView) headerView.findViewById(R.id.tbl_txtSpeed);
                                            tleAgeText = (TextView) headerView.findViewById(R.id.tbl_txtTleAge);
                                            timeText = (TextView) headerView.findViewById(R.id.tbl_txtTimeUTC);
                                            // Colours the age using tleAge left over from the
                                            // initialization loop.
                                            setColorTleAge((TextView) tleAgeText, tleAge);

                                            //AGGIUNGE VISTA groundStation
                                            if (groundStation != null) {
                                                groundStationShown = true;
                                                LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainlayout3d);
                                                groundStationView = getLayoutInflater().inflate(
                                                        R.layout.satinfofromgroundstationtabella, null);
                                                mainLayout.addView(groundStationView);
                                                angleLayout = (LinearLayout) groundStationView
                                                        .findViewById(R.id.layoutTabellaFromGround);
                                                azimuthText = (TextView) groundStationView.findViewById(R.id.tbl_txtAzim);
                                                elevationText = (TextView) groundStationView.findViewById(R.id.tbl_txtElev);
                                                rangeText = (TextView) groundStationView.findViewById(R.id.tbl_txtRange);
                                            }
                                        } else {
                                            if (satellite != null) {
                                                if (satellite.getAlt() < 1) {
                                                    // Removes the alert only under the same altitude
                                                    // condition that added it on the opening touch.
                                                    alertContainer.removeView(alertView);
                                                }
                                            }

                                            infoShown = false;

                                            satelliteSelected = false;
                                            LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainlayout3d);
                                            mainLayout.removeView(headerView);
                                            if (satellites.size() > 1) {
                                                mainLayout.removeView(tab3D);
                                            } else {
                                                mainLayout.removeView(bottomPanel);
                                            }
                                            if (groundStation != null) {
                                                groundStationShown = false;
                                                LinearLayout fromGroundLayout = (LinearLayout) findViewById(R.id.mainlayout3d);
                                                fromGroundLayout.removeView(groundStationView);
                                            }
                                        }
                                    }
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {

                                public void run() {
                                    String labelSun = getResources().getString(R.string.etichetta_sun_titolo);
                                    if (mark.getLabel().equals(labelSun)) {

                                        sunPosition = GlobalSilvio.calcola_posizione_sole((GlobalSilvio.getJDofDateObject(new Date())));
                                        LatLng sunPos = new LatLng(sunPosition.getLat() * 180 / Math.PI, sunPosition.getLon() * 180 / Math.PI);
                                        double sLat = Math.round(sunPos.latitude * 100.0) / 100.0;
                                        double sLon = Math.round(sunPos.longitude * 100.0) / 100.0;
                                        String infoSun = "Lat: " + sLat + " - Lon: " + sLon;
                                        Toast.makeText(MainActivity3D.this, infoSun, Toast.LENGTH_LONG)
                                                .show();
                                    } else if (groundStation != null && mark.getLabel().equals(groundStation.getNomeLocalita())) {
                                        double infoLat = Math.round(groundStation.getDegLat() * 100.0) / 100.0;
                                        double infoLon = Math.round(groundStation.getDegLon() * 100.0) / 100.0;
                                        String infoGroundStation = "Lat: " + infoLat + " - Lon: " + infoLon;
                                        Toast.makeText(MainActivity3D.this, infoGroundStation, Toast.LENGTH_LONG)
                                                .show();
                                    } else
                                        solarInfoForLandscape(mark.getSatcliccato());
                                }
                            });

                        }
                        return false;
                    }

                }, true);

                // Marks are added only in the same case in which they were built above.
                if (!CurrentSatList.isCallFrom3D()) {
                    marksRenderer.addMark(groundStationMark);
                    marksRenderer.addMark(satMark);
                    marksRenderer.addMark(sunMark);
                }
            }
        };
    }

}
