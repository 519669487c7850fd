package sil.satorbit;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.security.ProviderInstaller;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.LinkedList;
import java.util.Set;
import java.util.TimeZone;

import org.glob3.mobile.generated.AltitudeMode;
import org.glob3.mobile.generated.Angle;
import org.glob3.mobile.generated.CircleShape;
import org.glob3.mobile.generated.G3MContext;
import org.glob3.mobile.generated.GTask;
import org.glob3.mobile.generated.Geodetic3D;
import org.glob3.mobile.generated.Mark;
import org.glob3.mobile.generated.MarksRenderer;
import org.glob3.mobile.generated.PeriodicalTask;
import org.glob3.mobile.generated.TimeInterval;
import org.glob3.mobile.generated.URL;
import org.glob3.mobile.specific.G3MWidget_Android;

import sil.SGP4.CSSI.SGP4utils;
import sil.SGP4.silvio.GlobalSilvio;
import sil.SGP4.silvio.GroundStationSilvio;
import sil.SGP4.silvio.Posizione;
import sil.SGP4.silvio.SatelliteSilvio;
import sil.satorbit.utilities.CurrentSatList;
import sil.satorbit.utilities.LatLonAlt;
import sil.satorbit.utilities.PuntoCardinale;

/**
 * Activity that shows satellites on a 3D globe. It is refreshed once per second by the task built
 * in updateTime3DPeriodicaLtask.
 */
public class MainActivity3D extends Activity implements PopupMenu.OnMenuItemClickListener, ProviderInstaller.ProviderInstallListener {

    Mark sunMark;
    Mark satMark;
    Mark groundStationMark;
    /**
     * Tick count since the task was created. It only grows.
     */
    int counter = 0;
    G3MWidget_Android globeWidget;
    SatelliteSilvio satellite;
    Set<SatelliteSilvio> satellites;
    LatLonAlt currentPosition;
    Posizione sunPosition;
    private LatLonAlt MYCITY = new LatLonAlt();
    private LinkedList<LatLonAlt> linkedlistLLA = new LinkedList<>();
    static GroundStationSilvio groundStation;

    private TextView txtLabelSolar;
    TextView speedText;
    TextView latText;
    TextView lonText;
    TextView altText;
    TextView elevationText;
    TextView inclinationText;
    private TextView txtLabelSpeed;
    TextView timeText;
    TextView tleAgeText;
    TextView azimuthText;
    LinearLayout infoLayout;
    LinearLayout angleLayout;
    double speed;
    /**
     * Null until the first animated tick. After that it holds the simulated clock.
     */
    private Date timeAnimazione;
    String distanceUnit = "";
    Boolean animating = false;
    boolean animationPaused = false;
    boolean footprintEnabled = false;
    boolean centerCamera = true;
    String solarConditionText = "";
    boolean showSatInfo = false;
    boolean groundStationShown = false;
    final MarksRenderer marksRenderer = new MarksRenderer(false);
    final URL sunIconUrl = new URL("file:///sun.png");
    final URL cityIconUrl = new URL("file:///ic_casa_red_small.png");
    PuntoCardinale cardinalPoint;
    boolean singleSatSelected = false;
    boolean forceSingleSat = false;
    private View tab3D;
    /**
     * One circle per satellite, looked up by satellite name on every tick.
     */
    private ArrayList<CircleShape> elencoFootPrint = new ArrayList<>();
    /**
     * A single formatter shared by all posted runnables. Its time zone is switched before each
     * use.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private SeekBar seekbar;
    private Date timeNow;
    float markFontSize = 20;
    private CircleShape pallinoSatForAnimation;


    /**
     * Builds the one-second refresh task. Each tick either walks the whole satellite set (multi
     * mode) or details one satellite and moves the other markers (single mode).
     */
    private PeriodicalTask updateTime3DPeriodicaLtask() {
        return new PeriodicalTask(TimeInterval.fromSeconds(1), new GTask() {

            @Override
            public void run(G3MContext context) {

                // counter drives one-off behaviour. Tick 1 starts the animated camera move, and
                // only from tick 2 on is the animation dot repositioned.
                counter++;

                // A single timestamp per tick, so every satellite and label in live mode refers to
                // the same instant.
                timeNow=new Date();

                try {

                    // Multi-satellite mode requires all three single-satellite triggers to be off.
                    if(!singleSatSelected && !forceSingleSat && !CurrentSatList.isCallFrom3D()) {// multi-satellite mode

                        // Inside the anonymous GTask, "this" is the task object, so this lock is
                        // held on the task and not on the activity; it only serialises runs of
                        // this same task.
                        synchronized (this) {



                                // The satellite field is reassigned on each iteration, and the
                                // labels and marks below are driven by whichever satellite is
                                // current.
                                for (SatelliteSilvio sat : satellites) {
                                    satellite = sat;

                                    if (satellite != null) {
                                        if (animating) {
                                            // While paused, the on-board time is left as the last
                                            // tick set it, so the propagation below repeats the
                                            // same frozen instant.
                                            if (!animationPaused) {
                                                // The list is cleared before fillLinkedListLLA
                                                // refills it for the new simulated time.
                                                linkedlistLLA.clear();
                                                Calendar c = Calendar.getInstance();
                                                // On the first animated tick timeAnimazione is still
                                                // null, so the simulated clock starts from the
                                                // current wall-clock time.
                                                if (timeAnimazione != null) {
                                                    c.setTime(timeAnimazione);
                                                } else {
                                                    c.setTime(new Date());
                                                }
                                                // Each tick moves the simulated clock forward by six
                                                // seconds per seekbar step. With progress 10, one
                                                // real second advances the animation by 60 s. With
                                                // progress 0 the clock stays frozen.
                                                c.add(Calendar.SECOND, seekbar.getProgress() * 6);
                                                timeAnimazione = c.getTime();
                                                // The time is set again after fillLinkedListLLA so
                                                // the propagation below uses timeAnimazione,
                                                // whatever on-board time the fill leaves on the
                                                // satellite.
                                                satellite.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(timeAnimazione));
                                                fillLinkedListLLA(satellite);
                                                satellite.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(timeAnimazione));

                                            }
                                        } else {
                                            // Without animation the satellite is propagated to the
                                            // wall-clock time of this tick.
                                            satellite.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(timeNow));
                                        }



                                        if (animating) {
                                            // Propagation runs before the eclipse test and the
                                            // getters below, so they all see this tick's state.
                                            satellite.calcola_dati_vettoriali(satellite.getTimeOnBoardInJD() );
                                            satellite.testEclipsed(satellite.getTimeOnBoardInJD());
                                        } else {
                                            satellite.calcola_dati_vettoriali(satellite.getTimeOnBoardInJD());
                                            satellite.testEclipsed(satellite.getTimeOnBoardInJD());
                                        }
                                        // Speed is the velocity magnitude. The labels multiply it
                                        // by 3600 to get a per-hour figure, so 7.66 shows as 27576
                                        // km/h.
                                        speed = SGP4utils.mag(satellite.getVel());
                                        // The sun is placed for the satellite's on-board time, so
                                        // during animation it follows simulated time rather than
                                        // now.
                                        sunPosition = GlobalSilvio.calcola_posizione_sole(satellite.getTimeOnBoardInJD());
                                        // The propagator works in radians, while LatLng and the
                                        // marks take degrees.
                                        LatLng sunPos = new LatLng((sunPosition.getLat() * 180 / Math.PI), (sunPosition.getLon() * 180 / Math.PI));
                                        // The sun mark is created on first use and only moved
                                        // afterwards.
                                        if (sunMark == null) {
                                            sunMark = new Mark(getResources().getString(R.string.etichetta_sun_titolo), markFontSize, sunIconUrl, new Geodetic3D(Angle.fromDegrees(sunPos.latitude), Angle.fromDegrees(sunPos.longitude), 0), AltitudeMode.ABSOLUTE, 1);
                                        } else {
                                            sunMark.setPosition(new Geodetic3D(Angle.fromDegrees(sunPos.latitude), Angle.fromDegrees(sunPos.longitude), 0));
                                        }

                                        // Latitude and longitude are converted to degrees, and
                                        // altitude stays in km until it is multiplied by 1000 for
                                        // the globe.
                                        currentPosition = new LatLonAlt(satellite.getLat() * 180 / Math.PI, satellite.getLon() * 180 / Math.PI, satellite.getAlt());

                                        if (MYCITY != null) {
                                            // A new ground station mark object is built on every
                                            // tick where MYCITY is set.
                                            groundStationMark = new Mark(cityIconUrl, new Geodetic3D(Angle.fromDegrees(MYCITY.getLat()), Angle.fromDegrees(MYCITY.getLon()), 0), AltitudeMode.ABSOLUTE, 1);
                                        }

                                        String etichettaOraStringa = getResources().getString(R.string.etichetta_3d_local_hour);
                                        // If the condition matches none of the three values, the
                                        // label keeps the text from the previous tick.
                                        if (satellite.getSatEclipsCondition().equals(SatelliteSilvio.SunCondition.ILLUMINATED))
                                            solarConditionText = getResources().getString(R.string.dicituraSolarSatIlluminato);
                                        else if (satellite.getSatEclipsCondition().equals(SatelliteSilvio.SunCondition.PENUMBRA))
                                            solarConditionText = getResources().getString(R.string.dicituraSolarSatPenumbra);
                                        else if (satellite.getSatEclipsCondition().equals(SatelliteSilvio.SunCondition.UMBRA))
                                            solarConditionText = getResources().getString(R.string.dicituraSolarSatUmbra);


                                        if (animating) {
                                            // This task runs off the UI thread, so view updates
                                            // are posted with runOnUiThread.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (timeAnimazione != null) {
                                                        String dataAttuale = GlobalSilvio.getFormatDateFromCurrentLocaleShort(timeAnimazione);
                                                        // timeFormat is shared by every runnable, and some
                                                        // of them switch it to GMT. Each use therefore sets
                                                        // the zone immediately before formatting.
                                                        timeFormat.setTimeZone(TimeZone.getDefault());
                                                        String dateFormatted = timeFormat.format(timeAnimazione);
                                                        if (txtLabelSpeed != null)
                                                            txtLabelSpeed.setText(Html.fromHtml("<font color='#00FF00'><b>" + satellite.getNome() + " - </b></font><font color='#33B5E5'><b>" + etichettaOraStringa + " " + dataAttuale + " - </b></font><font color='#FF0000'><b>" + dateFormatted + "</b></font>"));
                                                    }

                                                }
                                            });
                                            // The globe expects altitude in metres, so 400 km
                                            // becomes 400000.
                                            satMark.setPosition(new Geodetic3D(Angle.fromDegrees(currentPosition.getLat()), Angle.fromDegrees(currentPosition.getLon()), currentPosition.getAlt() * 1000));
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    timeFormat.setTimeZone(TimeZone.getDefault());
                                                    String dateFormatted = timeFormat.format(timeNow);
                                                    if (txtLabelSpeed != null)
                                                        txtLabelSpeed.setText(Html.fromHtml("<font color='#33B5E5'><b>" + etichettaOraStringa + " " + dateFormatted + "</b></font>"));
                                                }
                                            });

                                            satMark.setPosition(new Geodetic3D(Angle.fromDegrees(currentPosition.getLat()), Angle.fromDegrees(currentPosition.getLon()), currentPosition.getAlt() * 1000));

                                        }



                                        cardinalPoint = getPuntoCardinale(currentPosition.getLat(), currentPosition.getLon());
                                        String dicituraLat = "Lat: " + Math.abs(Math.round(currentPosition.getLat() * 100.0) / 100.0) + cardinalPoint.getLat();
                                        String dicituraLon = " Lng: " + Math.abs(Math.round(currentPosition.getLon() * 100.0) / 100.0) + cardinalPoint.getLon();
                                        String dicituraAlt = " Alt: " + Math.abs(Math.round(satellite.getAlt() * 100.0) / 100.0) + " km";

                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                // The info panel is refreshed only while showSatInfo
                                                // is set. The angle panel below has its own
                                                // independent condition.
                                                if (showSatInfo) {
                                                    txtLabelSolar.setText(solarConditionText); txtLabelSolar.setSelected(true);
                                                    infoLayout.setVisibility(View.VISIBLE);
                                                    latText.setText(Math.abs(Math.round(currentPosition.getLat() * 100.0) / 100.0) + cardinalPoint.getLat());
                                                    lonText.setText(Math.abs(Math.round(currentPosition.getLon() * 100.0) / 100.0)+ cardinalPoint.getLon());
                                                    // Only "Kilometers" and "Miles" update altitude and
                                                    // speed. Any other unit leaves both fields as they
                                                    // were. 0.621371192 converts km to miles, so 400 km
                                                    // shows as 248.55 mi.
                                                    if (distanceUnit.equals("Kilometers")) {
                                                        altText.setText(String.valueOf(Math.abs(Math.round(satellite.getAlt() * 100.0) / 100.0)) + " km");
                                                        speedText.setText(String.valueOf(Math.abs(Math.round(speed * 3600 * 100.0) / 100.0)) + " km/h");
                                                    } else if (distanceUnit.equals("Miles")) {
                                                        altText.setText(String.valueOf(Math.abs(Math.round((satellite.getAlt() * 100.0 * 0.621371192)) / 100.0)) + " mi");
                                                        speedText.setText(String.valueOf(Math.abs(Math.round((speed * 0.621371192 * 3600 * 100.0)) / 100.0)) + " mi/h");
                                                    }
                                                    double diff = getTleAgeSilvio(satellite);

                                                    // An age above 99 days is shown with 3 decimals, and
                                                    // a smaller age with 6.
                                                    if (diff > 99) {
                                                        tleAgeText.setText(String.valueOf(Math.abs(Math.round(diff * 1000) / 1000.0)) + " "+getResources().getString(R.string.days));
                                                    } else {
                                                        tleAgeText.setText(String.valueOf(Math.abs(Math.round(diff * 1000000) / 1000000.0)) + " "+getResources().getString(R.string.days));
                                                    }
                                                    // The info panel shows UTC time, while txtLabelSpeed
                                                    // shows device-local time from the same formatter.
                                                    timeFormat.setTimeZone(TimeZone.getTimeZone("gmt"));

                                                    if (animating) {
                                                        timeText.setText(timeFormat.format(timeAnimazione));
                                                    } else {
                                                        String dateFormatted = timeFormat.format(new Date());
                                                        timeText.setText(dateFormatted);
                                                    }

                                                }

                                                if (groundStationShown && (groundStation!=null)) {
                                                    angleLayout.setVisibility(View.VISIBLE);
                                                    // Azimuth is shown as an absolute value. Elevation
                                                    // keeps its sign, so a satellite below the horizon
                                                    // reads negative.
                                                    azimuthText.setText(""+Math.abs(Math.round((satellite.getAzimuth() * 180 / Math.PI) * 100.0) / 100.0));
                                                    elevationText.setText(""+Math.round((satellite.getElevation() * 180 / Math.PI) * 100.0) / 100.0);
                                                    inclinationText.setText((Math.round((satellite.getData().inclo * 180 / Math.PI) * 100.0) / 100.0)+" deg");

                                                }

                                            }
                                        });

                                        // Footprints are drawn only for satellites that are not
                                        // deep space and have a period under 150. Single-satellite
                                        // mode uses 180 instead.
                                        if (footprintEnabled && !satellite.isDeepSpace()) {
                                            if (satellite.getPeriod() < 150) {
                                                // The footprint centre sits on the ground (altitude
                                                // 0) and takes the radian angles directly.
                                                Geodetic3D position = new Geodetic3D(Angle.fromRadians(satellite.getLat()), Angle.fromRadians(satellite.getLon()), 0);

                                                double DistanceToHorizonKM = SatelliteSilvio.calculate_dist_horizon(satellite.getAlt());
                                                // Footprints are matched by satellite name, so every
                                                // circle whose name matches is updated. A satellite
                                                // with no matching circle is silently skipped.
                                                for (CircleShape footPrint : elencoFootPrint) {
                                                    if (footPrint.getSat().getNome().equals(satellite.getNome())) {
                                                        // The horizon distance is in km, and the circle
                                                        // radius is in metres.
                                                        footPrint.setRadius(((float) DistanceToHorizonKM) * 1000);
                                                        footPrint.setPosition(position);
                                                    }

                                                }

                                            }
                                        }


                                        // From the second tick on, the animation dot follows the
                                        // satellite at its altitude converted to metres.
                                        if (counter > 1) {
                                            if (animating) {
                                                Geodetic3D position = new Geodetic3D(Angle.fromRadians(satellite.getLat()), Angle.fromRadians(satellite.getLon()), satellite.getAlt() * 1000);
                                                pallinoSatForAnimation.setPosition(position);

                                            }
                                        }

                                        // Every animated tick queues cancellaTrack on the renderer
                                        // thread, after the marks have been moved.
                                        if (animating)
                                            globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(cancellaTrack(), true);

                                        if (centerCamera) {
                                            // The camera sits 65,000 km above deep-space
                                            // satellites and 25,000 km above the others. It is
                                            // moved only on the first tick, as a 3 s animation.
                                            Geodetic3D position = satellite.isDeepSpace() ? new Geodetic3D(Angle.fromDegrees(currentPosition.getLat()), Angle.fromDegrees(currentPosition.getLon()), 65000000) : new Geodetic3D(Angle.fromDegrees(currentPosition.getLat()), Angle.fromDegrees(currentPosition.getLon()), 25000000);
                                            if (counter == 1) {
                                                globeWidget.setAnimatedCameraPosition(position, TimeInterval.fromMilliseconds(3000));
                                            } else if (counter > 1) {
                                                if (!animating) {
                                                }
                                            }
                                        }


                                    } else {
                                        // a missing satellite stops this update
                                        return;
                                    }//Fine satellite !=null

                                }//Fine ciclo for sats in elenco
                                // Multi-satellite mode always ends the tick here, so the
                                // single-satellite block below runs only when the mode test above
                                // fails.
                                return;

                        }

                }


               // Single-satellite mode covers an explicit selection, a forced single view, or a
               // call flagged by CurrentSatList.
               if(singleSatSelected || forceSingleSat || CurrentSatList.isCallFrom3D()) {// single-satellite mode
                    // A null satellite skips the detail block, but the marker loop at the end
                    // still moves every satellite in the set.
                    satellite = (CurrentSatList.getSat());
                     // Places the sun for the current time before the selected satellite is
                     // checked, so the sun moves even when no satellite is selected.
                     Posizione posizione = GlobalSilvio.calcola_posizione_sole(GlobalSilvio.getJDofDateObject(new Date()));
                     LatLng sunPos = new LatLng((posizione.getLat() * 180 / Math.PI), (posizione.getLon() * 180 / Math.PI));
                     if (sunMark == null) {
                         sunMark = new Mark(getResources().getString(R.string.etichetta_sun_titolo), markFontSize, sunIconUrl, new Geodetic3D(Angle.fromDegrees(sunPos.latitude), Angle.fromDegrees(sunPos.longitude), 0), AltitudeMode.ABSOLUTE, 1);
                     } else {
                         sunMark.setPosition(new Geodetic3D(Angle.fromDegrees(sunPos.latitude), Angle.fromDegrees(sunPos.longitude), 0));
                     }
                     // The ground station mark is created here only once, but the block below
                     // builds it again on every tick where MYCITY is set.
                     if (groundStationMark == null) {
                         //ground station
                         groundStationMark = new Mark(cityIconUrl, new Geodetic3D(Angle.fromDegrees(MYCITY.getLat()), Angle.fromDegrees(MYCITY.getLon()), 0), AltitudeMode.ABSOLUTE, 1);
                     }

                         synchronized (this) {

                             if (satellite != null) {

                                 satellite.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(timeNow));
                                 satellite.calcola_dati_vettoriali(satellite.getTimeOnBoardInJD());
                                 satellite.testEclipsed(satellite.getTimeOnBoardInJD());
                                 speed = SGP4utils.mag(satellite.getVel());
                                 Posizione posizione1 = GlobalSilvio.calcola_posizione_sole(satellite.getTimeOnBoardInJD());
                                 LatLng sunPos1 = new LatLng((posizione1.getLat() * 180 / Math.PI), (posizione1.getLon() * 180 / Math.PI));
                                 if (sunMark == null) {
                                     sunMark = new Mark(getResources().getString(R.string.etichetta_sun_titolo), markFontSize, sunIconUrl, new Geodetic3D(Angle.fromDegrees(sunPos1.latitude), Angle.fromDegrees(sunPos1.longitude), 0), AltitudeMode.ABSOLUTE, 1);
                                 } else {
                                     sunMark.setPosition(new Geodetic3D(Angle.fromDegrees(sunPos1.latitude), Angle.fromDegrees(sunPos1.longitude), 0));
                                 }

                                 // Same conversion as in multi mode: degrees for position, km for
                                 // altitude.
                                 currentPosition = new LatLonAlt(satellite.getLat() * 180 / Math.PI, satellite.getLon() * 180 / Math.PI, satellite.getAlt());

                                 //ground station
                                 if (MYCITY != null) {
                                     groundStationMark = new Mark(cityIconUrl, new Geodetic3D(Angle.fromDegrees(MYCITY.getLat()), Angle.fromDegrees(MYCITY.getLon()), 0), AltitudeMode.ABSOLUTE, 1);
                                 }

                                 String etichettaOraStringa = getResources().getString(R.string.etichetta_3d_local_hour);
                                 if (satellite.getSatEclipsCondition().equals(SatelliteSilvio.SunCondition.ILLUMINATED))
                                     solarConditionText = getResources().getString(R.string.dicituraSolarSatIlluminato);
                                 else if (satellite.getSatEclipsCondition().equals(SatelliteSilvio.SunCondition.PENUMBRA))
                                     solarConditionText = getResources().getString(R.string.dicituraSolarSatPenumbra);
                                 else if (satellite.getSatEclipsCondition().equals(SatelliteSilvio.SunCondition.UMBRA))
                                     solarConditionText = getResources().getString(R.string.dicituraSolarSatUmbra);

                                 runOnUiThread(new Runnable() {
                                     @Override
                                     public void run() {
                                         timeFormat.setTimeZone(TimeZone.getDefault());
                                         String dateFormatted = timeFormat.format(timeNow);
                                         if (txtLabelSpeed != null)
                                             txtLabelSpeed.setText(Html.fromHtml("<font color='#FF0000'><b>" + satellite.getNome() + " - </b></font><font color='#33B5E5'><b>" + dateFormatted + "</b></font>"));


                                     }
                                 });

                                 // The altitude is converted from km to metres for the globe mark.
                                 satMark.setPosition(new Geodetic3D(Angle.fromDegrees(currentPosition.getLat()), Angle.fromDegrees(currentPosition.getLon()), currentPosition.getAlt() * 1000));

                                 // The loop variable shadows the satellite field, so the field
                                 // keeps the selected satellite. Positions read here come from the
                                 // marker loop further down, which runs later in the tick.
                                 // Footprints therefore show the previous tick's positions, and
                                 // nothing on the first tick.
                                 if (footprintEnabled&&!singleSatSelected) {
                                     for (SatelliteSilvio satellite : satellites) {
                                         if (!satellite.isDeepSpace())
                                             if (satellite.getPeriod() < 180) {
                                                 Geodetic3D position = new Geodetic3D(Angle.fromRadians(satellite.getLat()), Angle.fromRadians(satellite.getLon()), 0);
                                                 double DistanceToHorizonKM = SatelliteSilvio.calculate_dist_horizon(satellite.getAlt());
                                                 for (CircleShape footPrint : elencoFootPrint) {
                                                     if (footPrint.getSat().getNome().equals(satellite.getNome())) {
                                                         footPrint.setRadius(((float) DistanceToHorizonKM) * 1000);
                                                         footPrint.setPosition(position);
                                                     }
                                                 }
                                             }
                                     }


                                 }

                                 cardinalPoint = getPuntoCardinale(currentPosition.getLat(), currentPosition.getLon());
                                 String dicituraLat = "Lat: " + Math.abs(Math.round(currentPosition.getLat() * 100.0) / 100.0) + cardinalPoint.getLat();
                                 String dicituraLon = " Lng: " + Math.abs(Math.round(currentPosition.getLon() * 100.0) / 100.0) + cardinalPoint.getLon();
                                 String dicituraAlt = " Alt: " + Math.abs(Math.round(satellite.getAlt() * 100.0) / 100.0) + " km";

                                 runOnUiThread(new Runnable() {
                                     public void run() {
                                         if (showSatInfo) {
                                             // The solar label is updated only once tab3D has been
                                             // assigned.
                                             if (tab3D != null) {
                                                 txtLabelSolar.setText(solarConditionText);
                                                 txtLabelSolar.setSelected(true);
                                             }
                                             infoLayout.setVisibility(View.VISIBLE);
                                             latText.setText(Math.abs(Math.round(currentPosition.getLat() * 100.0) / 100.0) + cardinalPoint.getLat());
                                             lonText.setText(Math.abs(Math.round(currentPosition.getLon() * 100.0) / 100.0) + cardinalPoint.getLon());
                                             if (distanceUnit.equals("Kilometers")) {
                                                 altText.setText(String.valueOf(Math.abs(Math.round(satellite.getAlt() * 100.0) / 100.0)) + " km");
                                                 speedText.setText(String.valueOf(Math.abs(Math.round(speed * 3600 * 100.0) / 100.0)) + " km/h");
                                             } else if (distanceUnit.equals("Miles")) {
                                                 altText.setText(String.valueOf(Math.abs(Math.round((satellite.getAlt() * 100.0 * 0.621371192)) / 100.0)) + " mi");
                                                 speedText.setText(String.valueOf(Math.abs(Math.round((speed * 0.621371192 * 3600 * 100.0)) / 100.0)) + " mi/h");
                                             }
                                             double diff = getTleAgeSilvio(satellite);

                                             // This mode always shows six decimals and uses a
                                             // fixed "days" suffix instead of the string resource.
                                             tleAgeText.setText(String.valueOf(Math.abs(Math.round(diff * 1000000) / 1000000.0)) + " days");
                                             timeFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
                                             String dateFormatted = timeFormat.format(new Date());
                                             timeText.setText(dateFormatted);

                                         }

                                         if (groundStationShown && (groundStation!=null)) {
                                             angleLayout.setVisibility(View.VISIBLE);
                                             azimuthText.setText(""+Math.abs(Math.round((satellite.getAzimuth() * 180 / Math.PI) * 100.0) / 100.0));
                                             elevationText.setText(""+Math.round((satellite.getElevation() * 180 / Math.PI) * 100.0) / 100.0);
                                             inclinationText.setText((Math.round((satellite.getData().inclo * 180 / Math.PI) * 100.0) / 100.0)+" deg");

                                         }
                                     }
                                 });


                             }

                             // move every satellite's marker to its current position
                             for (SatelliteSilvio sat : satellites) {
                                 // Every satellite in the set is propagated to timeNow, whatever
                                 // the selected mode. Only the first mark matching each satellite
                                 // is moved.
                                 sat.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(timeNow));
                                 sat.calcola_dati_vettoriali(sat.getTimeOnBoardInJD());
                                 sat.testEclipsed(sat.getTimeOnBoardInJD());
                                 LatLonAlt satPosition = new LatLonAlt(sat.getLat() * 180 / Math.PI, sat.getLon() * 180 / Math.PI, sat.getAlt());
                                 for (Mark mark : marksRenderer.get_marks()) {
                                     if (mark.getLabel() == sat.getNome()) {
                                         mark.setPosition(new Geodetic3D(Angle.fromDegrees(satPosition.getLat()), Angle.fromDegrees(satPosition.getLon()), satPosition.getAlt() * 1000));
                                         break;
                                     }
                                 }
                             }
                         }
                }

                } catch (ConcurrentModificationException e) {
                    // the satellite set changed while iterating; the next tick retries
                }


            }//Fine RUN

    });//fine task
    }

}
