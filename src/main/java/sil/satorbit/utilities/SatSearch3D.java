/*
 * Lets the user pick one satellite from a list loaded in one of three modes, chosen by the
 * "SEARCH-TYPE" extra: names from the database, catalog numbers from the database, or favourites
 * stored in shared preferences. onCreate builds the matching adapter and starts the matching
 * AsyncTask, which fills the shared itemSat list on a worker thread. Each adapter reports zero
 * rows until its task has finished; the task's showResult then hides the spinner, writes the count
 * into the search hint and enables the search box. Typing in the search view drives the adapter's
 * filter, and tapping a row opens a confirm dialog that returns the chosen name as a result extra
 * and closes the activity.
 */
package sil.satorbit.utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import sil.SGP4.silvio.SatelliteSilvio;
import sil.database.DataBaseHelper;
import sil.satorbit.OsmActivity;
import sil.satorbit.R;

@SuppressWarnings("deprecation")
public class SatSearch3D extends ListActivity implements SearchView.OnQueryTextListener, Serializable {

	ListView listView;
	SearchView searchView;
	SatCategoryAdapter categoryAdapter;
	SatNoradIdAdapter noradIdAdapter;
	SatRecentAdapter recentAdapter;
	Filter filter;
	/**
	 * Set once in onCreate from the intent extra; it selects the adapter, the loading task, the
	 * input check in onQueryTextChange and the dialog wording.
	 */
	String searchType;
	/**
	 * Name placed in the result intent; in catalog-number mode it is looked up from the tapped
	 * number before returning.
	 */
	String selectedName;
	/**
	 * Stays empty for the Celestrack source and holds the stored query type otherwise; when empty,
	 * the name list gets an extra leading entry and the hint count subtracts one for it.
	 */
	String queryType = "";
	TextView emptyView;
	/**
	 * Filled by getCurrentListEsp with one SatelliteSilvio per row, deduplicated by the set's own
	 * equality.
	 */
	HashSet<SatelliteSilvio> satellites;
	/**
	 * Shared by every database method here; each one reassigns it, so it only refers to the helper
	 * opened most recently.
	 */
	DataBaseHelper dbHelper = null;
	/**
	 * Reassigned by each query method and by each per-name query, so it only ever holds the cursor
	 * opened last.
	 */
	Cursor cursor;
	TleSource tleSource;
	
	private TextView txtAspettaSearch;
	private ProgressBar progressRotondoSearch;

	/**
	 * Single backing list shared by whichever adapter is active and written by the running task;
	 * each adapter keeps a reference to this same object rather than a copy.
	 */
	private ArrayList<String> itemSat = new ArrayList<String>();
	/**
	 * Only the task field for the chosen mode is set; that mode's adapter checks its status in
	 * getCount.
	 */
	private ByNameTask ricercaPerNomeAsyncTask;
	private ByCatNumberTask ricercaPerNumberAsyncTask;
	private ByRecentTask ricercaPerRecentAsyncTask;

	// Cerca in tutti i figli del ViewGroup parent tutte le view di tipo V (ad esempio TextView.class oppure EditText.class)
	public static <V extends View> Collection<V> findChildrenByClass(ViewGroup parent, Class<V> clazz) {

		// A fresh collection per call; the recursive helper appends to it and hands the same
		// instance back.
		final Collection<V> views = new ArrayList<V>();
		return gatherChildrenByClass(parent, clazz, views);
	}

	private static <V extends View> Collection<V> gatherChildrenByClass(
			ViewGroup parent,
			Class<V> clazz,
			Collection<V> views) {

		// Depth-first walk; the parent itself is never tested, only its descendants at every
		// depth.
		for (int i = 0; i < parent.getChildCount(); i++) {
			final View child = parent.getChildAt(i);
			// isAssignableFrom also accepts subclasses, so asking for TextView collects EditText
			// and any other TextView subclass as well.
			if (clazz.isAssignableFrom(child.getClass())) {
				views.add((V) child);
			}
			// A ViewGroup that matches is both added and descended into.
			if (child instanceof ViewGroup) {
				gatherChildrenByClass((ViewGroup) child, clazz, views);
			}
		}
		return views;
	}

	// Prende il nome visibile dell'applicazione
	public static String getApplicationName(Context context) {
		// labelRes is the string resource id of the application's label, and getString resolves it
		// in the current locale.
		final int stringId = context.getApplicationInfo().labelRes;
		return context.getString(stringId);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.sat_search);
		Bundle extras = getIntent().getExtras();
		// Selects one of the three branches below; a value other than BYNAME, BYCATNUMBER or
		// BYRECENT leaves no adapter and no task.
		searchType = extras.getString("SEARCH-TYPE");
		searchView = (SearchView) findViewById(R.id.search_view);
		searchView.setQueryHint(getResources().getString(R.string.dicitura_aspetta_in_pass_list));
		// The box stays disabled until a loading task's showResult enables it.
		searchView.setEnabled(false);
		// Cerca in tutti i figli del ViewGroup searchView tutte le view TextView.class
		for (TextView textView : findChildrenByClass(searchView, TextView.class)) {
			textView.setTextColor(Color.WHITE);
		}
		emptyView = (TextView) (findViewById(R.id.emptyLista));
		listView = (ListView) findViewById(android.R.id.list);
		listView.setTextFilterEnabled(false);
		setupSearchView();
		// The list must be empty before the task appends to it.
		itemSat.clear();
		SharedPreferences preferencesUnits = getSharedPreferences("IMPOSTAZIONI", MODE_PRIVATE);
		// SOURCE 0 selects Celestrack; any other value selects Spacetrack and reads QUERY-TYPE,
		// defaulting to "Spacetrack_predef".
		int sorgenteDati = preferencesUnits.getInt("SOURCE", 0);
		if(sorgenteDati == 0){
			tleSource = TleSource.CELESTRACK;
		}
		else{
			tleSource = TleSource.SPACETRACK;
			queryType = preferencesUnits.getString("QUERY-TYPE", "Spacetrack_predef");
		}
		txtAspettaSearch = (TextView)findViewById(R.id.txtAspettaSearch);
		progressRotondoSearch = (ProgressBar)findViewById(R.id.progressRotondoSearch);
		// Before Lollipop the indeterminate spinner is tinted with the app green through a colour
		// filter; later versions keep their default tint.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			progressRotondoSearch.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.sat_color_verde), PorterDuff.Mode.SRC_IN);
		getResources().getString(R.string.txt_query);

		// Each branch wires an adapter, keeps its filter for onQueryTextChange and starts the
		// loading task; the task is stored so the adapter can tell when loading is done.
		if (searchType.equals("BYNAME")) {
			categoryAdapter = new SatCategoryAdapter(this, R.layout.sat_browser_item, itemSat);
			setListAdapter(categoryAdapter);
			// Row taps are handled by the click listener each adapter sets on its row view in
			// getView.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				}
			});

			filter = categoryAdapter.getFilter();
			categoryAdapter.notifyDataSetChanged();
			// execute returns the task itself, so the cast keeps a reference for the adapter's
			// status check.
			ricercaPerNomeAsyncTask = (ByNameTask) new ByNameTask().execute();
		}
		else if (searchType.equals("BYCATNUMBER")) {
			noradIdAdapter = new SatNoradIdAdapter(this, R.layout.sat_browser_item, itemSat);
			setListAdapter(noradIdAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				}
			});
			filter = noradIdAdapter.getFilter();
			ricercaPerNumberAsyncTask = (ByCatNumberTask) new ByCatNumberTask().execute();
		}
		else if (searchType.equals("BYRECENT")){
			recentAdapter = new SatRecentAdapter(this, R.layout.sat_browser_item, itemSat);
			setListAdapter(recentAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				}
			});
			filter = recentAdapter.getFilter();
			ricercaPerRecentAsyncTask = (ByRecentTask) new ByRecentTask().execute();
		}
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}

	public void backHome(View view){
		// Finishes without calling setResult, so a caller waiting for a result receives
		// RESULT_CANCELED.
		finish();
	}

	public void apreMappa(View view){

		finish();
		Intent intent = new Intent(SatSearch3D.this, OsmActivity.class);
		// CLEAR_TOP brings an existing OsmActivity in the task to the front and removes the
		// activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void setupSearchView() {
		// Keeps the query field expanded instead of collapsing it to an icon.
		searchView.setIconifiedByDefault(false);
		searchView.setOnQueryTextListener(this);
		searchView.setSubmitButtonEnabled(false);
	}

	public HashSet<SatelliteSilvio> getCurrentListEsp(){

		// Two passes: first every name is read and that cursor is closed, then one query per name
		// builds a SatelliteSilvio from columns 0 to 2 of each returned row.
		satellites = new HashSet<SatelliteSilvio>();
		dbHelper = apreDB();
		ArrayList<String> tempList = new ArrayList<String>();
		cursor = dbHelper.getAllSatNomeInCurrentDB();
		if(cursor.moveToFirst()){
			do{
				tempList.add(cursor.getString(0));
			}while(cursor.moveToNext());
		}
		// Closed before the per-name queries because the shared cursor field is reassigned inside
		// the loop.
		cursor.close();
		for(String s : tempList){
			cursor = dbHelper.getSatObjectFromSatNameFromDB(s);
			if(cursor.moveToFirst()){
				do{
					SatelliteSilvio sat = new SatelliteSilvio(cursor.getString(0), cursor.getString(1), cursor.getString(2));
					satellites.add(sat);
				}while(cursor.moveToNext());
			}
			cursor.close();
		}
		dbHelper.close();
		return satellites;
	}

	public DataBaseHelper apreDB(){
		try{
			// Order matters: construct, then createDataBase, then openDataBase; each caller closes
			// the returned helper itself.
			dbHelper = new DataBaseHelper(this);
		}
		catch(Exception e){	}

		dbHelper.createDataBase();
		try{
			dbHelper.openDataBase();
		}
		catch(SQLException sqle){	}
		return dbHelper;
	}

	public ArrayList<String> getAllSatNomeFromDB(){
		dbHelper = apreDB();
		cursor = dbHelper.getAllSatNome();
		ArrayList<String> sats = new ArrayList<String> ();
		if(cursor.moveToFirst()){
			do{
				// Keeps the first occurrence of each name in cursor order; rows A, B, A give [A,
				// B]. The linear contains check makes the cost grow with the square of the row
				// count.
				if(!sats.contains(cursor.getString(0))){
					sats.add(cursor.getString(0));
				}
			}
			while(cursor.moveToNext());
		}
		cursor.close();
		dbHelper.close();
		return sats;
	}

	public ArrayList<String> getAllNoradIdFromDB(){
		dbHelper = apreDB();
		cursor = dbHelper.getAllNoradIdInDB();
		ArrayList<String> sats = new ArrayList<String> ();
		// Unlike the name list, catalog numbers are added without a duplicate check.
		if(cursor.moveToFirst()){
			do{
				sats.add(cursor.getString(0));
			}
			while(cursor.moveToNext());
		}
		cursor.close();
		dbHelper.close();
		return sats;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Fare qualcosa se si preme Submit
		searchView.clearFocus();

		// Returning false leaves the submit to SearchView's default handling after the keyboard
		// focus is dropped.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		if (searchType.equals("BYCATNUMBER")) {
			// The pattern accepts digits with an optional decimal part: "25544" is filtered, "25a"
			// shows the alert, and an empty string is filtered, which restores the full list.
			if(!newText.matches("\\d+(?:\\.\\d+)?") && newText.length() > 0) {
				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.my_dialog_only_ok);
				String noradIdString = getResources().getString(R.string.text_dialog_alert_noradid);
				TextView txt = (TextView) dialog.findViewById(R.id.txtMyDialog);
				txt.setText(noradIdString);
				Button btnDialogOK = (Button) dialog.findViewById(R.id.btnDialogOK);
				btnDialogOK.setOnClickListener(new View.OnClickListener()	{
					public void onClick(View v)	{
						dialog.dismiss();
					}
				});

				dialog.show();
				// On rejected input the filter is not run, so the list keeps showing the previous
				// matches.
				return false;
			}
			else{
				// Filtering runs off the UI thread; the adapter's publishResults swaps in the new
				// rows later.
				filter.filter(newText);
				return true;
			}
		}
		else{
			// Name and favourites modes filter on any text, with no input check.
			filter.filter(newText);
			return true;
		}
	}

	/**
	 * name is the tapped row text: a satellite name in name and favourites mode, a catalog number
	 * otherwise.
	 */
	private void dialogoSiNo(final String name) {

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.my_dialog);
		String noradIdString = "";

		// The prefix reflects what the row string is, so the user sees either a name or an ID in
		// the question.
		if(searchType.equals("BYNAME") || searchType.equals("BYRECENT"))
			noradIdString = "Satellite: " + name + getResources().getString(R.string.dialog_txt);
		else
			noradIdString = "Satellite ID: " + name + getResources().getString(R.string.dialog_txt);

		TextView text = (TextView) dialog.findViewById(R.id.txtMyDialog);
		text.setText(noradIdString);

		Button btnDialogOK = (Button) dialog.findViewById(R.id.btnDialogOK);
		btnDialogOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// In catalog-number mode the tapped string is a number, so it is turned into a
				// name before being returned.
				if(searchType.equals("BYNAME") || searchType.equals("BYRECENT"))
					selectedName = name;
				else
					selectedName = getNomeFromNoradIdFromDB(name);
				Intent returnIntent = new Intent(SatSearch3D.this, OsmActivity.class);
				// A caller that started this activity for a result reads the name under
				// "satDaAggiungere".
				returnIntent.putExtra("satDaAggiungere", selectedName);
				setResult(Activity.RESULT_OK, returnIntent);
				dialog.dismiss();
				// Closing right after setResult delivers RESULT_OK with the intent to the caller.
				finish();
			}
		});

		Button btnDialogAnnulla = (Button) dialog.findViewById(R.id.btnDialogAnnulla);
		btnDialogAnnulla.setOnClickListener(new View.OnClickListener()	{
			public void onClick(View v)	{
				// Cancelling only closes the dialog; the list stays open for another choice.
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	public String getNomeFromNoradIdFromDB(String noradIdString){

		dbHelper = apreDB();
		cursor = dbHelper.getNomeSatFromNoradIdInDB(noradIdString);
		String sat = "";
		// When several rows match, the loop leaves the last row's name; with no rows the result is
		// the empty string.
		if(cursor.moveToFirst()){
			do{
				sat = cursor.getString(0);
			}
			while(cursor.moveToNext());
		}
		cursor.close();
		dbHelper.close();
		return sat;
	}

	// Visualizza view personalizza
	private class SatCategoryAdapter extends ArrayAdapter<String> implements Filterable {

		ViewHolder holder = null;
		Boolean checkable = true;

		private ArrayList<String> items;
		/**
		 * Starts as the same object as items, so rows added by the task show up without copying;
		 * the filter later replaces it with a new list or with items again.
		 */
		private ArrayList<String> filteredData;

		public SatCategoryAdapter(Context context, int textViewResourceId,
				ArrayList<String> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			this.filteredData = items;
		}

		public int getCount() {
			// Reports zero rows until the name task has reached FINISHED, so the list shows
			// nothing while itemSat is still being filled.
			if(ricercaPerNomeAsyncTask != null && ricercaPerNomeAsyncTask.getStatus().equals(AsyncTask.Status.FINISHED))
				return filteredData.size();
			else
				return 0;
		}

		public String getItem(int position) {
			return filteredData.get( position );
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// Visibility follows the full list, not the filtered one, so a filter with no matches
			// still leaves the list visible.
			if(items.size() == 0){
				listView.setVisibility(View.INVISIBLE);
				emptyView.setVisibility(View.VISIBLE);
			}
			else{
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.INVISIBLE);
			}
			if (convertView == null) {
				// Rows are inflated from sat_browser_item_check, not from the layout passed to the
				// constructor.
				convertView = getLayoutInflater().inflate(R.layout.sat_browser_item_check, parent, false);
				TextView satName = (TextView) convertView.findViewById(R.id.txtDescrizione);
				String s = filteredData.get(position);
				if (satName != null) {
					satName.setText(s);
				}
			}
			else {
				TextView satName = (TextView) convertView.findViewById(R.id.txtDescrizione);
				String s = filteredData.get(position);
				if (satName != null) {
					satName.setText(s);
				}
			}

			// The listener is set again on every bind and captures the current position, so a
			// recycled row view opens the dialog for the row it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogoSiNo(filteredData.get(position));
				}
			});      

			return convertView;

		}

		public Filter getFilter() {
			return new Filter() {

				@SuppressLint("DefaultLocale")
				protected FilterResults performFiltering(CharSequence constraint) {

					FilterResults fResults = new FilterResults();
					// An empty or null constraint restores the original list object.
					if(constraint == null || constraint.length() == 0){
						fResults.values = items;
						fResults.count = items.size();
					}
					else{
						ArrayList<String> filterResultsData = new ArrayList<String>();
						for(String data : items){
							// Matches the search view's current text upper-cased as a
							// case-sensitive substring, so typing "iss" becomes "ISS" and keeps
							// "ISS (ZARYA)".
							if(data.contains(searchView.getQuery().toString().toUpperCase()))
								filterResultsData.add(data);
						}
						fResults.values = filterResultsData;
						fResults.count = filterResultsData.size();
					}
					return fResults;
				}

				@SuppressWarnings("unchecked")
				protected void publishResults(CharSequence contraint, FilterResults results) {
					// Runs on the UI thread, so replacing the list and notifying happen together
					// before the next redraw.
					filteredData = (ArrayList<String>) results.values;       
					notifyDataSetChanged();            
				}
			};
		}
	}

	/**
	 * Chosen in onCreate from the SOURCE preference.
	 */
	public enum TleSource{
		CELESTRACK,
		SPACETRACK
	};

	protected class ByNameTask extends AsyncTask<Void, MessaggioPerDialog, String> {
		// dopo che e' finito il task in background
		protected void onPostExecute(String result) {
			showResult(result);
		}

		// all'inizio del task in background
		protected void onPreExecute() {
			super.onPreExecute();
		}

		// progress
		protected void onProgressUpdate(MessaggioPerDialog... values) {
			publishMessages(values);
		}

		// task in background
		protected String loadNames(Void... arg0) {

			// Runs on the worker thread, so the database read does not block the UI.
			ArrayList<String> al = getAllSatNomeFromDB();
			for(String s : al){
				itemSat.add(s);
			}
			// The list is sorted first and the ISS entry is inserted afterwards, so it sits at
			// index 0 whatever the sort order.
			Collections.sort(itemSat);
			if(queryType.equals(""))
				itemSat.add(0, "ISS (ZARYA)");
			return "Complete";
		}

		// task in background
		protected String doInBackground(Void... arg0) {
			return loadNames(arg0);
		}

		// dopo il cancel del thread in background
		@SuppressWarnings({ "unused" })
		protected void onCancelled() {
			super.onCancelled();
		}

		protected void publishMessages(MessaggioPerDialog... values) {
		}

		protected void showResult(String result){
			super.onPostExecute(result);
			String txt = getResources().getString(R.string.txt_query);
			int num;
			// Subtracts the prepended ISS entry: 120 names from the database plus ISS make 121
			// entries, and the hint shows 120 Sat.
			if(queryType.equals(""))
				num = itemSat.size() - 1;
			else
				num = itemSat.size();
			// Html.fromHtml turns the font tag into a white span, so the hint is drawn in white.
			searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>" + txt + " (" + num + " Sat)</font>"));
			if(itemSat.size() == 0){
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.INVISIBLE);
			}
			else{
				emptyView.setVisibility(View.INVISIBLE);
			}
			txtAspettaSearch.setVisibility(View.GONE);
			progressRotondoSearch.setVisibility(View.GONE);

			// Asks the list to query the adapter again, now that the loading is over and the
			// spinner is hidden.
			categoryAdapter.notifyDataSetChanged();
			searchView.setEnabled(true);
		}
	}

	private class SatNoradIdAdapter extends ArrayAdapter<String> implements Filterable {

		ViewHolder holder = null;
		Boolean checkable = true;
		private ArrayList<String> items;
		private ArrayList<String> filteredData;

		public SatNoradIdAdapter(Context context, int textViewResourceId,
				ArrayList<String> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			filteredData = items;
		}

		public int getCount() {
			// Same gate as the name adapter, keyed to the catalog-number task.
			if(ricercaPerNumberAsyncTask != null && ricercaPerNumberAsyncTask.getStatus().equals(AsyncTask.Status.FINISHED)){
				return filteredData.size();
			}
			else
				return 0;
		}

		public String getItem(int position) {
			return filteredData.get( position );
		}

		/**
		 * Binds, recycles and handles taps in the same way as the name adapter; the tapped text is
		 * a catalog number.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.sat_browser_item_check, parent, false);
				TextView satName = (TextView) convertView.findViewById(R.id.txtDescrizione);
				String s = filteredData.get(position);
				if (satName != null) {
					satName.setText(s);
				}
			}
			else {
				TextView satName = (TextView) convertView.findViewById(R.id.txtDescrizione);
				String s = filteredData.get(position);
				if (satName != null) {
					satName.setText(s);
				}
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogoSiNo(filteredData.get(position));
				}
			});          

			return convertView;

		}

		public Filter getFilter() {
			return new Filter() {

				@SuppressLint("DefaultLocale")
				protected FilterResults performFiltering(CharSequence constraint) {

					FilterResults fResults = new FilterResults();
					if(constraint == null || constraint.length() == 0){
						fResults.values = items;
						fResults.count = items.size();
					}
					else{
						ArrayList<String> filterResultsData = new ArrayList<String>();
						for(String data : items){
							// No upper-casing here, since the entries are digits; the match is a
							// substring, so "255" keeps both "25544" and "12553".
							if(data.contains(searchView.getQuery().toString()))
								filterResultsData.add(data);
						}
						fResults.values = filterResultsData;
						fResults.count = filterResultsData.size();
					}
					return fResults;
				}

				@SuppressWarnings("unchecked")
				protected void publishResults(CharSequence contraint, FilterResults results) {
					filteredData = (ArrayList<String>) results.values;       
					notifyDataSetChanged();            
				}
			};
		}
	}

	protected class ByCatNumberTask extends AsyncTask<Void, MessaggioPerDialog, String> {
		// dopo che e' finito il task in background
		protected void onPostExecute(String result) {
			showResult(result);
		}

		// all'inizio del task in background
		protected void onPreExecute() {
			super.onPreExecute();
		}

		// progress
		protected void onProgressUpdate(MessaggioPerDialog... values) {
			publishMessages(values);
		}

		// task in background
		protected String loadNoradIds(Void... arg0) {
			// Read on the worker thread, then sorted as strings, so "100" comes before "99".
			ArrayList<String> al = getAllNoradIdFromDB();
			for(String s : al){
				itemSat.add(s);
			}
			Collections.sort(itemSat);
			return "Complete";
		}

		// task in background
		protected String doInBackground(Void... arg0) {
			return loadNoradIds(arg0);
		}

		// dopo il cancel del thread in background
		@SuppressWarnings({ "unused" })
		protected void onCancelled() {
			super.onCancelled();
		}

		protected void publishMessages(MessaggioPerDialog... values) {
		}

		protected void showResult(String result){
			super.onPostExecute(result);
			String txt = getResources().getString(R.string.txt_query);
			int num = itemSat.size() - 1;
			searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>" + txt + " (" + num + " Sat)</font>"));
			if(itemSat.size() == 0){
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.INVISIBLE);
			}
			else{
				emptyView.setVisibility(View.INVISIBLE);
			}

			txtAspettaSearch.setVisibility(View.GONE);
			progressRotondoSearch.setVisibility(View.GONE);

			noradIdAdapter.notifyDataSetChanged();
			searchView.setEnabled(true);
		}
	}

	private class SatRecentAdapter extends ArrayAdapter<String> implements Filterable {

		ViewHolder holder = null;
		Boolean checkable = true;
		private ArrayList<String> items;
		private ArrayList<String> filteredData;

		public SatRecentAdapter(Context context, int textViewResourceId,
				ArrayList<String> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			filteredData = items;
		}

		public int getCount() {
			// Same gate as the other adapters, keyed to the favourites task.
			if(ricercaPerRecentAsyncTask != null && ricercaPerRecentAsyncTask.getStatus().equals(AsyncTask.Status.FINISHED)){
				return filteredData.size();
			}
			else
				return 0;
		}

		public String getItem(int position) {
			return filteredData.get( position );
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.sat_browser_item_check, parent, false);
				TextView satName = (TextView) convertView.findViewById(R.id.txtDescrizione);
				String s = filteredData.get(position);
				if (satName != null) {
					satName.setText(s);
				}
			}
			else {
				TextView satName = (TextView) convertView.findViewById(R.id.txtDescrizione);
				String s = filteredData.get(position);
				if (satName != null) {
					satName.setText(s);
				}
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogoSiNo(filteredData.get(position));
				}
			});          

			return convertView;

		}

		public Filter getFilter() {
			return new Filter() {

				@SuppressLint("DefaultLocale")
				protected FilterResults performFiltering(CharSequence constraint) {

					FilterResults fResults = new FilterResults();
					if(constraint == null || constraint.length() == 0){
						fResults.values = items;
						fResults.count = items.size();
					}
					else{
						ArrayList<String> filterResultsData = new ArrayList<String>();
						for(String data : items){
							// Same upper-cased substring match as the name adapter, applied to
							// favourite names.
							if(data.contains(searchView.getQuery().toString().toUpperCase()))
								filterResultsData.add(data);
						}
						fResults.values = filterResultsData;
						fResults.count = filterResultsData.size();
					}
					return fResults;
				}

				@SuppressWarnings("unchecked")
				protected void publishResults(CharSequence contraint, FilterResults results) {
					filteredData = (ArrayList<String>) results.values;       
					notifyDataSetChanged();            
				}
			};
		}
	}

	protected class ByRecentTask extends AsyncTask<Void, MessaggioPerDialog, String> {
		// dopo che e' finito il task in background
		protected void onPostExecute(String result) {
			showResult(result);
		}

		// all'inizio del task in background
		protected void onPreExecute() {
			super.onPreExecute();
		}

		// progress
		protected void onProgressUpdate(MessaggioPerDialog... values) {
			publishMessages(values);
		}

		// task in background
		protected String loadRecentSats(Void... arg0) {
			SharedPreferences preferencesUnits = getSharedPreferences("IMPOSTAZIONI", MODE_PRIVATE);
			// Favourites come from the same "IMPOSTAZIONI" preferences that hold the data source
			// setting.
			FavouriteSatListManagement fav = new FavouriteSatListManagement(preferencesUnits);
			Set<String> favouriteSet = fav.getValue();
			Iterator<String> it = favouriteSet.iterator();
			while (it.hasNext()) {
				String line = it.next();
				// StringTokenizer treats each ':' character as a separate delimiter and skips
				// empty tokens, so "NAME::::X" gives the tokens NAME and X.
				StringTokenizer st = new StringTokenizer(line, "::::");
				int i = 0;
				String nomeSat = "";
				// The counter alternates 0 and 1: a token at 0 is taken as a name, the next is
				// skipped and the counter is reset; tokens A, B, C, D add A and C.
				while (st.hasMoreElements()) {
					if(i == 0){
						nomeSat = (String) st.nextElement();
						itemSat.add(nomeSat);
					}
					else{
						st.nextElement();
						i = -1;
					}
					i++;
				}
			}
			// Unlike the name mode, no extra entry is inserted, so the hint count below is the
			// plain list size.
			Collections.sort(itemSat);
			return "Complete";
		}

		// task in background
		protected String doInBackground(Void... arg0) {
			return loadRecentSats(arg0);
		}

		// dopo il cancel del thread in background
		@SuppressWarnings({ "unused" })
		protected void onCancelled() {
			super.onCancelled();
		}

		protected void publishMessages(MessaggioPerDialog... values) {
		}

		protected void showResult(String result){
			super.onPostExecute(result);
			String txt = getResources().getString(R.string.txt_query);
			int num = itemSat.size();
			searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>" + txt + " (" + num + " Sat)</font>"));
			if(itemSat.size() == 0){
				// Only this mode replaces the empty-list message with its own text.
				emptyView.setText(R.string.lista_vuota_recent);
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.INVISIBLE);
			}
			else{
				emptyView.setVisibility(View.INVISIBLE);
			}
			txtAspettaSearch.setVisibility(View.GONE);
			progressRotondoSearch.setVisibility(View.GONE);
			recentAdapter.notifyDataSetChanged();
			searchView.setEnabled(true);
		}
	}

	public void apreSatSearch(View view){
	}
}
