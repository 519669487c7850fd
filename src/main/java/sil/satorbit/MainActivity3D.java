package sil.satorbit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import org.glob3.mobile.generated.Angle;
import org.glob3.mobile.generated.Camera;
import org.glob3.mobile.generated.CircleShape;
import org.glob3.mobile.generated.Color;
import org.glob3.mobile.generated.G3MContext;
import org.glob3.mobile.generated.GTask;
import org.glob3.mobile.generated.Geodetic3D;
import org.glob3.mobile.generated.LayerBuilder;
import org.glob3.mobile.generated.LayerSet;
import org.glob3.mobile.generated.Mark;
import org.glob3.mobile.generated.MarksRenderer;
import org.glob3.mobile.generated.ShapesRenderer;
import org.glob3.mobile.generated.Trail;
import org.glob3.mobile.generated.TrailsRenderer;
import org.glob3.mobile.generated.URL;
import org.glob3.mobile.generated.WMSLayer;
import org.glob3.mobile.specific.G3MBuilder_Android;
import org.glob3.mobile.specific.G3MWidget_Android;
import sil.SGP4.silvio.GroundStationSilvio;
import sil.SGP4.silvio.Posizione;
import sil.SGP4.silvio.SatelliteSilvio;
import sil.database.DataBaseHelper;
import sil.satorbit.utilities.CurrentSatList;
import sil.satorbit.utilities.FavouriteSatListManagement;
import sil.satorbit.utilities.LatLonAlt;
import sil.satorbit.utilities.PuntoCardinale;

public class MainActivity3D extends Activity
        implements PopupMenu.OnMenuItemClickListener, ProviderInstaller.ProviderInstallListener {

	/**
	 * Lists satellite names in the delete panel. Each time a row is built, the list is hidden or
	 * shown depending on whether the backing list is empty.
	 */
	private class SatDeleteAdapter extends ArrayAdapter<SatelliteSilvio> implements Filterable {

		private List<SatelliteSilvio> items;

		public int getCount() {
			return items.size();
		}

		public SatelliteSilvio getItem(int i) {
			return items.get(i);
		}

		public SatDeleteAdapter(Context context, int textViewResourceId, List<SatelliteSilvio> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		public View getView(final int position, View view, ViewGroup parent) {
			if (items.size() == 0) {
				deleteList.setVisibility(View.INVISIBLE);
			} else {
				deleteList.setVisibility(View.VISIBLE);
			}
			View row = getLayoutInflater().inflate(R.layout.delete_3d_item, null);
			TextView txtSatelliteDesrcizione = (TextView) row.findViewById(R.id.txtSatDescrizione);
			txtSatelliteDesrcizione.setText(items.get(position).getNome());
			return row;
		}

	}

	View headerView;
	View groundStationView;
	View bottomPanel;
	View alertView;
	LinearLayout alertContainer;
	ListView deleteList;
	SatDeleteAdapter deleteAdapter;
	ArrayList<SatelliteSilvio> satList;
	View deletePanelView;

	private static final int ERROR_DIALOG_REQUEST_CODE = 1;

	private static String androidBaseURL = "file:///";

	/**
	 * Only errors that Play Services marks as user-recoverable show a dialog. Other failures are
	 * ignored, and cancelling the dialog does nothing.
	 */
	@Override
	public void onProviderInstallFailed(int errorCode, Intent intent) {
		if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {

			GooglePlayServicesUtil.showErrorDialogFragment(errorCode, this, ERROR_DIALOG_REQUEST_CODE,
					new DialogInterface.OnCancelListener() {

						@Override public void onCancel(DialogInterface dialog) {
						}

					});
		}

	}

	public enum TleSource {
		CELESTRACK,
		SPACETRACK
	}

	private ArrayList<String> arrayDesrcizioneDrawer;
	TextView infoView;
	TextView lngText;
	private String codColoreFootprintFromSettings;
	TextView altText;
	TextView speedText;
	TextView tleAgeText;
	TextView timeText;
	TextView alertText;
	TextView infoText;
	TextView elevationText;
	TextView inclinationText;
	private DrawerLayout mDrawerLayout3D;
	private ListView mDrawerList;
	private String myfavlist;
	static GroundStationSilvio groundStation;
	G3MBuilder_Android globeBuilder;

	LayerSet layerSet;
	G3MWidget_Android globeWidget;
	Camera camera;
	double altitude;
	SatelliteSilvio satellite;
	LatLonAlt currentPosition;
	PuntoCardinale cardinalPoint;
	Posizione sunPosition;

	ArrayList<Color> colorList;

	LinearLayout infoLayout;
	LinearLayout angleLayout;

	int counter=0;

	TleSource tleSource;
	private TextView txtLabelSolar;
	private TextView txtLabelSpeed;

	private LatLonAlt MYCITY = new LatLonAlt();


	private LinkedList<LatLonAlt> linkedlistLLA = new LinkedList<LatLonAlt>();

	Set<SatelliteSilvio> satellites;

	DataBaseHelper dbHelper=null;

	Cursor cursor;

	boolean firstInstallation=false;

	int pendingRequests=0;

	int retryCount=0;

	String distanceUnit="";

	Boolean animating = false;

	boolean animationPaused=false;

	boolean footprintEnabled=false;

	boolean animationPaused2=true;


	String cityName="";

	boolean fleetLoaded=false;

	boolean groundStationShown=false;

	boolean alertShown=false;

	boolean mapShown=false;

	double elapsedTime=0;

	TextView txtDrawerStatus=null;

	Mark satelliteMark;
	Mark sunMark;
	Mark groundStationMark;

	final MarksRenderer marksRenderer = new MarksRenderer(false);
	final URL satIconUrl = new URL("file:///ic_sat_orange_xhdpi.png");
	final URL sunIconUrl = new URL("file:///sun.png");
	final URL groundStationIconUrl = new URL("file:///ic_casa_red_small.png");


	private View tab3D;

	private TextView txtTime;


	private SeekBar seekbar;

	private TextView txtTitolo;

	private Date timeNow;

	private CircleShape pallinoSatForAnimation;

	private TextView txtspeedrate;

	private TextView txtSatPeriod;

	private boolean trackIsOn;

	TrailsRenderer trailsRenderer = null;

	Trail satTrail = null;

	boolean isFleetMode = false;

	boolean fleetLoaded2 = false;

	boolean smallFleet = false;

	boolean forceSingleSat = false;

	boolean deletePanelOpen = false;

	private ShapesRenderer shapesRenderer = new ShapesRenderer();

	private ArrayList<CircleShape> elencoFootPrint = new ArrayList<CircleShape>();
	boolean animationRunning=false;

	boolean paused = false;

	private Date timeAnimazione;
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	float animationSpeed = 20f;

	String queryType= "";

	boolean isDecayed=false;



	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The security provider update runs asynchronously. Its result comes back through this
		// activity's ProviderInstallListener methods.
		ProviderInstaller.installIfNeededAsync(this, this);

		// Colori per Elenco Satelliti Scelti
		colorList = new ArrayList<>();
		colorList.add(Color.white());
		colorList.add(Color.red());
		colorList.add(Color.blueChiaro());
		colorList.add(Color.yellowScuro());
		colorList.add(Color.yellow());
		colorList.add(Color.cyan());
		colorList.add(Color.green());
		colorList.add(Color.magenta());
		colorList.add(Color.orange());
		colorList.add(Color.verdePetrolio());

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		distanceUnit = sharedPrefs.getString("pref_list_unita_misura", "Kilometers");

		footprintEnabled = sharedPrefs.getBoolean("check_footprint", true);

		// When footprints are off, the stored colour is ignored and the default is used.
		if(footprintEnabled){
			codColoreFootprintFromSettings = sharedPrefs.getString("pref_footprint_color", "#40FFFFFF");
		}else{
			codColoreFootprintFromSettings = "#40FFFFFF";
		}

		SharedPreferences impostazioni = getSharedPreferences("IMPOSTAZIONI", Context.MODE_PRIVATE);
		// SOURCE 0 è celestrak, altrimenti space-track
		int source = impostazioni.getInt("SOURCE", 0);
		if(source == 0 )
			tleSource = TleSource.CELESTRACK;
		else {
			// The query type and favourite list name are read only for Space-Track. With CelesTrak
			// they stay at their field defaults.
			tleSource = TleSource.SPACETRACK;
			queryType = impostazioni.getString("QUERY-TYPE","Spacetrack_predef");
			myfavlist = impostazioni.getString("API-FAV-NAME" , "notset");
		}
		// LA CITTA' impostata in sessioni precedenti
		String citySettingsName = impostazioni.getString("mycity-name", "");
		// When the stored latitude is 0 (also the default when no value is saved), no city is
		// loaded: MYCITY and groundStation are set to null, so code that uses them must check for
		// null first.
		if (citySettingsName == "" || impostazioni.getFloat("mycity-lat", 0) == 0) {
			MYCITY = null;
			groundStation = null;
		} else {
			MYCITY.setLat(impostazioni.getFloat("mycity-lat", 0));
			MYCITY.setLon(impostazioni.getFloat("mycity-lon", 0));
			MYCITY.setAlt(impostazioni.getFloat("mycity-alt", 0));
			MYCITY.setDescrizione(citySettingsName);
			groundStation = new GroundStationSilvio(MYCITY.getLat(), MYCITY.getLon(), MYCITY.getAlt(), MYCITY.getDescrizione());
			// passo CURRENTSATLIST
			CurrentSatList.setGROUND_STATION(groundStation);
		}

		// The synchronized wrapper only guards single calls; a loop over the set, like the one in
		// onStop, must hold the set's own lock to stay consistent.
		satellites = Collections.synchronizedSet(new HashSet<SatelliteSilvio>());

		SharedPreferences prefs = getSharedPreferences("IMPOSTAZIONI", Context.MODE_PRIVATE);



		if (fleetLoaded2) {
			fleetLoaded2 = false;
			satellites.clear();
			forceSingleSat = true;
		}

		final ArrayList<String> datiSatelliti = new ArrayList<>();

		// Crea istanza db

		dbHelper = apreDB();



		// Without a 3D caller, the names come from the current database. An empty table falls back
		// to the single default name below, so the loop always has at least one name.
		if(!CurrentSatList.isCallFrom3D()) {
			cursor = dbHelper.getAllSatNomeInCurrentDB();

			if (cursor.moveToFirst()) {
				do {
					datiSatelliti.add(cursor.getString(0));
				} while (cursor.moveToNext());
			} else {
				// The default satellite used when the current database holds no names.
				datiSatelliti.add("ISS (ZARYA)");
			}
			cursor.close();
		}

		// Satellites already picked from a category take priority over the database list. Each one
		// is also written to the favourites store.
		if(CurrentSatList.getElencoSatAddedFromCategory()!= null && CurrentSatList.getElencoSatAddedFromCategory().size()>0) {
			for (SatelliteSilvio satelliteSilvio : CurrentSatList.getElencoSatAddedFromCategory()) {
				add_elencoSat(satelliteSilvio);
				new FavouriteSatListManagement(prefs).setValue(satelliteSilvio.getNome());
			}
		}else{
			for (String nomeSat : datiSatelliti) {

				cursor = dbHelper.getSatObjectFromSatNameFromDB(nomeSat);

				// A name missing from the database is skipped. A warning is shown and
				// firstInstallation is set, so if any later name is found, the flag is cleared
				// again.
				if (cursor.moveToFirst()) {
					firstInstallation=false;
					SatelliteSilvio satelliteSilvio = new SatelliteSilvio(cursor.getString(0), cursor.getString(1), cursor.getString(2));
					satelliteSilvio.setSource(cursor.getString(4));
					// The on-board time starts at the current moment, stored as a Julian date.
					satelliteSilvio.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(new Date()));

					add_elencoSat(satelliteSilvio);
					CurrentSatList.setSat(satelliteSilvio);
					cursor.close();
					new FavouriteSatListManagement(prefs).setValue(satelliteSilvio.getNome());


				} else {
					showMessageDialog(getResources().getString(R.string.warning_first_installation));
					firstInstallation = true;
				}

			}
		}

		dbHelper.close();




		// The layout is set only after the database work; every findViewById below depends on this
		// call.
		setContentView(R.layout.activity_3d);


		alertContainer = (LinearLayout) findViewById(R.id.mainlayout3d);


		txtTitolo = (TextView) findViewById(R.id.txtToolbarSil);


		// The title shows how many satellites were loaded above.
		runOnUiThread(new Runnable() {
			@Override public void run() {
				txtTitolo.setText("SatOrbit (" + satellites.size() + " Sat)");
			}
		});

		//  PER LO ZOOM-IN E ZOOM-OUT

		SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(this);
		// The preference is stored as a string and parsed into the buttons' alpha, 0.3 by default.
		// A non-numeric value would throw NumberFormatException here.
		String btnZoomValue = prefs1.getString("pref_3d_list", "0.3");
		Float alphaZoom = Float.parseFloat(btnZoomValue);

		ImageView btnMeno =(ImageView) findViewById(R.id.btnMeno);
		ImageView btnPiu =(ImageView) findViewById(R.id.btnPiu);

		btnMeno.setAlpha(alphaZoom);
		btnPiu.setAlpha(alphaZoom);

		globeBuilder = new G3MBuilder_Android(this);

		layerSet = new LayerSet();

		trailsRenderer = new TrailsRenderer();


		// The base imagery is the offline Blue Marble layer.
		WMSLayer layer = LayerBuilder.createBlueMarbleLayerOffLine(true);
		layerSet.addLayer(layer);

		globeBuilder.getPlanetRendererBuilder().setLayerSet(layerSet);
		// Layers, the init task, renderers and the periodical task must all be registered before
		// createWidget. The widget is built from this configuration.
		globeBuilder.setInitializationTask(inizializzaGlobo());

		globeBuilder.addRenderer(trailsRenderer);
		globeBuilder.addRenderer(marksRenderer);
		globeBuilder.addRenderer(shapesRenderer);

		// Add Periodical Task

		globeBuilder.addPeriodicalTask(updateTime3DPeriodicaLtask());


		globeBuilder.setBackgroundColor(Color.black());

		globeWidget = globeBuilder.createWidget();



		// The camera can only be read from the created widget, so this follows createWidget.
		camera = globeWidget.getNextCamera();

		// The camera starts with zero pitch and a heading of 90 degrees.
		camera.setPitch(Angle.fromDegrees(0));
		camera.setHeading(Angle.fromDegrees(90));


		LinearLayout ll = (LinearLayout) findViewById(R.id.glob3);
		ll.addView(globeWidget);



		// When opened from 3D, the activity works in single-satellite mode. It loads every row
		// that matches the SATDACATEGORY extra, then refreshes the globe on its renderer thread
		// and updates the title count.
		if(CurrentSatList.isCallFrom3D()){
			forceSingleSat=true;
			if(fleetLoaded2) {
				fleetLoaded2 = false;
				satellites.clear();
			}

			String categoryName = getIntent().getStringExtra("SATDACATEGORY");
			dbHelper = apreDB();

			Cursor cTag = dbHelper.getSatObjectFromSatNameFromDB(categoryName);
			if(cTag.moveToFirst()){
				do{
					SatelliteSilvio satellite = new SatelliteSilvio(cTag.getString(0),cTag.getString(1),cTag.getString(2));
					satellite.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(new Date()));

					add_elencoSat(satellite);
					new FavouriteSatListManagement(prefs).setValue(satellite.getNome());

				}while(cTag.moveToNext());
			}

			cTag.close();
			dbHelper.close();

			timeNow = new Date();
			globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(refreshGlobe(), true);
			runOnUiThread(new Runnable() {
				@Override public void run() {
					txtTitolo.setText("SatOrbit (" + satellites.size() + " Sat)");
				}
			});
		}


	}



	/**
	 * Unless a fleet is loaded, the shown satellites are handed to CurrentSatList, so onRestart
	 * can add them back.
	 */
	@Override protected void onStop() {
		super.onStop();

		if(!fleetLoaded2){
			for(SatelliteSilvio silvio : satellites ) {
				CurrentSatList.setElencoSatAddedFromCategory(silvio);
			}
		}
	}



	@Override protected void onRestart() {
		super.onRestart();
		if(CurrentSatList.getElencoSatAddedFromCategory()!=null){
			for(SatelliteSilvio silvio : CurrentSatList.getElencoSatAddedFromCategory()){
				add_elencoSat(silvio);
			}
		}
	}

	/**
	 * The menu depends on the TLE source and the mode. CelesTrak single-sat adds tracking.
	 * CelesTrak fleet adds fleet deletion, plus fleet tracking only when smallFleet is set.
	 * Space-Track uses the favourite menus instead.
	 */
	public void apreMenuVert(View v){



		if(tleSource.equals(TleSource.CELESTRACK)){
			if (forceSingleSat && !fleetLoaded2) {
				final PopupMenu popup = new PopupMenu(this, v);
				popup.setOnMenuItemClickListener(this);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.popup_menu_3d, popup.getMenu());
				inflater.inflate(R.menu.menu_track, popup.getMenu());

				popup.show();
			} else if(fleetLoaded2){
				final PopupMenu popup = new PopupMenu(this, v);
				popup.setOnMenuItemClickListener(this);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.popup_menu_3d, popup.getMenu());
				inflater.inflate(R.menu.menu_delete_fleet,popup.getMenu());
				if(smallFleet){
					inflater.inflate(R.menu.menu_track_small_fleet,popup.getMenu());
				}

				popup.show();

			}else{
				final PopupMenu popup = new PopupMenu(this, v);
				popup.setOnMenuItemClickListener(this);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.popup_menu_3d, popup.getMenu());

				popup.show();
			}
		} else {
			if (forceSingleSat && !fleetLoaded2) {
				final PopupMenu popup = new PopupMenu(this, v);
				popup.setOnMenuItemClickListener(this);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.popup_menu_3d_spacetrack_favourite, popup.getMenu());
				inflater.inflate(R.menu.menu_track, popup.getMenu());
				// myfavlist is only read for Space-Track in onCreate, and this branch only runs
				// for that source. So the title is the saved list name, or "notset" if none was
				// saved.
				popup.getMenu().findItem(R.id.menuAllFavourite).setTitle(myfavlist);

				popup.show();
			}else if(fleetLoaded2){
				final PopupMenu popup = new PopupMenu(this, v);
				popup.setOnMenuItemClickListener(this);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.popup_menu_3d_spacetrack_favourite_fleet, popup.getMenu());
				inflater.inflate(R.menu.menu_delete_fleet,popup.getMenu());
				popup.getMenu().findItem(R.id.menuAllFavourite).setTitle(myfavlist);
				popup.show();

			} else {
				final PopupMenu popup = new PopupMenu(this, v);
				popup.setOnMenuItemClickListener(this);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.popup_menu_3d_spacetrack_favourite, popup.getMenu());
				popup.getMenu().findItem(R.id.menuAllFavourite).setTitle(myfavlist);
				popup.show();
			}
		}

	}




	/**
	 * Camera changes are queued to the globe's renderer thread, not applied on the UI thread.
	 */
	public void zoomPiu(View v){
		globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(zoomPiuTask() , true);

	}



	public void zoomMeno(View v){
		globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(zoomMenoTask() , true);
	}



	/**
	 * Each tap lowers the height by 4,000,000 from the next camera's current position, keeping
	 * latitude and longitude. For example, 20,000,000 becomes 16,000,000.
	 */
	private synchronized GTask zoomPiuTask() {
		return new GTask () {

			@Override public void run(G3MContext context) {
				camera.setGeodeticPosition(new Geodetic3D(globeWidget.getNextCamera().getGeodeticPosition()._latitude,globeWidget.getNextCamera().getGeodeticPosition()._longitude,
						globeWidget.getNextCamera().getGeodeticPosition()._height - 4000000));
			}
		};

	}

	/**
	 * Each tap raises the height by 4,000,000, the mirror of zoomPiuTask. For example, 20,000,000
	 * becomes 24,000,000.
	 */
	private synchronized GTask zoomMenoTask() {
		return new GTask () {

			@Override public void run(G3MContext context) {
				camera.setGeodeticPosition(new Geodetic3D(globeWidget.getNextCamera().getGeodeticPosition()._latitude,globeWidget.getNextCamera().getGeodeticPosition()._longitude,
						globeWidget.getNextCamera().getGeodeticPosition()._height + 4000000));
			}
		};

	}

}
