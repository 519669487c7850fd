package sil.satorbit;

import android.app.Dialog;
import android.app.ListActivity;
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
import android.text.Html;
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
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import sil.SGP4.silvio.GlobalSilvio;
import sil.SGP4.silvio.GroundStationSilvio;
import sil.SGP4.silvio.PassSilvio;
import sil.SGP4.silvio.SatelliteSilvio;
import sil.database.DataBaseHelper;
import sil.satorbit.utilities.CurrentSatList;
import sil.satorbit.utilities.EtichettaListaSatPass;
import sil.satorbit.utilities.EtichettaSatPass;
import sil.satorbit.utilities.Intervallo;
import sil.satorbit.utilities.ProgressForecastPass;
import sil.satorbit.utilities.SatBrowserFirstCatActivity;
import sil.satorbit.utilities.SatSearchActivity;

/**
 * Lists predicted visible passes for the configured ground station. They are computed once in a
 * background task, then cached in CurrentSatList along with the filters used.
 */
public class ForecastVisibleList extends ListActivity implements Serializable{
	ForecastPassAsyncTask forecastTask; 
	
	/*////////////////////////////
	 //     VARIABILI         //
	 ///////////////////////////
	 */
	
           final private double DEGTORAD = Math.PI/180;    
           final private double RADTODEG = 180/Math.PI;
           

           		   
		   private SatelliteSilvio sat;
		   ArrayList<EtichettaSatPass> visiblePasses = new ArrayList<EtichettaSatPass>();
		   DataBaseHelper dbHelper = null;
		   ArrayList<PassSilvio> passes;
		   Cursor cursor;
		   HashSet<SatelliteSilvio> satellites;
		   private GroundStationSilvio GROUND_STATION;
		   
		   ProgressBar waitProgress = null;
		   boolean loading=false;
		   
		   private int numeroSatellitiPerPass;
		   
/*////////////////////////////
//          WIDGET         //
///////////////////////////
*/
		   LinearLayout mainLayout; 
		   ScrollView scrollView;
		   TextView conditionsText;
		   TextView waitText;
		   private TextView empty;
		   TextView toolbarText;
		   ListView passList;
		   ProgressBar progressBar;
		   TextView currentSatLabel;
		   TextView currentSatText;
		   private TextView txtFiltriDistance;
		   private TextView txtFiltriElevation;
		   private ImageView icona_settings;
		   private LinearLayout lInfo;
		   TableLayout filterTable; 
		   private TextView txtSunInterval;
		   private TextView txtSunIntervalLocation;
		   
		   PassListAdapter adapter;
		   String titleText = "";

		   
 /*///////////////////////
//                      //
//      ON CREATE       //
//                      //
//////////////////////////
*/   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sat_forecast_pass_list);
		
		passList = (ListView) findViewById(android.R.id.list);
		passList.setEnabled(true);
		passList.setTextFilterEnabled(true);
		empty = (TextView) findViewById(R.id.emptyListaPassF);
		
		titleText = getResources().getString(R.string.titolo_sat_trovati);

		conditionsText = (TextView) findViewById(R.id.txtCondizioni);
		conditionsText.setText(Html.fromHtml(getResources().getString(R.string.dicitura_condizioni)));
		
		waitProgress = (ProgressBar) findViewById(R.id.progressRotondoF);
		waitProgress.setVisibility(View.VISIBLE);
		 
		scrollView = (ScrollView) findViewById(R.id.myscroll);
        
		//assegno il colore al progress
		 if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			   waitProgress.getIndeterminateDrawable().setColorFilter(
					   ContextCompat.getColor(this, R.color.sat_color_verde), PorterDuff.Mode.SRC_IN);
		 
		currentSatText = (TextView) findViewById(R.id.txtCurrentSat);
		
		waitText = (TextView) findViewById(R.id.txtAspettaF);
		toolbarText = (TextView) findViewById(R.id.txtToolbarSilForecast);
		
		 filterTable = (TableLayout) findViewById(R.id.tabellaFiltri);
		
		 lInfo = (LinearLayout) findViewById(R.id.linearInfo);
		 icona_settings =  (ImageView) findViewById(R.id.imgStgF);
		 icona_settings.setEnabled(false);
		 
		 txtFiltriDistance = (TextView) findViewById(R.id.textDistanceFilter);
		 txtFiltriElevation = (TextView) findViewById(R.id.textElevationFilter);
		 
		 //filtri distance e elevation
		 SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
				 String distance_filter =  sharedPref.getString("pref_list_distance_forecast", "800");
				 String elevation_filter =  sharedPref.getString("pref_list_elev_forecast", "20");
				 
				 String unita_misura =  sharedPref.getString("pref_list_unita_misura", "Kilometers");
				 if (unita_misura.equals("Kilometers")){
                 distance_filter += " km"; //TODO sostituire con get_string
                 }
                 else if (unita_misura.equals("Miles")){
                 distance_filter += " mi"; //TODO sostituire con get_string
                 }
		 
		 // The unit suffix is appended only for "Kilometers" or "Miles". Any other value shows the
		 // bare number.
		 txtFiltriDistance.setText("< " + distance_filter);
		 txtFiltriElevation.setText("> " + elevation_filter + " deg");
		 
		 currentSatLabel = (TextView) findViewById(R.id.labelCurrentSatF);
		 progressBar = (ProgressBar) findViewById(R.id.progressF);
		 
		 GROUND_STATION = CurrentSatList.getGROUND_STATION();
		 
		 // inizializzo le widget dell'intervallo del sole	
		    txtSunInterval = (TextView) findViewById(R.id.txtSunInterval);
		    txtSunIntervalLocation = (TextView) findViewById(R.id.txtSunIntervalLocation);
		    
		    if (GROUND_STATION != null) {
		    String testo = getString(R.string.sun_interval_date);
    		txtSunIntervalLocation.setText(Html.fromHtml(testo + "<b><font color=#99cc00>" +GROUND_STATION.getNomeLocalita() + "</font></b>")); 
    		
		   	Intervallo inte = GlobalSilvio.calcola_date_sole_sei_diciotto_rispetto_a_ground(GROUND_STATION);
		   	String str_data = DateFormat.getDateInstance().format(inte.getInizioDate());
		   	String str_tempoInizio = GlobalSilvio.getFormatTime24HOURFromCurrentLocale	(inte.getInizioDate());
		   	String str_tempoFine = GlobalSilvio.getFormatTime24HOURFromCurrentLocale(inte.getFineDate());
	    	txtSunInterval.setText(Html.fromHtml(str_data + "--> <font color=red>" + str_tempoInizio + " - " + str_tempoFine + "</font>" ));
		    }
	    	
	    	//aggiungo i parametri dei satelliti da tracciare
    		sat = CurrentSatList.getSat();
    		if (sat != null)
    			currentSatText.setText(sat.getNome().trim());
        	
        	//compute pass visibile solo se la ground station è correttamente settata nelle preference  
        	 if( GROUND_STATION!=null){
        			 // avvio async task di  forecast 
      			   	 forecastTask = (ForecastPassAsyncTask) new ForecastPassAsyncTask().execute(new HashSet[0]);
      		 }
      		 else{
      			this.showMessageDialog(getResources().getString(R.string.warning_localita));
      		 }
        	 
       		 mainLayout = (LinearLayout) findViewById(R.id.layprincF);
           

	}
	
 /*/////////////////////////////
 //                           //
 //      ON START NEW ACT    //
 //                          //
 /////////////////////////////
 */

	
	public void apreSettings(View v){
		Intent i = new Intent(ForecastVisibleList.this, SettingsActivity.class);
		startActivityForResult(i, 1);
	}
	
 /*/////////////////////////////
 //                           //
 //     SHOW MESSAGE DIALOG  //
 //                          //
 /////////////////////////////
 */
     protected void showMessageDialog(String messaggio){


 		  final Dialog dialog = new Dialog(this);
 		  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
 		  dialog. setContentView(R.layout.my_dialog);
 		  
 		  TextView testo = (TextView) dialog.findViewById(R.id.txtMyDialog);
 		  testo.setText(messaggio);
 		  
 		 Button ok = (Button) dialog.findViewById(R.id.btnDialogOK);
 		 ok.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				dialog.dismiss();
 				// OK both dismisses the dialog and finishes the activity, since nothing can be
 				// shown without a ground station.
 				ForecastVisibleList.this.finish();
 				
 			}
 		});
 		 
 		 Button annulla = (Button) dialog.findViewById(R.id.btnDialogAnnulla);
		  annulla.setVisibility(View.GONE);
         dialog.show();
     }
     
 /*/////////////////////////////
 //                           //
 //     BACK TO HOME 	      //
 //                          //
 /////////////////////////////
 */
public void backHome(View v){
	
  // Stops the background forecast before leaving, so it does not keep posting updates to this
  // screen.
  if (forecastTask != null) forecastTask.cancel(true);
	finish();
	Intent i = new Intent(ForecastVisibleList.this, OsmActivity.class);
	i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	startActivity(i);
}

 /*/////////////////////////////
 //                           //
 //     BACK PRESSED          //
 //                          //
 /////////////////////////////
 */
@Override
public void onBackPressed() {
	super.onBackPressed();

	//cancello task per compute more pass
	 if (forecastTask != null) forecastTask.cancel(true);
	
	finish();
	
	Intent i = new Intent(ForecastVisibleList.this, OsmActivity.class);
	i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	startActivity(i);	
}

 /*/////////////////////////////
 //                           //
 //     ON onPause       //
 //                          //
 /////////////////////////////
 */
	@Override
       protected void onPause() {
		super.onPause();
		
		//cancello task per compute more pass
		if (forecastTask != null) forecastTask.cancel(true);
		
       }

	@Override
       protected void onResume() {
		super.onResume();
		
		//riavvio il task cancellato in onPause prima che mostrasse i risultati
		if (forecastTask != null && forecastTask.isCancelled() && adapter == null)
			forecastTask = (ForecastPassAsyncTask) new ForecastPassAsyncTask().execute(new HashSet[0]);
       }

  
 /*/////////////////////////////
 //                           //
 //   RIEMPI CON CLASSE      //
 //                          //
 /////////////////////////////
 */
    public void riempi_passaggi(){
 
    	
    	passList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    		@Override
    		public void onItemClick(AdapterView<?> parent, final View view, int position,
    				long id) {
    			    
    			  
    			 // Taps do nothing until the task status is FINISHED, i.e. while passes are still
    			 // being added.
    			 if (forecastTask.getStatus() == AsyncTask.Status.FINISHED){
    			
			    	    final Dialog dialog = new Dialog(ForecastVisibleList.this);
			    		  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    		  dialog.setContentView(R.layout.my_dialog);
			    		  
			    		  String messaggio = ForecastVisibleList.this.getResources().getString(R.string.alert_pass);
			    		  TextView testo = (TextView) dialog.findViewById(R.id.txtMyDialog);
			    		  testo.setText(messaggio + " \n" +
			    				  GlobalSilvio.getFormatDateTimeFromCurrentLocale( adapter.getItem(position).getSatPassTime().getTimeAOSDate()) + " ?" 
			    				  		);
			    		
			     // The chosen satellite and pass travel to PassDetails as one serializable extra
			     // under "OGGETTOSELEZIONATO".
			     final PassSilvio pas = adapter.getItem(position).getSatPassTime();
		   		 final EtichettaListaSatPass gg = new EtichettaListaSatPass(); 	
		   		 gg.setSat(adapter.getItem(position).getSat());
		   		 gg.setPassaggio(pas);
	 			 gg.setFrom("ForecastList");
			    		  
			    		  Button ok = (Button) dialog.findViewById(R.id.btnDialogOK);
			    		  ok.setOnClickListener(new View.OnClickListener() {
			    			
			    			@Override
			    			public void onClick(View v) {
			    				
		    					Intent intent = new Intent(ForecastVisibleList.this, PassDetails.class);
		    					intent.putExtra("OGGETTOSELEZIONATO",gg);
            					     startActivity(intent);

            					     dialog.dismiss();
			    				

			    			}
			    		});

			    		  	     	
			    		  Button annulla = (Button) dialog.findViewById(R.id.btnDialogAnnulla);
			    		  annulla.setOnClickListener(new View.OnClickListener() {
			    			
			    			@Override
			    			public void onClick(View v) {
			    				dialog.dismiss();
			    				
			    			}
			    		});  
			    		  
			    		  dialog.show();
			   
    			 } //Fine controllo status per gestione uscita scheda forecast

    		}
    	});
    
    	
        // The adapter wraps visiblePasses itself, so sort() reorders that same list in place by
        // AOS time.
        adapter = new PassListAdapter (ForecastVisibleList.this, R.layout.sat_pass_item, visiblePasses);
    	adapter.sort(ordinaPassaggi);
    	setListAdapter(adapter);
		  adapter.notifyDataSetChanged();          
}  
 /*/////////////////////////////
 //                           //
 //     APRI DB      //
 //                          //
 /////////////////////////////
 */
	public DataBaseHelper apreDB(){
		try {
			dbHelper = new DataBaseHelper(ForecastVisibleList.this);
		} catch (Exception e) {
		}
		dbHelper.createDataBase();
		try {
			dbHelper.openDataBase();
		} catch (SQLException sqle) {
		}

		return dbHelper;
		
	}
	
	
    //////////////////////////
    //                      //
    //       RADAR          //
    //                      //
    //////////////////////////
  public void  apreRadar(View view){

  	
  	finish();
  	Intent intent = new Intent(ForecastVisibleList.this, SatCompassActivity.class);
  	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  	 startActivity(intent);

   }
  
 
 
 //////////////////////////
 //                      //
 //      SAT BROWSER     //
 //                      //
 //////////////////////////
public void  apreSatBrowser(View view){

	
	finish();
	Intent intent = new Intent(ForecastVisibleList.this, SatBrowserFirstCatActivity.class);
	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	 startActivity(intent);

 }


   //////////////////////////
  //                      //
  //     SAT SEARCH       //
  //                      //
  //////////////////////////
	public void  apreSatSearch(View view){
		
		
		finish();
		Intent intent = new Intent(ForecastVisibleList.this, SatSearchActivity.class);
		intent.putExtra("SEARCH-TYPE", "BYNAME");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 startActivity(intent);

	 }

  
  ///////////////////////////
  //                       //
  //     MAPPA             //
  //                       //
  ///////////////////////////
  public void  apreMappa(View view){

  	
  	finish();
  	Intent intent = new Intent(ForecastVisibleList.this, OsmActivity.class);
  	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  	 startActivity(intent);

   }
  
  
  ///////////////////////////
  //                       //
  //     PASSES             //
  //                       //
  ///////////////////////////
  public void  aprePasses(View view){
  
   }
  

	/*////////////////////////////////////
	//                                  //
	//     ASYNC TASK FORECAST PASSES  //
	//                                //
	/////////////////////////////////
	*/
		   protected class ForecastPassAsyncTask extends AsyncTask {
		   int indice_progressione = 0;
		   /**
		    * Starts at 1 so the counter shown during the scan is 1-based.
		    */
		   int numero_passaggi_caricati_sul_db = 1;
		   /**
		    * True during the database scan, false during pass calculation. updateProgress chooses
		    * what to display from it.
		    */
		   boolean looping = false;
	    

		    
		 /**
		     * Dopo l'esecuzione in background
		     */
		    @Override
		    protected void onPostExecute(Object result) {
		    	showResults((String) result);
		    }
		    
		    
		   /**
		     * mi rende possibile comunicare con l'UI
		     */
		    @Override
			protected void onProgressUpdate(Object[] values) {
		            updateProgress((ProgressForecastPass[])values);
			}
		    
		  /**
		     * Prima di avviare
		     */
		    @Override
	        protected void onPreExecute() {
		    	super.onPreExecute();
		    }
		    
		  /**
		     * Cancello task
		     */
		    @Override
	        protected void onCancelled() {
		    	super.onCancelled();
		    }
		    
		  /**
		     * Durante l'esecuzione in background
		     */
	    @SuppressWarnings("unchecked")
		@Override
		    protected Object doInBackground(Object[] params) {
		    	return computeForecast((HashSet<SatelliteSilvio>[]) params);
		     }

		   @Override
	        protected void onCancelled(Object result) {
		    	handleCancel( (String) result);
		    }
		   
		  //metodo utilizzato per aggiornare la scheda
		 // con un nuovo passaggio durante l'esecuzione
		    protected void updateProgress(ProgressForecastPass... progressionI){
		    	// Called from onProgressUpdate on the UI thread, so views may be changed here.
		    	super.onProgressUpdate(progressionI);
		    	
		    	if (looping){
		    		if (currentSatText != null && cursor!= null)
		    		currentSatText.setText(""+numero_passaggi_caricati_sul_db+"/"+ cursor.getCount());
		    	}
		    	else if (!looping){
		    		
		    		//Se il forecast provoca aggiunta di un passaggio all'adapter
		    		//notify della lista
		    		if (CurrentSatList.isForecastConAddItemAtRuntime()){
		    			adapter.notifyDataSetChanged();
		    			
		    			// When items are added at runtime, the wait spinner and text are hidden
		    			// once more than 3 passes have been found.
		    			if (progressionI[0].getIndice_trovati() > 3){
		    				waitText.setVisibility(View.INVISIBLE);
		    				waitProgress.setVisibility(View.INVISIBLE);
		    			}
		    		}
		    		
		    		//setto il valore della progressBar
		 		   progressBar.setProgress(progressionI[0].getIndice_progressione());
		 		   //setto il nome satellite rappresentato da indice progressione
		 		   currentSatText.setText(progressionI[0].getNomeSat());

		 		   //setto il numero di passaggi trovati
		 		  toolbarText.setText(titleText + " " +visiblePasses.size()+" Satellite pass");
		    		
		    	}

		    }
		    
		    /**
		     * AsyncTask passes calcola le passate del satellite
		     */  
		    
		    protected  String computeForecast(HashSet<SatelliteSilvio>... tutti_sat_up){
		    	String messaggio = "Complete";
		    	looping = true;
		    	// A task restarted in onResume starts again from an empty list, not from the passes
		    	// that the cancelled one had already added.
		    	visiblePasses.clear();

		    	
		       	//apro il mio database
		       	 dbHelper = apreDB();
		   
			
				// calcolo l'intervallo del sole rispetto alla ground station
		    	Intervallo intervallo = GlobalSilvio.calcola_date_sole_sei_diciotto_rispetto_a_ground(GROUND_STATION);
		    	
		    	//Se inizio e fine dell'intervallo coincidono non calcolo il forecast
		    	if(intervallo.getInizioDate().equals(intervallo.getFineDate())){
		    		return messaggio;
		    	}
		    	
		    		//Se l'elenco dei satelliti e' gia' presente in CurrentSatList
		    		//popolo l'HashSet satellites con il suo contenuto
			    	if (CurrentSatList.getMySatUp()!= null && CurrentSatList.getMySatUp().size()>0)
			    		satellites = CurrentSatList.getMySatUp();
		    	    
			    	// Altrimenti lo popolo leggendo il db e lo salvo in CurrentSatList
			    	else{
			    		
			    		satellites = new HashSet<SatelliteSilvio>();
		    	
			    	//Array per escludere i duplicati
			    	ArrayList<String> nomi_sat_letti_db = new ArrayList<String>();
			    	
			    		//catturo da db i satelliti e
			    		// creo un array di satelliteSilvio
			    		cursor = dbHelper.getAllSatFromDB();
			    		if (cursor.moveToFirst()) {
			    			do {
			    				// While looping is true, each progress update shows the
			    				// "loaded/total" row counter instead of a satellite name.
			    				publishProgress(new ProgressForecastPass[]{new ProgressForecastPass("")});
			    				// Deduplicates by column 0, so only the first row with a given
			    				// name is used.
			    				if ( !nomi_sat_letti_db.contains(cursor.getString(0))){
					    		nomi_sat_letti_db.add(cursor.getString(0));
			    				 //popolo l'array solo se il satellite non e' geostazionario
			    				String tipo_sat = cursor.getString(4);
			    				// Geostationary satellites are never added. A null type column
			    				// here would throw NullPointerException.
			    				if (!tipo_sat.equals("Geostationary")){
			    				// richiamo il costruttore di satellitesilvio
			    				SatelliteSilvio satellite_up = new SatelliteSilvio(
			    						cursor.getString(0),cursor.getString(1), cursor.getString(2) );
			    				
				    				//Se ci sono errori nel decode escludo il sat
				    				boolean errore = satellite_up.isErrorInSatProp();
				    				if ( errore){
				    					// Inside a do-while, continue jumps straight to the
				    					// moveToNext() condition. Rows that fail decoding
				    					// therefore skip both the cancel check and the counter
				    					// increment below.
				    					continue;
				    				}
				    				
			    				   //popolo l'HashSet dei satelliteSilvio su cui eseguire il calcolo delle passate,
			    				   //escludendo i satelliti deep space
			    				  if (!satellite_up.isDeepSpace() && !satellites.contains(satellite_up))satellites.add(satellite_up);
			    				}
			    					
			    				
			    				}
			    				
			    				
			    				//SE il task non e' stato cancellato 
			    				//incremento il contatore dei satelliti letti dal db
			    				if ( isCancelled() ) break;
			    	    		else numero_passaggi_caricati_sul_db++;
			    				
			    				
			    			} while (cursor.moveToNext());					
			    	
			    	
			    		}
			    	cursor.close();
			    	
			    	//popolo solo se
			    	if (!isCancelled() ) CurrentSatList.setMysatUp(satellites);
			    	}
				
				//cambio il messaggio dell'header quando il tracking cambia
		    	looping = false;
			       	// View changes must run on the UI thread. The progress maximum equals the
			       	// satellite count because index_sat_up runs 1..size.
			       	runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						currentSatLabel.setText(getResources().getString(R.string.pass_forecast_satellite));
				    	progressBar.setMax(satellites.size());
					}
			    });
	
			  //Leggo le impostazioni di distanza e Elevazione
			   SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ForecastVisibleList.this);
				String distanza_scelta = sharedPref.getString("pref_list_distance_forecast", "800");
				
			   String elevazione_scelta = sharedPref.getString("pref_list_elev_forecast", "20");
				
				//converto la stringa in double in quanto gli attributi setMin e SetMax di passSilvio sono double
				 double MIN_PASS_RANGE = Integer.parseInt(distanza_scelta);
				 double MIN_ELEV = Integer.parseInt(elevazione_scelta);
				   
				//valore utilizzato per verificare se le impostazioni di distanza e Elevazione,
				//sono cambiate da quando ho lanciato precedentemente il calcolo del forecast.
				//Questo valore lo utilizzo anche successivamente per capire se popolare la 
			    // lista forecastList
			    boolean arrivo_da_altra_scheda = CurrentSatList.getDistanzaPerForecast() == MIN_PASS_RANGE &&
			    		CurrentSatList.getElevPerForecast() == MIN_ELEV ? false : true;
			    		
			// Controllo se ho precedentemente già valorizzato la forecastList con i passaggi visibili:
			   // se si riuso i passaggi già calcolati senza richiamare il calcolo delle passate
		    if (CurrentSatList.getElencoListaVisibili()!= null && CurrentSatList.getElencoListaVisibili().size()>0 &&
		    		arrivo_da_altra_scheda == false){
		    	
		    	// Copies the cached entries into this activity's list, skipping the per-satellite
		    	// pass computation.
		    	visiblePasses.addAll(CurrentSatList.getElencoListaVisibili());
		    	
		    	//aggiorno la barra supeiore con il nuovo messaggio che indica che sono stati trovati n satelliti
		    	ProgressForecastPass progress = new ProgressForecastPass(sat != null ? sat.getNome() : "", visiblePasses);
		    	publishProgress(new ProgressForecastPass[]{progress});

 		    	return messaggio;
		    }
		    		
				// Altrimenti valorizzo la lista utilizzata dall'adapter della forecastList
			    //con i passaggi calcolati
				int index_sat_up = 0;
				int numero_sat_visibili = 0; 
				
				//ciclo su tutti i satelliti
				for (SatelliteSilvio sat : satellites){
					//se cancello il task esce dal ciclo
			    		if ( isCancelled() ) break;
			    		
				index_sat_up += 1;
				
				// The two elements are the keys for the magnitude lookup.
				String[] intl = sat.getIntlSiglaForMagnitude();
			     
			 	//catturo magnitudine
					cursor = dbHelper.getMagnitudeDataFromDb(intl [0], intl [1]);
				
					// Sentinel meaning "no magnitude rows for this satellite". When rows exist,
					// each row overwrites new_valore_picco, so only the last row's value survives.
					double valore_picco = 1.2345678E7;
					double new_valore_picco = 0;
					if (cursor.moveToFirst()) {
						do {
							final double magnitudine[] = new double[] {
									cursor.getDouble(0),
									cursor.getDouble(1),
									cursor.getDouble(2),
									cursor.getDouble(3)
								};
						
							new_valore_picco = get_best_rcs_from_date_on_db(magnitudine);
						} while (cursor.moveToNext());
						
					 valore_picco = new_valore_picco;	
					}		
					
					cursor.close();

					//Se picco = default ovvero non ci sono dati di magnitudine nel db per il sat
					if (valore_picco == 1.2345678E7)valore_picco = 2 ;
					else if (valore_picco == 0)valore_picco = 4; //assegno una magnitudine di default
					
					
					// richiamo la funzione compute pass
				  passes = sat.calcola_passaggi_per_forecast(intervallo.getInizioDate(), intervallo.getFineDate(),valore_picco);
						
						//Genero l'oggetto di progressione con il nome del satellite
						 ProgressForecastPass progress = new ProgressForecastPass(sat.getNome());
						
						 //se non c'e' nessun passaggio
						 if(passes==null || passes.size() ==0){
							 
							 // A satellite with no passes still advances the progress bar.
							 progress.setIndice_progressione(index_sat_up);
							 //cambio il testo della textview
							publishProgress(new ProgressForecastPass[]{progress}); 
						 }
					     else{
						 
					     //Popolamento lista e ciclo su tutti i passaggi
					    	 for (PassSilvio pas : passes){
					    	
						    	 //se escudo quelli con eccessiva distanza e inferiore elevazione
						    	 if(pas.getMinRangeFromTerraToSat()>0 &&
						    			 pas.getMinRangeFromTerraToSat() < MIN_PASS_RANGE &&
						    			 pas.getElevationMAX() > MIN_ELEV &&
						    			 !pas.getNomeSatellite().contains("ISS")
						    			 ){
						    		 
						    		 
						    			 EtichettaSatPass giac = new EtichettaSatPass(sat, pas, sat.getNome());
						    		    visiblePasses.add(giac);
						    		    
						    		    numero_sat_visibili  += 1;
						    		    
						    	 }
						    	 //nel caso sia ISS aggiungo sempre alla lista dei visibili , ma poi
						    	 //filtrare sarà l'utente a decidere
						    	 else if (pas.getNomeSatellite().contains("ISS")){
						    		 
						    		 EtichettaSatPass giac = new EtichettaSatPass(sat, pas, sat.getNome());
						    		 visiblePasses.add(giac);
        		    		 
        		    		 numero_sat_visibili  += 1;
        		    		 
						    	 }
						    	 
						    	 progress.setIndice_progressione(index_sat_up);
						    	 progress.setIndice_trovati(numero_sat_visibili);
						    	
						     //aggiorno le side label con i valori raccolti
							 publishProgress(new ProgressForecastPass[]{progress});
					    	   		    		 
					     }
					     }
						
						//pulisco la lista dei passaggi
						passes.clear();
						
						
				}			
				
				// Se la lista dei passaggi è stata valorizzata inserisco
	        	//la lista e i filtri usati in CurrentSatList
	        	if (visiblePasses != null && visiblePasses.size() >0 && !isCancelled()){
	        		// The cache and its filters are stored only for a non-empty, complete result, so
	        		// an empty forecast, or one cut short by a cancel, is recomputed next time.
	        		CurrentSatList.setElencoListaVisibili(visiblePasses);
	        		 CurrentSatList.setDistanzaPerForecast((int)MIN_PASS_RANGE);
	        		 CurrentSatList.setElevPerForecast((int)MIN_ELEV);
	        	}
	        	
				if ( dbHelper!= null)  dbHelper.close();
				
							
		    	return messaggio;
		    }
		    
		   
		    
			/////////////////////////////////
			//                           ///
			//    GET BEST RCS              //
			//                            //
			////////////////////////////////
			//metodo utilizzato per ricavare il rcs da utilizzare nel calcolo del magnitude

		private double get_best_rcs_from_date_on_db(double[] magnitudine){

			 // Column 3 wins whenever it is non-zero. Otherwise columns 1 and 2 are multiplied,
			 // and a zero in either gives the default 4.
			 double best_rcs = 0;
			 
			 //se esiste il campo rcs_best
			 
				 if (magnitudine[3]!= 0)best_rcs = magnitudine[3];
					                   
			 else{
			//altrimenti proseguo con il calcolo di best_rcs
		
			 if(magnitudine[1] == 0 || magnitudine[2] == 0) {   
		     
				 best_rcs = 4;	// se vuoto assegno un valore di default	
				 
			 }		  
		     else{	
		    	 
		    	  best_rcs = magnitudine[1] * magnitudine[2] ;
  		    	  // Rounds to two decimals, e.g. 1.5 * 2.345 = 3.5175 → 351.75 → 352 → 3.52.
  		    	  best_rcs= Math.round(best_rcs * 100);
  		    	  best_rcs= best_rcs/100;				
		     			}

			 }
			return best_rcs;

		}
			/*****************************************
			 *           SHOW RESULTS                ///	
			 ******************************************/
		   protected void showResults(String messaggio){
		    	super.onPostExecute(messaggio);
		    	
		    //bindo adapter con la lista 
		    	riempi_passaggi();
		    	
		   	//Nascondo il progress e il wait
		    	waitProgress.setVisibility(View.INVISIBLE);
		    	waitText.setVisibility(View.INVISIBLE);
		    	lInfo.setVisibility(View.INVISIBLE);
		    	// The conditions panel is removed once results are shown.
		    	scrollView.setVisibility(View.GONE);
		    	toolbarText.setTextSize(18);
			    toolbarText.setText(titleText + " " +adapter.getCount()  +" Satellite pass");
			    currentSatText.setText("Finish..");
			    progressBar.setVisibility(View.INVISIBLE);
			    
			    icona_settings.setEnabled(true);

				if (adapter != null && adapter.getCount() > 0){
					adapter.sort(ordinaPassaggi);
					adapter.notifyDataSetChanged();
				}
			      else {
			    	  
			    			// The empty message replaces the list when no
			    			// passes were found.
			    			empty.setVisibility(View.VISIBLE);
			    			passList.setVisibility(View.GONE);
			    			
			    			if (lInfo != null) lInfo.setVisibility(View.INVISIBLE);
					    }
				
		    }

		/*/////////////////////////
		  //                      //
		  //   HANDLE CANCEL        //
		  //////////////////////////
		  */
		   protected void handleCancel(String messaggio){
		    	super.onCancelled(messaggio);
		    	

		    }
	}
	/////////////////////////////////////////
	//                                    //
	//                                   //
	//        ADAPTER                   //
	//                                  //
	//                                 //
	/////////////////////////////////////
	/////////////////////////////////////		
			
				
				 private class PassListAdapter extends ArrayAdapter<EtichettaSatPass> implements Filterable {

					 
				        private List<EtichettaSatPass> items;
				        private List<EtichettaSatPass> itemsFiltrati = new ArrayList <EtichettaSatPass>();
				        private List<EtichettaSatPass> itemsOriginale;
				        
				        private String unita_misura; 
				        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ForecastVisibleList.this);

				        public PassListAdapter(Context context, int textViewResourceId,
				                       List<EtichettaSatPass> objects) {
				            super(context, textViewResourceId, objects);
				           
				            	// items and itemsOriginale start as the same list. Filters replace
				            	// items, and "ALLSAT" restores the original.
				            	items = objects;
				            	itemsOriginale = objects;
				            
				          //leggo l'impostazione dell'unita di misura
				        	 unita_misura =	prefs.getString("pref_list_unita_misura",
				        			 "Kilometers");
				        }

				        /**
				         * Count and items come from items rather than ArrayAdapter's own list, so
				         * a filter changes what is shown.
				         */
				        @Override
				        public synchronized int getCount() {
				            return items.size();
				        }

				        @Override
				        public synchronized EtichettaSatPass getItem(int index) {
				            return items.get(index);
				        }
				        
				      /*///////////////////////////////////////////////////////////
				         ****    imposto i campi della riga della lista           
				      /////////////////////////////////////////////////////////////   
				         */
				        @Override
				        public synchronized View getView(int position, View convertView, ViewGroup parent) {
				            View v = convertView;
				            if (v == null) {
				                LayoutInflater vi = getLayoutInflater();
				                v = vi.inflate(R.layout.sat_forecast_pass_item, parent, false);
				            }
				            
				        	
				          //definiamo il campo della riga in cui inserire il nome del satellite
				            TextView text_nomesat= (TextView)v.findViewById(R.id.txtDescrizioneSat);
				        
				        	String nome = items.get(position).getNomeSat();
					            if (text_nomesat != null) text_nomesat.setText(nome);
						       
						       /*
						        * *************************************
						        *     MAGNITUDE
						        *    
						        *    *************************************
						        */
						       
						       DecimalFormat df = new DecimalFormat("####0.0");
						       
						       String segno = "";
						       double m = items.get(position).getSatPassTime().getMagnitude_value_rcs();
						       // Only positive magnitudes get an explicit "+". DecimalFormat
						       // supplies the minus sign, e.g. 3.456 shows "Mag: +3.5".
						       if (m> 0) segno = "+";
						       
						       String mag_notriggger = "Mag: "+segno + df.format(m);
						    
						    
						       TextView text_data = (TextView)v.findViewById(R.id.txtDataPass);
						       String date = GlobalSilvio.getFormatDateFromCurrentLocale(items.get(position).getSatPassTime().getTimeAOSDate());
						        String ora = GlobalSilvio.getFormatTime24HOURFromCurrentLocale(items.get(position).getSatPassTime().getTimeAOSDate());					       
						       text_data.setText(Html.fromHtml(date + " - " + ora + " -   " + "<b><font color=#99cc00>" +mag_notriggger  + "</font></b>"));
						       
						       
						       //definiamo il campo della riga in cui inserire l'elevazione massima
						       double result = Math.round(items.get(position).getSatPassTime().getElevationMAX() *10);
						        result = result / 10;
						        TextView txt_elev_best = (TextView)v.findViewById(R.id.textElevation);
						        txt_elev_best.setText("Elev. "+ Math.abs(result) + " deg");
						        
						        /*
						         * *************************************
						         *     RANGE
						         *
						         *************************************
						         */
						        TextView txt_range= (TextView)v.findViewById(R.id.textRng);
						        int r = (int) Math.round(items.get(position).getSatPassTime().getMinRangeFromTerraToSat());
				            

								    // The range is treated as kilometres. For any other unit the
								    // rounded km value is converted, e.g. 800 km → 497 mi.
								    if (unita_misura.equals("Kilometers")){
						      txt_range.setText("Dist. "+ r + " km");
								    }
								    else {
								    	r  = (int) Math.round(r * 0.621371);
								    	 txt_range.setText("Dist. "+ r + " mi");
								    }
						       
						
				            return v;
				        }
				        
				        @Override
				        public Filter getFilter(){
				        	
				        	Filter filter = new Filter() {
								
								@Override
								protected void publishResults(CharSequence constraint, FilterResults results) {

							if (results.count == 0){
								items = (List<EtichettaSatPass>) results.values;
								adapter.notifyDataSetChanged();
								
							}
							  else {//applico filtro
								  items = (List<EtichettaSatPass>) results.values;
								  adapter.notifyDataSetChanged();
									 
							   }
							
							 // The title is rebuilt from the resource so the count shown matches
							 // the filtered list.
							 titleText = getResources().getString(R.string.titolo_sat_trovati);
							 toolbarText.setTextSize(16);
							 toolbarText.setText(titleText + " " +adapter.getCount()  +" Satellite pass");
			
								}
								
								@Override
								protected  FilterResults performFiltering(CharSequence constraint) {
									

									FilterResults results = new FilterResults();
									// Any other constraint, e.g. text typed on the list, keeps the list shown.
									results.values = items;
									results.count = items.size();
									
									if ("ALLSAT".equals(constraint)){

										 items = itemsOriginale;
											 itemsFiltrati.clear();
											 results.values = items;
											 results.count = items.size();
		
									}
									 else if ("APPLICANUOVESETTINGS".equals(constraint)){
		                                    
								   	
								   	
								SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ForecastVisibleList.this);
								String distanza_scelta = sharedPref.getString("pref_list_distance_forecast", "800");
								String elevazione_scelta = sharedPref.getString("pref_list_elev_forecast", "20");
							
								 // itemsFiltrati is one reused list, cleared on every settings
								 // filter and handed out as the result.
								 itemsFiltrati.clear();
						  		  for (EtichettaSatPass s : items){
						  	    // Unlike the forecast step, these bounds are inclusive and there
						  	    // is no ISS exemption. parseDouble also accepts decimal preference
						  	    // values here.
						  	    if (s.getSatPassTime().getMinRangeFromTerraToSat() <= Double.parseDouble(distanza_scelta) &&
						  	    		s.getSatPassTime().getElevationMAX() >= Double.parseDouble(elevazione_scelta) 
						  	    		){
						  	    					 
						  	    					  itemsFiltrati.add(s);
						  	                          }
						  	  		
						               }
											
									 
									  // The result refers to the shared itemsFiltrati list, not a
									  // copy.
									  results.values = itemsFiltrati;
									  results.count = itemsFiltrati.size();  
									  
									
									}
										
									 return results;
								}
							};
				        	
							return filter;
				        }
				 }
				 
	  /*///////////////////////////////////////////////////////////
        ****    ORDINAMENTO           
  /////////////////////////////////////////////////////////////   
	 */
	//Classe comparator che ordina i passaggi per tempo di AOS
		public static Comparator<EtichettaSatPass> ordinaPassaggi = new Comparator<EtichettaSatPass>() {
			@Override
			public int compare(EtichettaSatPass lhs, EtichettaSatPass rhs) {
				
				// Orders passes by ascending AOS time. Null entries compare as equal.
				if (lhs != null && rhs != null) {
				   
				    	Date tempo_aos1 = lhs.getSatPassTime().getTimeAOSDate();
				    	Date tempo_aos2 = rhs.getSatPassTime().getTimeAOSDate();
					
					
					if (tempo_aos1 != null && tempo_aos2 != null ) {
						int comp = tempo_aos1.compareTo(tempo_aos2);
						
						//se r 1 è maggiore di  2  aumenterà di indice
						//se minore di  2 diminuirà
						//se sono uguali rimarrà uguale
						if      (comp>0) return 1;
						else if (comp==0)return 0;
					}
					return -1;
				}
					return 0;
			
			}};
}
