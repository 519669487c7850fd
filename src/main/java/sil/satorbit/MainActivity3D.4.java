package sil.satorbit;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.security.ProviderInstaller;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Set;

import org.glob3.mobile.generated.AltitudeMode;
import org.glob3.mobile.generated.Angle;
import org.glob3.mobile.generated.CircleShape;
import org.glob3.mobile.generated.Color;
import org.glob3.mobile.generated.G3MContext;
import org.glob3.mobile.generated.GTask;
import org.glob3.mobile.generated.Geodetic3D;
import org.glob3.mobile.generated.Mark;
import org.glob3.mobile.generated.MarksRenderer;
import org.glob3.mobile.generated.ShapesRenderer;
import org.glob3.mobile.generated.TimeInterval;
import org.glob3.mobile.generated.Trail;
import org.glob3.mobile.generated.TrailsRenderer;
import org.glob3.mobile.generated.URL;
import org.glob3.mobile.specific.G3MWidget_Android;
import sil.SGP4.silvio.GlobalSilvio;
import sil.SGP4.silvio.GroundStationSilvio;
import sil.SGP4.silvio.SatelliteSilvio;
import sil.database.DataBaseHelper;
import sil.satorbit.help.HelpMain;
import sil.satorbit.utilities.CurrentSatList;
import sil.satorbit.utilities.LatLonAlt;
import sil.satorbit.utilities.SatSearch3D;

public class MainActivity3D extends Activity implements
        PopupMenu.OnMenuItemClickListener,
        ProviderInstaller.ProviderInstallListener {

    /**
     * This field is static, so it is shared by every instance and may be null; the refresh task
     * checks for that.
     */
    static GroundStationSilvio groundStation;
    Set<SatelliteSilvio> satellites;
    Mark sunMark;
    Mark satMark;
    Mark groundStationMark;
    G3MWidget_Android globeWidget;
    SatelliteSilvio satellite;
    TleSource tleSource;
    TextView altText;
    TextView infoText;
    Cursor cursor;
    String distanceUnit = "";
    Boolean animating = false;
    boolean animationPaused = false;
    boolean footprintEnabled = false;
    final MarksRenderer marksRenderer = new MarksRenderer(
            false);
    final URL satIconUrl = new URL("file:///" + "ic_sat_orange_xhdpi.png");
    final URL sunIconUrl = new URL("file:///" + "sun.png");
    final URL groundIconUrl = new URL("file:///" + "ic_casa_red_small.png");
    TrailsRenderer trailsRenderer = null;
    boolean isFleetMode = false;
    boolean fleetLoaded2 = false;
    boolean forceSingleSat = false;
    DataBaseHelper dbHelper = null;
    private DrawerLayout mDrawerLayout3D;
    private String codColoreFootprintFromSettings;
    private LinkedList<LatLonAlt> linkedlistLLA = new LinkedList<>();
    // == ANIMAZIONI
    private Date timeAnimazione;
    boolean animationRunning = false;
    boolean paused = false;
    float animationSpeed = 20.0F;
    private boolean trackIsOn; // se ci sono le track-line ON
    private ShapesRenderer shapesRenderer = new ShapesRenderer();
    private CircleShape pallinoSatForAnimation;
    private Date timeNow;
    private ArrayList<CircleShape> elencoFootPrint = new ArrayList<>();

    // == ANIMAZIONI

    private GTask refreshGlobeConAnimazInserita() {

        // The returned task is queued with invokeInRendererThread, so all renderer changes below
        // happen on the renderer thread, not on the UI thread.
        return new GTask() {
            @Override
            public void run(G3MContext g3MContext) {

                // The flag is cleared before anything is rebuilt. Unless another thread sets it
                // meanwhile, the checks on animating below take their non-animating path.
                animating = false;

                // pulisco il canvas
                trailsRenderer.removeAllTrail();
                marksRenderer.removeAllMarks();
                shapesRenderer.removeAllShapes();

                sunMark = new Mark(
                        getResources().getString(R.string.etichetta_sun_titolo)
                        , animationSpeed, sunIconUrl,
                        new Geodetic3D(Angle.fromDegrees(45), Angle.fromDegrees(12), 0 ),
                        AltitudeMode.ABSOLUTE,
                        1);

                if(groundStation != null) {
                    groundStationMark = new Mark(
                            MainActivity3D.groundStation.getNomeLocalita()
                            , animationSpeed, groundIconUrl,
                            new Geodetic3D(Angle.fromDegrees(MainActivity3D.groundStation.getDegLat()),
                                    Angle.fromDegrees(MainActivity3D.groundStation.getDegLon())
                                    , MainActivity3D.groundStation.getAltitude()),
                            AltitudeMode.ABSOLUTE,
                            1);
                }

                marksRenderer.addMark(groundStationMark);
                marksRenderer.addMark(sunMark);
                trackIsOn = true;

                // The list is emptied on every rebuild so footprints from earlier refreshes do not
                // pile up next to the new ones.
                elencoFootPrint.clear();

                // ricostruisco i satelliti
                for (SatelliteSilvio sat2 : satellites) {

                    // Every satellite is propagated to timeNow, so a rebuild shows where each one
                    // is at that moment.
                    sat2.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(timeNow));

                    sat2.calcola_dati_vettoriali(sat2.getTimeOnBoardInJD());

                    // SGP4 lat/lon come in radians and are converted to degrees here. For example,
                    // 0.5 rad becomes about 28.65°.
                    LatLonAlt latlon =
                            new LatLonAlt(sat2.getLat() * 180 / Math
                                    .PI, sat2.getLon() * 180
                                    / Math.PI, sat2.getAlt());

                    // The altitude is in km and the globe wants metres. For example, 400 km
                    // becomes 400000 m.
                    Geodetic3D pos = new Geodetic3D(
                            Angle.fromDegrees(latlon.getLat()), Angle.fromDegrees(latlon.getLon()), latlon.getAlt() * 1000);

                    if (!animating) {

                        satMark = new Mark(
                                sat2.getNome(), animationSpeed, satIconUrl,
                                pos, AltitudeMode.ABSOLUTE, 1);

                        satMark.setMinDistanceToCamera(0);
                        marksRenderer.addMark(satMark);

                        // con un solo satellite zoommo sulla sua posizione
                        if (satellites.size() == 1) {
                            // With one satellite, the camera flies in 3 s to 25000 km (25,000,000
                            // m) above its ground point.
                            Geodetic3D position = new Geodetic3D(
                                    Angle.fromDegrees(latlon.getLat()), Angle.fromDegrees(latlon.getLon()), 25000 * 1000);

                            globeWidget.setAnimatedCameraPosition(position, TimeInterval.fromMilliseconds(3000));

                        }
                    }

                    LinkedList<LatLonAlt> listaLLA = fillLinkedListLLARefresh(sat2);

                    // FOOTPRINTS

                    if (footprintEnabled && !sat2.isDeepSpace() && sat2.getPeriod() < 180) {

                        // Footprints are drawn only when enabled and only for near-earth
                        // satellites with a period under 180, the unit solarInfoClick adds as
                        // minutes. The centre stays in radians and its altitude is 0, so the
                        // circle lies on the ground.
                        Geodetic3D satCoord = new Geodetic3D(
                                Angle.fromRadians(sat2.getLat()), Angle.fromRadians(sat2.getLon()), 0);

                        // DISTANZA DALL'ORIZZONTE IN KM
                        double r = SatelliteSilvio.calculate_dist_horizon(sat2.getAlt());

                        Color footPrintColor = Color.parseFootPrintColor(codColoreFootprintFromSettings);

                        // The horizon distance is in km and the shape radius is in metres. For
                        // example, r = 2300 gives 2,300,000.
                        CircleShape footPrint = new CircleShape(
                                satCoord, AltitudeMode.ABSOLUTE, ((float) r * 1000), footPrintColor);

                        //assegno il satellite al footprint
                        footPrint.setSat(sat2);

                        // Each footprint stays linked to its satellite and is also kept in
                        // elencoFootPrint, apart from the renderer.
                        elencoFootPrint.add(footPrint);

                        shapesRenderer.addShape(footPrint);

                    }

                    // CERCHIO SAT in ANIMAZIONE SUL GLOBO
                    if(animating && !fleetLoaded2){

                        Color coloreShape = Color.newFromRGBA(255, 0, 0, 255);

                        pallinoSatForAnimation = new CircleShape(
                                pos, AltitudeMode.ABSOLUTE, 100000, coloreShape);

                        shapesRenderer.addShape(pallinoSatForAnimation);

                    }else if(fleetLoaded2 || forceSingleSat || satellites.size()>1){

                        // In fleet mode, forced single-satellite mode, or with several satellites,
                        // the red animation dot is taken off the globe.
                        shapesRenderer.removeShape(pallinoSatForAnimation);

                    }

                    // TRACK
                    Trail trail;

                    if (animating && !forceSingleSat && !CurrentSatList.isCallFrom3D()) {
                        Color color;

                        color = Color.green();
                        trail = new Trail(color, 15000, 0);
                    } else {
                        Color color = generaRandomColor();

                        trail = new Trail(color, 15000, 0);
                    }

                    // il trail si disegna solo fuori animazione
                    if (!animating) {

                        for (int i = 0; i < listaLLA.size(); i++) {

                            trail.addPosition(
                                    new Geodetic3D(Angle.fromDegrees(listaLLA.get(i).getLat()),
                                            Angle.fromDegrees(listaLLA.get(i).getLon()),
                                            listaLLA.get(i).getAlt() * 1000));
                        }

                        trailsRenderer.addTrail(trail);
                        linkedlistLLA.clear();
                    }

                }

            }
        };
    }

    /**
     * Acts only while an animation is running or paused. It brings the globe back to the present,
     * then clears every animation flag.
     */
    public void eventoStop(View view) {

        if(animationRunning  || paused) {
            isFleetMode = true;
            ((ImageView) findViewById(R.id.stop)).setImageResource(R.drawable.ic_action_stop_blue);
            ((ImageView) findViewById(R.id.play)).setImageResource(R.drawable.ic_action_play);
            ((ImageView) findViewById(R.id.pause)).setImageResource(R.drawable.ic_action_pause);
            timeNow = new Date();
            timeAnimazione = null;
            linkedlistLLA.clear();
            // The static scene is rebuilt on the renderer thread from timeNow, which was just
            // reset to now.
            globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(refreshGlobe(), true);
            animationPaused = false;
            animating = false;
            animationRunning = false;
            paused = false;
        }
    }

    /**
     * Does nothing while already running. A fresh start rebuilds the scene, and a resume after
     * pause only sets the flags again.
     */
    public void eventoPlay(View view) {

        if(!animationRunning ) {

            // Only a fresh start resets the fleet flags and rebuilds. A resume keeps
            // timeAnimazione and the shapes already drawn.
            if (!animationPaused) {
                isFleetMode = false;
                fleetLoaded2 = false;
                forceSingleSat = false;
                ((ImageView) findViewById(R.id.play)).setImageResource(R.drawable.ic_action_play_blue);
                ((ImageView) findViewById(R.id.pause)).setImageResource(R.drawable.ic_action_pause);
                ((ImageView) findViewById(R.id.stop)).setImageResource(R.drawable.ic_action_stop);

                animating = true;
                globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(refreshGlobe(), true);
                // The static satellite icon is removed while the animation runs.
                marksRenderer.removeMark(satMark);
                animationPaused = false;
                CurrentSatList.setCallFrom3D(false);

            } else {
                isFleetMode = false;
                ((ImageView) findViewById(R.id.play)).setImageResource(R.drawable.ic_action_play_blue);
                ((ImageView) findViewById(R.id.pause)).setImageResource(R.drawable.ic_action_pause);
                ((ImageView) findViewById(R.id.stop)).setImageResource(R.drawable.ic_action_stop);
                animating = true;
                animationPaused = false;
            }
            paused = false;
            animationRunning = true;
        }
    }

    /**
     * Acts only while running. animationPaused tells eventoPlay to resume instead of starting
     * over.
     */
    public void eventoPause(View view) {

        if(animationRunning) {
            isFleetMode = false;
            ((ImageView) findViewById(R.id.pause)).setImageResource(R.drawable.ic_action_pause_blue);
            ((ImageView) findViewById(R.id.play)).setImageResource(R.drawable.ic_action_play);
            ((ImageView) findViewById(R.id.stop)).setImageResource(R.drawable.ic_action_stop);
            animationPaused = true;
            animationRunning = false;
            paused = true;
        }
    }

    public void apreAbout(View view) {
        Intent myIntent = new Intent(this, HelpMain.class);
        startActivity(myIntent);
        mDrawerLayout3D.closeDrawer(GravityCompat.START);
    }

    public void apreSettings(View view) {

        Intent intent = new Intent(this, SettingsActivity.class);
        startActivityForResult(intent, 1);

        mDrawerLayout3D.closeDrawer(GravityCompat.START);
    }

    public void apreDrawer(View view) {

        mDrawerLayout3D.openDrawer(GravityCompat.START);
    }


    public void backHome(View view) {

        // The 3D origin flag is cleared before leaving, so later screens do not treat their calls
        // as coming from here.
        CurrentSatList.setCallFrom3D(false);

        finish();
        Intent i = new Intent(this, OsmActivity.class);
        // CLEAR_TOP returns to an OsmActivity already in the task and drops the activities above
        // it.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

    }

    public void apreInfo(View view) {

        // apro activity o apro browser ?
        SatelliteSilvio ssat = satellite;
        dbHelper = apreDB();

        cursor = dbHelper.getSatInfoFromSatNameFromDB(ssat.getNome());

        String satInfo = "";
        // When several rows match, the loop keeps the last row's first column.
        if (cursor.moveToFirst())
            do {
                satInfo = cursor.getString(0);
            } while (cursor.moveToNext());
        cursor.close();
        dbHelper.close();
        // controllo se esiste una SatInfo da mostrare
        if (satInfo.equals("not found") || satInfo.equals(null) || satInfo.equals("")) {

            // NON TROVATO SU DB, APRO IL BROWSER
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://nssdc.gsfc.nasa.gov/nmc/spacecraft/display.action?id=" + ssat.getIntlDesignatorSigla()));
            // With no stored description, the NSSDC page for the international designator is
            // opened in the browser.
            startActivity(browserIntent);

        } else {

            // The description and satellite name reach InfoActivity as the "info" and "nomesat"
            // extras.
            Bundle bundle = new Bundle();
            bundle.putString("info", satInfo);
            bundle.putString("nomesat", ssat.getNome());
            Intent intent = new Intent(this, InfoActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    public void apreInfoApp(View view) {
        Intent myIntent = new Intent(this, HelpMain.class);
        startActivity(myIntent);
        mDrawerLayout3D.closeDrawer(GravityCompat.START);
    }

    public void apreInfoTleSourceOld(View view) {

        String toastMsg;

        toastMsg = getString(R.string.tle_source_label);

        if (tleSource.equals(TleSource.CELESTRACK)) {
            toastMsg = toastMsg + "Celestrack";
        } else {
            toastMsg = toastMsg + "Space-Track";
        }
        Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();

    }

    public void apreInfoTleSource(View view) {

        String toastMsg;

        toastMsg = getString(R.string.tle_source_label);

        // source "2" = TLE personale, altrimenti segui le regole ordinarie

        if(CurrentSatList.getSat().getSource().equals("2")){
            toastMsg = toastMsg + "My TLE";
        }else{

            if (tleSource.equals(TleSource.CELESTRACK)) {
                toastMsg = toastMsg + "Celestrack";
            } else {
                toastMsg = toastMsg + "Space-Track";
            }
        }

        Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();

    }

    public void solarInfoClick_old(View view) {

        //current time
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());

        String msgToast = "";
        if(! satellite.isDeepSpace()) {

            SatelliteSilvio.SunCondition cond = satellite.getSatEclipsCondition();

            boolean trovato = false;
            // This loop has no time bound. It ends only when the eclipse condition differs from
            // the one at the start, stepping 5 s each time.
            while (trovato == false) {
                satellite.calcola_dati_vettoriali(GlobalSilvio.getJDofDateObject(cal.getTime()));
                satellite.testEclipsed(GlobalSilvio.getJDofDateObject(cal.getTime()));
                if (satellite.getSatEclipsCondition() == cond) {
                    cal.add(Calendar.SECOND, 5);
                } else {
                    trovato = true;

                    Date futuro = cal.getTime();
                    timeNow = new Date();
                    long futuroTime = futuro.getTime();
                    long presenteTime = timeNow.getTime();

                    long diffDate = (futuroTime - presenteTime);

                    // The countdown is split as in solarInfoClick: 3,725,000 ms prints "1h 2m 5s".
                    long diffSeconds = diffDate / 1000 % 60;
                    long diffMinutes = diffDate / (60 * 1000) % 60;
                    long diffHours = diffDate / (60 * 60 * 1000) % 60;

                    if (cond.equals(SatelliteSilvio.SunCondition.ILLUMINATED)) {

                        msgToast = getResources().getString(R.string.postSolarCountdownPenumbra);

                    } else if (cond.equals(SatelliteSilvio.SunCondition.PENUMBRA)) {

                        msgToast = getResources().getString(R.string.postSolarCountdownUmbra);

                    } else if (cond.equals(SatelliteSilvio.SunCondition.UMBRA)) {

                        msgToast = getResources().getString(R.string.postSolarCountdownIlluminated);
                    }

                    Toast toast;

                    if (diffHours == 0) {
                        toast = Toast.makeText(this, msgToast + " " + Math.abs(diffMinutes) + "m " + Math.abs(diffSeconds) + "s ", Toast.LENGTH_LONG);
                    } else {
                        toast = Toast.makeText(this, msgToast + " " + Math.abs(diffHours) + "h " + Math.abs(diffMinutes) + "m " + Math.abs(diffSeconds) + "s ", Toast.LENGTH_LONG);

                    }
                    toast.show();
                }
            }
        }
    }

    public void solarInfoClick(View view) {

        // in animazione il countdown parte da timeAnimazione

        Calendar cal;
        if (animating) {

            cal = Calendar.getInstance();
            cal.setTime(timeAnimazione);

        } else {

            //current time
            cal = Calendar.getInstance();
            cal.setTime(new Date());
        }

        if(! satellite.isDeepSpace()) {

            // DI QUANTI MINUTI ? appunto del periodo
            double periodo = satellite.getPeriod();
            // The cast drops the fraction, so a period of 92.7 gives a 92-minute window. The same
            // getPeriod value is compared against 180 for footprints.
            int min = (int) periodo;

            cal.add(Calendar.MINUTE, min);
            Date oraTesta = cal.getTime();


            //controllo se sempre illuminato
            if (GlobalSilvio.testSeSempreIlluminato(satellite, oraTesta)) {

                Toast toast;

                toast = Toast.makeText(this, R.string.illumination_msg, Toast.LENGTH_LONG);
                toast.show();

            } else {


                // cal was moved forward by a full period at the window check above, so it must be
                // reset to the start time before the scan begins.
                if (animating) {

                    cal = Calendar.getInstance();
                    cal.setTime(timeAnimazione);

                } else {

                    //current time
                    cal = Calendar.getInstance();
                    cal.setTime(new Date());
                }

                satellite.calcola_dati_vettoriali(GlobalSilvio.getJDofDateObject(cal.getTime()));
                satellite.testEclipsed(GlobalSilvio.getJDofDateObject(cal.getTime()));
                SatelliteSilvio.SunCondition cond = satellite.getSatEclipsCondition();

                boolean trovato = false;

                // The search never looks further than oraTesta, one orbital period ahead, so if
                // the condition does not change in that window the loop just ends and no toast is
                // shown.
                while (trovato == false && cal.getTime().before(oraTesta)) {

                    satellite.calcola_dati_vettoriali(GlobalSilvio.getJDofDateObject(cal.getTime()));
                    satellite.testEclipsed(GlobalSilvio.getJDofDateObject(cal.getTime()));

                    if (satellite.getSatEclipsCondition() == cond) {
                        // The 5-second step sets the countdown resolution. A 92-minute period
                        // allows at most 92*60/5 = 1104 propagation steps.
                        cal.add(Calendar.SECOND, 5);

                    } else {
                        trovato = true;

                        Date futuro = cal.getTime();

                        if (animating) {

                            // During animation the countdown is measured from the animated time,
                            // not the wall clock, so the toast matches what the globe shows.
                            timeNow =timeAnimazione;

                        } else {

                            timeNow = new Date();
                        }


                        long futuroTime = futuro.getTime();
                        long presenteTime = timeNow.getTime();

                        long diffDate = (futuroTime - presenteTime);

                        // The difference is split into clock parts. For example, 3,725,000 ms
                        // gives 3725 s, so 5 s, 62 min becomes 2 min, and 1 h, shown as "1h 2m
                        // 5s". The hours part is left out when it is zero.
                        long diffSeconds = diffDate / 1000 % 60;
                        long diffMinutes = diffDate / (60 * 1000) % 60;
                        long diffHours = diffDate / (60 * 60 * 1000) % 60;

                        String msgToast = "";

                        // The message is picked from the current condition. Its key names the
                        // condition that follows: illuminated to penumbra, penumbra to umbra,
                        // umbra to illuminated.
                        if (cond.equals(SatelliteSilvio.SunCondition.ILLUMINATED)) {

                            msgToast = getResources().getString(R.string.postSolarCountdownPenumbra);

                        } else if (cond.equals(SatelliteSilvio.SunCondition.PENUMBRA)) {

                            msgToast = getResources().getString(R.string.postSolarCountdownUmbra);

                        } else if (cond.equals(SatelliteSilvio.SunCondition.UMBRA)) {

                            msgToast = getResources().getString(R.string.postSolarCountdownIlluminated);
                        }


                        Toast toast;

                        if (diffHours == 0) {
                            toast = Toast.makeText(this, msgToast + " " + Math.abs(diffMinutes) + "m " + Math.abs(diffSeconds) + "s ", Toast.LENGTH_LONG);
                        } else {
                            toast = Toast.makeText(this, msgToast + " " + Math.abs(diffHours) + "h " + Math.abs(diffMinutes) + "m " + Math.abs(diffSeconds) + "s ", Toast.LENGTH_LONG);

                        }

                        toast.show();
                    }
                }

            }

        }else{
            // Deep-space satellites get the illumination message directly and are not propagated.
            String messaggio = getResources().getString(R.string.illumination_msg);
            Toast toast = Toast.makeText(this, messaggio, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Draws the track first, then runs the same one-period eclipse search as solarInfoClick,
     * always starting from the current wall-clock time.
     */
    public void solarInfoForLandscape(SatelliteSilvio sat) {

        disegnaSatTrack(sat);

        //current time
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());

        if(! sat.isDeepSpace()) {

            // DI QUANTI MINUTI ? appunto del periodo
            double periodo = sat.getPeriod();
            int min = (int) periodo;

            cal.add(Calendar.MINUTE, min);
            Date oraTesta = cal.getTime();

            //controllo se sempre illuminato
            if (GlobalSilvio.testSeSempreIlluminato(sat, oraTesta)) {

                Toast toast;

                toast = Toast.makeText(this, R.string.illumination_msg, Toast.LENGTH_LONG);
                toast.show();

            } else {

                //current time
                cal = Calendar.getInstance();
                cal.setTime(new Date());

                sat.calcola_dati_vettoriali(GlobalSilvio.getJDofDateObject(cal.getTime()));
                sat.testEclipsed(GlobalSilvio.getJDofDateObject(cal.getTime()));
                SatelliteSilvio.SunCondition cond = sat.getSatEclipsCondition();

                boolean trovato = false;

                while (trovato == false && cal.getTime().before(oraTesta)) {

                    sat.calcola_dati_vettoriali(GlobalSilvio.getJDofDateObject(cal.getTime()));
                    sat.testEclipsed(GlobalSilvio.getJDofDateObject(cal.getTime()));

                    if (sat.getSatEclipsCondition() == cond) {
                        cal.add(Calendar.SECOND, 5);

                    } else {
                        trovato = true;

                        Date futuro = cal.getTime();
                        timeNow = new Date();
                        long futuroTime = futuro.getTime();
                        long presenteTime = timeNow.getTime();

                        long diffDate = (futuroTime - presenteTime);

                        long diffSeconds = diffDate / 1000 % 60;
                        long diffMinutes = diffDate / (60 * 1000) % 60;
                        long diffHours = diffDate / (60 * 60 * 1000) % 60;

                        String msgToast = "";

                        if (cond.equals(SatelliteSilvio.SunCondition.ILLUMINATED)) {

                            msgToast = getResources().getString(R.string.postSolarCountdownPenumbra);

                        } else if (cond.equals(SatelliteSilvio.SunCondition.PENUMBRA)) {

                            msgToast = getResources().getString(R.string.postSolarCountdownUmbra);

                        } else if (cond.equals(SatelliteSilvio.SunCondition.UMBRA)) {

                            msgToast = getResources().getString(R.string.postSolarCountdownIlluminated);
                        }


                        Toast toast;

                        if (diffHours == 0) {
                            toast = Toast.makeText(this, msgToast + " " + Math.abs(diffMinutes) + "m " + Math.abs(diffSeconds) + "s ", Toast.LENGTH_LONG);
                        } else {
                            toast = Toast.makeText(this, msgToast + " " + Math.abs(diffHours) + "h " + Math.abs(diffMinutes) + "m " + Math.abs(diffSeconds) + "s ", Toast.LENGTH_LONG);

                        }

                        toast.show();
                    }
                }

            }
        }
    }

// == SEARCH SATELITE METHODS

    public void apreSatSearchByName() {

        Intent intent = new Intent(this, SatSearch3D.class);

        Bundle extras = new Bundle();
        // The SEARCH-TYPE extra picks the search mode: BYNAME, BYCATNUMBER or BYRECENT.
        extras.putString("SEARCH-TYPE", "BYNAME");
        intent.putExtras(extras);

        // With NO_HISTORY the search screen is not kept in the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // All three searches and the settings screen use request code 1, so their results share
        // the same code.
        startActivityForResult(intent, 1);

    }

    public void apreSatSearchByNoradId() {

        Intent intent = new Intent(this, SatSearch3D.class);

        // CARICO IL BUNDLE
        Bundle extras = new Bundle();
        extras.putString("SEARCH-TYPE", "BYCATNUMBER");
        intent.putExtras(extras);

        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivityForResult(intent, 1);

    }

    public void apreSatSearchByRecent() {

        Intent intent = new Intent(this, SatSearch3D.class);

        // CARICO IL BUNDLE
        Bundle extras = new Bundle();
        extras.putString("SEARCH-TYPE", "BYRECENT");
        intent.putExtras(extras);

        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivityForResult(intent, 1);

    }

    /**
     * The value chooses the source name shown in the TLE source toast.
     */
    public enum TleSource {CELESTRACK, SPACETRACK};

}
