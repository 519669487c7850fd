/*
 * Lists the upcoming passes of the satellite held by CurrentSatList over its stored ground
 * station, and sets alarms that fire five minutes before a pass begins. onCreate binds the adapter
 * to the shared items list and then starts PassAsyncTask. The task computes passes off the UI
 * thread, using magnitude data from the database unless CurrentSatList.isBrent(), keeps those
 * nearer than 10000 and appends them to items on the UI thread. A switch filters the adapter
 * between all passes and visible ones. The row dialog, the options menu and the notify dialog turn
 * passes into AlarmManager broadcasts to AlarmReceiver, each keyed by its AOS second.
 */
package sil.satorbit;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import sil.SGP4.silvio.GlobalSilvio;
import sil.SGP4.silvio.GroundStationSilvio;
import sil.SGP4.silvio.PassSilvio;
import sil.SGP4.silvio.SatelliteSilvio;
import sil.database.DataBaseHelper;
import sil.satorbit.notification.AlarmReceiver;
import sil.satorbit.utilities.CurrentSatList;
import sil.satorbit.utilities.EtichettaListaSatPass;
import sil.satorbit.utilities.EtichettaSatPass;
import sil.satorbit.utilities.SatBrowserFirstCatActivity;
import sil.satorbit.utilities.SatSearchActivity;

/**
 * Activity state lives in fields shared by the UI callbacks, the background task and the adapter;
 * items is the one list that all three read or write.
 */
public class PassList extends ListActivity implements Serializable{
	
	TextView currentSatText;
	TextView locationText;
	TextView waitText;
	TextView toolbarText;
	private TextView empty;
	TableLayout filterTable;
	ListView passListView;
	
	private SatelliteSilvio sat;
	private GroundStationSilvio GROUND_STATION;
	
	Cursor magnitudeCursor;
	
	private int numeroSatellitiPerPass;
    ArrayList<PassSilvio> passes;
    
    final private double 	DEGTORAD=Math.PI/180                                	;
	final private double 	RADTODEG=180/Math.PI                                 	;
    
    /**
     * Master list of passes: the adapter starts out showing it, showResults appends to it, and
     * onPrepareOptionsMenu and buildNotifications iterate it, so scheduling notifications ignores
     * the switch filter.
     */
    ArrayList<EtichettaSatPass> items= new ArrayList<EtichettaSatPass>();
    
	PassListAdapter adapter;
	
	DataBaseHelper dataBase = null;
	ProgressBar progressBar = null;
	Switch satFilterSwitch;

	boolean passesLoaded=false;
	
    LinearLayout mainLayout;
    
    private MenuItem menuItemNotifyVisible;
    private MenuItem menuItemNotifyAll;
    private ImageView imgNotify;
    
    /**
     * Becomes true once getView draws a row whose pass is visible and is never cleared in this
     * class; it decides whether the visible-only menu item and dialog button appear.
     */
    boolean visibleNotifyEnabled=false;
    
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Setup runs in a fixed order: list view and adapter first, then views, then the satellite
        // and ground station from CurrentSatList, which pick one of three outcomes.
        super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sat_pass_list);
		
		// riempi_passaggi dereferences this view, so the layout must provide android.R.id.list.
		passListView = (ListView) findViewById(android.R.id.list);
		if(passListView != null){
			passListView.setEnabled(true);
			passListView.setTextFilterEnabled(true);
		}
		
		// The adapter is created before the pass task starts, so the switch listener finds an
		// adapter; the task's passes join its list in showResults, on the UI thread.
		riempi_passaggi();
		this.empty=(TextView)this.findViewById(R.id.emptyListaPassList);
    	this.progressBar=(ProgressBar)this.findViewById(R.id.progressRotondoList);
    	// The spinner stays visible until showResults or the deep-space branch hides it.
    	this.progressBar.setVisibility(View.VISIBLE);
        //se la versione di android è inferiore a Lollipop (21)
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
        	// Only below API 21 is the indeterminate drawable tinted green here; newer versions
        	// are left unchanged.
        	progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(PassList.this, R.color.sat_color_verde), PorterDuff.Mode.SRC_IN);}

		currentSatText=(TextView)this.findViewById(R.id.txtCurrentSatList);
		waitText=(TextView)this.findViewById(R.id.txtAspettaList);
		toolbarText=(TextView)this.findViewById(R.id.txtToolbarAltre);
    	filterTable=(TableLayout)this.findViewById(R.id.tabellaFiltriList);
    	locationText=(TextView)this.findViewById(R.id.txtLocation);
    	imgNotify=(ImageView)this.findViewById(R.id.imgNotify);
    	
    	satFilterSwitch=(Switch)this.findViewById(R.id.switchSatFilter);
    	// The switch starts off so the list opens unfiltered, which matches the adapter's initial
    	// state.
    	this.satFilterSwitch.setChecked(false);

    	GROUND_STATION=CurrentSatList.getGROUND_STATION();
    	sat=CurrentSatList.getSat();

		// With no satellite nothing is computed and no message is shown; the screen keeps its
		// initial state.
		if(sat != null){
			currentSatText.setText(sat.getNome().trim());
			// Deep-space satellites get no pass computation: the empty text is shown and the wait
			// text and spinner are hidden.
			if(sat.isDeepSpace() && GROUND_STATION != null){
				empty.setVisibility(View.VISIBLE);
				locationText.setText(GROUND_STATION.getNomeLocalita());
				waitText.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
			}else if(GROUND_STATION != null){
				locationText.setText(GROUND_STATION.getNomeLocalita());
				PassAsyncTask passAsyncTask=new PassAsyncTask();
				// An empty array is passed because calculatePasses works only from sat and the
				// preferences.
				passAsyncTask.execute(new HashSet[0]);
				
				// The listener is attached only in this branch, so in the other two the switch
				// does nothing.
				satFilterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Unchecked sends "ALLSAT", which restores the full list; checked sends
						// "ONLYSATVISIBILI", which keeps only visible passes.
						if(!satFilterSwitch.isChecked()){
							adapter.getFilter().filter("ALLSAT");
						}else{
							adapter.getFilter().filter("ONLYSATVISIBILI");
						}
					}
				});
				
			}else{
				// No ground station: the dialog's OK button also finishes the activity.
				showMessageDialog(this.getResources().getString(R.string.warning_localita));
			}
		}
		
    	mainLayout=(LinearLayout)this.findViewById(R.id.layprincList);
	}

	/**
	 * One-button message dialog; OK dismisses it and finishes the activity, and the cancel button
	 * is hidden.
	 */
	protected void showMessageDialog(String msg) {
		final Dialog dial = new Dialog(this);
		dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dial.setContentView(R.layout.my_dialog);
		TextView txt=(TextView)dial.findViewById(R.id.txtMyDialog);
		txt.setText(msg);
		Button btnOK = (Button)dial.findViewById(R.id.btnDialogOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		        dial.dismiss();
		        finish();
		    }
		});
		Button btnAnnulla = (Button)dial.findViewById(R.id.btnDialogAnnulla);
		btnAnnulla.setVisibility(View.GONE);
		dial.show();
	}
	
	/**
	 * The visible-only button is wired only when visibleNotifyEnabled is true and is hidden
	 * otherwise; both scheduling buttons dismiss first and then call buildNotifications with
	 * "Visible" or "All".
	 */
	protected void showNotifyDialog(String msg) {
		final Dialog dial = new Dialog(this);
		dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dial.setContentView(R.layout.dialog_notification);
		TextView txt=(TextView)dial.findViewById(R.id.txtMyDialogNotify);
		txt.setText(msg);
		Button btnVisibleOK = (Button)dial.findViewById(R.id.btnDialogVisibleNotify);
		if(this.visibleNotifyEnabled){
			btnVisibleOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dial.dismiss();
				buildNotifications("Visible");
				}
			});
		}else{
			btnVisibleOK.setVisibility(View.GONE);
		}
		
		Button btnAllOK = (Button)dial.findViewById(R.id.btnDialogAllNotify);
		btnAllOK.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		        dial.dismiss();
		        buildNotifications("All");
		    }
		});
		Button btnAnnulla = (Button)dial.findViewById(R.id.btnDialogAnnullaNotify);
		btnAnnulla.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		        dial.dismiss();
		    }
		});
		dial.show();
	}
    
	
	/**
	 * Finishes this screen and opens the map with SINGLE_TOP, so a map instance already on top of
	 * the stack receives the intent instead of a new one being created.
	 */
	public void backHome(View v){
		this.finish();
		Intent intent = new Intent(this,OsmActivity.class);
		intent.setFlags(intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		
		// The base call already finishes the activity; the map is then started the same way as in
		// backHome.
		super.onBackPressed();
		this.finish();
		Intent intent = new Intent(this,OsmActivity.class);
		intent.setFlags(intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	
	/**
	 * Installs the row click handler and binds the adapter to items; onCreate calls it before
	 * starting the task, so the adapter exists when the switch or showResults use it.
	 */
	public void riempi_passaggi(){
		
		
		passListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
	    		// Positions come from the adapter, so they index the list currently shown
	    		// (possibly filtered), not items.
	    		final Dialog dial = new Dialog(PassList.this);
	    		dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    		dial.setContentView(R.layout.my_dialog_with_notify_list);
	    		String msg=getResources().getString(R.string.alert_pass);
	    		TextView txt=(TextView)dial.findViewById(R.id.txtMyDialogNl);
	    		txt.setText(msg+" \n"+GlobalSilvio.getFormatDateTimeFromCurrentLocale(adapter.getItem(position).getSatPassTime().getTimeAOSDate())+" ?");
	    		
	    		final PassSilvio pas = adapter.getItem(position).getSatPassTime();
				// This wrapper carries the satellite and the pass, tagged with "PassList" as
				// origin, and is used both for the details screen and as the alarm's serialized
				// extra.
				final EtichettaListaSatPass passs=new EtichettaListaSatPass();
				passs.setSat(adapter.getItem(position).getSat());
				passs.setPassaggio(pas);
				passs.setFrom("PassList");

	    		Button btnOK = (Button)dial.findViewById(R.id.btnDialogOKNl);
	    		btnOK.setOnClickListener(new View.OnClickListener() {
	    		    public void onClick(View v) {
	    		    	Intent intent = new Intent(PassList.this,PassDetails.class);
	    				intent.putExtra("OGGETTOSELEZIONATO", passs);
	    				startActivity(intent);
	    		        dial.dismiss();
    		        }});
	    		Button btnAnnulla = (Button)dial.findViewById(R.id.btnDialogAnnullaNl);
	    		btnAnnulla.setOnClickListener(new View.OnClickListener() {
	    		    public void onClick(View v) {
	    		        dial.dismiss();
	    		    }
	    		});
	    		Button btnNotify = (Button)dial.findViewById(R.id.btnDialogNotifyOnly);
	    		btnNotify.setOnClickListener(new View.OnClickListener() {
	    		    public void onClick(View v) {
						AlarmManager am=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
						Intent inte=new Intent(PassList.this,AlarmReceiver.class);
						inte.putExtra("NotificationSatName", passs.getSat().getNome().trim());
						inte.putExtra("NotificationSatPassTime", GlobalSilvio.getFormatDateFromCurrentLocale(passs.getPassaggio().getTimeAOSDate())+" - "+
			    				GlobalSilvio.getFormatTime24HOURFromCurrentLocale(passs.getPassaggio().getTimeAOSDate()));
			    				
						// The wrapper travels as bytes made by
						// CurrentSatList.createByteFromObject, so AlarmReceiver needs the matching
						// conversion back.
						inte.putExtra("OGGETTOSELEZIONATO", CurrentSatList.createByteFromObject(passs));
						
						
						// The request code is the AOS time in whole seconds modulo
						// Integer.MAX_VALUE (2,147,483,647): a value below that stays unchanged,
						// and a larger one wraps to the remainder.
						int requestCode=(int) (passs.getPassaggio().getTimeAOSDate().getTime()/1000 % Integer.MAX_VALUE);
						
						inte.putExtra("satorbitcode", requestCode);
						// With FLAG_CANCEL_CURRENT and the same request code, scheduling the same
						// pass again cancels the earlier PendingIntent, so it replaces the earlier
						// alarm instead of adding a second one.
						PendingIntent pi=PendingIntent.getBroadcast(PassList.this, 
																	requestCode, 
																	inte, 
																	PendingIntent.FLAG_CANCEL_CURRENT);
						
						// The single-pass alarm fires five minutes before AOS, as exactly as the bulk
						// ones: from API 19 set may be delayed, from API 23 it must also fire in Doze.
						if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
							am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, getMillisecondMinusFiveMinute(passs.getPassaggio().getTimeAOSDate()), pi);
						}else if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
							am.setExact(AlarmManager.RTC_WAKEUP, getMillisecondMinusFiveMinute(passs.getPassaggio().getTimeAOSDate()), pi);
						}else{
							am.set(AlarmManager.RTC_WAKEUP, getMillisecondMinusFiveMinute(passs.getPassaggio().getTimeAOSDate()), pi);
						}
						dial.dismiss();
						Toast.makeText(PassList.this, R.string.notify_msg_item, Toast.LENGTH_SHORT).show();
	    		    }
	    		});
	    		dial.show();	        	
	        }
		});
		
		// The adapter wraps the same items list object, which is why later addAll calls on items
		// show up after notifyDataSetChanged.
		adapter= new PassListAdapter (this, R.layout.sat_pass_item, items);
		setListAdapter(adapter);
	}

	/**
	 * Raw AsyncTask: doInBackground computes on a worker thread, and onPostExecute runs on the UI
	 * thread and passes the "Complete" string on to showResults.
	 */
	protected class PassAsyncTask extends AsyncTask{

		int progress = 0;
		// Passes found off the UI thread; showResults adds them to the adapter's list.
		ArrayList<EtichettaSatPass> trovati=new ArrayList<EtichettaSatPass>();
		
		@Override
		protected Object doInBackground(Object[] args){
			// This runs off the UI thread and writes the passes field and the task's own list,
			// which the UI reads only in showResults.
			return calculatePasses((HashSet<SatelliteSilvio>[]) args);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			showResults((String)result);
		}
		
		@Override
		protected void onProgressUpdate(Object[] values) {
			updateProgress((Integer[])values);
		}

		/**
		 * Reads the time window, computes passes either without magnitude data (Brent mode) or
		 * with an RCS value from the database, then keeps the nearby ones in trovati.
		 */
		protected String calculatePasses(HashSet<SatelliteSilvio> ... sats){
	        SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	        // The preference is read as a string with default "72".
	        String prefTime=preferences.getString("pref_pass", "72");
	        // Only the first two characters are parsed, so the default "72" gives 72; the stored
	        // value must begin with two digits or parsing fails.
	        int fraintervallo=Integer.parseInt(prefTime.substring(0, 2));
			if(CurrentSatList.isBrent()){
				passes=sat.calcola_passaggi_per_brent(fraintervallo);
			}else{
				dataBase=apreDB();
				// The two strings returned here are the keys of the magnitude query; the cursor's
				// columns 0 to 3 are then fed to get_best_rcs_from_date_on_db.
				String[] passesSatNameCatnr=sat.getIntlSiglaForMagnitude();
				magnitudeCursor=dataBase.getMagnitudeDataFromDb(passesSatNameCatnr[0], passesSatNameCatnr[1]);
				double mag_rcs_avg_tot=1.2345678e7; // sentinel: no magnitude data found
				if(magnitudeCursor.moveToFirst()){
					// Each row overwrites mag_rcs_avg_tot, so only the last row's value survives
					// the loop.
					do{
						mag_rcs_avg_tot=this.get_best_rcs_from_date_on_db(new double[]{
								magnitudeCursor.getDouble(0),
								magnitudeCursor.getDouble(1),
								magnitudeCursor.getDouble(2),
								magnitudeCursor.getDouble(3)
								});
					}while(magnitudeCursor.moveToNext());
				}
				magnitudeCursor.close();
				// No rows leaves the sentinel, which becomes 2; a computed 0 becomes 4; any other
				// value is passed on as is.
				if(mag_rcs_avg_tot==1.2345678e7){
					mag_rcs_avg_tot=2;
				}else{
					if(mag_rcs_avg_tot==0){
						mag_rcs_avg_tot=4;
					}
				}
				passes=sat.calcola_passaggi(fraintervallo, mag_rcs_avg_tot);
			}
	        
			// The distance is rounded before the test: 9999.4 becomes 9999 and is kept, while
			// 9999.5 becomes 10000 and is dropped.
			for (PassSilvio pass : passes) 
			{	 
				int distanza = (int) Math.round(pass.getMinRangeFromTerraToSat());
				
                if (distanza<10000){
					EtichettaSatPass light_sat = new EtichettaSatPass(sat, pass , sat.getNome());
                    trovati.add(light_sat);
				}
	      	}	    	    			
			return "Complete";
		}
		
		/**
		 * Uses args[3] when it is non-zero; otherwise the product of args[1] and args[2] rounded
		 * to two decimals, or 4 when either is zero. Example {x, 1.5, 2.0, 0} gives 3.0, while {x,
		 * 0.5, 0.004, 0} gives 0.002, which rounds to 0.
		 */
		private double get_best_rcs_from_date_on_db(double[] args){
			double mag_rcs_avg=0;
			if (args[3]==0){
				if (args[1]!=0 && args[2]!=0){
					mag_rcs_avg=Math.round(args[1]*args[2]*100.0)/100.0;
				}else{
					mag_rcs_avg=4;
				}
			}else{
				mag_rcs_avg=args[3];
			}
			return mag_rcs_avg;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		/**
		 * Only forwards to the base class; nothing in this class updates the progress bar from
		 * here.
		 */
		protected void updateProgress(Integer ... progress) {
	        super.onProgressUpdate(progress);

		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		/**
		 * The task's arguments and loading flag are not used to fill the list; the passes found
		 * are added to it here and it is updated through notifyDataSetChanged.
		 */
		protected void showResults(String result) {
			// The count shown is the adapter's, which is the number of rows currently displayed.
			super.onPostExecute(result);
			items.addAll(trovati);
			passesLoaded=true;
			waitText.setVisibility(View.INVISIBLE);
        	progressBar.setVisibility(View.INVISIBLE);
			String sat_trovati=getResources().getString(R.string.titolo_sat_trovati);
			if(adapter!=null){            
				waitText.setText(sat_trovati+" "+
								adapter.getCount()+" Satellite pass");
				toolbarText.setTextSize(18);
				toolbarText.setText(sat_trovati+" "+
						adapter.getCount()+" Satellite pass");
				adapter.notifyDataSetChanged();                 
	        }
            // The notify icon appears only after results arrive, so startNotify cannot be reached
            // from it earlier.
            imgNotify.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Sets the dataBase field as well as returning it; createDataBase runs before openDataBase.
	 */
	public DataBaseHelper apreDB(){
		try{
			dataBase=new DataBaseHelper(this);
		}catch(Exception e){}
		dataBase.createDataBase();
		try{
			dataBase.openDataBase();
		}catch(SQLException sqle){
		}
		return dataBase;
	}
	
	/**
	 * items is what the list shows and what the filter swaps; itemsOriginale keeps the activity's
	 * list for the "ALLSAT" reset; itemsFiltrati is reused for each visible-only result.
	 */
	private class PassListAdapter extends ArrayAdapter<EtichettaSatPass> implements Filterable {

		private List<EtichettaSatPass> items;
		private List<EtichettaSatPass> itemsOriginale;
		private List<EtichettaSatPass> itemsFiltrati=new ArrayList<EtichettaSatPass>();
		private String unita_misura;
		
		SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(PassList.this);
		
	
		public PassListAdapter(Context context, int textViewResourceId, List<EtichettaSatPass> items) {
			super(context, textViewResourceId, items);
			// Both fields share the activity's list that showResults fills, so rows added there
			// show up once notifyDataSetChanged runs.
			this.items = items;
			this.itemsOriginale = items;
			// The unit is read once when the adapter is built, so changing the preference takes
			// effect only with a new adapter.
			unita_misura=preferences.getString("pref_list_unita_misura", "Kilometers");
		}

		/**
		 * getCount and getItem read the same field that publishResults replaces, so they always
		 * match the rows drawn.
		 */
		@Override
		public synchronized int getCount() {
			return items.size();
		}
		
		@Override
		public synchronized EtichettaSatPass getItem(int position) {
			return items.get(position);
		}
		
		@Override
		public synchronized View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row view is reused as is, so every field below is set on each call to
			// overwrite old values.
			if (v == null) {
				LayoutInflater vi = getLayoutInflater();
				v = vi.inflate(R.layout.sat_pass_item_new, null);
			}
			TextView dataPassTextView = (TextView) v.findViewById(R.id.txtDataPassNew);        
			dataPassTextView.setText(GlobalSilvio.getFormatDateFromCurrentLocale(items.get(position).getSatPassTime().getTimeAOSDate())+" - "+
					 				 GlobalSilvio.getFormatTime24HOURFromCurrentLocale(items.get(position).getSatPassTime().getTimeAOSDate()));
			
			final TextView textMagnitude = (TextView) v.findViewById(R.id.textMag);
			final TextView elevazione_tv = (TextView) v.findViewById(R.id.textElevationNew);
			final TextView textAltezzaSat = (TextView) v.findViewById(R.id.textRngNew);
			// The maximum elevation is rounded to one decimal and shown without sign: 45.67
			// becomes 456.7, rounds to 457, and is shown as 45.7.
			elevazione_tv.setText("Elev. "+Math.abs(Math.round(items.get(position).getSatPassTime().getElevationMAX()*10)/10.0)+" deg");
			DecimalFormat df=new DecimalFormat("####0.0");
			ImageView imagine = (ImageView) v.findViewById(R.id.imgMagnitudeNew);
			
			// Drawing a visible row is also what turns on visibleNotifyEnabled.
			if(items.get(position).isVisible()){
				visibleNotifyEnabled=true;
				double sat_mag=items.get(position).getSatPassTime().getMagnitude_value_rcs();
				imagine.setImageResource(R.drawable.ic_magnitude_green);
				//il segno + viene mostrato esplicitamente per le magnitudini positive
				if(sat_mag> 0){
					textMagnitude.setText("Mag: +"+df.format(sat_mag));
				}else{
					textMagnitude.setText("Mag: "+df.format(sat_mag));
				}
				
			}else{
				imagine.setImageResource(R.drawable.ic_magnitude_white);
				textMagnitude.setText("");
			}
			
			// The minimum range is rounded to whole kilometres before any unit conversion.
			int altezzaSatInt= (int)Math.round(items.get(position).getSatPassTime().getMinRangeFromTerraToSat());

			if(unita_misura.equals("Kilometers")){
				textAltezzaSat.setText("Dist. "+altezzaSatInt+" km");
			}else{
				// Miles are converted from the already rounded kilometres: 1200 km times 0.621371
				// is 745.6452, shown as 746 mi.
				long em=Math.round(altezzaSatInt*0.621371);
				textAltezzaSat.setText("Dist. "+em+" mi");
			}
			return v;
			}

		@Override
		public Filter getFilter() {
			// A new Filter is made on each call; it works on the adapter's fields, not on its own
			// copy.
			Filter myFilter = new Filter() {
				
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results=new FilterResults();
					// Any other constraint, e.g. text typed on the list, keeps the list shown.
					results.values=items;
					results.count=items.size();
					
					if("ALLSAT".equals(constraint)){
						items=itemsOriginale;
						itemsFiltrati.clear();
						results.values=items;
						results.count=items.size();
					}else{
						if("ONLYSATVISIBILI".equals(constraint)){
							itemsFiltrati.clear();
							// The filter reads the list currently shown, so checking visible-only
							// twice in a row gives the same result.
							for(EtichettaSatPass elementi:items){
								if(elementi.isVisible()){
									itemsFiltrati.add(elementi);
								}
							}
							results.values=itemsFiltrati;
							results.count=itemsFiltrati.size();
						}
					}
					
					return results;
				}

				@Override
				protected void publishResults(CharSequence constraint,FilterResults results) {
					// Both branches do the same thing: the list is replaced, the adapter
					// refreshed, and the toolbar count rewritten from the new size.
					if (results.count == 0){
						items=(List<EtichettaSatPass>) results.values;
						adapter.notifyDataSetChanged();//aggiorna l'adapter
					}else{
						items=(List<EtichettaSatPass>) results.values;
						adapter.notifyDataSetChanged();//aggiorna l'adapter
					}
					String sat_trovati=getResources().getString(R.string.titolo_sat_trovati);
					toolbarText.setTextSize(18);
					toolbarText.setText(sat_trovati+" "+
							adapter.getCount()+" Satellite pass");
				}
			};
			return myFilter;
		}
			
        }
	
	    /**
	     * The two menu items are stored so onPrepareOptionsMenu can show or hide them later.
	     */
	    @Override
		   public boolean onCreateOptionsMenu(Menu menu) {
		      // Inflate the menu; this adds items to the action bar if it is present.
		         getMenuInflater().inflate(R.menu.notification_actions, menu);
		         menuItemNotifyVisible = menu.findItem(R.id.action_notify_visible);
		         menuItemNotifyAll = menu.findItem(R.id.action_notify_all);
		         return super.onCreateOptionsMenu(menu);
		   }
	    
	    @Override
	    public boolean onPrepareOptionsMenu(Menu menu) {
	    	
                // With no passes both items are hidden; otherwise "all" is shown, and "visible" is
                // hidden unless a visible row has been drawn.
                if(items.size()<1){
					menuItemNotifyVisible.setVisible(false);
					menuItemNotifyAll.setVisible(false);
				}else{
					if(!visibleNotifyEnabled){
						menuItemNotifyVisible.setVisible(false);
					}
					menuItemNotifyAll.setVisible(true);
				};
				
	        return super.onPrepareOptionsMenu(menu);
	    }
	    
	    @Override
	   public boolean onOptionsItemSelected(MenuItem item) {
	      // Handle item selection
	      switch (item.getItemId()) {
	         case R.id.action_notify_all:
				buildNotifications("All");
		        return true;
	         case R.id.action_notify_visible:
				buildNotifications("Visible");
		        return true;
	         default:
	            return super.onOptionsItemSelected(item);
	      }
	   }

		/**
		 * "All" schedules one alarm per pass in items; any other string, such as "Visible",
		 * schedules only passes whose isVisible is true. Each alarm fires five minutes before AOS,
		 * and it uses the same request code formula as the single-pass dialog, so a pass already
		 * scheduled is replaced rather than duplicated.
		 */
		private void buildNotifications(String passType){

			if(passType.equals("All")){
				AlarmManager am=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
				
				for(EtichettaSatPass passs : items){
					
						Intent inte=new Intent(PassList.this,AlarmReceiver.class);
						inte.putExtra("NotificationSatName", passs.getNomeSat().trim());
						inte.putExtra("NotificationSatPassTime", GlobalSilvio.getFormatDateFromCurrentLocale(passs.getSatPassTime().getTimeAOSDate())+" - "+
			    				GlobalSilvio.getFormatTime24HOURFromCurrentLocale(passs.getSatPassTime().getTimeAOSDate()));

						EtichettaListaSatPass pass1 = new EtichettaListaSatPass();

						pass1.setSat(passs.getSat());
						pass1.setPassaggio(passs.getSatPassTime());
						pass1.setFrom("PassList");
						
						inte.putExtra("OGGETTOSELEZIONATO", CurrentSatList.createByteFromObject(pass1));
						
						
						int requestCode=(int) (passs.getSatPassTime().getTimeAOSDate().getTime()/1000 % Integer.MAX_VALUE);
						
						inte.putExtra("satorbitcode", requestCode);
						PendingIntent pi=PendingIntent.getBroadcast(PassList.this, 
																	requestCode, 
																	inte, 
																	PendingIntent.FLAG_CANCEL_CURRENT);
					
						if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
							// version < 23 
							if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
								// version >= 19 
								am.setExact(AlarmManager.RTC_WAKEUP, getMillisecondMinusFiveMinute(passs.getSatPassTime().getTimeAOSDate()), pi);
							}else{
								// version < 19
								am.set(AlarmManager.RTC_WAKEUP, getMillisecondMinusFiveMinute(passs.getSatPassTime().getTimeAOSDate()), pi);
							}
						}else{
							// version >= 23 
							am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, getMillisecondMinusFiveMinute(passs.getSatPassTime().getTimeAOSDate()), pi);
						}
					
				}
				// The count comes from items, the master list, not from the rows currently shown.
				Toast.makeText(PassList.this, getString(R.string.notify_toast)+" "+items.size()+" satellite pass.", Toast.LENGTH_SHORT).show();
			}else{
				AlarmManager am=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
				
				for(EtichettaSatPass passs : items){
					// Visibility here is read from the pass itself rather than from the list item.
					if(passs.getSatPassTime().isVisible()){
						Intent inte=new Intent(PassList.this,AlarmReceiver.class);
						inte.putExtra("NotificationSatName", passs.getNomeSat().trim());
						inte.putExtra("NotificationSatPassTime", GlobalSilvio.getFormatDateFromCurrentLocale(passs.getSatPassTime().getTimeAOSDate())+" - "+
			    				GlobalSilvio.getFormatTime24HOURFromCurrentLocale(passs.getSatPassTime().getTimeAOSDate()));

						EtichettaListaSatPass pass1 = new EtichettaListaSatPass();

						pass1.setSat(passs.getSat());
						pass1.setPassaggio(passs.getSatPassTime());
						pass1.setFrom("PassList");
						
						inte.putExtra("OGGETTOSELEZIONATO", CurrentSatList.createByteFromObject(pass1));
						
						
						int requestCode=(int) (passs.getSatPassTime().getTimeAOSDate().getTime()/1000 % Integer.MAX_VALUE);
						
						inte.putExtra("satorbitcode", requestCode);
						PendingIntent pi=PendingIntent.getBroadcast(PassList.this, 
																	requestCode, 
																	inte, 
																	PendingIntent.FLAG_CANCEL_CURRENT);
					
						if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
							// version < 23 
							if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
								// version >= 19
								am.setExact(AlarmManager.RTC_WAKEUP, getMillisecondMinusFiveMinute(passs.getSatPassTime().getTimeAOSDate()), pi);
							}else{
								// version < 19
								am.set(AlarmManager.RTC_WAKEUP, getMillisecondMinusFiveMinute(passs.getSatPassTime().getTimeAOSDate()), pi);
							}
						}else{
							// version >= 23 
							am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, getMillisecondMinusFiveMinute(passs.getSatPassTime().getTimeAOSDate()), pi);
						}
						
						Toast.makeText(PassList.this, R.string.notify_toast_visible, Toast.LENGTH_SHORT).show();
					}
				}
				Toast.makeText(PassList.this, getString(R.string.notify_toast)+" "+items.size()+" satellite pass.", Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Finishes this screen and opens the compass with CLEAR_TOP, so if that activity is
		 * already in the stack, the activities above it are cleared.
		 */
		public void apreRadar(View v){
			this.finish();
			Intent intent = new Intent(this, SatCompassActivity.class);
			intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		
		/**
		 * Tapping the passes entry on this screen has no effect.
		 */
		public void aprePasses(View v){
		}
		
		/**
		 * Same pattern as apreRadar, opening the satellite category browser.
		 */
		public void apreSatBrowser(View v){
			this.finish();
			Intent intent = new Intent(this, SatBrowserFirstCatActivity.class);
			intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		
		public void apreSatSearch(View v){
			this.finish();
			Intent intent = new Intent(this, SatSearchActivity.class);
			// The search screen receives "BYNAME" as its search type.
			intent.putExtra("SEARCH-TYPE", "BYNAME");
			intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		
		/**
		 * Unlike backHome, the map is opened with CLEAR_TOP.
		 */
		public void apreMappa(View v){
			this.finish();
			Intent intent = new Intent(this,OsmActivity.class);
			intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
    
		/**
		 * Subtracts five minutes through Calendar, which carries across hour and day boundaries:
		 * an AOS of 10:03:20 gives 09:58:20, and 00:02 gives 23:57 of the previous day. The result
		 * is epoch milliseconds, as the RTC_WAKEUP alarms above require.
		 */
		public long getMillisecondMinusFiveMinute(Date satDate){

			Calendar satcal=Calendar.getInstance();
			satcal.setTime(satDate);
			satcal.add(Calendar.MINUTE, -5);
			
			return satcal.getTimeInMillis();
		}

		/**
		 * Opens the confirmation dialog; its buttons lead to buildNotifications.
		 */
		public void startNotify(View v){
			showNotifyDialog(getString(R.string.notify_text));
		}
}
