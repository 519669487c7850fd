/*
 * Lists predicted satellite flares for the ground station held in CurrentSatList. onCreate reads
 * the magnitude, flare-angle and hour-interval limits from preferences and starts PassAsyncTask
 * only when a ground station exists; otherwise a dialog closes the screen. The task either copies
 * a cached label list from CurrentSatList or loads TLE rows from the database, computes each
 * satellite's passes over sun intervals and keeps those under the limits in passLabels, sending
 * progress for each satellite. On completion showResults binds passLabels to PassListAdapter and
 * sorts it by flare date. Tapping a row asks for confirmation, then opens PassDetails with that
 * pass.
 */
package sil.satorbit;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import sil.SGP4.silvio.GlobalSilvio;
import sil.SGP4.silvio.GroundStationSilvio;
import sil.SGP4.silvio.IridiumSatellite;
import sil.SGP4.silvio.PassSilvio;
import sil.SGP4.silvio.SatelliteSilvio;
import sil.database.DataBaseHelper;
import sil.satorbit.utilities.CurrentSatList;
import sil.satorbit.utilities.EtichettaListaSatPass;
import sil.satorbit.utilities.EtichettaSatPass;
import sil.satorbit.utilities.Intervallo;
import sil.satorbit.utilities.MessaggioPerDialog;
import sil.satorbit.utilities.SatBrowserFirstCatActivity;
import sil.satorbit.utilities.SatSearchActivity;

/**
 * Elenco dei flare dei satelliti Iridium
 */

public class PassIridium extends ListActivity implements Serializable {

	ListView passListView;
	LinearLayout mainLayout;
	PassListAdapter adapter; 
	private SatelliteSilvio sat;
	PassAsyncTask passTask;
	TleSource sources;
	private ImageView icona_settings;
	private boolean isOnlyActiveSatelliteFromSettings;
	private int numeroSatellitiPerPass;
	double maxMagnitude;
	double maxFlareAngle;
	/**
	 * Holds only the passes of the satellite most recently processed in computePasses; it is
	 * overwritten for each satellite.
	 */
	ArrayList<PassSilvio> passes;
	/**
	 * Filled on the background thread by computePasses and then used by reference as the adapter's
	 * backing list in riempi_passaggi, so sorting the adapter reorders this same list.
	 */
	ArrayList<EtichettaSatPass> passLabels = new ArrayList<EtichettaSatPass>(); // devono entrare nella lista gli oggetti come definito nell'adapter
	DataBaseHelper dbHelper = null;
	Cursor cursor;
	ProgressBar progressBar = null;
	TextView waitText, magnitudeText, flareAngleText;
	private TextView empty;
	TextView toolbarText;
	/**
	 * Read as hours from preferences; it is truncated to an int when passed to getSunInterval, so
	 * 24.5 becomes 24.
	 */
	double intervalHours;
	TextView intervalText, tleAgeText;
	// TextView del contenitore
	TextView locationNameText, latitudeText, longitudeText;
	boolean loaded = false;
	/**
	 * Age of a TLE in days, written by the task and then shown, rounded, in tleAgeText.
	 */
	double tleAge = 0.0d;
	private final double DEGTORAD = 0.017453292519943295;
	private final double RADTODEG = 57.29577951308232;
	/**
	 * Taken from CurrentSatList once in onCreate; showResults reads its latitude, which works
	 * because the task is started only when this is non-null.
	 */
	private GroundStationSilvio GROUND_STATION;
	/**
	 * Chosen from the integer "SOURCE" setting: 0 (the default) gives CELESTRACK and any other
	 * value gives SPACETRACK.
	 */
	public enum TleSource {CELESTRACK, SPACETRACK};

	/**
	 * Reads every filter limit from preferences once here, so a changed setting is applied only
	 * when the activity is created again.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.iridium_flare_list);		
		passListView = (ListView)findViewById(android.R.id.list);
		if (passListView == null) {
			Log.w("","lista is null");
		}
		passListView.setEnabled(true);
		passListView.setTextFilterEnabled(false);

		empty = (TextView)findViewById(R.id.emptyListaPass);
		if (empty == null)Log.w("","empty is null");

		SharedPreferences settings = getSharedPreferences("IMPOSTAZIONI", MODE_PRIVATE);
		int celestrack_of_spacetrack = settings.getInt("SOURCE", 0); 
		if (celestrack_of_spacetrack == 0) sources = TleSource.CELESTRACK;
		else sources =TleSource.SPACETRACK;

		magnitudeText = (TextView)findViewById(R.id.textMag);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String max_magnitude = pref.getString("pref_list_magnitude_iridium", "1");
		// Double.valueOf throws NumberFormatException if the stored preference is not a number, so
		// the preference must hold a numeric string.
		maxMagnitude = Double.valueOf(max_magnitude).doubleValue();
		// Html.fromHtml turns "&lt;" into the "<" sign shown before the limit.
		magnitudeText.setText(Html.fromHtml("&lt;" + max_magnitude));
		isOnlyActiveSatelliteFromSettings = pref.getBoolean("check_active_iridium", true);
		flareAngleText = (TextView)findViewById(R.id.txtFlareAngle);
		String flare_angle = pref.getString("pref_list_flareangle_iridium", "5");
		maxFlareAngle = Double.valueOf(flare_angle).doubleValue();
		flareAngleText.setText(Html.fromHtml("&lt;" + flare_angle + " deg"));
		intervalText = (TextView)findViewById(R.id.textInterval);
		String h = pref.getString("pref_list_flareintervallo_iridium", "24");
		intervalHours = Double.valueOf(h).doubleValue();
		intervalText.setText(Html.fromHtml(h + " h"));

		progressBar = (ProgressBar)findViewById(R.id.progressRotondo);
		if (progressBar == null)Log.w("","progressRotondo is null");

		waitText = (TextView)findViewById(R.id.txtAspettaI);
		if (waitText == null)Log.w("","txtAspetta is null");

		toolbarText = (TextView)findViewById(R.id.txtToolbarIridium);
		if (toolbarText == null)Log.w("","txtToolbarSil is null");

		icona_settings = (ImageView)findViewById(R.id.imgStgI);
		if (icona_settings == null)Log.w("","icona_settings is null");
		// Disabled so settings cannot be opened while passes are being computed; showResults
		// enables it again.
		icona_settings.setEnabled(false);

		tleAgeText = (TextView)findViewById(R.id.tbl_txtTleAgeI);
		String filtro = getResources().getString(R.string.pass_filtro);
		
		// ground station da mostrare nel contenitore
		GROUND_STATION = CurrentSatList.getGROUND_STATION();
		// The computation needs a location, so without one only the warning dialog appears; its OK
		// button finishes the activity.
		if (GROUND_STATION != null) {
			locationNameText = (TextView)findViewById(R.id.tbl_txtNomeLoc);
			locationNameText.setText(GROUND_STATION.getNomeLocalita());
			latitudeText = (TextView)findViewById(R.id.tbl_txtLatI);
			// Rounds to two decimals: 45.4678 becomes 4546.78, rounds to 4547, then divides back
			// to 45.47.
			latitudeText.setText("" + Math.round(GROUND_STATION.getDegLat() * 100.0d) / 100.0d);
			longitudeText = (TextView)findViewById(R.id.tbl_txtLonI);
			longitudeText.setText(""  + Math.round(GROUND_STATION.getDegLon() * 100.0d) / 100.0d);
		
			passTask = new PassAsyncTask();
			// The empty array gives doInBackground no satellites; computePasses ignores its
			// arguments and loads satellites itself.
			passTask.execute(new HashSet[0]);
		}
		else {
			String msg_no_location = getResources().getString(R.string.warning_localita);
			showMessageDialog(msg_no_location);
		}
		
		mainLayout = (LinearLayout)findViewById(R.id.layprinc);		
		TextView txt_legal = (TextView)mainLayout.findViewById(R.id.txtFlarewell);
		// The legal text is HTML; LinkMovementMethod makes the links in it clickable.
		txt_legal.setText(Html.fromHtml(getResources().getString(R.string.flarewell)));
		txt_legal.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void iridiumInfoClick(View v) {
		// va aperta una pagina web con informazioni sui satelliti che producono flares
		
		Intent webIntent;
		Locale locale = Locale.getDefault();
		// Locale.equals needs both language and country to match, so only the Italy locale gets
		// the Italian page and every other locale gets the English one.
		if (locale.equals(Locale.ITALY)) {
			webIntent = new Intent(Intent.ACTION_VIEW , Uri.parse("https://it.wikipedia.org/wiki/Iridium_flare"));
		}
		else {
			webIntent = new Intent(Intent.ACTION_VIEW , Uri.parse("https://en.wikipedia.org/wiki/Satellite_flare"));		
		}
		startActivity(webIntent);
	}
	
	public void apreSettings(View v) {
		Intent openSettings = new Intent(PassIridium.this , SettingsActivity.class);
		// Request code 1 identifies this launch when it returns.
		startActivityForResult(openSettings, 1);
	}

	/**
	 * Shows a single-button message; pressing OK also finishes this activity, which is why it is
	 * used when no location is set.
	 */
	protected void showMessageDialog(String msg_to_show) {
		
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.my_dialog);
		
		TextView messaggio = (TextView)dialog.findViewById(R.id.txtMyDialog); 
		messaggio.setText(msg_to_show);	
		
		// Si aziona il bottone di OK
		Button btnOK = (Button)dialog.findViewById(R.id.btnDialogOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		
		// il bottone cancella non serve per una messageBox
		Button btnCancel = (Button)dialog.findViewById(R.id.btnDialogAnnulla);
		btnCancel.setVisibility(View.GONE);
		dialog.show();	
	}	

	/**
	 * Raw AsyncTask, so parameters, progress and result are plain Objects cast in each callback;
	 * the result is always the String "Complete".
	 */
	protected class PassAsyncTask extends AsyncTask 
	{
		int progressIndex = 0;

		@Override
		protected Object doInBackground(Object[] params) {
			HashSet<SatelliteSilvio>[] satelliti = (HashSet<SatelliteSilvio>[]) params;
			return computePasses(satelliti);
		}


		@Override
		protected void onCancelled(Object result) 
		{
			// After cancel(true) AsyncTask calls this instead of onPostExecute, so showResults
			// does not run and no adapter is set.
			handleCancelled((String)result);
		}

		@Override
		protected void onPostExecute(Object result) 
		{
			// Runs on the UI thread once computePasses returns, including on the early return that
			// reuses the cached list.
			showResults((String)result);
		}

		@Override
		protected void onProgressUpdate(Object[] messages) 
		{
			updateProgress((MessaggioPerDialog[]) messages);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Runs on the background thread, so it touches views only through runOnUiThread. Every
		 * exit, including cancellation, returns "Complete".
		 */
		protected String computePasses(HashSet<SatelliteSilvio>... params) 
		{
			runOnUiThread(new Runnable() {
				  public void run() {
				empty.setVisibility(View.INVISIBLE);
				  }
			});

			ArrayList<IridiumSatellite> satellitesSilvio = new ArrayList<IridiumSatellite>();

			// A non-empty cached list skips the database and the orbit computation; the TLE age
			// then comes from the first cached label's satellite.
			if (CurrentSatList.getElencoPassIridium() != null && CurrentSatList.getElencoPassIridium().size()>0) {
				
				// Si devono prendere gli oggetti già contenuti nell'array
				passLabels.addAll(CurrentSatList.getElencoPassIridium());
				// Si popola la cartella con l'info EPOCH del TLE
				tleAge = getTleAgeSilvio(passLabels.get(0).getSat());
		
				runOnUiThread(new Runnable() {
					public void run() {
								setColorTleAge(tleAgeText, tleAge);
								tleAgeText.setText(""
						+ Math.abs(Math.round(tleAge * 1000.0d) / 1000.0d)
									+ " " + getResources().getString(R.string.days));
					}
				});
				
				// Returning here still lets onPostExecute call showResults with the copied labels.
				return "Complete";
			}

			dbHelper = apreDB();
			if (sources == TleSource.CELESTRACK) {
				
			
				if (CurrentSatList.isSkymed) {
					
					String sat_name = "COSMO-SKYMED";
					cursor = dbHelper.getAllSatWithSpecificNameFromDB(sat_name);
					if (cursor.moveToFirst()) {
						do {
							// The name query may return other rows, so only names containing
							// COSMO-SKYMED are kept.
							if(cursor.getString(0).contains("COSMO-SKYMED")) {
								satellitesSilvio.add(new IridiumSatellite(
										cursor.getString(0), 
										cursor.getString(1), 
										cursor.getString(2)));
							}
							// Checked after each row so a cancelled task stops loading quickly.
							if(isCancelled()) return "Complete";
						} while (cursor.moveToNext()); 
					}
					
					sat_name = "TERRASAR-X";
					cursor = dbHelper.getSatObjectFromSatNameFromDB(sat_name);
					if (cursor.moveToFirst()) {
						do {
							satellitesSilvio.add(new IridiumSatellite(
									cursor.getString(0), 
									cursor.getString(1), 
									cursor.getString(2)));
							if(isCancelled()) return "Complete";
						} while (cursor.moveToNext()); 
					}
					
					sat_name = "TANDEM-X";
					cursor = dbHelper.getSatObjectFromSatNameFromDB(sat_name);
					if (cursor.moveToFirst()) {
						do {
							satellitesSilvio.add(new IridiumSatellite(
									cursor.getString(0), 
									cursor.getString(1), 
									cursor.getString(2)));
							if(isCancelled()) return "Complete";
						} while (cursor.moveToNext()); 						
					}
	
				} // if(CurrentSatList.isSkymed) 
				else {
					cursor = dbHelper.getAllIridiumSatFromDB();
					// moveToFirst is called before reading column 0, so an empty result skips the
					// whole Iridium block and leaves the list empty.
					if(cursor.getCount()>0) {
						cursor.moveToFirst();
						// Se il primo record è stato trovato va appurato se ci sono i segni che il database non sia quello creato con Space Track
						if (cursor.getString(0).contains("[")) {
					
							if (isOnlyActiveSatelliteFromSettings) {
								// Si prendono soltanto i satelliti con il segno [+], i quali sono sicuramente attivi
								do {
									// When the active-only setting is on (default true), only
									// names carrying the "[+]" marker are kept.
									if(cursor.getString(0).contains("[+]")) {
										satellitesSilvio.add(new IridiumSatellite(
												cursor.getString(0), 
												cursor.getString(1), 
												cursor.getString(2)));
									}
									if(isCancelled()) return "Complete";
								} while (cursor.moveToNext()); 
							}
							else {
								// Si caricano tutti i satelliti, anche quelli [-]
								do {
									satellitesSilvio.add(new IridiumSatellite(
										cursor.getString(0), 
										cursor.getString(1), 
										cursor.getString(2)));
								} while (cursor.moveToNext()); 
							}
						}
						else {
							// Altrimenti si recuperano i satelliti caricati da Space Track
							cursor = dbHelper.getFleetForSpaceTrack("Iridium active for PassIridium");
							if (cursor.moveToFirst()) {
								do {
									satellitesSilvio.add(new IridiumSatellite(
											cursor.getString(0), 
											cursor.getString(1), 
											cursor.getString(2)));
									if(isCancelled()) return "Complete";
								} while (cursor.moveToNext()); 
							}
						}
					} // if
				} // End if skymed else
				
			} // if (source == CELESTRACK
			else {
				// With the Space Track source the same fleet query is used whatever the satellite
				// names look like.
				cursor = dbHelper.getFleetForSpaceTrack("Iridium active for PassIridium");
			
				if (cursor.moveToFirst()) {
					do {
						satellitesSilvio.add(new IridiumSatellite(
								cursor.getString(0), 
								cursor.getString(1), 
								cursor.getString(2)));
						if(isCancelled()) return "Complete";
					} while (cursor.moveToNext()); 
				}
				cursor.close();
			} // end if sorgente
			
			cursor.close();
			/** 
			 * Qui il DB non serve più e si possono cercare i passaggi
			 */
			
			Collections.sort(satellitesSilvio);
			 
			// Va fatto un ciclo fra un tot di intervalli 
			ArrayList<Intervallo> sunIntervals = GlobalSilvio.getSunInterval(CurrentSatList.getGROUND_STATION(), (int) intervalHours);		
			int index = 1; // contatore dei satelliti elaborati
			for (IridiumSatellite sat : satellitesSilvio) {	
				MessaggioPerDialog msg = new MessaggioPerDialog();
				msg.setMsg(sat.getNome());
				// Percentage of satellites reached: the 3rd of 8 gives 300/8 = 37.5, rounded to
				// 38; the last satellite reports 100 before its passes are computed.
				int percentualeAvanzamento = (int) Math.round(index * 100.0d/ satellitesSilvio.size());
				msg.setPercentualeCompletamento(percentualeAvanzamento);
				msg.setIndex(index);
				
					// Only the first message carries a satellite, so updateProgress computes the
					// TLE age just once, from the first satellite in sorted order.
					if(msg.getIndex() == 1) {
						msg.setSatellite(sat);
					}
				
				publishProgress(new MessaggioPerDialog[] {msg});
				
				passes = sat.calcola_passaggi_golden(sunIntervals);	
				if (passes.size() > 0) {
					for (PassSilvio pass : passes) {
						
						// Both limits are strict: with a maximum magnitude of 1, a flare of
						// magnitude 0.8 is kept and one of exactly 1.0 is dropped.
						if (pass.getIridiumSat().getNome().contains("IRIDIUM")) {
							if ((pass.getMagnitude_value_rcs() < maxMagnitude) 
									&& (pass.getFlare_angle() < maxFlareAngle)) {
								
								EtichettaSatPass lbl = new EtichettaSatPass( pass.getIridiumSat(), pass, pass.getIridiumSat().getNome() );
								passLabels.add(lbl);
							}
						} 
						else if(((pass.getIridiumSat().getNome().contains("COSMO-SKYMED")) || (pass.getIridiumSat().getNome().contains("TERRASAR")) || (pass.getIridiumSat().getNome().contains("TANDEM")))
								&& (pass.getMagnitude_value_rcs() < 10) 
								&& (pass.getFlare_angle() < 10d)){
							EtichettaSatPass lbl = new EtichettaSatPass( pass.getIridiumSat(), pass, pass.getIridiumSat().getNome() );
							passLabels.add(lbl);							
						}
					}
				}
				index++;
				// Cancellation is checked after each satellite, so the current satellite's passes
				// finish before the loop stops.
				if(isCancelled()) break;
			}
			// Dobbiamo accertarci che ci siano passaggi e che il calcolo non sia stato interrotto
			if (passLabels.size()>0 && !isCancelled()) CurrentSatList.setElencoPassIridium(passLabels);
			return "Complete";
		}



		/**
		 * Builds the current fractional day of year in the device's default time zone and
		 * subtracts the TLE epoch day. Day 100 at 12:00:00 gives 100.5; with epoch 98.25 the age
		 * is 2.25 days.
		 */
		public double getTleAgeSilvio(SatelliteSilvio my_sat) {
			// L'età del TLE in giorni


			Calendar utcTime = Calendar.getInstance(TimeZone.getDefault());
			double day = utcTime.get(Calendar.DAY_OF_YEAR);
			double hour = utcTime.get(Calendar.HOUR_OF_DAY);
			double min = utcTime.get(Calendar.MINUTE);
			double sec = utcTime.get(Calendar.SECOND);

			day = (sec / 86400d) + ( min / 1440d ) + ( hour / 24d ) + day;

			double satEpoch = my_sat.getData().epochdays;
			double deltaT;
			// An epoch later than today means the TLE is from the previous year, counted as 365
			// days: epoch 364.5 on day 2.0 gives 0.5 + 2.0 = 2.5.
			if(satEpoch > day) {
				// L'anno appena trascorso va corretto
				deltaT = (365 - satEpoch) + day;					
			}
			else {
				deltaT = day - satEpoch;
			}
			return deltaT;			
		} // end TLE_AGE

private void setColorTleAge(TextView age, double elapsed_time) {
	// The thresholds follow whether CurrentSatList's selected satellite is deep space, not the
	// satellite whose age is shown (none selected counts as not deep space). Deep space turns red
	// above 12 days and yellow above 7; otherwise red above 5 and yellow above 2, green below.
	if(CurrentSatList.getSat() != null && CurrentSatList.getSat().isDeepSpace()) {
		if (Math.abs(elapsed_time) > 12d) {
			age.setBackgroundColor(Color.parseColor("red"));
			age.setTextColor(Color.parseColor("white"));
		}
		else if (Math.abs(elapsed_time) > 7d) {
			age.setBackgroundColor(Color.parseColor("yellow"));	
			age.setTextColor(Color.parseColor("black"));
		}
		else {
			age.setBackgroundColor(Color.parseColor("#ff99cc00"));
			age.setTextColor(Color.parseColor("white"));
		}
	}
	else {
		if (Math.abs(elapsed_time) > 5d) {
			age.setBackgroundColor(Color.parseColor("red"));
			age.setTextColor(Color.parseColor("white"));
		}
		else if (Math.abs(elapsed_time) > 2d) {
			age.setBackgroundColor(Color.parseColor("yellow"));	
			age.setTextColor(Color.parseColor("black"));
		}
		else {
			age.setBackgroundColor(Color.parseColor("#ff99cc00"));
			age.setTextColor(Color.parseColor("white"));
		}
	}
}
		/**
		 * Runs on the UI thread. It creates the adapter over passLabels, hides the progress views,
		 * and then shows either the empty message or the sorted list with its count.
		 */
		protected void showResults(String passedProgressMsg) {
			super.onPostExecute(passedProgressMsg);
			riempi_passaggi();
			loaded = true;
			waitText.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			String titolo = getResources().getString(R.string.titolo_sat_trovati);
			if (adapter.getCount() == 0) {
				// Negative (southern) latitudes never exceed this bound, so the extra text is
				// added only far north.
				if (GROUND_STATION.getDegLat() > 86.4d) {
					String emptyInclination = getResources().getString(R.string.emptyIridiumInclination);
					empty.setText(empty.getText() + "\n" + emptyInclination);
				}
				
				empty.setVisibility(View.VISIBLE);

			}
	
			else {
				// Sorts the backing passLabels list by ascending flare date using ordinaPassaggi.
				adapter.sort(ordinaPassaggi);
				toolbarText.setTextSize(22f);
				// The count is appended to the toolbar's current text, so each call adds another "
				// n." suffix.
				toolbarText.setText(toolbarText.getText() + " n." + adapter.getCount());
			}
			adapter.notifyDataSetChanged();
			icona_settings.setEnabled(true);
		} // showResults


		protected void handleCancelled(String passedProgressMsg) {
			super.onCancelled(passedProgressMsg);
		}

		/**
		 * Runs on the UI thread for each published message, so it can update views directly.
		 */
		protected void updateProgress(MessaggioPerDialog progressMsg[]) {
			waitText.setText(progressMsg[0].getMsg());
			if(progressMsg[0].getIndex() == 1) {
			// Si popola la cartella con l'info EPOCH del TLE
			tleAge = getTleAgeSilvio(progressMsg[0].getSatellite());
			setColorTleAge(tleAgeText, tleAge);
			tleAgeText.setText(""
					+ Math.abs(Math.round(tleAge * 1000.0d) / 1000.0d)
					+ " " +getResources().getString(R.string.days));
			}
			// Uses the percentage worked out in computePasses from the satellite's position in the
			// list.
			progressBar.setProgress(progressMsg[0].getPercentualeCompletamento() );
		}

	} // end PassAsyncTask

	// /////////////////////////////////////////////////////

	public void backHome(View v) {
		// cancel(true) may interrupt the background thread; it then stops at its next isCancelled
		// check, and onCancelled runs instead of showResults.
		if (passTask != null) passTask.cancel(true);
		finish();
		// SINGLE_TOP reuses an OsmActivity that is already at the top of the stack instead of
		// creating a new one.
		Intent f = new Intent(this, OsmActivity.class);
		f.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(f);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();	
		if (passTask != null) passTask.cancel(true);
		finish();
		Intent f = new Intent(this, OsmActivity.class);
		f.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(f);
	}

	/**
	 * Must run after computePasses has finished filling passLabels, because the new adapter shows
	 * that list directly.
	 */
	public void riempi_passaggi() {
		passListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				final Dialog dialog = new Dialog(PassIridium.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.my_dialog);

				String msg = getResources().getString(R.string.alert_pass_iridium);			
				TextView messaggio = (TextView)dialog.findViewById(R.id.txtMyDialog); 
				// Shows the selected flare's date and time in the current locale inside the
				// confirmation question.
				messaggio.setText(msg + " \n" + GlobalSilvio.getFormatDateTimeFromCurrentLocale(adapter.getItem(position).getSatPassTime().getFlareDate()) + " ?");

				/* Va creato l'oggetto passo*/
				final PassSilvio pass = adapter.getItem(position).getSatPassTime();
				// Built before the buttons are wired, so the OK listener can pass this satellite
				// and pass to PassDetails as an extra.
				final EtichettaListaSatPass listItem = new EtichettaListaSatPass();
				listItem.setSat(adapter.getItem(position).getSat());
				listItem.setPassaggio(pass);
				listItem.setFrom("PassIridium");
				
				// Si aziona il bottone di OK
				Button btnOK = (Button)dialog.findViewById(R.id.btnDialogOK);
				btnOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						Intent i = new Intent(PassIridium .this , PassDetails.class);
						i.putExtra("OGGETTOSELEZIONATO", listItem);		
						startActivity(i);
						dialog.dismiss();
					}
				});			
				
				// Il tasto annulla chiude il dialog
				Button btnCancel = (Button)dialog.findViewById(R.id.btnDialogAnnulla);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});	
				dialog.show();				
			}

		});
		adapter = new PassListAdapter(this,
				R.layout.sat_pass_item,
				passLabels);
		setListAdapter(adapter);

	}  
	
	/**
	 * getCount, getItem and getView read items, not ArrayAdapter's own list, so the filter changes
	 * what is shown by swapping items; itemsOriginale keeps the full list for restoring.
	 */
	private class PassListAdapter extends ArrayAdapter<EtichettaSatPass> implements Filterable {
		private List<EtichettaSatPass> items;
		private List<EtichettaSatPass> itemsFiltrati = new ArrayList<EtichettaSatPass>();
		private List<EtichettaSatPass> itemsOriginale;
		private String unita_misura;

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PassIridium.this);

		public PassListAdapter(Context context, int textViewResourceId, List<EtichettaSatPass> allItems) {
			super(context, textViewResourceId, allItems);
			this.items = allItems;
			this.itemsOriginale = allItems;
			// Any value other than "Kilometers" makes ranges show in miles.
			unita_misura = preferences.getString("pref_list_unita_misura", "Kilometers");
		}

		@Override
		public synchronized int getCount() {
			return items.size();
		}

		@Override
		public synchronized EtichettaSatPass getItem(int i) {
			return items.get(i);
		} 

		@Override
		public synchronized View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = getLayoutInflater();
				// Inflates the Iridium row layout whatever layout id was passed to the
				// constructor; a recycled convertView is reused as it is.
				v = vi.inflate(R.layout.sat_iridium_pass_item, null);
			}
			
			double mag = 0d;
			TextView txtData = (TextView)v.findViewById(R.id.txtIridiumDataPass);
			String date = GlobalSilvio.getFormatDateFromCurrentLocale(items.get(position).getSatPassTime().getFlareDate());
			String time = GlobalSilvio.getFormatTimeFromCurrentLocale(items.get(position).getSatPassTime().getFlareDate());
			
			TextView txtName = (TextView)v.findViewById(R.id.txtIridiumDescrizioneSat);
			String name = items.get(position).getNomeSat();
			txtName.setText(name);

			TextView txtEl = (TextView)v.findViewById(R.id.textIridiumElevation);
			// Absolute value to one decimal: an elevation of -12.34 gives -123.4, rounds to -123,
			// and is shown as 12.3.
			double el = Math.abs(Math.round(items.get(position).getSatPassTime().getElevationMAX() * 10.0d) / 10.0d);
			txtEl.setText("Elev. " + el + " deg");
			TextView txtRange = (TextView)v.findViewById(R.id.textIridiumRng);
			int distanzaMinima = (int) Math.round(items.get(position).getSatPassTime().getMinRangeFromTerraToSat());
			if (unita_misura.equals("Kilometers")){
				txtRange.setText("Dist. " + distanzaMinima + " km");
			}
			else {
				// Converts the already rounded kilometres: 1000 km shows as 621 mi.
				txtRange.setText("Dist. " + Math.round(distanzaMinima * 0.621371) + " mi");
			}
			
			DecimalFormat df = new DecimalFormat("####0.0");
			mag = items.get(position).getSatPassTime().getMagnitude_value_rcs();
	
			// A positive magnitude is shown grey with an explicit plus (2.34 becomes "Mag: +2.3");
			// zero or negative is shown green with no added sign.
			String tt = "<b><font color=#a3a3c2>Mag: +" + df.format(mag) + "</font></b>";
			String t2 = "<b><font color=#99cc00>Mag: " + df.format(mag) + "</font></b>";
			txtData.setText(Html.fromHtml(date + " - " + time + " - " +  ((mag > 0d)? tt : t2))); 

			return v;
		}
		
		@Override
		public Filter getFilter() {
			return new Filter() {

				@Override
				protected FilterResults performFiltering(
						CharSequence constraint) {
					FilterResults results = new FilterResults();

					// The constraint is compared with ==, so only the same String instance, such
					// as an identical literal, selects a branch.
					if (constraint == "ALLSAT") {
						items = itemsOriginale;
						itemsFiltrati.clear();	
						results.values = items;
						results.count = items.size();
					}

					else if (constraint == "ONLYSATVISIBILI") {
						// Filtraggio per visibilità
						itemsFiltrati.clear();
						// Filters the list currently in items, keeping labels whose isVisible()
						// returns true.
						for (EtichettaSatPass lbl : items) {
							if (lbl.isVisible()) itemsFiltrati.add(lbl);
						}
						results.values = itemsFiltrati;
						results.count = itemsFiltrati.size();
					}

					return results;
				}

				@Override
				protected void publishResults(CharSequence constraint,
						FilterResults results) {
					if (results.count == 0){
							items = (List<EtichettaSatPass>) results.values;
							adapter.notifyDataSetChanged();
					}
					else {
						items = (List<EtichettaSatPass>) results.values;
						adapter.notifyDataSetChanged();
						
					}
					String titolo = getResources().getString(R.string.titolo_sat_trovati);
					toolbarText.setTextSize(22f);
					// Replaces the toolbar text with the title and the count of the list now
					// shown.
					toolbarText.setText(titolo + " " + adapter.getCount() + " Satellite pass");
				}

			};

		}


 	} // end classe Adapter

	public void apreRadar(View v) {
		// finish() removes this screen first; CLEAR_TOP then removes activities above an existing
		// SatCompassActivity.
		finish();
		Intent f = new Intent(this, SatCompassActivity.class);
		f.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(f);
	}
	
	public void apreSatBrowser(View v) {
		finish();
		Intent f = new Intent(this, SatBrowserFirstCatActivity.class);
		f.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(f);
	}
	
	public void apreSatSearch(View v) {
		finish();
		Intent f = new Intent(this, SatSearchActivity.class);
		// The extra makes the search screen search by name.
		f.putExtra("SEARCH-TYPE", "BYNAME");
		f.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(f);
	}
	
	
	public void apreMappa(View v) {
		finish();
		Intent f = new Intent(this, OsmActivity.class);
		f.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(f);
	}	
	
	public void aprePasses(View v) {
		
	}

	//*****************************************************************************
	public static Comparator<EtichettaSatPass> ordinaPassaggi = new Comparator<EtichettaSatPass>() 
	{
		@Override
		public int compare(EtichettaSatPass passo1, EtichettaSatPass passo2) {
			if (passo1 == null || passo2 == null)
				return 0;
			Date d1 = passo1.getSatPassTime().getFlareDate();
			Date d2 = passo2.getSatPassTime().getFlareDate();
			if (d1 == null || d2 == null)
				return -1;
			int r = d1.compareTo(d2);
			if (r > 0) return 1;
			else if (r == 0) return 0;
			return -1;
		} // compare
	}; // ordina passaggi

	//*************************************************************************
	public DataBaseHelper apreDB() {
		try {
			dbHelper = new DataBaseHelper(this);
		} catch (Exception e) { }
		// Apre o crea e apre il DB
		dbHelper.createDataBase();
		try {
			dbHelper.openDataBase();
		} catch (SQLException sqle) {
		}
		return dbHelper;
	} // apreDB
			
}
