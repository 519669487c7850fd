/*
 * Lets the user pick one satellite from a searchable list, makes it the only current satellite in
 * the database, and then opens the map. The SEARCH-TYPE intent extra picks one of three modes.
 * BYNAME lists names from the database, BYCATNUMBER lists catalogue-number strings from the
 * database, and BYRECENT lists names parsed from favourites kept in shared preferences. Each mode
 * pairs an adapter with an AsyncTask that fills the shared itemSat list. The adapter shows no
 * rows, and the search view stays disabled, until that task has finished. Typing runs the
 * adapter's filter. Tapping a row opens a confirmation dialog, whose confirm button runs
 * SalvaAsyncTask to rewrite the current-satellite table and then starts the map in a fresh task.
 */
package sil.satorbit.utilities;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;

import sil.SGP4.silvio.SatelliteSilvio;
import sil.database.DataBaseHelper;
import sil.satorbit.OsmActivity;
import sil.satorbit.R;
import sil.satorbit.SatCompassActivity;

/**
 * The activity is its own query listener, so every text change in the search view arrives at
 * onQueryTextChange and is routed to the filter of the active adapter.
 */
public class SatSearchActivity extends ListActivity implements SearchView.OnQueryTextListener, Serializable {

    /**
     * onCreate picks the value from the SOURCE preference: 0, or a missing key, gives CELESTRACK,
     * and any other integer gives SPACETRACK.
     */
    public enum TleSource {CELESTRACK, SPACETRACK}

    TleSource tleSource;
    SearchView searchView;
    ListView listView;
    /**
     * This holds the filter of whichever adapter onCreate installed, and it is set only in the
     * three known modes. onQueryTextChange sends each accepted query to this one instance, because
     * getFilter builds a new Filter object on every call.
     */
    Filter filter;
    TextView emptyListText;
    private TextView txtAspettaSearch;
    /**
     * The mode string read from the SEARCH-TYPE extra. onQueryTextChange reads it again to decide
     * whether to check for digits, and dialogoSiNo reads it to decide whether a tapped row is
     * already a name or must be looked up by id.
     */
    String searchType;

    /**
     * Only the adapter that matches searchType is created, so the other two stay null for the
     * whole life of the activity.
     */
    SatCategoryAdapter categoryAdapter;
    SatNoradIdAdapter noradIdAdapter;
    SatRecentAdapter recentAdapter;

    /**
     * Each adapter's getCount reads the status of its matching task here, so these references
     * decide when rows become visible.
     */
    private ByNameTask ricercaPerNomeAsyncTask;
    private ByCatNumberTask ricercaPerNumberAsyncTask;
    private ByRecentTask ricercaPerRecentAsyncTask;
    private ProgressBar progressRotondoSearch;

    DataBaseHelper dbHelper = null;

    Cursor cursor;
    /**
     * This is the one backing list for the active adapter. It is passed into the adapter's
     * constructor, where the same object becomes both the full list and the filtered list. The
     * loader task then appends to it and sorts it in the background, and showResult calls
     * notifyDataSetChanged so the list picks the rows up without a new adapter.
     */
    private ArrayList<String> itemSat = new ArrayList<String>();

    /**
     * getCurrentListEsp replaces this set with a new one on every call.
     */
    HashSet<SatelliteSilvio> currentSatellites;

    // STRINGHE DA PASSARE //
    String selectedName;


    /**
     * Builds the screen, reads the mode and the TLE source, and then, for the chosen mode,
     * installs an adapter, keeps its filter and starts its loader. getExtras and searchType are
     * used without null checks, so the launching intent must carry a SEARCH-TYPE string.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // A window feature has to be requested before content is added, which is why this call
        // comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sat_search);




        searchView = (SearchView) findViewById(R.id.search_view);



        Bundle extras = getIntent().getExtras();
        searchType = extras.getString("SEARCH-TYPE");

        // This is true whenever the launching intent carries a "from" extra, whatever that extra's
        // value is.
        cameFrom = getIntent().hasExtra("from");

        // cambia colore del testo
        for(TextView t: findChildrenByClass(searchView, TextView.class)){
            // findChildrenByClass walks the whole view tree under the search view. Every nested
            // TextView is turned white, including the query field itself, because that field is a
            // TextView subclass.
            t.setTextColor(Color.WHITE);
        }

        emptyListText = findViewById(R.id.emptyLista);
        listView = findViewById(android.R.id.list);
        // The list's own type-to-filter feature is switched off, so filtering happens only through
        // the search view listener and the adapter's filter.
        listView.setTextFilterEnabled(false);

        // setupSearchView leaves the search view disabled, with a waiting hint, until a loader's
        // showResult enables it.
        setupSearchView();

        txtAspettaSearch = findViewById(R.id.txtAspettaSearch);
        progressRotondoSearch = findViewById(R.id.progressRotondoSearch);
        // versioni < 5.0
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // On versions before Lollipop, the spinner's indeterminate drawable is tinted with the
            // green colour resource. SRC_IN keeps the drawable's alpha and replaces its colour.
            progressRotondoSearch.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this,R.color.sat_color_verde),
                    PorterDuff.Mode.SRC_IN);
        }


        itemSat.clear();


        // TIPO TLE source
        SharedPreferences settings = getSharedPreferences("IMPOSTAZIONI", MODE_PRIVATE);
        int tle_source =  settings.getInt("SOURCE", 0);
        // A stored 0, or a missing key, means CELESTRACK. Any other value selects SPACETRACK and
        // also loads QUERY-TYPE, with default Spacetrack_predef. As a result, queryType stays at
        // its initial empty value only in the CELESTRACK case, and ByNameTask checks exactly that
        // to decide whether to put ISS (ZARYA) first.
        if(tle_source ==0){
            tleSource = TleSource.CELESTRACK;
        }else{
            tleSource = TleSource.SPACETRACK;
            queryType = settings.getString("QUERY-TYPE", "Spacetrack_predef");
        }

        if (searchType.equals("BYNAME")) {
            categoryAdapter = new SatCategoryAdapter(SatSearchActivity.this,
                    R.layout.sat_browser_item, itemSat);
            setListAdapter(categoryAdapter);
            // Taps on rows are handled by the click listener that each adapter sets on the row
            // view in getView. This list-level listener has an empty body.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View
                        view, int i, long l) {

                }
            });

            // The filter is taken once, before the loader runs. It filters over the adapter's
            // items list, and that list is the same object the task is about to fill.
            filter = categoryAdapter.getFilter();
            categoryAdapter.notifyDataSetChanged();
            // execute returns at once and the task is stored straight away. getCount returns 0
            // while the task is PENDING or RUNNING, so the list shows nothing until the task ends.
            ricercaPerNomeAsyncTask = (ByNameTask) new ByNameTask().execute();
            // With iconified-by-default off, the search view shows as an expanded text field
            // rather than a search icon.
            searchView.setIconifiedByDefault(false);

        } else if (searchType.equals("BYCATNUMBER")) {
            noradIdAdapter = new SatNoradIdAdapter(SatSearchActivity.this,
                    R.layout.sat_browser_item, itemSat);
            setListAdapter(noradIdAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View
                        view, int i, long l) {

                }
            });

            filter = noradIdAdapter.getFilter();

            // Catalogue-number mode uses the same pattern as name mode: adapter, filter, then
            // loader. getCount gates on ricercaPerNumberAsyncTask instead.
            ricercaPerNumberAsyncTask= (ByCatNumberTask) new SatSearchActivity.ByCatNumberTask().execute();
            searchView.setIconifiedByDefault(false);
        } else if (searchType.equals("BYRECENT")) {

            recentAdapter = new SatRecentAdapter(SatSearchActivity.this,
                    R.layout.sat_browser_item, itemSat);
            setListAdapter(recentAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View
                        view, int i, long l) {

                }
            });

            filter = recentAdapter.getFilter();
            // Favourites mode does not repeat setIconifiedByDefault, because setupSearchView has
            // already set it to false.
            ricercaPerRecentAsyncTask=(ByRecentTask) new SatSearchActivity.ByRecentTask().execute();
        }

    }

    /**
     * An ArrayAdapter for satellite names whose count and rows come from its own filteredData
     * field, not from the superclass list. At construction, items and filteredData are the same
     * object as itemSat. Filtering swaps filteredData for a new list, and an empty query points it
     * back at items.
     */
    private class SatCategoryAdapter extends ArrayAdapter<String> implements Filterable {

        ViewHolder holder = null;
        private ArrayList<String> items, filteredData;
        Boolean checkEnabled = true;

        public SatCategoryAdapter(Context context, int textViewResourceId, ArrayList<String> Strings) {
            super(context, textViewResourceId, Strings);
            this.items = Strings;
            this.filteredData = Strings;

        }


        /**
         * The count is 0 until ricercaPerNomeAsyncTask reports FINISHED. This ties the rows to the
         * end of the background append and sort, and the ListView asks getView only for positions
         * below this count.
         */
        @Override
        public int getCount() {
            if (ricercaPerNomeAsyncTask != null) {
                if (ricercaPerNomeAsyncTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                    return filteredData.size();
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        }

        @Override
        public String getItem(int position) {
            return filteredData.get(position);
        }

        /**
         * When there is no recycled view, this inflates sat_browser_item_check, not the layout
         * given to the constructor. In both branches it writes the filteredData entry at this
         * position into txtDescrizione.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.sat_browser_item_check, parent, false);
                TextView titolo = convertView.findViewById(R.id.txtDescrizione);

                String currentItem = filteredData.get(position);
                if (titolo != null) {
                    titolo.setText(currentItem);
                }
            } else {
                TextView titoloTextView = convertView.findViewById(R.id.txtDescrizione);
                String currentItem = filteredData.get(position);
                if (titoloTextView != null) {
                    titoloTextView.setText(currentItem);
                }
            }

            // A new listener is attached on every bind and captures this bind's position, so a
            // recycled row reports the item it is currently showing.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position indexes filteredData as it stands at click time. After a
                    // filter, row 0 is the first match, not the first entry of itemSat.
                    String attuale = filteredData.get(position);

                    dialogoSiNo(attuale);



                }
            });


            return convertView;


        }

        /**
         * A new Filter is returned on every call. Filter runs performFiltering on a worker thread
         * and then delivers publishResults on the UI thread.
         */
        @Override
        public Filter getFilter() {

            return new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    // A null or empty query makes the result the full items list again, which
                    // undoes any earlier narrowing.
                    if (constraint != null && constraint.length() != 0) {
                        ArrayList<String> tempList = new ArrayList<String>();
                        for (String tempType : items) {
                            // The test reads the search view's current query instead of the
                            // constraint argument. An item is kept if it contains the query
                            // upper-cased or the query exactly as typed. For example, "iss" keeps
                            // "ISS (ZARYA)" through the upper-cased form.
                            if (tempType.contains(searchView.getQuery().toString().toUpperCase())
                                || tempType.contains(searchView.getQuery().toString())) {
                                tempList.add(tempType);
                            }
                        }
                        filterResults.values = tempList;
                        filterResults.count = tempList.size();
                    } else {
                        filterResults.values = items;
                        filterResults.count = items.size();
                    }
                    return filterResults;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Only this adapter's filteredData changes; the list held by the superclass
                    // stays the same. That is why getCount and getItem read filteredData.
                    filteredData = (ArrayList<String>) results.values;

                    notifyDataSetChanged();
                }
            };

        }

    }

    /**
     * Works like the name adapter but is gated on ricercaPerNumberAsyncTask. Its rows are
     * catalogue-number strings from getAllNoradIdFromDB.
     */
    private class SatNoradIdAdapter extends ArrayAdapter<String> implements Filterable {

        ViewHolder holder = null;
        private ArrayList<String> items, filteredData;
        Boolean checkEnabled = true;

        public SatNoradIdAdapter(Context context, int textViewResourceId, ArrayList<String> Strings) {
            super(context, textViewResourceId, Strings);
            this.items = Strings;
            this.filteredData = Strings;

        }


        @Override
        public int getCount() {
            if (ricercaPerNumberAsyncTask != null) {
                if (ricercaPerNumberAsyncTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                    return filteredData.size();
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        }

        @Override
        public String getItem(int position) {
            return filteredData.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.sat_browser_item_check, parent, false);
                TextView titolo = convertView.findViewById(R.id.txtDescrizione);

                String currentItem = filteredData.get(position);
                if (titolo != null) {
                    titolo.setText(currentItem);
                }
            } else {
                TextView titoloTextView = convertView.findViewById(R.id.txtDescrizione);
                String currentItem = filteredData.get(position);
                if (titoloTextView != null) {
                    titoloTextView.setText(currentItem);
                }
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String attuale = filteredData.get(position);

                    dialogoSiNo(attuale);

                }
            });

            return convertView;

        }

        @Override
        public Filter getFilter() {

            return new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null && constraint.length() != 0) {
                        ArrayList<String> tempList = new ArrayList<String>();
                        for (String tempType : items) {
                            // This is a plain case-sensitive substring test on the current query.
                            // For example, the query "25" keeps both "25544" and "12500".
                            if (tempType.contains(searchView.getQuery().toString())) {
                                tempList.add(tempType);
                            }
                        }
                        filterResults.values = tempList;
                        filterResults.count = tempList.size();
                    } else {
                        filterResults.values = items;
                        filterResults.count = items.size();
                    }
                    return filterResults;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    filteredData = (ArrayList<String>) results.values;

                    notifyDataSetChanged();
                }
            };

        }

    }

    /**
     * Works like the other two adapters but is gated on ricercaPerRecentAsyncTask. Its rows are
     * favourite names parsed by ByRecentTask.
     */
    private class SatRecentAdapter extends ArrayAdapter<String> implements Filterable {
        private ArrayList<String> items, filteredData;

        public SatRecentAdapter(Context context, int textViewResourceId, ArrayList<String> Strings) {
            super(context, textViewResourceId, Strings);
            this.items = Strings;
            this.filteredData = Strings;

        }


        @Override
        public int getCount() {
            if (ricercaPerRecentAsyncTask != null) {
                if (ricercaPerRecentAsyncTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                    return filteredData.size();
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        }

        @Override
        public String getItem(int position) {
            return filteredData.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.sat_browser_item_check, parent, false);
                TextView titolo = convertView.findViewById(R.id.txtDescrizione);

                String currentItem = filteredData.get(position);
                if (titolo != null) {
                    titolo.setText(currentItem);
                }
            } else {
                TextView titoloTextView = convertView.findViewById(R.id.txtDescrizione);
                String currentItem = filteredData.get(position);
                if (titoloTextView != null) {
                    titoloTextView.setText(currentItem);
                }
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String attuale = filteredData.get(position);
                    dialogoSiNo(attuale);

                }
            });

            return convertView;

        }

        @Override
        public Filter getFilter() {

            return new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null && constraint.length() != 0) {
                        ArrayList<String> tempList = new ArrayList<String>();
                        for (String tempType : items) {
                            // Only the upper-cased query is tested. For example, "iss" and "ISS"
                            // both keep "ISS (ZARYA)", but a name stored with lowercase letters
                            // only matches a query whose upper-case form appears in it.
                            if (tempType.contains(searchView.getQuery().toString().toUpperCase())) {
                                tempList.add(tempType);
                            }
                        }
                        filterResults.values = tempList;
                        filterResults.count = tempList.size();
                    } else {
                        filterResults.values = items;
                        filterResults.count = items.size();
                    }
                    return filterResults;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    filteredData = (ArrayList<String>) results.values;

                    notifyDataSetChanged();
                }
            };

        }

    }

    /**
     * Returns every descendant of viewGroup, at any depth, whose class is clazz or a subclass of
     * it. The results are in depth-first order.
     */
    public static <V extends View> Collection<V> findChildrenByClass(ViewGroup viewGroup, Class<V> clazz) {
        return gatherChildrenByClass(viewGroup, clazz, new ArrayList<V>());
    }

    private static <V extends View> Collection<V> gatherChildrenByClass(ViewGroup viewGroup, Class<V> clazz, Collection<V> childrenFound) {

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            final View child = viewGroup.getChildAt(i);
            // isAssignableFrom accepts subclasses. Asking for TextView therefore also collects
            // edit fields and buttons that extend it.
            if (clazz.isAssignableFrom(child.getClass())) {
                // The unchecked cast matches the isAssignableFrom check just above.
                childrenFound.add((V)child);
            }
            // A matching ViewGroup is both added and searched, so nested matches inside a match
            // are collected too.
            if (child instanceof ViewGroup) {
                gatherChildrenByClass((ViewGroup) child, clazz, childrenFound);
            }
        }

        return childrenFound;
    }

    /**
     * Resolves the label through its resource id. This relies on the manifest label being given as
     * a string resource, not as a literal.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return context.getString(stringId);
    }

    /**
     * Finishes this screen, then starts the search-options activity. SINGLE_TOP reuses an instance
     * that is already at the top of the stack instead of creating another.
     */
    public void backHome(View view) {
        finish();
        Intent searchForSatsIntent = new Intent(this, SatSearchOptionActivity.class);
        searchForSatsIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(searchForSatsIntent);
    }


    /**
     * Uses the window token of the focused view. With nothing focused there is no token, so the
     * call is skipped.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    /**
     * Each of these navigation handlers finishes this screen first. With CLEAR_TOP, if the target
     * activity is already in the task, the activities above it are closed and it is brought
     * forward.
     */
    public void apreRadar(View view) {
        finish();
        Intent intent = new Intent(this, SatCompassActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    public void apreSatBrowser(View view) {
        finish();
        Intent intent = new Intent(this, SatBrowserFirstCatActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }


    public void apreMappa(View view) {
        finish();
        Intent intent = new Intent(this, OsmActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    public void apreSatSearch(View view) {
    }

    public void aprePasses(View view) {
    }

    /**
     * Sets this activity as the query listener, hides the submit button and disables the view. The
     * loader's showResult enables it again and replaces the waiting hint with the result count.
     */
    private void setupSearchView() {


        searchView.setIconifiedByDefault(false);


        searchView.setOnQueryTextListener(this);

        searchView.setSubmitButtonEnabled(false);


        searchView.setEnabled(false);
        searchView.setQueryHint(getResources().getString(R.string.dicitura_aspetta_in_pass_list));

    }

    /**
     * Works in two passes. The first collects every name in the current-satellite table. The
     * second queries the full rows for each name and builds satellite objects from columns 0 to 2.
     * The helper is opened once and closed only after both passes.
     */
    public HashSet<SatelliteSilvio> getCurrentListEsp (){
        currentSatellites = new HashSet<>();
        dbHelper = apreDB();
        ArrayList<String> satSelected = new ArrayList<String>();

        cursor = dbHelper.getAllSatNomeInCurrentDB();

        // moveToFirst is false on an empty cursor, so the do-while loop never reads from a cursor
        // with no rows.
        if (cursor.moveToFirst()) {

            do {
                satSelected.add(cursor.getString(0));
            } while (cursor.moveToNext());

        }
        // The first cursor is closed before the shared cursor field is reused for each per-name
        // query, and each of those is closed in turn.
        cursor.close();

        for (String nomeSat : satSelected) {
            String name;
            String tle1, tle2;
            cursor = dbHelper.getSatObjectFromSatNameFromDB(nomeSat);

            if (cursor.moveToFirst()) {

                do {
                    name = cursor.getString(0);
                    tle1 = cursor.getString(1);
                    tle2 = cursor.getString(2);
                    SatelliteSilvio aggiunto = new SatelliteSilvio(name,tle1,tle2);
                    currentSatellites.add(aggiunto);

                } while (cursor.moveToNext());
            }
            cursor.close();

        }
        dbHelper.close();

        return currentSatellites;

    }


    /**
     * Every database accessor in this class calls this first and closes the helper when it is
     * done. Each call therefore works on a freshly created and opened helper, which is stored in
     * the shared dbHelper field.
     */
    public DataBaseHelper apreDB() {
        try {
            dbHelper = new DataBaseHelper(this);
        } catch (Exception e) {
        }

        dbHelper.createDataBase();

        try {
            dbHelper.openDataBase();
        } catch (SQLException sqle) {
        }
        return dbHelper;

    }

    /**
     * Returns the first column of every row, in cursor order, with duplicates kept.
     */
    public ArrayList<String> getAllPrimaCatInDB() {
        // DB components

        ArrayList<String> satMandati;

        dbHelper = apreDB();
        cursor = dbHelper.getAllPrimaCatInDB();
        satMandati = new ArrayList<String>();
        if (cursor.moveToFirst()) {
            do {
                String primaCat = cursor.getString(0);
                satMandati.add(primaCat);
            } while (cursor.moveToNext());

        }
        cursor.close();

        dbHelper.close();
        return satMandati;

    }

    /**
     * Builds one satellite object per row from columns 0 to 2, then sets its selection from column
     * 5.
     */
    public ArrayList<SatelliteSilvio> getAllSatObjectFromDB() {
        // DB components

        ArrayList<SatelliteSilvio> satObject;

        dbHelper = apreDB();

        cursor = dbHelper.getAllSatFromDB();
        satObject = new ArrayList<SatelliteSilvio>();

        if (cursor.moveToFirst()) {
            do {
                SatelliteSilvio satSilvio = new SatelliteSilvio(cursor.getString(0), cursor.getString(1), cursor.getString(2));
                // Column 5 holds the selection flag, and any non-zero value counts as selected.
                boolean selezionato = cursor.getInt(5) != 0;
                satSilvio.setSelected(selezionato);
                satObject.add(satSilvio);

            } while (cursor.moveToNext());

        }
        cursor.close();

        dbHelper.close();
        return satObject;

    }

    /**
     * Returns the first column of every row, as strings, in cursor order.
     */
    public ArrayList<String> getAllNoradIdFromDB() {
        ArrayList<String> noradIdArray;

        dbHelper = apreDB();
        cursor = dbHelper.getAllNoradIdInDB();
        noradIdArray = new ArrayList<String>();
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(0);
                noradIdArray.add(id);
            } while (cursor.moveToNext());
        }
        cursor.close();

        dbHelper.close();

        return noradIdArray;
    }

    /**
     * The loop overwrites nomeSat on each row. With several matches the last row's name wins, and
     * with no match the initial empty value is returned.
     */
    public String getNomeFromNoradIdFromDB(String numeroId) {
        // DB components
        String nomeSat = "";

        dbHelper = apreDB();
        cursor = dbHelper.getNomeSatFromNoradIdInDB(numeroId);

        if (cursor.moveToFirst()) {
            do {
                nomeSat = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();

        dbHelper.close();

        return nomeSat;
    }

    public ArrayList<String> getAllSatNomeFromDB() {
        // DB components

        ArrayList<String> satMandati;

        dbHelper = apreDB();

        cursor = dbHelper.getAllSatNome();
        satMandati = new ArrayList<String>();
        if (cursor.moveToFirst()) {
            do {
                // Duplicates are dropped with a list contains check. The order of first appearance
                // is kept, and the cost grows with the square of the row count.
                if (!satMandati.contains(cursor.getString(0))) {
                    satMandati.add(cursor.getString(0));
                }

            } while (cursor.moveToNext());

        }
        cursor.close();

        dbHelper.close();
        return satMandati;
    }

    // QUERY //

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The keyboard's search key only drops focus. Returning false leaves the default handling
        // to the search view.
        searchView.clearFocus();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if(searchType.equals("BYCATNUMBER")){
            // In number mode, text must match digits with an optional dot and more digits. For
            // example, "25544" and "1.5" pass, while "25a" shows the alert and is not filtered.
            // Empty text skips the alert and reaches the filter, which restores the full list.
            if (!newText.matches("\\d+(?:\\.\\d+)?")&&newText.length()>0) {
                final Dialog dialogNoradDigit = new Dialog(SatSearchActivity.this);
                dialogNoradDigit.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogNoradDigit.setContentView(R.layout.my_dialog_only_ok);
                String testoDialog = getResources().getString(R.string.text_dialog_alert_noradid);
                TextView testoDialogAlert= (TextView) dialogNoradDigit.findViewById(R.id.txtMyDialog);
                testoDialogAlert.setText(testoDialog);
                Button yesBtn= (Button) dialogNoradDigit.findViewById(R.id.btnDialogOK);

                yesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogNoradDigit.dismiss();

                    }
                });

                dialogNoradDigit.show();
                return false;

            } else {
                // The filter runs asynchronously. This returns right away, and the list updates
                // when publishResults runs.
                filter.filter(newText);
            }

        } else {
            filter.filter(newText);
        }
        return true;
    }




    // DIALOGO

    private void dialogoSiNo(final String name) {
        // Shows a yes/no dialog for the tapped entry. The text is prefixed "Satellite:" for names
        // and "Satellite ID:" for catalogue numbers, and the confirm handler makes the entry the
        // current satellite.
        final Dialog dialog = new Dialog(SatSearchActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.my_dialog);
        String testoDialog;
        if(searchType.equals("BYNAME")||searchType.equals("BYRECENT")){
            testoDialog = "Satellite: "+ name +getResources().getString(R.string.dialog_txt);
        } else {
            testoDialog = "Satellite ID: "+name + getResources().getString(R.string.dialog_txt);
        }

        TextView testoDialogAlert = dialog.findViewById(R.id.txtMyDialog);
        testoDialogAlert.setText(testoDialog);
        Button yesBtn = dialog.findViewById(R.id.btnDialogOK);
        // if button is clicked, save the selection and close the custom dialog
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(searchType.equals("BYNAME")||searchType.equals("BYRECENT")){
                    selectedName = name;
                } else {
                    // In catalogue-number mode the tapped string is an id, so it is turned into a
                    // name through the database before saving.
                    selectedName = getNomeFromNoradIdFromDB(name);
                }
                try {
                    // get() blocks this click handler until saveSelection returns; its result
                    // string is not used further. openMap is posted to the main thread and runs
                    // after the handler returns. The finally block closes the dialog whether or
                    // not the wait was interrupted or failed.
                    String result = new SalvaAsyncTask().execute().get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } finally {
                    dialog.dismiss();
                }


            }
        });

        Button noBtn = dialog.findViewById(R.id.btnDialogAnnulla);
        // if button is clicked, close the custom dialog
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Set in onCreate from the presence of the "from" extra.
     */
    boolean cameFrom = false;
    /**
     * Stays empty unless the SPACETRACK source is configured, and ByNameTask checks it to decide
     * whether to insert ISS (ZARYA).
     */
    String queryType = "";


    /**
     * Loads favourite names in the background with loadRecent. onPostExecute then runs showResult
     * on the UI thread, which reveals the list and enables searching.
     */
    protected class ByRecentTask extends AsyncTask<Void, MessaggioPerDialog, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }



        @Override
        protected String doInBackground(Void... params) {
            return loadRecent(params);
        }

        protected void onProgressUpdate(MessaggioPerDialog... values) {
            handleProgress(values);
        }

        protected void onPostExecute(String result) {
            showResult(result);
        }

        protected String loadRecent(Void... params) {


            SharedPreferences settings = getSharedPreferences("IMPOSTAZIONI", MODE_PRIVATE);
            // The favourites manager is built on the same IMPOSTAZIONI preferences that onCreate
            // reads.
            FavouriteSatListManagement favouriteSatListManagement = new FavouriteSatListManagement(settings);

            Collection<String> favouriteList = favouriteSatListManagement.getValue();

            StringTokenizer tokenSat;

            for(String singleSatFav : favouriteList) {

                int i = 0;
                // StringTokenizer treats each character of "::::" as a separate delimiter, so any
                // run of colons splits tokens. i alternates between 0 and 1, keeping even tokens
                // as names and skipping odd ones. For example, "A::::B::::C::::D" adds A and C.
                tokenSat = new StringTokenizer(singleSatFav,"::::");
                while (tokenSat.hasMoreElements()){
                    if(i==0){

                        String nomeSat = (String) tokenSat.nextElement();
                        itemSat.add(nomeSat);
                    } else {
                        tokenSat.nextElement();
                        i=-1;

                    }
                    i=i+1;
                }



            }

            // Sorts in natural String order, which is case-sensitive, so uppercase letters come
            // before lowercase. Duplicate names are kept.
            Collections.sort(itemSat);

            return "Complete";
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        protected void handleProgress(MessaggioPerDialog... result) {
        }

        /**
         * Runs on the UI thread. It sets a white HTML hint holding the result count, for example
         * "(12 Sat)". It shows the favourites-empty message when nothing was loaded, hides the
         * spinner, notifies the adapter and enables the search view.
         */
        protected void showResult(String result) {
            super.onPostExecute(result);

            String txtRisultati = getResources().getString(R.string.txt_query);
            int totSat = itemSat.size();

            searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>" +txtRisultati + " (" + totSat+ " Sat)" + "</font>"));


            if (itemSat.size() == 0) {
                emptyListText.setText(R.string.lista_vuota_recent);
                emptyListText.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
            } else {
                emptyListText.setVisibility(View.INVISIBLE);
            }

            txtAspettaSearch.setVisibility(View.GONE);
            progressRotondoSearch.setVisibility(View.GONE);
            recentAdapter.notifyDataSetChanged();
            searchView.setEnabled(true);
        }
    }


    /**
     * Loads catalogue-number strings from the database in the background, then reveals them like
     * the other loaders.
     */
    protected class ByCatNumberTask extends AsyncTask<Void, MessaggioPerDialog, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return loadCatNumber(params);
        }

        protected void onProgressUpdate(MessaggioPerDialog... values) {
            handleProgress(values);
        }

        protected void onPostExecute(String result) {
            showResult(result);
        }

        protected String loadCatNumber(Void... params) {
            ArrayList<String> catNumberArray;

            catNumberArray =getAllNoradIdFromDB();

            for(String idSat : catNumberArray) {

                itemSat.add(idSat);

            }


            // String sorting is lexicographic, not numeric. For example, "1000" sorts before "25".
            Collections.sort(itemSat);

            return "Complete";
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        protected void handleProgress(MessaggioPerDialog... result) {
        }

        protected void showResult(String result) {
            super.onPostExecute(result);

            String txtRisultati = getResources().getString(R.string.txt_query);
            int totSat = itemSat.size();

            searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>" +txtRisultati + " (" + totSat+ " Sat)" + "</font>"));

            if (itemSat.size() == 0) {
                // Unlike the favourites loader, this keeps the empty-list text from the layout
                // instead of setting a message.
                emptyListText.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
            } else {
                emptyListText.setVisibility(View.INVISIBLE);
            }

            txtAspettaSearch.setVisibility(View.GONE);
            progressRotondoSearch.setVisibility(View.GONE);
            noradIdAdapter.notifyDataSetChanged();
            searchView.setEnabled(true);
        }
    }

    /**
     * Loads unique satellite names from the database in the background. showResult then counts
     * them, reveals the list and enables searching.
     */
    protected class ByNameTask extends AsyncTask<Void, MessaggioPerDialog, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return loadName(params);
        }

        protected void onProgressUpdate(MessaggioPerDialog... values) {
            handleProgress(values);
        }

        protected void onPostExecute(String result) {
            showResult(result);
        }

        protected String loadName(Void... params) {

            ArrayList<String> nameArray;

            nameArray = getAllSatNomeFromDB();

            for(String nameSat : nameArray) {

                itemSat.add(nameSat);

            }
            Collections.sort(itemSat);

            if(queryType.equals("")){
                // Inserting after the sort keeps ISS (ZARYA) at index 0 regardless of the
                // alphabetical order. This happens only when queryType is empty, meaning the
                // CELESTRACK source.
                itemSat.add(0,"ISS (ZARYA)");
            }

            return "Complete";

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        protected void handleProgress(MessaggioPerDialog... result) {
        }

        protected void showResult(String result) {
            super.onPostExecute(result);

            String txtRisultati = getResources().getString(R.string.txt_query);
            int totSat;
            // Subtracts the inserted entry from the count. For example, 40 database names give 41
            // rows, and the hint shows 40.
            if(queryType.equals("")){
                totSat = itemSat.size()-1;
            } else {
                totSat = itemSat.size();
            }

            searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>" +txtRisultati + " (" + totSat+ " Sat)" + "</font>"));

            if (itemSat.size() == 0) {
                listView.setVisibility(View.INVISIBLE);
                emptyListText.setVisibility(View.VISIBLE);
            } else {
                emptyListText.setVisibility(View.INVISIBLE);
            }

            txtAspettaSearch.setVisibility(View.GONE);
            progressRotondoSearch.setVisibility(View.GONE);
            categoryAdapter.notifyDataSetChanged();
            searchView.setEnabled(true);
        }
    }

    // Async select sat in DB //

    protected class SalvaAsyncTask extends AsyncTask<Void, MessaggioPerDialog, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * saveSelection runs on a worker thread and reads selectedName, which the confirm handler
         * sets before calling execute.
         */
        @Override
        protected String doInBackground(Void... params) {
            return saveSelection(params);
        }

        protected void onProgressUpdate(MessaggioPerDialog... values) {
            handleProgress(values);
        }

        protected void onPostExecute(String result) {
            openMap(result);
        }

        /**
         * Keeps exactly one current satellite. It reads the names now in the current table and
         * clears the selected flag of the first one only. It then empties the table, inserts
         * selectedName and flags it as selected.
         */
        protected String saveSelection(Void... params) {

            dbHelper = apreDB();

            ArrayList<String> satSelected = new ArrayList<String>();



            cursor = dbHelper.getAllSatNomeInCurrentDB();

            if (cursor.moveToFirst()) {

                do {
                    satSelected.add(cursor.getString(0));
                } while (cursor.moveToNext());

            }
            cursor.close();

            if (satSelected.size() != 0) {
                dbHelper.setSatNOTSelectedFromNameDB(satSelected.get(0));
            }

            dbHelper.eliminaContenutoSatCurrent();


            dbHelper.inserisciNomeSatInCurrentDB(selectedName);
            dbHelper.setSatSelectedFromNameDB(selectedName);
            dbHelper.close();

            return "Complete";
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        protected void handleProgress(MessaggioPerDialog... result) {
        }

        protected void openMap(String result) {
            super.onPostExecute(result);



            Intent backToMap = new Intent(SatSearchActivity.this, OsmActivity.class);
            // CLEAR_TASK together with NEW_TASK removes every activity in the task, including this
            // one, so the map starts as the only activity.
            backToMap.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(backToMap);

        }
    }

}
