package sil.satorbit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.google.android.gms.security.ProviderInstaller;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import org.glob3.mobile.generated.CircleShape;
import org.glob3.mobile.generated.URL;
import org.glob3.mobile.specific.G3MWidget_Android;
import sil.SGP4.silvio.GlobalSilvio;
import sil.SGP4.silvio.GroundStationSilvio;
import sil.SGP4.silvio.SatelliteSilvio;
import sil.satorbit.utilities.CurrentSatList;
import sil.satorbit.utilities.LatLonAlt;

public class MainActivity3D extends Activity implements PopupMenu.OnMenuItemClickListener, ProviderInstaller.ProviderInstallListener {

    /**
     * Static, so it is shared by every instance of this activity.
     */
    static GroundStationSilvio groundStation;

    View headerView;
    View groundStationView;
    LinearLayout alertContainer;
    G3MWidget_Android globeWidget;
    ListView deleteList;
    SatDeleteAdapter deleteAdapter;
    ArrayList<SatelliteSilvio> satList;
    View deleteView;
    TextView infoView, altText, infoText;
    Set<SatelliteSilvio> satellites;
    private View tab3D;
    private TextView txtTitolo;

    int counter = 0;

    private LinkedList<LatLonAlt> linkedlistLLA = new LinkedList<>();
    Boolean animating = Boolean.valueOf(false);
    boolean footprintEnabled = false;
    boolean fleetLoaded = false;
    boolean groundStationShown = false;
    boolean mapShown = false;
    final URL homeIconUrl = new URL("file:///ic_casa_red_small.png");
    boolean deletePanelOpen = false;
    private ArrayList<CircleShape> elencoFootPrint = new ArrayList<>();

    private class SatDeleteAdapter extends ArrayAdapter<SatelliteSilvio> implements Filterable {
        private List<SatelliteSilvio> items;

        public SatDeleteAdapter(Context context, int textViewResourceId, List<SatelliteSilvio> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public SatelliteSilvio getItem(int position) {
            return items.get(position);
        }



        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Visibility is toggled on every row render, from the size of the backing list.
            if (items.size()== 0) {
                deleteList.setVisibility(View.INVISIBLE);
            }else{
                deleteList.setVisibility(View.VISIBLE);
            }

            // Each row is inflated anew, and convertView is never reused.
            View v = getLayoutInflater().inflate(R.layout.delete_3d_item, null);

            TextView descrizione = (TextView) v.findViewById(R.id.txtSatDescrizione);
            descrizione.setText(items.get(position).getNome());

            return v;
        }

    }

    /**
     * Toggles the delete panel. Opening it hides the header, the 3D tab and the ground-station
     * view when a fleet is loaded.
     */
    private void cancellaSatDaLista() {

        if (!deletePanelOpen) {

            deleteView = getLayoutInflater().inflate(R.layout.lista_3d_delete_sat, null);
            if (deleteView != null) {
                alertContainer.addView(deleteView);
                deletePanelOpen = true;
            }

            if (fleetLoaded) {
                fleetLoaded = false;
                mapShown = false;
                LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainlayout3d);
                mainLayout.removeView(headerView);
                mainLayout.removeView(tab3D);
                if (groundStation != null) {
                    groundStationShown = false;
                    mainLayout.removeView(groundStationView);
                }
            }

            deleteList = (ListView) alertContainer.findViewById(R.id.list);
            // satList is a copy of the set and is the adapter's backing list, so removals from it
            // show after notifyDataSetChanged.
            satList = new ArrayList<>();
            for (SatelliteSilvio sat : satellites) {
                satList.add(sat);
            }
            deleteAdapter = new SatDeleteAdapter(this,
                    R.layout.delete_3d_item,
                    satList);
            deleteList.setAdapter(deleteAdapter);
            deleteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        final int position, long id) {

                    final Dialog datepicker = new Dialog(MainActivity3D.this);
                    datepicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    datepicker.setContentView(R.layout.my_dialog);
                    String s  = getResources().getString(R.string.dialog_delete_3d);

                    TextView txt = (TextView) datepicker.findViewById(R.id.txtMyDialog);
                    txt.setText(s + " \n" + deleteAdapter.getItem(position).getNome());

                    Button btnOK = (Button) datepicker.findViewById(R.id.btnDialogOK);
                    btnOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The panel closes before the removal, so a later tap reopens it with
                            // a freshly built list.
                            if (deleteView != null) {
                                alertContainer.removeView(deleteView);
                                deletePanelOpen = false;

                                // The set loses the exact object shown in the row, while satList
                                // and the footprints below are matched by name.
                                satellites.remove(deleteAdapter.getItem(position));
                                for (int i = 0; i < satList.size(); i++) {
                                    // se è il satellite cercato, lo rimuovo dalla lista e dalle footprint
                                    if (satList.get(i).getNome().equals(deleteAdapter.getItem(position).getNome())) {
                                        // The name is read before the removal, since after
                                        // remove(i) the index i points at the next satellite.
                                        String nome = satList.get(i).getNome();
                                        satList.remove(i);
                                        if (footprintEnabled) {
                                            for (CircleShape circleShape : elencoFootPrint) {
                                                if (circleShape.getSat().getNome().equals(nome)) {
                                                    // Removing inside the for-each is only safe because
                                                    // the loop breaks right after, which avoids a
                                                    // ConcurrentModificationException. Only the first
                                                    // footprint with this name goes.
                                                    elencoFootPrint.remove(circleShape);
                                                    break;
                                                }
                                            }
                                        }
                                        // Only the first entry with a matching name is removed,
                                        // and the break also stops the loop from running on with
                                        // shifted indexes.
                                        break;
                                    }
                                }

                                deleteAdapter.notifyDataSetChanged();

                                // The globe is redrawn on the renderer thread with the reduced
                                // set.
                                globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(refreshGlobe(), true);

                                invalidateOptionsMenu();

                                MainActivity3D.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        txtTitolo.setText("SatOrbit (" + satellites.size() + " Sat)");

                                    }
                                });

                            }

                            datepicker.dismiss();
                        }
                    });

                    Button btnAnnulla = (Button) datepicker.findViewById(R.id.btnDialogAnnulla);
                    btnAnnulla.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Cancel closes the whole delete panel as well as the dialog.
                            if (deleteView != null) {
                                alertContainer.removeView(deleteView);
                                deletePanelOpen = false;
                            }

                            datepicker.dismiss();
                        }
                    });

                    datepicker.show();

                }
            });
        } else {

            if (deleteView != null) {
                alertContainer.removeView(deleteView);
                deletePanelOpen = false;
            }

        }
    }

    @Override
    protected void onDestroy() {

        // The shared list of satellites added from a category is emptied so the next session
        // starts without them.
        if (CurrentSatList.getElencoSatAddedFromCategory() != null) {
            if (CurrentSatList.getElencoSatAddedFromCategory().size() > 0) {
                CurrentSatList.getElencoSatAddedFromCategory().clear();
            }
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        CurrentSatList.setCallFrom3D(false);
        // Clearing the track makes the next fill recompute it from scratch.
        linkedlistLLA.clear();

        if (CurrentSatList.getElencoSatAddedFromCategory() != null){
            if (CurrentSatList.getElencoSatAddedFromCategory().size() > 0){
                CurrentSatList.getElencoSatAddedFromCategory().clear();
            }
        }

        // The activity finishes and OsmActivity is started with CLEAR_TOP, so back from 3D returns
        // to the map.
        finish();
        Intent main = new Intent(MainActivity3D.this, OsmActivity.class);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        MainActivity3D.this.startActivity(main);
    }

    public String getRotation(Context context) {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return "portrait";
            case Surface.ROTATION_90:
                return "landscape";
            case Surface.ROTATION_180:
                return "reverse portrait";
            // The default branch covers ROTATION_270 and any other value.
            default:
                return "reverse landscape";
        }
    }

    /**
     * Age thresholds are in days and apply to the absolute value. Deep space: over 12 red, over 7
     * yellow. Otherwise: over 5 red, over 2 yellow. Anything else is green.
     */
    private void setColorTleAge(TextView dataCalc, double tleAge) {

        // The deep-space choice comes from CurrentSatList.getSat(), so tleAge should belong to
        // that satellite.
        if (CurrentSatList.getSat().isDeepSpace()) {
            if (Math.abs(tleAge) > 12) {
                dataCalc.setBackgroundColor(android.graphics.Color.parseColor("red"));
                dataCalc.setTextColor(android.graphics.Color.parseColor("white"));
            } else if (Math.abs(tleAge) > 7) {
                dataCalc.setBackgroundColor(android.graphics.Color.parseColor("yellow"));
                dataCalc.setTextColor(android.graphics.Color.parseColor("black"));
            } else {
                dataCalc.setBackgroundColor(android.graphics.Color.parseColor("#ff99cc00"));
                dataCalc.setTextColor(android.graphics.Color.parseColor("white"));
            }
        } else {
            if (Math.abs(tleAge) > 5) {
                dataCalc.setBackgroundColor(android.graphics.Color.parseColor("red"));
                dataCalc.setTextColor(android.graphics.Color.parseColor("white"));
            } else if (Math.abs(tleAge) > 2) {
                dataCalc.setBackgroundColor(android.graphics.Color.parseColor("yellow"));
                dataCalc.setTextColor(android.graphics.Color.parseColor("black"));
            } else {
                dataCalc.setBackgroundColor(android.graphics.Color.parseColor("#ff99cc00"));
                dataCalc.setTextColor(android.graphics.Color.parseColor("white"));
            }
        }

    }

    public double getTleAgeSilvio(SatelliteSilvio sat) {

        Calendar cal = Calendar.getInstance(TimeZone.getDefault());

        double epochdays = 0;
        int dayOfYear = cal.get(Calendar.DAY_OF_YEAR);      // giorno attuale
        int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);      // ore attuali
        int minuteOfHour = cal.get(Calendar.MINUTE);        // minuti attuali
        int secondOfMinute = cal.get(Calendar.SECOND);      // secondi attuali

        // ora in locale ho il giorno attuale come numero seriale (double) con la parte frazionale per ore/minuti/secondi
        epochdays = dayOfYear + hourOfDay / 24. + minuteOfHour / 1440. + secondOfMinute / 86400.;

        double epochdaysSat = sat.getData().epochdays; // valore epochdays del TLE

        double tleAge = 0.0;
        // An epoch later than today's day number is taken to be from last year. Example: now 3.5,
        // epoch 364.0, age 365 - 364.0 + 3.5 = 4.5 days.
        if (epochdaysSat > epochdays) {
            // vado al TLE dell'anno precedente
            tleAge = 365 - epochdaysSat + epochdays;
        } else {
            // calcola l'eta' del TLE in giorni (usa solo il campo epochdays del TLE)
            tleAge = epochdays - epochdaysSat;
        }
        return tleAge;
    }

    public synchronized void fillLinkedListLLA(SatelliteSilvio sat) {

        int point = 360;
        int period = (int) sat.getPeriod();
        // Periods over 400 use 200 points instead of 360, so a long orbit still spans one period
        // with fewer samples.
        if (period > 400) {
            point = 200;
        }
        // The period is cut to whole minutes and the division is integer, so the step is in whole
        // seconds. Example: period 92.7 gives 92*60/360 = 15 s. A period of 1436 gives 86160/200 =
        // 430 s.
        int t = Math.round(period * 60 / point);

        // A non-empty list is kept as it is. Clear linkedlistLLA to force a new track.
        if (linkedlistLLA.size() == 0) {

            // While animating, the track starts from the satellite's current on-board time instead
            // of now.
            if (!animating) {
                sat.setTimeOnBoardInJD(GlobalSilvio.getJDofDateObject(new Date()));
            }

            for (int i = 0; i < point; i++) {

                sat.calcola_dati_vettoriali(sat.getTimeOnBoardInJD());

                LatLonAlt currentLatLon = new LatLonAlt();
                // The propagator returns radians, and LatLonAlt is filled in degrees.
                currentLatLon.setLat(sat.getLat() * 180. / Math.PI);
                currentLatLon.setLon(sat.getLon() * 180. / Math.PI);
                currentLatLon.setAlt(sat.getAlt());

                linkedlistLLA.addLast(currentLatLon);

                sat.addSecToTimeOnBoardJD(t);
            }

        }

        // torno a rimettere il satellite alla posizione attuale
        sat.setTimeOnBoardInJD(GlobalSilvio.getJDofDateObject(new Date()));

    }

    /**
     * Deep-space satellites get 360 points 240 s apart, 86400 s in all. Others get period*6 points
     * 10 s apart, covering one period. Example: 90 min gives 540 points.
     */
    public synchronized void fillLinkedListLLA_old(SatelliteSilvio sat) {

        int t;
        if (sat.isDeepSpace()) {
            t = 2880;
        } else {
            t = (int) sat.getPeriod() * 60 / 10;
        }

        if (linkedlistLLA.size() == 0) {

            if (!animating) {
                sat.setTimeOnBoardInJD(GlobalSilvio.getJDofDateObject(new Date()));
            }

            // The value 2880 marks the deep-space path and is not itself the point count.
            int point = t == 2880 ? 360 : t;

            for (int i = 0; i < point; i++) {

                sat.calcola_dati_vettoriali(sat.getTimeOnBoardInJD());

                LatLonAlt currentLatLon = new LatLonAlt();
                currentLatLon.setLat(sat.getLat() * 180. / Math.PI);
                currentLatLon.setLon(sat.getLon() * 180. / Math.PI);
                currentLatLon.setAlt(sat.getAlt());

                linkedlistLLA.addLast(currentLatLon);

                if (t == 2880) {
                    sat.add240SecToTimeOnBoardJD();
                } else {
                    sat.add10SecToTimeOnBoardJD();
                }
            }

        }

        // torno a rimettere il satellite alla posizione attuale
        sat.setTimeOnBoardInJD(GlobalSilvio.getJDofDateObject(new Date()));

    }

    /**
     * This builds a fresh 360-point track and leaves linkedlistLLA untouched. The emptiness check
     * is always true here.
     */
    public synchronized LinkedList<LatLonAlt> fillLinkedListLLARefresh(SatelliteSilvio satellite) {
        int point = 360;
        // The cast applies to getPeriod() before the multiplication.
        int periodSec = (int) satellite.getPeriod() * 60;
        int t = Math.round(periodSec / point);

        LinkedList<LatLonAlt> linkedlistLLAnew = new LinkedList<>();

        if (linkedlistLLAnew.size() == 0) {

            if (!animating) {
                satellite.setTimeOnBoardInJD(GlobalSilvio.getJDofDateObject(new Date()));
            }

            for (int i = 0; i < point; i++) {

                satellite.calcola_dati_vettoriali(satellite.getTimeOnBoardInJD());

                LatLonAlt currentLatLon = new LatLonAlt();
                currentLatLon.setLat(satellite.getLat() * 180. / Math.PI);
                currentLatLon.setLon(satellite.getLon() * 180. / Math.PI);
                currentLatLon.setAlt(satellite.getAlt());

                linkedlistLLAnew.addLast(currentLatLon);

                satellite.addSecToTimeOnBoardJD(t);
            }

        }

        // torno a rimettere il satellite alla posizione attuale
        satellite.setTimeOnBoardInJD(GlobalSilvio.getJDofDateObject(new Date()));

        return linkedlistLLAnew;
    }
    
    /**
     * Same sampling as fillLinkedListLLA_old, but it returns a new list instead of filling
     * linkedlistLLA.
     */
    public synchronized LinkedList<LatLonAlt> fillLinkedListLLARefresh_old(SatelliteSilvio sat) {

        int t;
        if (sat.isDeepSpace()) {
            t = 2880;
        } else {
            t = (int) sat.getPeriod() * 60 / 10;
        }

        LinkedList<LatLonAlt> linkedlistLLAnew = new LinkedList<>();

        if (linkedlistLLAnew.size() == 0) {

            if (!animating) {
                sat.setTimeOnBoardInJD(GlobalSilvio.getJDofDateObject(new Date()));
            }

            int point = t == 2880 ? 360 : t;

            for (int i = 0; i < point; i++) {

                sat.calcola_dati_vettoriali(sat.getTimeOnBoardInJD());

                LatLonAlt currentLatLon = new LatLonAlt();
                currentLatLon.setLat(sat.getLat() * 180. / Math.PI);
                currentLatLon.setLon(sat.getLon() * 180. / Math.PI);
                currentLatLon.setAlt(sat.getAlt());

                linkedlistLLAnew.addLast(currentLatLon);

                if (t == 2880) {
                    sat.add240SecToTimeOnBoardJD();
                } else {
                    sat.add10SecToTimeOnBoardJD();
                }
            }

        }

        // torno a rimettere il satellite alla posizione attuale
        sat.setTimeOnBoardInJD(GlobalSilvio.getJDofDateObject(new Date()));

        return linkedlistLLAnew;
    }
}
