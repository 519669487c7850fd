package sil.satorbit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.google.android.gms.security.ProviderInstaller;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import org.glob3.mobile.generated.URL;
import org.glob3.mobile.specific.G3MWidget_Android;
import sil.SGP4.silvio.GroundStationSilvio;
import sil.SGP4.silvio.SatelliteSilvio;
import sil.database.DataBaseHelper;
import sil.satorbit.utilities.CurrentSatList;
import sil.satorbit.utilities.PuntoCardinale;
import sil.satorbit.utilities.SatBrowserFirstCatActivity;

/**
 * Menu clicks and the provider-install callbacks come to this activity. The satellite set is
 * cleared under this object's monitor, and fleet loads rebuild the globe markers on the G3M
 * renderer thread.
 */
public class MainActivity3D extends Activity implements PopupMenu.OnMenuItemClickListener, ProviderInstaller.ProviderInstallListener {

    static GroundStationSilvio groundStation;
    View headerView;
    View groundStationView;
    View bottomPanel;
    View alertView;
    LinearLayout alertContainer;
    G3MWidget_Android globeWidget;
    TleSource tleSource;
    TextView alertText;
    TextView infoText;
    Set<SatelliteSilvio> satellites;
    private View tab3D;
    private boolean trackIsOn;
    private TextView txtTitolo;
    int counter = 0;
    DataBaseHelper dbHelper = null;
    boolean firstInstallation = false;
    boolean fleetLoaded = false;
    boolean groundStationShown = false;
    boolean alertShown = false;
    boolean mapShown = false;
    final URL homeIconUrl = new URL("file:///ic_casa_red_small.png");
    boolean fleetLoaded2 = false;
    boolean smallFleet = false;

    public enum TleSource {
        CELESTRACK,
        SPACETRACK
    }

    /**
     * Zero goes to the northern or eastern side, so (0.0, 0.0) gives N and E. Only strictly
     * negative values give S or W.
     */
    public PuntoCardinale getPuntoCardinale(double lat, double lon) {
        PuntoCardinale cardinale = new PuntoCardinale();
        if (lat < 0.0)
            cardinale.setLat("S");
        else
            cardinale.setLat("N");
        if (lon < 0.0)
            cardinale.setLon("W");
        else
            cardinale.setLon("E");
        return cardinale;
    }

    // Mostra un dialog con il messaggio e il solo pulsante OK
    protected void showMessageDialog(String message) {
        // The cancel button is hidden below, so OK is the only way out besides the system back and
        // outside-touch handling of Dialog.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.my_dialog);
        ((TextView) dialog.findViewById(R.id.txtMyDialog)).setText(message);
        ((Button) dialog.findViewById(R.id.btnDialogOK)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ((Button) dialog.findViewById(R.id.btnDialogAnnulla)).setVisibility(View.GONE);
        dialog.show();
    }

    /**
     * Creates the database file if needed and then opens it. Each call replaces the dbHelper
     * field, and callers close that same helper when they are done.
     */
    public DataBaseHelper apreDB() {
        try {
            dbHelper = new DataBaseHelper(this);
        } catch (Exception e) {
        }
        dbHelper.createDataBase();
        try {
            dbHelper.openDataBase();
        } catch (SQLException e) {
        }
        return dbHelper;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning true marks the item as handled. Unknown ids return false so other handlers can
        // still take them.
        switch (item.getItemId()) {
            case R.id.action_add_new_sat:
                apreSatSearchByName();
                return true;
            case R.id.action_add_new_from_norad_id:
                    apreSatSearchByNoradId();
                return true;

            case R.id.action_add_new_from_cat:
                //Roba per tornare indietro e cambiare il titolo
                CurrentSatList.setCallFrom3D(true);
                // Ora apro la Search dei satelliti e scelgo i secondary sat
                Intent intent = new Intent(MainActivity3D.this, SatBrowserFirstCatActivity.class);
                // With NO_HISTORY the browser activity is not kept in the back stack once the user
                // leaves it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                return true;

            case R.id.action_recent_sat:
                // Recent satellites only exist for CelesTrak. With any other source the item is
                // hidden instead, so it cannot be chosen again.
                if (tleSource == TleSource.CELESTRACK)
                    apreSatSearchByRecent();
                else
                    item.setVisible(false);
                return true;
            case R.id.action_delete:
                cancellaSatDaLista();
                return true;
            case R.id.action_delete_fleet:
                cancellaFlotta();
                return true;
            case R.id.action_track:
                cancellaTutteLeTrack();
                return true;

            // CelesTrak fleets come from the local second-category table. Other sources fetch by
            // the Spacetrack group name passed as a string.
            case R.id.menuIridium:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getIRIDIUMFleet();
                else
                    getFLEET4Spacetrack("Iridium");
                return true;
            case R.id.menuIridiumNEXT:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getIRIDIUMNextFleet();
                else
                    getFLEET4Spacetrack("Iridium NEXT");
                return true;
            case R.id.menuOrbcomm:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getORBCOMMFleet();
                else
                    getFLEET4Spacetrack("Orbcomm");
                return true;
            case R.id.menuNoaa:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getNOAAFleet();
                else
                    getFLEET4Spacetrack("NOAA");
                return true;
            case R.id.menuGlobalstar:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getGLOBALSTARFleet();
                else
                    getFLEET4Spacetrack("Globalstar");
                return true;
            case R.id.amateurRadio:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getAMATEURRADIOFleet();
                else
                    getFLEET4Spacetrack("Amateur Radio");
                return true;
            case R.id.menuMilitary:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getMILITARYFleet();
                else
                    getFLEET4Spacetrack("Military");
                return true;
            case R.id.menuNavy:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getNAVYFleet();
                else
                    getFLEET4Spacetrack("Navy");
                return true;
            // Several categories below have no Spacetrack branch. With another TLE source these
            // items do nothing but still count as handled.
            case R.id.menuMolnya:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getFleetFrom2ndCat("Molniya");
                return true;
            case R.id.menuCubesats:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getCUBESATSFleet();
                else
                    getFLEET4Spacetrack("Cube Sats");
                return true;
            case R.id.oneWeb:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getONEWEBFleet();
                return true;
            case R.id.starLink:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getSTARLINKFleet();
                return true;
            // This item only turns tracking off. It loads no fleet.
            case R.id.menuAddFleet:
                if (tleSource.equals(TleSource.CELESTRACK))
                    trackIsOn = false;
                return true;

            case R.id.menuSpace:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getFleetFrom2ndCat("Space & Earth Science");
                return true;
            case R.id.menusarsat:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getFleetFrom2ndCat("Search & Rescue (SARSAT)");
                return true;
            case R.id.menudisaster:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getFleetFrom2ndCat("Disaster Monitoring");
                return true;
            case R.id.menuresources:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getFleetFrom2ndCat("Earth Resources");
                return true;
            case R.id.menustations:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getFleetFrom2ndCat("International Space Station");
                return true;
            case R.id.menuweather:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getFleetFrom2ndCat("Weather");
                return true;
            case R.id.menuargos:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getFleetFrom2ndCat("ARGOS Data Collection System");
                return true;
            case R.id.menuplanet:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getFleetFrom2ndCat("Planet");
                return true;
            case R.id.menuspire:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getFleetFrom2ndCat("Spire");
                return true;
            case R.id.menuRadar:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getFleetFrom2ndCat("Radar Calibration");
                return true;
            case R.id.menuGeodetic:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getFleetFrom2ndCat("Geodetic");
                return true;
            case R.id.menuEngineering:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getFleetFrom2ndCat("Engineering");
                return true;
            case R.id.menuEducation:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getFleetFrom2ndCat("Education");
                return true;
            case R.id.menuSatNOGS:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getFleetFrom2ndCat("SatNOGS");
                return true;
            case R.id.menuOther:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getFleetFrom2ndCat("Other");
                return true;

            case R.id.action_add_sentinel:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getSENTINELFleet();
                return true;
            case R.id.action_add_skymed:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getSKYMEDFleet();
                return true;
            case R.id.menuRussianLeo:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getFleetFrom2ndCat("Russian LEO Navigation");
                return true;
            case R.id.action_add_proba:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getPROBAFleet();
                return true;
            case R.id.menuExperimental:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getFleetFrom2ndCat("Experimental");
                return true;
            case R.id.menuOtherCom:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getFleetFrom2ndCat("Other");
                return true;
            case R.id.menunoaa:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getFleetFrom2ndCat("NOAA");
                return true;
            case R.id.menutdrss:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getFleetFrom2ndCat("Tracking and Data Relay Satellite System (TDRSS)");
                return true;
            case R.id.menu100:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getFleetFrom2ndCat("100 (or so) Brightest");
                return true;
            case R.id.menulast30:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getFleetFrom2ndCat("Last 30 Days' Launches");
                return true;
            case R.id.menuMisMilitary:
                if (tleSource.equals(TleSource.CELESTRACK))
                    getFleetFrom2ndCat("Miscellaneous Military");
                return true;
            case R.id.menuAllFavourite:
                getAllFavouritListSpaceTrack();
                return true;

            default:
                return false;
        }
    }

    /**
     * Undoes what a fleet load showed: the table views, the alert, the ground-station view, the
     * globe marks and the satellite list.
     */
    private void cancellaFlotta() {

        fleetLoaded = false;
        mapShown = false;
        LinearLayout mainLayout = (LinearLayout)findViewById(R.id.mainlayout3d);
        mainLayout.removeView(headerView);
        // The table view depends on how many satellites are shown: more than one uses tab3D,
        // otherwise bottomPanel. This check must run before the set is emptied below, or the wrong
        // view would be removed.
        if (satellites.size() > 1) { mainLayout.removeView(tab3D); }
        else { mainLayout.removeView(bottomPanel); }
        if (alertShown) {
            if (alertView != null)
                mainLayout.removeView(alertView);

            alertShown = false;
        }
        if (groundStation != null)  { groundStationShown = false; mainLayout.removeView(groundStationView); }

        // Globe track and marker changes must run on the G3M renderer thread, not on the caller's
        // thread.
        globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(cancellaSatTrackAndMarkCorrente(), true);

        fleetLoaded2 = false;
        trackIsOn = false;
        synchronized (this){
            // Iterator.remove is used so the set can be emptied while it is walked without a
            // ConcurrentModificationException.
            for (Iterator<SatelliteSilvio> iterator = satellites.iterator(); iterator.hasNext();) {
                SatelliteSilvio oldSat = iterator.next();
                iterator.remove();
            }
        }

        // The title is a view, so it is only changed on the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                txtTitolo.setText("");
            }
        });
    }

    /**
     * Replaces the current list with every Orbcomm row from the local category table and adds
     * their marks to the globe.
     */
    private void getORBCOMMFleet() {

        // This must run before the set is cleared, because it chooses which table view to remove
        // from the size of the previous fleet.
        impostaTabellaSenzaSpeed();
        // rimuovo traccia e marker del satellite corrente e svuoto l'elenco
        globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(cancellaSatTrackAndMarkCorrente(), true);
        synchronized (this){
            for (Iterator<SatelliteSilvio> iterator = satellites.iterator(); iterator.hasNext();) {
                SatelliteSilvio oldSat = iterator.next();
                iterator.remove();
            }
        }


        dbHelper = apreDB();

        Cursor cursor = dbHelper.getAllSatObjectFromSecondaCatFromDB("Orbcomm");

        // Fewer than 16 rows counts as a small fleet: 15 gives true, 16 gives false. An empty
        // result also sets true.
        if (cursor.getCount() < 16)
            smallFleet = true;
        else
            smallFleet = false;

        // With no rows the list stays empty, no marks are added, fleetLoaded2 is left as it was
        // and the title is not changed.
        if (cursor.moveToFirst()) {
            do {
                firstInstallation = false;
                SatelliteSilvio aSatInfo = new SatelliteSilvio(cursor.getString(0), cursor.getString(1), cursor.getString(2));
                // Every satellite starts at the current time, given as a Julian date.
                aSatInfo.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(new Date()));
                add_elencoSat(aSatInfo);

            } while (cursor.moveToNext());
            cursor.close();
            dbHelper.close();

            //Bisogna istanziare l'elenco dei satelliti all'interno di G3M
            globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(addMarksFleet(), true);
            fleetLoaded2 = true;
            runOnUiThread(new Runnable() {
                public void run() {
                    // The count is read when this runs on the UI thread, not when it was posted.
                    txtTitolo.setText("Orbcomm (" + satellites.size() + " Sat)");
                }
            });
        }

    }

    /**
     * Removes the table views only if a fleet table is shown. The ground-station view is removed
     * only when a ground station exists.
     */
    private void impostaTabellaSenzaSpeed() {
        //Cancello prima la tabella vecchia se esistente
        if (fleetLoaded) {
            fleetLoaded = false;
            mapShown = false;
            LinearLayout mainLayout = (LinearLayout)findViewById(R.id.mainlayout3d);
            mainLayout.removeView(headerView);
            // This uses the size of the fleet still in the set, so callers run this before they
            // clear it.
            if (satellites.size() > 1) { mainLayout.removeView(tab3D); }
            else { mainLayout.removeView(bottomPanel); }
            if (groundStation != null) { groundStationShown = false; mainLayout.removeView(groundStationView); }
        }
    }

    /**
     * Same steps as the Orbcomm load, using the Iridium category.
     */
    private void getIRIDIUMFleet() {

        impostaTabellaSenzaSpeed();
        // rimuovo traccia e marker del satellite corrente e svuoto l'elenco
        globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(cancellaSatTrackAndMarkCorrente(), true);
        synchronized (this){
            for (Iterator<SatelliteSilvio> iterator = satellites.iterator(); iterator.hasNext();) {
                SatelliteSilvio oldSat = iterator.next();
                iterator.remove();
            }
        }

        dbHelper = apreDB();

        Cursor cursor = dbHelper.getAllSatObjectFromSecondaCatFromDB("Iridium");

        if (cursor.getCount() < 16)
            smallFleet = true;
        else
            smallFleet = false;

        if (cursor.moveToFirst()) {
            do {
                firstInstallation = false;
                SatelliteSilvio aSatInfo = new SatelliteSilvio(cursor.getString(0), cursor.getString(1), cursor.getString(2));
                aSatInfo.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(new Date()));
                add_elencoSat(aSatInfo);

            } while (cursor.moveToNext());
            cursor.close();
            dbHelper.close();

            //Bisogna istanziare l'elenco dei satelliti all'interno di G3M
            globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(addMarksFleet(), true);
            fleetLoaded2 = true;
            runOnUiThread(new Runnable() {
                public void run() {
                    txtTitolo.setText("Iridium (" + satellites.size() + " Sat)");
                }
            });
        }
    }


    //Recupero tutti i satelliti Preferiti dal DB
    private void getAllFavouritListSpaceTrack() {
        // Loads all satellites stored in the DB, not one category. Large lists are cut off with a
        // limit check after each add.
        impostaTabellaSenzaSpeed();
        // rimuovo traccia e marker del satellite corrente e svuoto l'elenco
        globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(cancellaSatTrackAndMarkCorrente(), true);
        synchronized (this){
            for (Iterator<SatelliteSilvio> iterator = satellites.iterator(); iterator.hasNext();) {
                SatelliteSilvio oldSat = iterator.next();
                iterator.remove();
            }
        }

        dbHelper = apreDB();
        Cursor cursor = dbHelper.getAllSatFromDB();
        // The count is final because the UI runnable below reads it to choose the title and
        // whether to show the alert.
        final int count = cursor.getCount();
        if (count < 16)
            smallFleet = true;
        else
            smallFleet = false;

        // Poi carico dal DB i satelliti utente preferiti con un limite di 150
        if (cursor.moveToFirst()) {
            int i = 0;
            do {
                firstInstallation = false;
                i++;
                SatelliteSilvio aSatInfo = new SatelliteSilvio(cursor.getString(0), cursor.getString(1), cursor.getString(2));
                aSatInfo.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(new Date()));
                add_elencoSat(aSatInfo);
                // With 150 rows or fewer this never breaks, so every row is loaded.
                if (count > 150 && i == 151)  // ho raggiunto il limite di elementi della mappa
                    break;
            } while (cursor.moveToNext());
            cursor.close();
            dbHelper.close();

            //Bisogna istanziare l'elenco dei satelliti all'interno di G3M
            globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(addMarksFleet(), true);
            fleetLoaded2 = true;
            runOnUiThread(new Runnable() {
                public void run() {

                    // Above 150 rows the title shows the capped size and a scrolling alert is
                    // added.
                    if (count > 150) {
                        txtTitolo.setText(" (Limited to " + satellites.size() + " Sat)");
                        // This already runs on the UI thread, so the inner runnable is run at once
                        // rather than queued.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run() {
                                alertView = getLayoutInflater().inflate(R.layout.alert_tle, null);
                                alertText = (TextView) alertView.findViewById(R.id.textAlert);
                                alertContainer.addView(alertView);
                                // The alert is marked as shown so that cancellaFlotta knows to
                                // remove it.
                                alertShown = true;
                                String alertMessage = getResources().getString(R.string.alert_huge_fleet);
                                alertText.setText(alertMessage);
                                // The marquee only scrolls when the view is selected and kept to a
                                // single line.
                                alertText.setSelected(true);
                                alertText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                alertText.setSingleLine(true);
                            }
                        });

                    }
                    else
                        txtTitolo.setText(" (" + satellites.size() + " Sat)");
                }
            });
        }
    }

}
