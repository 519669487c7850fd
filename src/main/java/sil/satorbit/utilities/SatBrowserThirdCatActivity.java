/*
 * Lists the satellites of the second-level category named in the "SECONDACAT" extra, sorted by
 * name, and after a confirmation dialog makes the tapped satellite the only one in the current
 * selection. getAllSatObjectFromSecondaCatFromDB builds satellite objects from the first three
 * columns of each row and sets a selected flag from the fourth. The adapter sorts them with
 * ordinaNomiSat and gives each row a click listener that opens the dialog. Confirming stores the
 * satellite in selectedSat and runs SalvaAsyncTask, waiting for it with get(). Unless
 * CurrentSatList.isCallFrom3D() is true, the task's background step rewrites the current-selection
 * table in the database. Its post-execute step then opens the 3D view with the satellite name or
 * the map screen.
 */
package sil.satorbit.utilities;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.concurrent.ExecutionException;

import sil.SGP4.silvio.SatelliteSilvio;
import sil.database.DataBaseHelper;
import sil.satorbit.MainActivity3D;
import sil.satorbit.OsmActivity;
import sil.satorbit.R;
import sil.satorbit.SatCompassActivity;

public class SatBrowserThirdCatActivity extends ListActivity implements Serializable {

    /**
     * Holds the satellites loaded in onCreate; the adapter is built on this list and reordered by
     * ordinaNomiSat.
     */
    private ArrayList<SatelliteSilvio> itemSatTerzaCat = new ArrayList<SatelliteSilvio>();
    Cursor cursor;

    /**
     * Orders satellites by getNome using String.compareTo and narrows the result to -1, 0 or 1; a
     * null on either side counts as equal. Example: "AQUA" against "HST" gives a negative
     * difference, so -1 and AQUA comes first. The comparison is case-sensitive, so "Zeta" sorts
     * before "alpha".
     */
    public static Comparator<SatelliteSilvio> ordinaNomiSat = new Comparator<SatelliteSilvio>() {
        @Override
        public int compare(SatelliteSilvio p1, SatelliteSilvio p2) {
            if ((p1 == null) || (p2 == null))
                return 0;

            int diff = p1.getNome().compareTo(p2.getNome());

            if (diff > 0) {
                return 1;
            } else if (diff == 0) {
                return 0;
            }
            return -1;
        }
    };

    private String pathSerialization = Environment.getExternalStorageDirectory()
            + "/SatOrbit/data/";
    DataBaseHelper dataBaseHelper = null;
    HashSet<SatelliteSilvio> satellites;
    /**
     * Set by the dialog's confirm button just before SalvaAsyncTask runs; the task reads it in
     * both its background and post-execute steps.
     */
    SatelliteSilvio selectedSat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sat_browser_category);

        Bundle b = getIntent().getExtras();
        final String secondaCategoria = b.getString("SECONDACAT");

        TextView txtPrimaCat = (TextView) findViewById(R.id.txtToolbarAltre);
        txtPrimaCat.setText(secondaCategoria);

        final ListView listView = (ListView) findViewById(android.R.id.list);

        itemSatTerzaCat.clear();
        itemSatTerzaCat = getAllSatObjectFromSecondaCatFromDB(secondaCategoria);

        SatTerzaCategoryAdapter categoryAdapter = new SatTerzaCategoryAdapter(this,
                R.layout.sat_browser_item_check, itemSatTerzaCat);
        // Sorting through the adapter puts the rows in name order before the list is shown.
        categoryAdapter.sort(ordinaNomiSat);

        setListAdapter(categoryAdapter);
        // Row taps are handled by the click listener that getView attaches to each row, so this
        // handler does nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

            }
        });
    }   // Ends onCreate method

    /**
     * Works in two passes on one open helper: it first collects every name in the current table,
     * then queries the satellite rows for each name and adds each built object to the satellites
     * set. The helper is closed only once, after both passes.
     */
    public HashSet<SatelliteSilvio> getCurrentListEsp() {

        satellites = new HashSet<SatelliteSilvio>();

        dataBaseHelper = apreDB();
        SatelliteSilvio sat;
        ArrayList<String> satList = new ArrayList<String>();
        cursor = dataBaseHelper.getAllSatNomeInCurrentDB();

        if (cursor.moveToFirst()) {
            do {
                satList.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        // The name cursor is closed before the field is reused for the per-name queries.
        cursor.close();

        // Serve un for che metta un sat per volta e non più di uno all'interno del HashSet.
        for (String s : satList) {
            // Each name gets its own cursor, closed before the next name is queried, so at most
            // one is open at a time.
            cursor = dataBaseHelper.getSatObjectFromSatNameFromDB(s);
            if (cursor.moveToFirst()) {
                do {
                    sat = new SatelliteSilvio(cursor.getString(0),
                            cursor.getString(1), cursor.getString(2));
                    satellites.add(sat);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        dataBaseHelper.close();
        return satellites;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    public void apreRadar(View view) {

        finish();

        Intent i = new Intent(SatBrowserThirdCatActivity.this, SatCompassActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    public void apreSatBrowser(View view) {

        finish();

        Intent i = new Intent(SatBrowserThirdCatActivity.this, SatBrowserFirstCatActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    public void apreSatSearch(View view) {

        finish();

        Intent i = new Intent(SatBrowserThirdCatActivity.this, SatSearchActivity.class);
        i.putExtra("SEARCH-TYPE", "BYNAME");
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    public void backHome(View view) {

        finish();

    }

    /**
     * Same pattern as elsewhere: construct, createDataBase, openDataBase; the helper is stored in
     * the field and returned, and the caller closes it.
     */
    public DataBaseHelper apreDB() {
        try {
            dataBaseHelper = new DataBaseHelper(this);
        } catch (Exception e) {
        }

        dataBaseHelper.createDataBase();

        try {
            dataBaseHelper.openDataBase();
        } catch (SQLException sqle) {
        }
        return dataBaseHelper;
    }

    /**
     * Column layout per row: 0 to 2 go to the satellite constructor and 3 is an int flag. A
     * nonzero value marks the satellite selected, so a row with 1 gives true and a row with 0
     * gives false. No rows give an empty list.
     */
    public ArrayList<SatelliteSilvio> getAllSatObjectFromSecondaCatFromDB(String nomeCat) {
        dataBaseHelper = apreDB();

        cursor = dataBaseHelper.getAllSatObjectFromSecondaCatFromDB(nomeCat);

        ArrayList<SatelliteSilvio> allSatCategories = new ArrayList<SatelliteSilvio>();
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(0).contains("HST")) {

                }
                SatelliteSilvio sat = new SatelliteSilvio(cursor.getString(0),
                        cursor.getString(1), cursor.getString(2));
                boolean selected = (cursor.getInt(3) != 0);
                sat.setSelected(selected);
                allSatCategories.add(sat);

            } while (cursor.moveToNext());
        }

        cursor.close();
        dataBaseHelper.close();
        return allSatCategories;
    }

    /**
     * Linear scan that returns true at the first element whose getSatName equals satName; an empty
     * set gives false.
     */
    private Boolean contieneSatName(String satName, HashSet<Sat> set) {

        for (Sat sat : set) {
            if (sat.getSatName().equals(satName))
                return true;
        }
        return false;
    }

    /**
     * Replaces the current selection with selectedSat off the UI thread, then opens the next
     * screen from onPostExecute on the UI thread.
     */
    protected class SalvaAsyncTask extends AsyncTask<Void, MessaggioPerDialog, String> {
        /**
         * Returned by doInBackground whichever branch runs, and passed on to openNextScreen.
         */
        String RISULTATO = "Complete";

        @Override
        protected void onPreExecute() {
            // Pre Code
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... unused) {
            // Background Code

            if (!CurrentSatList.isCallFrom3D()) {
                // This database work only happens when the screen was not reached from the 3D
                // view; otherwise the task just returns the result.
                dataBaseHelper = apreDB();
                ArrayList<String> allSatNameSelezionatiInCurrentDB = new ArrayList<String>();
                cursor = dataBaseHelper.getAllSatNomeInCurrentDB();
                if (cursor.moveToFirst()) {
                    do {
                        allSatNameSelezionatiInCurrentDB.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
                // The names have to be read before eliminaContenutoSatCurrent below deletes them,
                // or there would be nothing left to deselect.
                cursor.close();

                // Each satellite now in the current table gets its selected flag cleared first.
                // Example: if the table holds A and B, both are deselected and the table is
                // emptied; then C is inserted and flagged, so only C remains selected.
                if (allSatNameSelezionatiInCurrentDB.size() != 0) {
                    // Il risultato è che la currentList sarà vuota e quindi potrà accogliere
                    // il nuovo sat.
                    for (String s : allSatNameSelezionatiInCurrentDB) {
                        dataBaseHelper.setSatNOTSelectedFromNameDB(s);
                    }
                }
                dataBaseHelper.eliminaContenutoSatCurrent();

                // The name is inserted into the now-empty current table and then flagged as
                // selected, keeping the table and the flags in step.
                dataBaseHelper.inserisciNomeSatInCurrentDB(selectedSat.getNome());
                dataBaseHelper.setSatSelectedFromNameDB(selectedSat.getNome());

                dataBaseHelper.close();

            }
            return RISULTATO;
        }

        @Override
        protected void onProgressUpdate(MessaggioPerDialog... progress) {
            // Update Progress of Code
            updateProgress(progress);
        }

        @Override
        protected void onPostExecute(String TESTO) {
            // Come fosse il RETURN della AsyncTask.
            openNextScreen(TESTO);
        }

        @Override
        protected void onCancelled() {
            // Called when Background Code is Cancelled
            super.onCancelled();
        }

        protected void updateProgress(MessaggioPerDialog... progress) {

        }

        /**
         * Called from onPostExecute, so it runs on the UI thread and can start activities.
         */
        protected void openNextScreen(String TESTO) {
            super.onPostExecute(TESTO);

            if (CurrentSatList.isCallFrom3D()) {
                Bundle bundle1 = new Bundle();
                // The 3D view receives the chosen name under "SATDACATEGORY"; the map branch
                // passes nothing, because it relies on the database state written in
                // doInBackground.
                bundle1.putString("SATDACATEGORY", selectedSat.getNome());
                Intent iSat3D = new Intent(SatBrowserThirdCatActivity.this, MainActivity3D.class);
                iSat3D.putExtras(bundle1);
                startActivity(iSat3D);
            } else {
                Intent iOsm = new Intent(SatBrowserThirdCatActivity.this, OsmActivity.class);
                // CLEAR_TOP together with NEW_TASK means that an existing map instance is brought
                // forward and the activities above it are dropped.
                iOsm.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(iOsm);
            }
        }
    }

    private class SatTerzaCategoryAdapter extends ArrayAdapter<SatelliteSilvio> {

        private ArrayList<SatelliteSilvio> itemsFiltrati = new ArrayList<SatelliteSilvio>();
        private ArrayList<SatelliteSilvio> items, itemsOriginale;
        ViewHolder holder = null;
        Boolean enabled = true;// abilita o disabilita il checkbox a secondo del numero di sats scelti.

        public SatTerzaCategoryAdapter(Context context, int textViewResourceId,
                                       ArrayList<SatelliteSilvio> allSats) {
            super(context, textViewResourceId, allSats);
            this.items = allSats;

            // items and itemsOriginale refer to the same list object that was passed in.
            this.itemsOriginale = allSats;

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public SatelliteSilvio getItem(int pos) {
            return items.get(pos);
        }

        /**
         * A recycled convertView still shows its old name, so the label is set in both branches.
         * The click listener is replaced on every bind, so the captured position always matches
         * the row as it is now displayed.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View rowView;
            if (convertView == null) {
                holder = new ViewHolder();

                rowView = getLayoutInflater().inflate(R.layout.sat_browser_item_check, parent, false);
                final TextView label = (TextView) rowView.findViewById(R.id.txtDescrizione);

                final String lbl = items.get(position).getNome();
                if (label != null) {
                    label.setText(lbl);
                }
            } else {
                rowView = convertView;

                final TextView label = (TextView) rowView.findViewById(R.id.txtDescrizione);

                final String lbl = items.get(position).getNome();
                if (label != null) {
                    label.setText(lbl);
                }
            }

            rowView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogoSiNo(items.get(position));
                }

            });

            return rowView;

        }

        // mostra il dialog kal popup che chiede Agg.Sat/NO
        private void dialogoSiNo(final SatelliteSilvio satellite) {

            // Builds a title-less custom dialog whose message names the satellite; the confirm
            // button saves the choice and the cancel button only closes the dialog.
            final Dialog dialog = new Dialog(SatBrowserThirdCatActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.my_dialog);

            // The message is "Satellite: " followed by the name and then the dialog_txt string
            // resource.
            String testoDialog = "Satellite: " + satellite.getNome()
                    + getResources().getString(R.string.dialog_txt);

            // Set dialog message.
            TextView text = (TextView) dialog.findViewById(R.id.txtMyDialog);

            text.setText(testoDialog);

            final Button btnAppSi = (Button) dialog.findViewById(R.id.btnDialogOK);
            btnAppSi.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // selectedSat must be assigned before execute, because the task reads the
                    // field rather than taking a parameter.
                    selectedSat = satellite;
                    try {
                        // get() waits for the task to finish, and the finally block closes the
                        // dialog whether the wait completes or throws.
                        String outcome = new SalvaAsyncTask().execute().get();

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } finally {
                        dialog.dismiss();
                    }
                }
            });

            final Button btnAppNo = (Button) dialog.findViewById(R.id.btnDialogAnnulla);
            btnAppNo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();// Chiude skermata
                }
            });

            dialog.show();
        }// mostra dialog

    } // Ends SatTerzaCategoryAdapter Class

    /**
     * Resolves the application label through its string resource id taken from
     * ApplicationInfo.labelRes.
     */
    public static String getApplicationName(Context context) {
        int stringId = context.getApplicationInfo().labelRes;
        return context.getString(stringId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Emptying the list releases the loaded satellite objects when the screen is destroyed.
        itemSatTerzaCat.clear();
    }
}
