/*
 * Shows a set of satellites on a G3M 3D globe, with marks, orbit trails, footprint circles, a sun
 * mark and an optional ground station. Satellites come from the local database, from the shared
 * CurrentSatList state or from the search and category screens, and most loaders funnel them into
 * the synchronized satellites set through add_elencoSat. Renderer changes are wrapped in GTask
 * objects queued with invokeInRendererThread, and view changes go through runOnUiThread. A
 * periodical task re-propagates the satellites every second, moves marks and footprints and
 * refreshes the info panels. Shared flags such as forceSingleSat, fleetLoaded, animating and
 * tableShown pick the menus, panels and branches used.
 */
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
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Configuration;
import android.database.SQLException;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;
import com.google.android.gms.maps.model.LatLng;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Random;
import java.util.TimeZone;
import org.glob3.mobile.generated.AltitudeMode;
import org.glob3.mobile.generated.GInitializationTask;
import org.glob3.mobile.generated.MarkTouchListener;
import org.glob3.mobile.generated.PeriodicalTask;
import org.glob3.mobile.generated.TimeInterval;
import sil.SGP4.CSSI.SGP4utils;
import sil.SGP4.silvio.GlobalSilvio;
import sil.satorbit.help.HelpMain;
import sil.satorbit.utilities.SatBrowserFirstCatActivity;
import sil.satorbit.utilities.SatSearch3D;

/**
 * Shows the current satellite or fleet on a 3D globe. Renderer changes run as GTasks on the
 * globe's renderer thread, and view changes are posted with runOnUiThread.
 *
 * Activity that shows satellites on a 3D globe. It is refreshed once per second by the task built
 * in updateTime3DPeriodicaLtask.
 *
 * Menu clicks and the provider-install callbacks come to this activity. The satellite set is
 * cleared under this object's monitor, and fleet loads rebuild the globe markers on the G3M
 * renderer thread.
 *
 * Activity that shows one satellite fleet at a time on the globe. Each loader below replaces the
 * whole fleet, re-plots it and updates the title.
 */
public class MainActivity3D extends Activity
        implements PopupMenu.OnMenuItemClickListener, ProviderInstaller.ProviderInstallListener {

	/**
	 * List adapter behind the delete panel. getCount and getItem read the same list object that is
	 * handed to the superclass, so cancellaSatDaLista can remove an entry from satList and call
	 * notifyDataSetChanged to refresh the rows.
	 */
	private class SatDeleteAdapter extends ArrayAdapter<SatelliteSilvio> implements Filterable {

		private List<SatelliteSilvio> items;

		public int getCount() {
			return items.size();
		}

		public SatelliteSilvio getItem(int i) {
			return items.get(i);
		}

		/**
		 * items is kept as a field as well as passed to super because the overrides above read it
		 * directly; both refer to the one list built in cancellaSatDaLista.
		 */
		public SatDeleteAdapter(Context context, int textViewResourceId, List<SatelliteSilvio> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		/**
		 * Each call inflates a fresh row from delete_3d_item and writes the satellite name into
		 * it; the recycled view argument is not reused. The visibility of deleteList is set on
		 * every row call, hiding the list when the backing list is empty.
		 */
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

	/**
	 * Header table with latitude, longitude, altitude, speed, TLE age and UTC time. It is inflated
	 * on the first portrait tap of a satellite mark and removed by the next tap, by rotation to
	 * landscape, by fleet loads and by opening the delete panel.
	 */
	View headerView;
	View groundStationView;
	/**
	 * Panel with the animation seekbar, inflated instead of tab3D when the set holds a single
	 * satellite.
	 */
	View bottomPanel;
	View alertView;
	LinearLayout alertContainer;
	ListView deleteList;
	SatDeleteAdapter deleteAdapter;
	/**
	 * Snapshot of the satellites set taken when the delete panel opens; it backs deleteAdapter, so
	 * a deletion must remove the satellite from both this list and the set.
	 */
	ArrayList<SatelliteSilvio> satList;
	View deletePanelView;

	/**
	 * Request code for the Play services error dialog; it equals the code apreSettings uses, and
	 * onActivityResult acts only on code 1.
	 */
	private static final int ERROR_DIALOG_REQUEST_CODE = 2;

	private static String androidBaseURL = "file:///";

	/**
	 * Called when the async provider install started in onCreate fails. Only user-recoverable
	 * errors show the Play services dialog, whose cancel listener does nothing; any other error
	 * code is dropped without feedback to the user.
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

	/**
	 * The value chooses the source name shown in the TLE source toast.
	 * Selects which TLE provider drives the menus and fleet loading. Every branch is either
	 * CELESTRACK or the other value.
	 */
	public enum TleSource {
		CELESTRACK,
		SPACETRACK
	}

	private ArrayList<String> arrayDesrcizioneDrawer;
	TextView infoView;
	TextView lngText;
	/**
	 * Color string handed to Color.parseFootPrintColor whenever a footprint circle is built; when
	 * footprints are disabled it still holds the default translucent white so parsing always has
	 * input.
	 */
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
	/**
	 * Title given to the menuAllFavourite item in the Space-Track menus. It is read from
	 * preferences only when the source is Space-Track, which is also the only case in which those
	 * menus are inflated.
	 */
	private String myfavlist;
	/**
	 * Static, so every instance of this activity shares one ground station.
	 * This field is static, so it is shared by every instance and may be null; the refresh task
	 * checks for that.
	 */
	static GroundStationSilvio groundStation;
	/**
	 * Builder used once in onCreate to configure the layer set, the three renderers, the
	 * initialization task and the periodical task before createWidget.
	 */
	G3MBuilder_Android globeBuilder;

	LayerSet layerSet;
	G3MWidget_Android globeWidget;
	/**
	 * Next camera of the widget, captured once in onCreate; the zoom tasks write new positions to
	 * it.
	 */
	Camera camera;
	double altitude;
	/**
	 * The satellite the code is currently working on. The periodical task reassigns it on every
	 * pass of its loop and the mark-touch listener sets it to the touched satellite, so its value
	 * depends on which of them ran last.
	 */
	SatelliteSilvio satellite;
	/**
	 * Last propagated position in degrees with altitude in km. The mark rebuild tasks run on
	 * rotation use it to place the satellite mark and fall back to a placeholder while it is still
	 * null before the first tick.
	 */
	LatLonAlt currentPosition;
	PuntoCardinale cardinalPoint;
	/**
	 * Subsolar point from GlobalSilvio in radians; every use converts it to degrees with *180/PI
	 * before building a mark or a toast.
	 */
	Posizione sunPosition;

	/**
	 * Trail colors; generaRandomColor draws an index from 0 to 9, so the list must keep at least
	 * ten entries.
	 */
	ArrayList<Color> colorList;

	LinearLayout infoLayout;
	LinearLayout angleLayout;

	/**
	 * Number of ticks run by the periodical task. Tick 1 triggers the initial camera flight, and
	 * the animation circle is moved only from tick 2 on.
	 */
	int counter=0;

	//indica la fonte dei TLE
	TleSource tleSource;
	private TextView txtLabelSolar;
	private TextView txtLabelSpeed;

	/**
	 * Saved home city in degrees and km, or null when none is saved; the periodical task checks
	 * for null before building the ground mark.
	 */
	private LatLonAlt MYCITY = new LatLonAlt();


	/**
	 * Shared buffer of track points in degrees with altitude in km. fillLinkedListLLA adds points
	 * only while it is empty, so every caller that wants a new track clears it first and clears it
	 * again after drawing.
	 */
	private LinkedList<LatLonAlt> linkedlistLLA = new LinkedList<LatLonAlt>();

	/**
	 * Wrapped with Collections.synchronizedSet in onCreate, so single add, remove and size calls
	 * are locked while iteration relies on the caller; the periodical task catches
	 * ConcurrentModificationException for the case where the set changes during a tick.
	 */
	Set<SatelliteSilvio> satellites;

	//VARIABILI VARIE
	DataBaseHelper dbHelper=null;

	/**
	 * Cursor field shared by onCreate, apreInfo and getAllSatNomeFromDB; each of them assigns it
	 * anew before reading.
	 */
	Cursor cursor;

	/**
	 * Set when a requested satellite name is missing from the database in onCreate, and cleared by
	 * every loader that finds at least one row.
	 */
	boolean firstInstallation=false;

	int pendingRequests=0;

	int retryCount=0;

	/**
	 * Either "Kilometers" or "Miles" from settings; the info panel formats altitude and speed for
	 * these two values and leaves the text unchanged for any other value.
	 */
	String distanceUnit="";

	//usata dal worker per segnalare che sta animando e quindi serve che il refresh
	//dei satelliti aggiunti avvenga in maniera opportuna
	Boolean animating = false;

	/**
	 * Set by pause. The periodical task then stops advancing the simulated clock, and refreshGlobe
	 * skips drawing trails while it is true.
	 */
	boolean animationPaused=false;

	/**
	 * Read once from settings in onCreate; decides whether footprint circles are created, updated
	 * each tick and removed with the fleet.
	 */
	boolean footprintEnabled=false;

	boolean animationPaused2=true;


	String cityName="";

	//booleano per capire se sono stati inseriti due o più satelliti
	boolean tableShown=false;

	//booleano per capire se la ground station è stata mostrata
	boolean groundStationShown=false;

	/**
	 * Set when the huge-fleet banner is added so that cancellaFlotta knows to remove alertView.
	 */
	boolean alertShown=false;

	// Flag per sapere se la mappa è attualmente visibile
	boolean mapShown=false;

	double elapsedTime=0;

	TextView txtDrawerStatus=null;

	Mark satelliteMark;
	Mark sunMark;
	Mark groundStationMark;

	/**
	 * Single marks renderer shared by every GTask; satellite, sun and ground-station marks all
	 * live here and are matched by their label text.
	 */
	final MarksRenderer marksRenderer = new MarksRenderer(false);
	final URL satIconUrl = new URL("file:///ic_sat_orange_xhdpi.png");
	final URL sunIconUrl = new URL("file:///sun.png");
	final URL groundStationIconUrl = new URL("file:///ic_casa_red_small.png");


	private View tab3D;

	private TextView txtTime;


	private SeekBar seekbar;

	private TextView txtTitolo;

	private Date timeNow;

	/**
	 * Red circle drawn at the animated satellite's position; the periodical task moves it on each
	 * tick after the first while animating.
	 */
	private CircleShape pallinoSatForAnimation;

	private TextView txtspeedrate;

	private TextView txtSatPeriod;

	/**
	 * Whether trails are currently drawn; cancellaTutteLeTrack reads it to toggle between removing
	 * and redrawing them.
	 */
	private boolean trackIsOn;

	//TrailsRenderer del Globo
	TrailsRenderer trailsRenderer = null;

	/**
	 * Green trail reused by cancellaTrack during animation and emptied by refreshGlobe outside
	 * forced single-satellite mode.
	 */
	Trail satTrail = null;

	boolean isFleetMode = false;

	// Booleano per segnalare che è stata caricata una flotta di satelliti
	boolean fleetLoaded = false;

	//booleano che indica se la flotta di satelliti caricata è piccola
	//questo serve per poter gestire il caricamento delle track
	boolean smallFleet = false;

	//booleano per determinare se è stato forzato un singolo satellite
	boolean forceSingleSat = false;

	/**
	 * Whether the delete panel is open; cancellaSatDaLista opens it when false and closes it when
	 * true.
	 */
	boolean deletePanelOpen = false;

	/**
	 * Renderer for the footprint circles and the red animation circle.
	 */
	private ShapesRenderer shapesRenderer = new ShapesRenderer();

	/**
	 * Footprint circles paired with their satellite through setSat; the periodical task finds the
	 * circle of a satellite by name to update its radius and center, and refreshGlobe rebuilds the
	 * list.
	 */
	private ArrayList<CircleShape> elencoFootPrint = new ArrayList<CircleShape>();
	/**
	 * animationRunning is true while the simulated clock runs and paused is true while it is held;
	 * together with animating and animationPaused they decide what play, pause and stop do.
	 */
	boolean animationRunning=false;

	boolean paused = false;

	// == ANIMAZIONI
	/**
	 * Null until play starts the animation, which sets it to the current time. After that it
	 * holds the simulated clock.
	 */
	private Date timeAnimazione;
	/**
	 * One formatter shared by the tick's UI runnables; its time zone is switched between the
	 * device zone and GMT, so every use sets the zone right before formatting.
	 */
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	float markLabelFontSize = 20f;

	String queryType= "";

	/**
	 * Set by the initialization task when a satellite's altitude is below 100 km or above 100000
	 * km; it selects the red decayed banner over the TLE-age banner.
	 */
	boolean isDecayed=false;



	/**
	 * Builds the screen in a fixed order: preferences, the satellite set, the database load, the
	 * layout, the globe and, last, the category path. The globe must exist before that path
	 * because it queues refreshGlobe on the widget's renderer thread.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starts the provider update without blocking; the outcome arrives in onProviderInstalled
		// or onProviderInstallFailed.
		ProviderInstaller.installIfNeededAsync(this, this);

		// Colori per Elenco Satelliti Scelti
		colorList = new ArrayList<>();
		// Ten colors in total, matching the index range used by generaRandomColor.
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

		// Unit string read from the default preferences, "Kilometers" when unset.
		distanceUnit = sharedPrefs.getString("pref_list_unita_misura", "Kilometers");

		footprintEnabled = sharedPrefs.getBoolean("check_footprint", true);

		// Only enabled footprints use the saved color; otherwise a fixed translucent white string
		// is kept so later parsing still gets a value.
		if(footprintEnabled){
			codColoreFootprintFromSettings = sharedPrefs.getString("pref_footprint_color", "#40FFFFFF");
		}else{
			codColoreFootprintFromSettings = "#40FFFFFF";
		}

		// The private IMPOSTAZIONI file holds the TLE source, the Space-Track options and the
		// saved city; the same file is opened again as prefs below for the favourites list.
		SharedPreferences impostazioni = getSharedPreferences("IMPOSTAZIONI", Context.MODE_PRIVATE);
		// SOURCE 0 è celestrak, altrimenti space-track
		int source = impostazioni.getInt("SOURCE", 0);
		// With the Space-Track source the query type and favourite list name are also read; the
		// Celestrack branch leaves myfavlist unset.
		if(source == 0 )
			tleSource = TleSource.CELESTRACK;
		else {
			tleSource = TleSource.SPACETRACK;
			queryType = impostazioni.getString("QUERY-TYPE","Spacetrack_predef");
			myfavlist = impostazioni.getString("API-FAV-NAME" , "notset");
		}
		// LA CITTA' impostata in sessioni precedenti
		String citySettingsName = impostazioni.getString("mycity-name", "");
		// A city counts as unset when its name is empty or its saved latitude is 0. In that case
		// both MYCITY and the static groundStation are set to null, and the later code checks them
		// for null.
		if (citySettingsName == "" || impostazioni.getFloat("mycity-lat", 0) == 0) {
			MYCITY = null;
			groundStation = null;
		} else {
			MYCITY.setLat(impostazioni.getFloat("mycity-lat", 0));
			MYCITY.setLon(impostazioni.getFloat("mycity-lon", 0));
			MYCITY.setAlt(impostazioni.getFloat("mycity-alt", 0));
			MYCITY.setDescrizione(citySettingsName);
			// The ground station is built from the saved degrees and altitude and handed to
			// CurrentSatList as well.
			groundStation = new GroundStationSilvio(MYCITY.getLat(), MYCITY.getLon(), MYCITY.getAlt(), MYCITY.getDescrizione());
			// passo CURRENTSATLIST
			CurrentSatList.setGROUND_STATION(groundStation);
		}

		satellites = Collections.synchronizedSet(new HashSet<SatelliteSilvio>());

		SharedPreferences prefs = getSharedPreferences("IMPOSTAZIONI", Context.MODE_PRIVATE);



		if (fleetLoaded) {
			fleetLoaded = false;
			satellites.clear();
			forceSingleSat = true;
		}

		// Names of satellites to load on the normal path; the category path fills the set further
		// down.
		final ArrayList<String> datiSatelliti = new ArrayList<>();

		// Crea istanza db

		dbHelper = apreDB();



		// Outside the category path every name in the current database is read; an empty result
		// falls back to the single name "ISS (ZARYA)".
		if(!CurrentSatList.isCallFrom3D()) {
			cursor = dbHelper.getAllSatNomeInCurrentDB();

			if (cursor.moveToFirst()) {
				do {
					datiSatelliti.add(cursor.getString(0));
				} while (cursor.moveToNext());
			} else {
				datiSatelliti.add("ISS (ZARYA)");
			}
			cursor.close();
		}

		// Satellites already placed in CurrentSatList by the category browser win over the
		// database names; each one is also written to the favourites list.
		if(CurrentSatList.getElencoSatAddedFromCategory()!= null && CurrentSatList.getElencoSatAddedFromCategory().size()>0) {
			for (SatelliteSilvio satelliteSilvio : CurrentSatList.getElencoSatAddedFromCategory()) {
				add_elencoSat(satelliteSilvio);
				new FavouriteSatListManagement(prefs).setValue(satelliteSilvio.getNome());
			}
		}else{
			for (String nomeSat : datiSatelliti) {

				// Each name is looked up again for its full row: columns 0 to 2 build the
				// satellite and column 4 gives its source, which apreInfoTleSource compares with
				// "2".
				cursor = dbHelper.getSatObjectFromSatNameFromDB(nomeSat);

				if (cursor.moveToFirst()) {
					firstInstallation=false;
					SatelliteSilvio satelliteSilvio = new SatelliteSilvio(cursor.getString(0), cursor.getString(1), cursor.getString(2));
					satelliteSilvio.setSource(cursor.getString(4));
					// The on-board time starts at the current Julian date so the first propagation
					// is for now.
					satelliteSilvio.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(new Date()));

					add_elencoSat(satelliteSilvio);
					// setSat runs for every loaded satellite, so the last one found becomes the
					// current satellite of CurrentSatList.
					CurrentSatList.setSat(satelliteSilvio);
					cursor.close();
					new FavouriteSatListManagement(prefs).setValue(satelliteSilvio.getNome());


				} else {
					// A missing name shows the first-installation warning dialog and sets
					// firstInstallation.
					showMessageDialog(getResources().getString(R.string.warning_first_installation));
					firstInstallation = true;
				}

			}
		}

		// The database is closed before any view is built.
		dbHelper.close();




		// The layout is set only after the data load, so every findViewById call comes after this
		// line.
		setContentView(R.layout.activity_3d);
		mDrawerLayout3D = (DrawerLayout) findViewById(R.id.drawer_layout);


		alertContainer = (LinearLayout) findViewById(R.id.mainlayout3d);


		txtTitolo = (TextView) findViewById(R.id.txtToolbarSil);


		// Posted to the UI thread, which is the thread onCreate already runs on; the title shows
		// the count, e.g. "SatOrbit (3 Sat)".
		runOnUiThread(new Runnable() {
			@Override public void run() {
				txtTitolo.setText("SatOrbit (" + satellites.size() + " Sat)");
			}
		});

		//  PER LO ZOOM-IN E ZOOM-OUT

		SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Alpha of the zoom buttons comes from a preference string, e.g. "0.3" makes them 30%
		// opaque; a non-numeric value would make parseFloat throw.
		String btnZoomValue = defaultPrefs.getString("pref_3d_list", "0.3");
		Float alphaZoom = Float.parseFloat(btnZoomValue);

		ImageView btnMeno =(ImageView) findViewById(R.id.btnMeno);
		ImageView btnPiu =(ImageView) findViewById(R.id.btnPiu);

		btnMeno.setAlpha(alphaZoom);
		btnPiu.setAlpha(alphaZoom);

		// The globe uses an offline Blue Marble layer and three renderers registered in the order
		// trails, marks, shapes.
		globeBuilder = new G3MBuilder_Android(this);

		layerSet = new LayerSet();

		trailsRenderer = new TrailsRenderer();


		WMSLayer layer = LayerBuilder.createBlueMarbleLayerOffLine(true);
		layerSet.addLayer(layer);

		globeBuilder.getPlanetRendererBuilder().setLayerSet(layerSet);
		// The initialization task creates the first marks, trail and footprints and registers the
		// mark-touch listener.
		globeBuilder.setInitializationTask(inizializzaGlobo());

		globeBuilder.addRenderer(trailsRenderer);
		globeBuilder.addRenderer(marksRenderer);
		globeBuilder.addRenderer(shapesRenderer);

		// Add Periodical Task

		globeBuilder.addPeriodicalTask(updateTime3DPeriodicaLtask());


		globeBuilder.setBackgroundColor(Color.black());

		globeWidget = globeBuilder.createWidget();



		// Pitch 0 and heading 90 degrees set the starting view.
		camera = globeWidget.getNextCamera();

		camera.setPitch(Angle.fromDegrees(0));
		camera.setHeading(Angle.fromDegrees(90));


		LinearLayout ll = (LinearLayout) findViewById(R.id.glob3);
		ll.addView(globeWidget);



		// Category path, taken when the shared call-from-3D flag is set. It forces
		// single-satellite mode, loads every row returned for the name in the SATDACATEGORY extra,
		// records each as a favourite and redraws the globe.
		if(CurrentSatList.isCallFrom3D()){
			forceSingleSat=true;
			if(fleetLoaded) {
				fleetLoaded = false;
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

			// refreshGlobe converts timeNow to a Julian date for every satellite, so it must be
			// set before the task is queued.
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
	 * When no fleet is loaded each satellite is copied into the CurrentSatList category list so
	 * onRestart can bring the same set back; fleets are not kept this way.
	 */
	@Override protected void onStop() {
		super.onStop();

		if(!fleetLoaded){
			for(SatelliteSilvio silvio : satellites ) {
				CurrentSatList.setElencoSatAddedFromCategory(silvio);
			}
		}
	}



	/**
	 * Re-adds the saved satellites; add_elencoSat skips names already in the set, so repeated stop
	 * and restart cycles don't duplicate entries by name.
	 */
	@Override protected void onRestart() {
		super.onRestart();
		if(CurrentSatList.getElencoSatAddedFromCategory()!=null){
			for(SatelliteSilvio silvio : CurrentSatList.getElencoSatAddedFromCategory()){
				add_elencoSat(silvio);
			}
		}
	}

	/**
	 * Builds the popup menu for the overflow button with the same three cases as
	 * onCreateOptionsMenu: forced single satellite adds the track toggle, a loaded fleet adds the
	 * delete-fleet entry, and any other state shows only the base menu. The Space-Track variants
	 * also retitle menuAllFavourite with myfavlist.
	 */
	public void apreMenuVert(View v){



		if(tleSource.equals(TleSource.CELESTRACK)){
			if (forceSingleSat && !fleetLoaded) {
				final PopupMenu popup = new PopupMenu(this, v);
				popup.setOnMenuItemClickListener(this);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.popup_menu_3d, popup.getMenu());
				inflater.inflate(R.menu.menu_track, popup.getMenu());

				popup.show();
			} else if(fleetLoaded){
				final PopupMenu popup = new PopupMenu(this, v);
				popup.setOnMenuItemClickListener(this);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.popup_menu_3d, popup.getMenu());
				inflater.inflate(R.menu.menu_delete_fleet,popup.getMenu());
				// smallFleet is set by the loaders when their query returned fewer than 16 rows;
				// only then is the fleet track item offered.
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
			if (forceSingleSat && !fleetLoaded) {
				final PopupMenu popup = new PopupMenu(this, v);
				popup.setOnMenuItemClickListener(this);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.popup_menu_3d_spacetrack_favourite, popup.getMenu());
				inflater.inflate(R.menu.menu_track, popup.getMenu());
				popup.getMenu().findItem(R.id.menuAllFavourite).setTitle(myfavlist);

				popup.show();
			}else if(fleetLoaded){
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
	 * Zoom is queued on the renderer thread because it reads and writes the globe camera.
	 */
	public void zoomPiu(View v){
		globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(zoomPiuTask() , true);

	}



	public void zoomMeno(View v){
		globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(zoomMenoTask() , true);
	}



	/**
	 * Moves the camera 4,000,000 m lower at the same latitude and longitude, e.g. from 25,000 km
	 * to 21,000 km; zoomMenoTask below is the same with +4,000,000 m.
	 */
	private synchronized GTask zoomPiuTask() {
		return new GTask () {

			@Override public void run(G3MContext context) {
				camera.setGeodeticPosition(new Geodetic3D(globeWidget.getNextCamera().getGeodeticPosition()._latitude,globeWidget.getNextCamera().getGeodeticPosition()._longitude,
						globeWidget.getNextCamera().getGeodeticPosition()._height - 4000000));
			}
		};

	}

	private synchronized GTask zoomMenoTask() {
		return new GTask () {

			@Override public void run(G3MContext context) {
				camera.setGeodeticPosition(new Geodetic3D(globeWidget.getNextCamera().getGeodeticPosition()._latitude,globeWidget.getNextCamera().getGeodeticPosition()._longitude,
						globeWidget.getNextCamera().getGeodeticPosition()._height + 4000000));
			}
		};

	}


    Mark satMark;

    TextView latText;

    TextView azimuthText;

    TextView rangeText;

    String solarInfo = "";

    boolean infoShown = false;

    boolean satelliteSelected = false;

    double tleAge = 0;

    float labelFontSize = 20;

    /**
     * Initialization task for the globe. isDone returns true at once, so the library treats setup
     * as finished after a single run.
     */
    private GInitializationTask inizializzaGlobo() {
        return new GInitializationTask() {

            @Override
            public boolean isDone(final G3MContext context) {
                return true;
            }

            @Override
            public void run(final G3MContext context) {

                //			creo il satellite un mark e un trail per ogni satellite ricevuto
                if (!CurrentSatList.isCallFrom3D()) {
                    // Satellite marks, footprints, trail, sun and ground marks are built only
                    // outside the category path; on that path onCreate draws them through
                    // refreshGlobe and only the touch listener below is registered.
                    synchronized (this) {
                        for (SatelliteSilvio sat : satellites) {
                            // fillLinkedListLLA fills the shared buffer only while it is empty and
                            // this loop never clears it, so the trail built after the loop holds
                            // the track of the first satellite in iteration order.
                            fillLinkedListLLA(sat);
                            // tleAge and isDecayed are overwritten per satellite, so the banner
                            // posted after the loop reflects the last satellite visited.
                            tleAge = getTleAgeSilvio(sat);
                            isDecayed = (sat.getAlt() < 100 || sat.getAlt() > 100000) ? true : false;

                            String nomeMark;
                            // In portrait a second label line carries the tap hint; the listeners
                            // compare only the first line with the satellite name.
                            if ((getRotation(getBaseContext()).equals("portrait"))) {
                                nomeMark = sat.getNome() + "\n" + getResources().getString(R.string.info_sat_scopri);
                            } else {
                                nomeMark = sat.getNome();
                            }
                            // satMark is reassigned for each satellite, so after the loop it holds
                            // the last one, which is the mark added to the renderer at the end of
                            // this task. The placeholder position 12°, -5°, 10 m is replaced by
                            // the periodical task.
                            if (!animating) {
                                satMark = new Mark(nomeMark, labelFontSize, satIconUrl,
                                        new Geodetic3D(Angle.fromDegrees(12), Angle.fromDegrees(-5), 10), AltitudeMode.ABSOLUTE, 1);
                                satMark.setMinDistanceToCamera(0);
                            }
                            // Deep-space satellites get no footprint. The circle starts with a 10
                            // m radius; the periodical task later sets the radius to the horizon
                            // distance and moves it.
                            if (!sat.isDeepSpace()) {
                                Geodetic3D g3d = new Geodetic3D(Angle.fromRadians(sat.getLat()), Angle.fromRadians(sat.getLon()), 0);
                                Color col = Color.parseFootPrintColor(codColoreFootprintFromSettings);
                                CircleShape cs = new CircleShape(g3d, AltitudeMode.ABSOLUTE, 10, col);
                                cs.setSat(sat);
                                elencoFootPrint.add(cs);
                                if (footprintEnabled) {
                                    // footprints only for satellites with a period under 180 minutes
                                    if (sat.getPeriod() < 180) {
                                        shapesRenderer.addShape(cs);
                                    }
                                }
                                // Opaque red circle of radius 1 for the animation; refreshGlobe
                                // replaces it with a 100 km circle once animation starts.
                                Color coloreRosso = Color.newFromRGBA(255, 0, 0, 255);
                                pallinoSatForAnimation = new CircleShape(g3d, AltitudeMode.ABSOLUTE, 1, coloreRosso);
                            }
                            // The label is posted once per satellite but always shows the period
                            // of CurrentSatList's satellite, rounded to whole minutes.
                            final String periodLabel = getResources().getString(R.string.txt_period);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (txtSatPeriod != null) {
                                        txtSatPeriod
                                                .setText(periodLabel
                                                        + Math.round(CurrentSatList.getSat().getPeriod()) + " min");
                                    }
                                }

                            });
                            if (CurrentSatList.isCallFrom3D()) {
                                break;
                            }
                        }
                    }


                    // Green trail of width 15000 built from the buffer in degrees, with altitude
                    // converted from km to m by *1000.
                    satTrail = new Trail(Color.green(), 15000, 0);
                    for (int i = 0; i < linkedlistLLA.size(); i++) {
                        Geodetic3D g3d = new Geodetic3D(Angle.fromDegrees(linkedlistLLA.get(i).getLat()),
                                Angle.fromDegrees(linkedlistLLA.get(i).getLon()), linkedlistLLA.get(i).getAlt() * 1000);
                        satTrail.addPosition(g3d);
                    }

                    trailsRenderer.addTrail(satTrail);

                    // Placeholder sun position at 45°, 12°; the periodical task moves it to the
                    // computed subsolar point.
                    String labelSun = getResources().getString(R.string.etichetta_sun_titolo);
                    sunMark = new Mark(labelSun, labelFontSize, sunIconUrl,
                            new Geodetic3D(Angle.fromDegrees(45), Angle.fromDegrees(12), 0), AltitudeMode.ABSOLUTE, 1);
                    if (groundStation != null) {
                        groundStationMark = new Mark(groundStation.getNomeLocalita(), labelFontSize, groundStationIconUrl,
                                new Geodetic3D(Angle.fromDegrees(groundStation.getDegLat()), Angle.fromDegrees(groundStation
                                        .getDegLon()), groundStation.getAltitude()), AltitudeMode.ABSOLUTE, 1);
                    }
                    // The decayed banner takes precedence; otherwise a TLE older than 10 days
                    // shows the age banner, e.g. 12.4 days reads as 12 days after Math.round.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (isDecayed) {
                                alertView = getLayoutInflater().inflate(R.layout.alert_tle, null);
                                alertText = (TextView) alertView.findViewById(R.id.textAlert);
                                alertContainer.addView(alertView);
                                String alertPrima = getResources().getString(R.string.alert_decayed);
                                alertText.setText(alertPrima);
                                alertText.setSelected(true);
                                alertText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                alertText.setSingleLine(true);
                                alertText.setBackgroundColor(android.graphics.Color.parseColor("red"));
                                alertText.setTextColor(android.graphics.Color.parseColor("white"));
                            } else if (tleAge > 10) {

                                alertView = getLayoutInflater().inflate(R.layout.alert_tle, null);
                                alertText = (TextView) alertView.findViewById(R.id.textAlert);
                                alertContainer.addView(alertView);
                                String alertPrima = getResources().getString(R.string.alert_prima);
                                String alertGiorni = getResources().getString(R.string.alert_giorni);
                                String alertDopo = getResources().getString(R.string.alert_dopo);
                                String alertMessage = alertPrima + " " + Math.round(tleAge) + " " + alertGiorni
                                        + " " + alertDopo;
                                alertText.setText(alertMessage);
                                alertText.setSelected(true);
                                alertText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                alertText.setSingleLine(true);
                                alertText.setBackgroundColor(android.graphics.Color.parseColor("red"));
                                alertText.setTextColor(android.graphics.Color.parseColor("white"));

                            }
                        }

                    });
                }
                // Mark-touch listener: finds the satellite whose name equals the first label line,
                // stores it on the mark and in CurrentSatList, then branches on orientation.
                // Portrait toggles the info panels, landscape shows toasts and draws a track.
                marksRenderer.setMarkTouchListener(new MarkTouchListener() {

                    @Override
                    public boolean touchedMark(final Mark mark) {
                        synchronized (this) {
                            for (SatelliteSilvio sat : satellites) {
                                String nomeSatRestituito = mark.getLabel();
                                // Labels may carry a second hint line in portrait, so only the
                                // part before the first newline is compared.
                                boolean nomicoincidenti = nomeSatRestituito.split("\n")[0].equals(sat.getNome());
                                if (nomicoincidenti) {
                                    mark.setSatcliccato(sat);
                                    CurrentSatList.setSat(sat);
                                    break;
                                }
                            }
                        }

                        if ((getRotation(getBaseContext()).equals("portrait"))) {
                            runOnUiThread(new Runnable() {

                                public void run() {

                                    // The satellite is taken from the mark; the sun and
                                    // ground-station branches below don't read it.
                                    satellite = mark.getSatcliccato();

                                    String labelSun = getResources().getString(R.string.etichetta_sun_titolo);
                                    // The sun toast recomputes the subsolar point for now and
                                    // rounds degrees to two decimals, e.g. 23.4567 becomes 23.46.
                                    if (mark.getLabel().equals(labelSun)) {

                                        sunPosition = GlobalSilvio.calcola_posizione_sole((GlobalSilvio.getJDofDateObject(new Date())));
                                        LatLng sunPos = new LatLng(sunPosition.getLat() * 180 / Math.PI, sunPosition.getLon() * 180 / Math.PI);
                                        double sLat = Math.round(sunPos.latitude * 100.0) / 100.0;
                                        double sLon = Math.round(sunPos.longitude * 100.0) / 100.0;
                                        String infoSun = getResources().getString(R.string.label_sun_toast) + "\nLat: "
                                                + sLat + " - Lon: " + sLon;
                                        Toast.makeText(MainActivity3D.this, infoSun, Toast.LENGTH_LONG)
                                                .show();
                                    } else if (groundStation != null && mark.getLabel().equals(groundStation.getNomeLocalita())) {
                                        double infoLat = Math.round(groundStation.getDegLat() * 100.0) / 100.0;
                                        double infoLon = Math.round(groundStation.getDegLon() * 100.0) / 100.0;
                                        String infoGroundStation = "Lat: " + infoLat + " - Lon: " + infoLon;
                                        Toast.makeText(MainActivity3D.this, infoGroundStation, Toast.LENGTH_LONG)
                                                .show();
                                    } else {
                                        // infoShown toggles: the first tap on a satellite mark
                                        // opens the panels and the next tap on any satellite mark
                                        // closes them.
                                        if (!infoShown) {

                                            if (satellite != null) {
                                                satellite.calcola_dati_vettoriali(satellite.getTimeOnBoardInJD());
                                                // The satellite is propagated at its on-board time
                                                // first; an altitude below 1 km shows the decayed
                                                // banner, otherwise an existing banner is removed
                                                // when a view with id miabarraid is present.
                                                if (satellite.getAlt() < 1) {
                                                    alertView = getLayoutInflater().inflate(R.layout.alert_tle, null);
                                                    alertText = (TextView) alertView.findViewById(R.id.textAlert);
                                                    alertContainer.addView(alertView);
                                                    String alertPrima = getResources()
                                                            .getString(R.string.alert_decayed);
                                                    alertText.setText(alertPrima);
                                                    alertText.setSelected(true);
                                                    alertText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                                    alertText.setSingleLine(true);
                                                    alertText.setBackgroundColor(android.graphics.Color.parseColor("red"));
                                                    alertText.setTextColor(android.graphics.Color.parseColor("white"));
                                                } else {
                                                    if ((alertContainer.findViewById(R.id.miabarraid)) != null) {
                                                        alertContainer.removeView(alertView);
                                                    }
                                                }
                                            }
                                            infoShown = true;
                                            tableShown = true;
                                            mapShown = true;

                                            satelliteSelected = true;

                                            // With more than one satellite the compact tab3d panel
                                            // is shown and the touched satellite's track drawn;
                                            // with one satellite the speedtime panel with the
                                            // seekbar is shown instead.
                                            if (satellites.size() > 1) {
                                                tab3D = getLayoutInflater().inflate(R.layout.tab3d, null);
                                                alertContainer.addView(tab3D);
                                                txtLabelSpeed = (TextView) findViewById(R.id.labelSpeed);
                                                txtSatPeriod = (TextView) tab3D.findViewById(R.id.timeOrbit);
                                                getPeriodoSatCorrente();
                                                txtLabelSolar = (TextView) tab3D.findViewById(R.id.txtSolarIllumination);
                                                txtLabelSolar.setText(solarInfo);
                                                txtLabelSolar.setSelected(true);
                                                getResources().getString(R.string.etichetta_speed_step);

                                                disegnaSatTrack(satellite);

                                            } else {

                                                bottomPanel = getLayoutInflater().inflate(R.layout.speedtime, null);
                                                alertContainer.addView(bottomPanel);

                                                seekbar = (SeekBar) findViewById(R.id.seekBar);
                                                txtspeedrate = (TextView) findViewById(R.id.speedrate);
                                                txtLabelSpeed = (TextView) findViewById(R.id.labelSpeed);
                                                txtSatPeriod = (TextView) bottomPanel.findViewById(R.id.timeOrbit);
                                                getPeriodoSatCorrente();
                                                txtLabelSolar = (TextView) bottomPanel.findViewById(R.id.txtSolarIllumination);
                                                txtLabelSolar.setText(solarInfo);
                                                txtLabelSolar.setSelected(true);
                                                // Progress starts at 20, so the label reads 20 × 6 =
                                                // 120 seconds, the amount the periodical task adds
                                                // to the simulated clock per tick.
                                                seekbar.setProgress(20);
                                                final String etichetta_speed_step = getResources().getString(
                                                        R.string.etichetta_speed_step);
                                                txtspeedrate.setText(etichetta_speed_step + " " + seekbar.getProgress() * (6)
                                                        + " sec.");
                                                // The listener only refreshes the label when the
                                                // thumb is released; the periodical task reads
                                                // seekbar.getProgress directly, so speed changes
                                                // apply already while dragging.
                                                seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                                    int currentProgress = 20;

                                                    @Override
                                                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                                                  boolean fromUser) {
                                                        currentProgress = progress;
                                                    }

                                                    @Override
                                                    public void onStartTrackingTouch(SeekBar seekBar) {
                                                    }

                                                    @Override
                                                    public void onStopTrackingTouch(SeekBar seekBar) {

                                                        txtspeedrate
                                                                .setText(etichetta_speed_step + " " + currentProgress * (6)
                                                                        + " sec.");
                                                    }

                                                });
                                            }

                                            // Tapping the header shows the TLE source toast.
                                            headerView = getLayoutInflater().inflate(R.layout.satinfotabella, null);
                                            headerView.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View clickedView) {
                                                    apreInfoTleSource(null);
                                                }
                                            });

                                            alertContainer.addView(headerView);
                                            infoLayout = (LinearLayout) headerView.findViewById(R.id.layoutTabella);
                                            latText = (TextView) headerView.findViewById(R.id.tbl_txtLat);
                                            lonText = (TextView) headerView.findViewById(R.id.tbl_txtLon);
                                            altText = (TextView) headerView.findViewById(R.id.tbl_txtAlt);
                                            speedText = (TextView) headerView.findViewById(R.id.tbl_txtSpeed);
                                            tleAgeText = (TextView) headerView.findViewById(R.id.tbl_txtTleAge);
                                            timeText = (TextView) headerView.findViewById(R.id.tbl_txtTimeUTC);
                                            // The TLE age cell is colored from tleAge, the last
                                            // value set by the initialization task.
                                            setColorTleAge(tleAgeText, tleAge);

                                            //AGGIUNGE VISTA groundStation
                                            if (groundStation != null) {
                                                // With a saved ground station a second table shows
                                                // azimuth, elevation and inclination; the periodical
                                                // task fills it while groundStationShown is set.
                                                groundStationShown = true;
                                                LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainlayout3d);
                                                groundStationView = getLayoutInflater().inflate(
                                                        R.layout.satinfofromgroundstationtabella, null);
                                                mainLayout.addView(groundStationView);
                                                angleLayout = (LinearLayout) groundStationView
                                                        .findViewById(R.id.layoutTabellaFromGround);
                                                azimuthText = (TextView) groundStationView.findViewById(R.id.tbl_txtAzim);
                                                elevationText = (TextView) groundStationView.findViewById(R.id.tbl_txtElev);
                                                inclinationText = (TextView) groundStationView.findViewById(R.id.tbl_txtRange);
                                            }
                                        } else {
                                            // Closing path: undoes the views added above and
                                            // clears the flags so the tick stops writing to the
                                            // panels.
                                            if (satellite != null) {
                                                if (satellite.getAlt() < 1) {
                                                    alertContainer.removeView(alertView);
                                                }
                                            }

                                            infoShown = false;
                                            tableShown = false;
                                            mapShown = false;

                                            satelliteSelected = false;
                                            LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainlayout3d);
                                            mainLayout.removeView(headerView);
                                            if (satellites.size() > 1) {
                                                mainLayout.removeView(tab3D);
                                            } else {
                                                mainLayout.removeView(bottomPanel);
                                            }
                                            if (groundStation != null) {
                                                groundStationShown = false;
                                                LinearLayout fromGroundLayout = (LinearLayout) findViewById(R.id.mainlayout3d);
                                                fromGroundLayout.removeView(groundStationView);
                                            }
                                        }
                                    }
                                }
                            });
                        } else {
                            // Landscape has no panels. Sun and ground-station marks toast their
                            // coordinates; a satellite mark draws its track and toasts the time to
                            // its next illumination change.
                            runOnUiThread(new Runnable() {

                                public void run() {
                                    String labelSun = getResources().getString(R.string.etichetta_sun_titolo);
                                    if (mark.getLabel().equals(labelSun)) {

                                        sunPosition = GlobalSilvio.calcola_posizione_sole((GlobalSilvio.getJDofDateObject(new Date())));
                                        LatLng sunPos = new LatLng(sunPosition.getLat() * 180 / Math.PI, sunPosition.getLon() * 180 / Math.PI);
                                        double sLat = Math.round(sunPos.latitude * 100.0) / 100.0;
                                        double sLon = Math.round(sunPos.longitude * 100.0) / 100.0;
                                        String infoSun = "Lat: " + sLat + " - Lon: " + sLon;
                                        Toast.makeText(MainActivity3D.this, infoSun, Toast.LENGTH_LONG)
                                                .show();
                                    } else if (groundStation != null && mark.getLabel().equals(groundStation.getNomeLocalita())) {
                                        double infoLat = Math.round(groundStation.getDegLat() * 100.0) / 100.0;
                                        double infoLon = Math.round(groundStation.getDegLon() * 100.0) / 100.0;
                                        String infoGroundStation = "Lat: " + infoLat + " - Lon: " + infoLon;
                                        Toast.makeText(MainActivity3D.this, infoGroundStation, Toast.LENGTH_LONG)
                                                .show();
                                    } else
                                        solarInfoForLandscape(mark.getSatcliccato());
                                }
                            });

                        }
                        return false;
                    }

                }, true);

                // These marks are added only outside the category path; the ground mark may be
                // null when no city is saved.
                if (!CurrentSatList.isCallFrom3D()) {
                    if (groundStationMark != null) marksRenderer.addMark(groundStationMark);
                    marksRenderer.addMark(satMark);
                    marksRenderer.addMark(sunMark);
                }
            }
        };
    }

	TextView velText;

	/**
	 * Posts the period of CurrentSatList's satellite to txtSatPeriod, e.g. 92.68 minutes shows as
	 * "93 min"; nothing changes while the panel is not inflated.
	 */
	private void getPeriodoSatCorrente(){

		final String etichettaPeriod = getResources().getString(R.string.txt_period);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (txtSatPeriod!=null){
					txtSatPeriod.setText(etichettaPeriod+Math.round(CurrentSatList.getSat().getPeriod())+" min");
				}

			}
		});
	}

	/**
	 * Receives orientation changes handled by the activity itself. A single satellite gets its
	 * mark rebuilt without the tap hint in landscape and with it in portrait, and a running
	 * animation is stopped so the globe returns to real time.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if(newConfig.orientation== Configuration.ORIENTATION_LANDSCAPE){
			if (satellites.size()==1){
				globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(rigeneraSatToglieDicituraClick(), true);
			}
			runOnUiThread(new Runnable() {
				// Resetting tableShown makes the view removal run once per shown table.
				@Override public void run() { if (tableShown) {tableShown=false;
					mapShown=false;
					infoShown=false;
					LinearLayout layout3d = (LinearLayout) findViewById(R.id.mainlayout3d);
					layout3d.removeView(headerView);
					// In landscape tab3D is removed for a fleet or several satellites, and
					// bottomPanel is removed in every case; removing a view that is not attached
					// does nothing.
					if (fleetLoaded||satellites.size()>1){layout3d.removeView(tab3D);}

					layout3d.removeView(bottomPanel);
					if (groundStation!=null) {groundStationShown=false;layout3d.removeView(groundStationView);}
			}}
			});
		}
		else{
			if (satellites.size()==1){globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(rigeneraSatMetteDicituraClick(), true); }
		}
		// Rotating during animation returns to real time: the simulated clock is dropped, the
		// track buffer cleared and the globe redrawn, then animating and animationPaused are
		// reset.
		if (animating){
			isFleetMode=true;
			timeNow = new Date();
			timeAnimazione=null;
			linkedlistLLA.clear();
			globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(refreshGlobe(), true);
			animationPaused=false;
			animating=false;
		}
	}

	/**
	 * Rebuilds the marks with plain names for landscape. Each iteration removes all marks and
	 * re-adds ground, sun and that satellite's mark, so with several satellites only the last
	 * iteration's marks would remain; the caller runs it only when the set holds one satellite.
	 */
	private GTask rigeneraSatToglieDicituraClick() {

		return new GTask() {
			@Override
			public void run(G3MContext context) {
				for (SatelliteSilvio s : satellites) {
					String titolo = s.getNome();

					// Before the first tick currentPosition is null and the placeholder at 12°,
					// -5° is used.
					if (currentPosition != null) {
						satMark = new Mark(titolo, markLabelFontSize, satIconUrl,
								new Geodetic3D(Angle.fromDegrees(currentPosition.getLat()), Angle.fromDegrees(currentPosition.getLon()), currentPosition.getAlt() * 1000.), AltitudeMode.ABSOLUTE, 1);
					} else {
						satMark = new Mark(titolo, markLabelFontSize, satIconUrl,
								new Geodetic3D(Angle.fromDegrees(12.), Angle.fromDegrees((-5.)), 10.), AltitudeMode.ABSOLUTE, 1);
					}
					marksRenderer.removeAllMarks();
					if (groundStation != null) {
						groundStationMark = new Mark(groundStation.getNomeLocalita(), markLabelFontSize, groundStationIconUrl,
								new Geodetic3D(Angle.fromDegrees(groundStation.getDegLat()), Angle.fromDegrees(groundStation.getDegLon()), groundStation.getAltitude()), AltitudeMode.ABSOLUTE, 1);
					}
					// The sun is placed for the satellite's on-board time, converted from radians
					// to degrees.
					sunPosition = GlobalSilvio.calcola_posizione_sole(s.getTimeOnBoardInJD());

					LatLng LLsun = new LatLng((sunPosition.getLat() * 180) / Math.PI, (sunPosition.getLon() * 180) / Math.PI);
					sunMark = new Mark(getResources().getString(R.string.etichetta_sun_titolo),
							markLabelFontSize, sunIconUrl, new Geodetic3D(Angle.fromDegrees(LLsun.latitude), Angle.fromDegrees(LLsun.longitude), 00.), AltitudeMode.ABSOLUTE, 1);

					if (groundStationMark != null) marksRenderer.addMark(groundStationMark);
					marksRenderer.addMark(sunMark);
					marksRenderer.addMark(satMark);

				}
			}

		};
	}

	/**
	 * Same rebuild as rigeneraSatToglieDicituraClick but with the portrait tap hint as a second
	 * label line.
	 */
	private GTask rigeneraSatMetteDicituraClick() {

		return new GTask() {
			@Override
			public void run(G3MContext context) {
				for (SatelliteSilvio s : satellites) {
					String titolo = s.getNome() + "\n"+getResources().getString(R.string.info_sat_scopri);
					if (currentPosition != null) {
						satMark = new Mark(titolo, markLabelFontSize, satIconUrl,
								new Geodetic3D(Angle.fromDegrees(currentPosition.getLat()), Angle.fromDegrees(currentPosition.getLon()), currentPosition.getAlt() * 1000.), AltitudeMode.ABSOLUTE, 1);
					} else {
						satMark = new Mark(titolo, markLabelFontSize, satIconUrl,
								new Geodetic3D(Angle.fromDegrees(12.), Angle.fromDegrees((-5.)), 10.), AltitudeMode.ABSOLUTE, 1);
					}
					marksRenderer.removeAllMarks();
					if (groundStation != null) {
						groundStationMark = new Mark(groundStation.getNomeLocalita(), markLabelFontSize, groundStationIconUrl,
								new Geodetic3D(Angle.fromDegrees(groundStation.getDegLat()), Angle.fromDegrees(groundStation.getDegLon()), groundStation.getAltitude()), AltitudeMode.ABSOLUTE, 1);
					}
					sunPosition = GlobalSilvio.calcola_posizione_sole(s.getTimeOnBoardInJD());

					LatLng LLsun = new LatLng((sunPosition.getLat() * 180) / Math.PI, (sunPosition.getLon() * 180) / Math.PI);
					sunMark = new Mark(getResources().getString(R.string.etichetta_sun_titolo),
							markLabelFontSize, sunIconUrl, new Geodetic3D(Angle.fromDegrees(LLsun.latitude), Angle.fromDegrees(LLsun.longitude), 00.), AltitudeMode.ABSOLUTE, 1);

					if (groundStationMark != null) marksRenderer.addMark(groundStationMark);
					marksRenderer.addMark(sunMark);
					marksRenderer.addMark(satMark);

				}
			}

		};
	}

	/**
	 * Clears every trail and mark, then re-adds the sun and, when set, the ground station so they
	 * stay visible while a new fleet loads. Footprints are cleared only when enabled.
	 */
	private GTask cancellaSatTrackAndMarkCorrente() {

		return new GTask() {
			@Override
			public void run(G3MContext context) {
				trailsRenderer.removeAllTrail();
				marksRenderer.removeAllMarks();
				// Without a previous sun position it is computed from the current satellite's
				// time, which requires the satellite field to be set.
				if (sunPosition==null){sunPosition = GlobalSilvio.calcola_posizione_sole(satellite.getTimeOnBoardInJD());}

				LatLng LLsun = new LatLng((sunPosition.getLat() * 180) / Math.PI, (sunPosition.getLon() * 180) / Math.PI);
				sunMark = new Mark(getResources().getString(R.string.etichetta_sun_titolo),
						markLabelFontSize, sunIconUrl, new Geodetic3D(Angle.fromDegrees(LLsun.latitude), Angle.fromDegrees(LLsun.longitude), 00.), AltitudeMode.ABSOLUTE, 1);
				if (groundStation != null) {
					groundStationMark = new Mark(groundStation.getNomeLocalita(), markLabelFontSize, groundStationIconUrl,
							new Geodetic3D(Angle.fromDegrees(groundStation.getDegLat()), Angle.fromDegrees(groundStation.getDegLon()), groundStation.getAltitude()), AltitudeMode.ABSOLUTE, 1);
				}

				if (groundStationMark != null) marksRenderer.addMark(groundStationMark);
				marksRenderer.addMark(sunMark);

				if (footprintEnabled) {	elencoFootPrint.clear();shapesRenderer.removeAllShapes();}
			}
		};
	}

	//crea il mark per ogni satellite e li renderizza in un batch
	private GTask addMarksFleet() {

		// Propagates every satellite to timeNow, adds its mark and requests a 3 s camera flight to
		// 25,000 km above it, one request per satellite in iteration order. No footprints or
		// trails are drawn here.
		return new GTask() {
			@Override
			public void run(G3MContext context) {
				for (SatelliteSilvio s : satellites) {
					s.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(timeNow));
					s.calcola_dati_vettoriali(s.getTimeOnBoardInJD());
					LatLonAlt p = new LatLonAlt((s.getLat()*180)/Math.PI, (s.getLon()*180)/Math.PI, s.getAlt());
					satMark = new Mark(s.getNome(), markLabelFontSize, satIconUrl,
							new Geodetic3D(Angle.fromDegrees(p.getLat()), Angle.fromDegrees(p.getLon()), p.getAlt()*1000.), AltitudeMode.ABSOLUTE, 1);


					marksRenderer.addMark(satMark);
					Geodetic3D cameraGeodetic3D = new Geodetic3D( Angle.fromDegrees(p.getLat()), Angle.fromDegrees(p.getLon()), 25000000);
					globeWidget.setAnimatedCameraPosition(cameraGeodetic3D,  TimeInterval.fromMilliseconds(3000) );
				}
			}
		};

	}

	//satellite corrente
		private GTask adjustCameraToNewSat(final String nomeSatCorrente) {

			// Flies the camera over the satellite named nomeSatCorrente at timeNow: 65,000 km
			// above a deep-space satellite, 25,000 km above any other. A name with no match does
			// nothing.
			return new GTask() {
				@Override
				public void run(G3MContext context) {
					for (SatelliteSilvio s : satellites) {
						if (s.getNome().equals(nomeSatCorrente)){
							s.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(timeNow));
							s.calcola_dati_vettoriali(s.getTimeOnBoardInJD());
							LatLonAlt p = new LatLonAlt((s.getLat()*180)/Math.PI, (s.getLon()*180)/Math.PI, s.getAlt());
							Geodetic3D cameraGeodetic3D;

							if(s.isDeepSpace()){
								cameraGeodetic3D = new Geodetic3D( Angle.fromDegrees(p.getLat()), Angle.fromDegrees(p.getLon()), 65000000);
							}
							else{
								cameraGeodetic3D = new Geodetic3D( Angle.fromDegrees(p.getLat()), Angle.fromDegrees(p.getLon()), 25000000);
							}

							globeWidget.setAnimatedCameraPosition(cameraGeodetic3D,  TimeInterval.fromMilliseconds(3000) );
						}
					}
				}
			};
		}

	/**
	 * Full redraw: clears trails, marks and shapes, drops the banner, re-adds sun and ground
	 * marks, then for each satellite adds its mark unless animating, its footprint, the animation
	 * circle and its trail. Callers set timeNow before queuing it.
	 */
	private synchronized GTask refreshGlobe() {

		return new GTask() {
			@Override
			public void run(G3MContext context) {
				trailsRenderer.removeAllTrail();
				marksRenderer.removeAllMarks();
				shapesRenderer.removeAllShapes();

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (alertView!=null && alertContainer!=null) {alertContainer.removeView(alertView);}
					}
				});

				// Sun placeholder at 45°, 12°; the next tick moves it.
				sunMark = new Mark(getResources().getString(R.string.etichetta_sun_titolo),
						markLabelFontSize, sunIconUrl, new Geodetic3D(Angle.fromDegrees(45.), Angle.fromDegrees(12.), 0.), AltitudeMode.ABSOLUTE, 1);

				if (groundStation !=null) {
					groundStationMark = new Mark(groundStation.getNomeLocalita(), markLabelFontSize, groundStationIconUrl,
							new Geodetic3D(Angle.fromDegrees(groundStation.getDegLat()), Angle.fromDegrees(groundStation.getDegLon()), groundStation.getAltitude()), AltitudeMode.ABSOLUTE, 1);
				}
				if (groundStationMark != null) marksRenderer.addMark(groundStationMark);
				marksRenderer.addMark(sunMark);
				trackIsOn=true;
				// The footprint list is rebuilt here so that the tick's name lookup finds the new
				// circles.
				elencoFootPrint.clear();
				LatLonAlt p = null;
				for (SatelliteSilvio s : satellites) {

					s.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(timeNow));
					s.calcola_dati_vettoriali(s.getTimeOnBoardInJD());

					p = new LatLonAlt((s.getLat()*180)/Math.PI,(s.getLon()*180)/Math.PI, s.getAlt());

					Geodetic3D g3 = new Geodetic3D(Angle.fromDegrees(p.getLat()), Angle.fromDegrees(p.getLon()), p.getAlt()*1000.);
					// While animating no satellite marks are added, so outside a fleet the red
					// circles stand in for them.
					if (!animating) {
						satMark = new Mark(s.getNome(), markLabelFontSize, satIconUrl,
								g3, AltitudeMode.ABSOLUTE, 1);

						satMark.setMinDistanceToCamera(0.);

						marksRenderer.addMark(satMark);

						// With exactly one satellite the camera flies over it in 3 s at 25,000 km.
						if (satellites.size() == 1) {
							Geodetic3D cameraGeodetic3D = new Geodetic3D(Angle.fromDegrees(p.getLat()), Angle.fromDegrees(p.getLon()), 25000000);
							globeWidget.setAnimatedCameraPosition(cameraGeodetic3D, TimeInterval.fromMilliseconds(3000));
						}
					}

					// A fresh list is returned, so the shared buffer is not touched.
					LinkedList<LatLonAlt> trackPoints = fillLinkedListLLARefresh(s);


					// Footprints only for near-Earth satellites with periods under 180 minutes;
					// the radius starts at 1 m and the tick resizes it.
					if (footprintEnabled && !s.isDeepSpace() && s.getPeriod() < 180.0) {
						Geodetic3D g3Footprint = new Geodetic3D(Angle.fromRadians(s.getLat()), Angle.fromRadians(s.getLon()), 0.);

						SatelliteSilvio.calculate_dist_horizon(s.getAlt());

						Color colorePieno = Color.parseFootPrintColor(codColoreFootprintFromSettings);
						CircleShape cerchioPallinoSat = new CircleShape(g3Footprint, AltitudeMode.ABSOLUTE, 1, colorePieno);
						cerchioPallinoSat.setSat(s);
						elencoFootPrint.add(cerchioPallinoSat);
						shapesRenderer.addShape(cerchioPallinoSat);

					}

					// During animation the satellite is shown as a red circle of 1.0e5 m (100 km)
					// radius; outside animation the previous circle is removed in fleet, forced or
					// multi-satellite mode.
					if (animating && !fleetLoaded) {
						Color colorePallino = Color.newFromRGBA(255, 0, 0, 255);
						pallinoSatForAnimation = new CircleShape(g3, AltitudeMode.ABSOLUTE, 1.0e5f, colorePallino);
						shapesRenderer.addShape(pallinoSatForAnimation);
					} else {
						if (fleetLoaded || forceSingleSat || satellites.size() > 1) {
							shapesRenderer.removeShape(pallinoSatForAnimation);
						}
					}


					Trail satTrailDaBolt;

					// Forced single-satellite and category modes give each trail a random color;
					// otherwise the trail is green and the reused satTrail is emptied.
					if (forceSingleSat||CurrentSatList.isCallFrom3D()) {

						Color randomColor = generaRandomColor();
						satTrailDaBolt = new Trail(randomColor, 1.5e4f, 0.0f);
					} else {
						satTrailDaBolt = new Trail(Color.green(), 1.5e4f, 0.0f);
						if (satTrail != null) {
							satTrail.clear();
						}
					}

					// While paused no trail is drawn; otherwise the track is added and the shared
					// buffer cleared for its next user.
					if (!animationPaused) {
						for (int i = 0; i < trackPoints.size(); i++) {
							Geodetic3D g3_Track = new Geodetic3D(Angle.fromDegrees(trackPoints.get(i).getLat()), Angle.fromDegrees(trackPoints.get(i).getLon()), trackPoints.get(i).getAlt() * 1000);
							satTrailDaBolt.addPosition(g3_Track);
						}
						trailsRenderer.addTrail(satTrailDaBolt);
						linkedlistLLA.clear();
					}
				}
			}
		};
	}

	/**
	 * Redraws the single green trail from the shared buffer, which the tick refilled from the
	 * animated time; the trail object is created the first time it is needed.
	 */
	private GTask cancellaTrack() {

		return new GTask() {
			@Override
			public void run(G3MContext context) {
				trailsRenderer.removeAllTrail();
				if (satTrail==null){satTrail = new Trail(Color.green(), 1.5e4f, 0.0f);}
				satTrail.clear();
				for (int i=0;i<linkedlistLLA.size();i++){
					Geodetic3D g3 = new Geodetic3D(Angle.fromDegrees(linkedlistLLA.get(i).getLat()),Angle.fromDegrees(linkedlistLLA.get(i).getLon()),linkedlistLLA.get(i).getAlt()*1000) ;
					satTrail.addPosition(g3);
				}
				trailsRenderer.addTrail(satTrail);
			}
		};
	}

    final URL groundIconUrl = new URL("file:///" + "ic_casa_red_small.png");

    // == ANIMAZIONI

    private GTask refreshGlobeConAnimazInserita() {

        // Redraw used when a satellite is added during animation. It otherwise mirrors
        // refreshGlobe, except that footprint circles get their horizon radius right away.
        return new GTask() {
            @Override
            public void run(G3MContext g3MContext) {

                // Because animating is set false first, every later check in this task sees false:
                // marks and trails are drawn, the trail gets a random color, no red circle is
                // created, and the field stays false for later ticks.
                animating = false;

                // pulisco il canvas
                trailsRenderer.removeAllTrail();
                marksRenderer.removeAllMarks();
                shapesRenderer.removeAllShapes();

                sunMark = new Mark(
                        getResources().getString(R.string.etichetta_sun_titolo)
                        , markLabelFontSize, sunIconUrl,
                        new Geodetic3D(Angle.fromDegrees(45), Angle.fromDegrees(12), 0 ),
                        AltitudeMode.ABSOLUTE,
                        1);

                if(groundStation != null) {
                    groundStationMark = new Mark(
                            MainActivity3D.groundStation.getNomeLocalita()
                            , markLabelFontSize, groundIconUrl,
                            new Geodetic3D(Angle.fromDegrees(MainActivity3D.groundStation.getDegLat()),
                                    Angle.fromDegrees(MainActivity3D.groundStation.getDegLon())
                                    , MainActivity3D.groundStation.getAltitude()),
                            AltitudeMode.ABSOLUTE,
                            1);
                }

                if (groundStationMark != null) marksRenderer.addMark(groundStationMark);
                marksRenderer.addMark(sunMark);
                trackIsOn = true;

                elencoFootPrint.clear();

                // ricostruisco i satelliti
                for (SatelliteSilvio sat : satellites) {

                    sat.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(timeNow));

                    sat.calcola_dati_vettoriali(sat.getTimeOnBoardInJD());

                    LatLonAlt latlon =
                            new LatLonAlt(sat.getLat() * 180 / Math
                                    .PI, sat.getLon() * 180
                                    / Math.PI, sat.getAlt());

                    Geodetic3D pos = new Geodetic3D(
                            Angle.fromDegrees(latlon.getLat()), Angle.fromDegrees(latlon.getLon()), latlon.getAlt() * 1000);

                    if (!animating) {

                        satMark = new Mark(
                                sat.getNome(), markLabelFontSize, satIconUrl,
                                pos, AltitudeMode.ABSOLUTE, 1);

                        satMark.setMinDistanceToCamera(0);
                        marksRenderer.addMark(satMark);

                        // con un solo satellite zoommo sulla sua posizione
                        if (satellites.size() == 1) {
                            // Camera 25,000 km (25000 × 1000 m) above the only satellite.
                            Geodetic3D position = new Geodetic3D(
                                    Angle.fromDegrees(latlon.getLat()), Angle.fromDegrees(latlon.getLon()), 25000 * 1000);

                            globeWidget.setAnimatedCameraPosition(position, TimeInterval.fromMilliseconds(3000));

                        }
                    }

                    LinkedList<LatLonAlt> listaLLA = fillLinkedListLLARefresh(sat);

                    // FOOTPRINTS

                    if (footprintEnabled && !sat.isDeepSpace() && sat.getPeriod() < 180) {

                        Geodetic3D satCoord = new Geodetic3D(
                                Angle.fromRadians(sat.getLat()), Angle.fromRadians(sat.getLon()), 0);

                        // DISTANZA DALL'ORIZZONTE IN KM
                        double r = SatelliteSilvio.calculate_dist_horizon(sat.getAlt());

                        Color footPrintColor = Color.parseFootPrintColor(codColoreFootprintFromSettings);

                        // The footprint radius is the horizon distance in km times 1000, e.g.
                        // 2,300 km gives 2,300,000 m.
                        CircleShape footPrint = new CircleShape(
                                satCoord, AltitudeMode.ABSOLUTE, ((float) r * 1000), footPrintColor);

                        //assegno il satellite al footprint
                        footPrint.setSat(sat);

                        elencoFootPrint.add(footPrint);

                        shapesRenderer.addShape(footPrint);

                    }

                    // CERCHIO SAT in ANIMAZIONE SUL GLOBO
                    if(animating && !fleetLoaded){

                        Color coloreShape = Color.newFromRGBA(255, 0, 0, 255);

                        pallinoSatForAnimation = new CircleShape(
                                pos, AltitudeMode.ABSOLUTE, 100000, coloreShape);

                        shapesRenderer.addShape(pallinoSatForAnimation);

                    }else if(fleetLoaded || forceSingleSat || satellites.size()>1){

                        shapesRenderer.removeShape(pallinoSatForAnimation);

                    }

                    // TRACK
                    Trail trail;

                    // With animating already false this branch is not taken, so the else branch
                    // picks the color.
                    if (animating && !forceSingleSat && !CurrentSatList.isCallFrom3D()) {
                        Color color = Color.green();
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
     * Stop acts only while running or paused. It restores the idle icons, returns to real time by
     * nulling the simulated clock and clearing the track buffer, redraws the globe and resets
     * animationPaused, animating, animationRunning and paused.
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
            globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(refreshGlobe(), true);
            animationPaused = false;
            animating = false;
            animationRunning = false;
            paused = false;
        }
    }

    /**
     * Play: a fresh start leaves fleet and forced modes, sets the clock and redraws with animating
     * set so red circles replace the marks. A resume after pause only clears animationPaused,
     * keeping timeAnimazione where pause left it.
     */
    public void eventoPlay(View view) {

        if(!animationRunning ) {

            if (!animationPaused) {
                isFleetMode = false;
                fleetLoaded = false;
                // Leaving forced and fleet mode, together with clearing the category flag below,
                // sends the tick into its multi-satellite branch, the only one that advances the
                // simulated clock.
                forceSingleSat = false;
                ((ImageView) findViewById(R.id.play)).setImageResource(R.drawable.ic_action_play_blue);
                ((ImageView) findViewById(R.id.pause)).setImageResource(R.drawable.ic_action_pause);
                ((ImageView) findViewById(R.id.stop)).setImageResource(R.drawable.ic_action_stop);

                // The simulated clock starts now, so the sun button and the info panel can read
                // it before the first animated tick.
                timeAnimazione = new Date();
                animating = true;
                globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(refreshGlobe(), true);
                // Runs on the UI thread right away, while refreshGlobe above is only queued.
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
     * Pause acts only while running. animating stays true, so the tick keeps showing the animated
     * state but no longer advances the clock.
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

    /**
     * Opens the help screen and closes the drawer; apreInfoApp does the same.
     */
    public void apreAbout(View view) {
        Intent myIntent = new Intent(this, HelpMain.class);
        startActivity(myIntent);
        mDrawerLayout3D.closeDrawer(GravityCompat.START);
    }

    /**
     * Settings use request code 2, which onActivityResult ignores; the preferences read in
     * onCreate take effect the next time onCreate runs.
     */
    public void apreSettings(View view) {

        Intent intent = new Intent(this, SettingsActivity.class);
        startActivityForResult(intent, 2);

        mDrawerLayout3D.closeDrawer(GravityCompat.START);
    }

    public void apreDrawer(View view) {

        mDrawerLayout3D.openDrawer(GravityCompat.START);
    }

    /**
     * Home clears the category flag, finishes and starts OsmActivity with NEW_TASK and CLEAR_TOP.
     */
    public void backHome(View view) {

        CurrentSatList.setCallFrom3D(false);

        finish();
        Intent i = new Intent(this, OsmActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

    }

    /**
     * Opens info for the satellite field. The last info row for its name is shown in InfoActivity
     * with extras "info" and "nomesat"; "not found" or an empty string opens a browser page keyed
     * by the international designator instead.
     */
    public void apreInfo(View view) {

        // apro activity o apro browser ?
        SatelliteSilvio ssat = satellite;
        dbHelper = apreDB();

        cursor = dbHelper.getSatInfoFromSatNameFromDB(ssat.getNome());

        String satInfo = "";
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
            startActivity(browserIntent);

        } else {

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

    /**
     * Shows the globally selected TLE source; apreInfoTleSource is the variant that also checks
     * the satellite's own source.
     */
    public void apreInfoTleSourceOld(View view) {

        String toastMsg = getString(R.string.tle_source_label);

        if (tleSource.equals(TleSource.CELESTRACK)) {
            toastMsg = toastMsg + "Celestrack";
        } else {
            toastMsg = toastMsg + "Space-Track";
        }
        Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();

    }

    /**
     * The source of CurrentSatList's satellite decides first: "2" shows "My TLE", otherwise the
     * global setting names the provider.
     */
    public void apreInfoTleSource(View view) {

        String toastMsg = getString(R.string.tle_source_label);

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

    /**
     * Searches forward from now in 5-second steps until the eclipse condition differs from the
     * current one, then toasts the wait; the loop ends only when the condition changes.
     */
    public void solarInfoClick_old(View view) {

        //current time
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());

        String msgToast = "";
        if(! satellite.isDeepSpace()) {

            SatelliteSilvio.SunCondition cond = satellite.getSatEclipsCondition();

            boolean trovato = false;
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

                    // The gap is split into parts, e.g. 3,725,000 ms gives 3725 % 60 = 5 s, 62 %
                    // 60 = 2 m and 1 h, shown as "1h 2m 5s".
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

    /**
     * Counts down to the current satellite's next illumination change, starting from the animated
     * clock while animating and from now otherwise. The search is bounded by one orbital period.
     */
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
            // The period is cut to whole minutes, e.g. 92.7 becomes 92, which limits the search to
            // 92 × 60 / 5 = 1104 steps of 5 s.
            int min = (int) periodo;

            cal.add(Calendar.MINUTE, min);
            // oraTesta is one period ahead; it is both the argument to testSeSempreIlluminato and
            // the end of the search below.
            Date oraTesta = cal.getTime();


            //controllo se sempre illuminato
            if (GlobalSilvio.testSeSempreIlluminato(satellite, oraTesta)) {

                Toast toast = Toast.makeText(this, R.string.illumination_msg, Toast.LENGTH_LONG);
                toast.show();

            } else {


                // cal was advanced by one period above, so it is reset to the start time.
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

                // If no change is found before oraTesta the loop ends without a toast.
                while (trovato == false && cal.getTime().before(oraTesta)) {

                    satellite.calcola_dati_vettoriali(GlobalSilvio.getJDofDateObject(cal.getTime()));
                    satellite.testEclipsed(GlobalSilvio.getJDofDateObject(cal.getTime()));

                    if (satellite.getSatEclipsCondition() == cond) {
                        cal.add(Calendar.SECOND, 5);

                    } else {
                        trovato = true;

                        Date futuro = cal.getTime();

                        // The gap is measured from the same clock the search started from.
                        if (animating) {

                            timeNow =timeAnimazione;

                        } else {

                            timeNow = new Date();
                        }


                        long futuroTime = futuro.getTime();
                        long presenteTime = timeNow.getTime();

                        long diffDate = (futuroTime - presenteTime);

                        long diffSeconds = diffDate / 1000 % 60;
                        long diffMinutes = diffDate / (60 * 1000) % 60;
                        long diffHours = diffDate / (60 * 60 * 1000) % 60;

                        String msgToast = "";

                        // The message names the state that follows the current one: illuminated
                        // leads to penumbra, penumbra to umbra and umbra back to illuminated.
                        if (cond.equals(SatelliteSilvio.SunCondition.ILLUMINATED)) {

                            msgToast = getResources().getString(R.string.postSolarCountdownPenumbra);

                        } else if (cond.equals(SatelliteSilvio.SunCondition.PENUMBRA)) {

                            msgToast = getResources().getString(R.string.postSolarCountdownUmbra);

                        } else if (cond.equals(SatelliteSilvio.SunCondition.UMBRA)) {

                            msgToast = getResources().getString(R.string.postSolarCountdownIlluminated);
                        }


                        Toast toast;

                        // Hours are printed only when non-zero.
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
            // Deep-space satellites get the illumination message without any search.
            String messaggio = getResources().getString(R.string.illumination_msg);
            Toast toast = Toast.makeText(this, messaggio, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Landscape version of solarInfoClick for a touched satellite: it draws the track first and
     * always searches from the current time. A deep-space satellite has its trails removed and
     * gets no toast.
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

                Toast toast = Toast.makeText(this, R.string.illumination_msg, Toast.LENGTH_LONG);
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

        // Opens the search screen by name; NO_HISTORY keeps it off the back stack, and the chosen
        // name comes back to onActivityResult as "satDaAggiungere".
        Intent intent = new Intent(this, SatSearch3D.class);

        Bundle extras = new Bundle();
        extras.putString("SEARCH-TYPE", "BYNAME");
        intent.putExtras(extras);

        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // All three searches use request code 1, so their results share the same code; the
        // settings screen and the Play services dialog use 2.
        startActivityForResult(intent, 1);

    }

    /**
     * Same search screen keyed by catalogue number (SEARCH-TYPE BYCATNUMBER).
     */
    public void apreSatSearchByNoradId() {

        Intent intent = new Intent(this, SatSearch3D.class);

        // CARICO IL BUNDLE
        Bundle extras = new Bundle();
        extras.putString("SEARCH-TYPE", "BYCATNUMBER");
        intent.putExtras(extras);

        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivityForResult(intent, 1);

    }

    /**
     * Same search screen listing recent satellites (SEARCH-TYPE BYRECENT); the menus call it only
     * with the Celestrack source.
     */
    public void apreSatSearchByRecent() {

        Intent intent = new Intent(this, SatSearch3D.class);

        // CARICO IL BUNDLE
        Bundle extras = new Bundle();
        extras.putString("SEARCH-TYPE", "BYRECENT");
        intent.putExtras(extras);

        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivityForResult(intent, 1);

    }

	//icona della casa mostrata sul globo
	final URL homeIconUrl = new URL("file:///ic_casa_red_small.png");

	TextView txtInfo;

	/**
	 * Draws a random-colored trail for every satellite after removing all trails. Near-Earth
	 * satellites use the shared buffer, cleared after each one; deep-space ones use
	 * fillLinkedListLLARefresh, whose 360 points span one period.
	 */
	public void disegnaSatTrack() {
		linkedlistLLA.clear();

		trackIsOn = true;

		//rimuovo eventuali track presenti
		trailsRenderer.removeAllTrail();

		for (SatelliteSilvio silvio : satellites) {
			if (!silvio.isDeepSpace()) {
				fillLinkedListLLA(silvio);
				Trail trail = new Trail(generaRandomColor(), 15000, 0);
				for (int j = 0; j < linkedlistLLA.size(); j++) {
					trail.addPosition(new Geodetic3D(Angle.fromDegrees(linkedlistLLA.get(j).getLat()), Angle.fromDegrees(linkedlistLLA.get(j).getLon()), linkedlistLLA.get(j).getAlt()*1000));
				}
				trailsRenderer.addTrail(trail);
				linkedlistLLA.clear();
			}
			else {
				LinkedList<LatLonAlt> linked_temp = fillLinkedListLLARefresh(silvio);
				Trail trail = new Trail(generaRandomColor(), 15000, 0);
				for (int j = 0; j < linked_temp.size(); j++) {
					trail.addPosition(new Geodetic3D(Angle.fromDegrees(linked_temp.get(j).getLat()), Angle.fromDegrees(linked_temp.get(j).getLon()), linked_temp.get(j).getAlt()*1000));
				}
				trailsRenderer.addTrail(trail);
				linkedlistLLA.clear();
				linked_temp.clear();
			}
		}
	}

	/**
	 * Single-satellite version: removes every trail, then draws one only for a near-Earth
	 * satellite, so a deep-space satellite ends up with no trail.
	 */
	public void disegnaSatTrack(SatelliteSilvio silvio) {
		linkedlistLLA.clear();

		trackIsOn = true;

		//rimuovo eventuali track presenti
		trailsRenderer.removeAllTrail();

		if (!silvio.isDeepSpace()) {
			fillLinkedListLLA(silvio);
			Trail trail = new Trail(generaRandomColor(), 15000, 0);
			for (int j = 0; j < linkedlistLLA.size(); j++) {
				trail.addPosition(new Geodetic3D(Angle.fromDegrees(linkedlistLLA.get(j).getLat()), Angle.fromDegrees(linkedlistLLA.get(j).getLon()), linkedlistLLA.get(j).getAlt()*1000));
			}
			trailsRenderer.addTrail(trail);
			linkedlistLLA.clear();
		}
	}

	/**
	 * Toggles trails: removes them when on, redraws all of them when off.
	 */
	public void cancellaTutteLeTrack() {
		if(trackIsOn){
			trackIsOn = false;
			trailsRenderer.removeAllTrail();
		}
		else
			disegnaSatTrack();
	}

	//sceglie a caso uno dei primi 10 colori della lista
	private Color generaRandomColor() {
		// A new Random per call picks an index from 0 to 9.
		int index = new Random().nextInt(10);
		return colorList.get(index);
	}

	/**
	 * Handles only the search screens (code 1) with RESULT_OK. The chosen satellite replaces a
	 * loaded fleet or joins the current set, forced single-satellite mode is set, open panels
	 * close and the globe is redrawn.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 1) {
			if(resultCode == RESULT_OK) {
				LinearLayout mainlayout3d = findViewById(R.id.mainlayout3d);
				//Mi assicuro che il ForceSingle Sat sia impostato a true
				forceSingleSat = true;
				//AGGIUNGO SOLO UN SATELLITE

				//nel caso in cui ci
				//fosse una flotta di satelliti o un singolo satellite
				//da rimuovere
				//rimuovo la vista della tab dei 3D sat
				//dal layout se ci sono più di due satelliti
				//e se è stata caricata una flotta
				if(fleetLoaded && tableShown && satellites.size() > 1){
					mainlayout3d.removeView(tab3D);
				}
				//in questo caso cancello la flotta
				if(fleetLoaded) {
					fleetLoaded = false;
					satellites.clear();
				}

				// Name of the satellite picked in the search screen.
				String satDaAggiungere = intent.getStringExtra("satDaAggiungere");
				//cerco il nuovo satellite che ho salvato
				//nel db
				dbHelper = apreDB();
				Cursor mySatsCursor = dbHelper.getSatObjectFromSatNameFromDB(satDaAggiungere);
				SatelliteSilvio temp_satDatabase = null;
				if (mySatsCursor.moveToFirst()) {
					do {
						// Every matching row is built, propagated to now and passed to
						// add_elencoSat, which drops names already present, then stored as a
						// favourite.
						temp_satDatabase = new SatelliteSilvio(mySatsCursor.getString(0), mySatsCursor.getString(1), mySatsCursor.getString(2));
						double tempData4calcoli = SatelliteSilvio.getJDofDateObject(new Date());
						temp_satDatabase.setTimeOnBoardInJD(tempData4calcoli);
						temp_satDatabase.calcola_dati_vettoriali(temp_satDatabase.getTimeOnBoardInJD());
						add_elencoSat(temp_satDatabase);
						SharedPreferences preferenze = getSharedPreferences("IMPOSTAZIONI", Context.MODE_PRIVATE);
						FavouriteSatListManagement favouriteSatListManagement = new FavouriteSatListManagement(preferenze);
						favouriteSatListManagement.setValue(temp_satDatabase.getNome());
					} while (mySatsCursor.moveToNext());
				}
				//CHIUDO TUTTI I CURSOR E IL DB
				mySatsCursor.close();
				dbHelper.close();
				//refresh del globo
				if (tableShown == true) {
					tableShown = false;
					mapShown = false;
					infoShown = false;
					mainlayout3d.removeView(headerView);

					if(satellites.size() > 2)
						mainlayout3d.removeView(tab3D);
					else
						mainlayout3d.removeView(bottomPanel);

					if(groundStation != null){
						groundStationShown = false;
						mainlayout3d.removeView(groundStationView);
					}
				}
				// Not animating: a full redraw and then a camera flight to the new satellite,
				// queued in that order. Animating: the animation-aware redraw.
				if (animating == false) {
					globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(refreshGlobe(), true);
					globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(adjustCameraToNewSat(satDaAggiungere), true);

				}
				else
					globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(refreshGlobeConAnimazInserita(), true);
				// Rebuilds the menu, since forceSingleSat and fleetLoaded changed.
				invalidateOptionsMenu();
				//aggiorno la lista dei satelliti sull'header
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						txtTitolo.setText("SatOrbit (" + String.valueOf(satellites.size()) + " Sat)");
					}
				});
			}
		}

	}

	//aggiunge il satellite alla lista dei satelliti
	//se non ne è già presente uno con lo stesso nome
	private void add_elencoSat(SatelliteSilvio temp_satDatabase) {
		// Linear scan by name, so loading n satellites costs up to n(n-1)/2 comparisons, e.g.
		// about 11,000 for 150.
		Iterator<SatelliteSilvio> it = satellites.iterator();
		boolean alreadyInserted = false;
		while(it.hasNext()){
			if(it.next().getNome().equals(temp_satDatabase.getNome())){
				alreadyInserted = true;
				break;
			}
		}
		if(!alreadyInserted)
			satellites.add(temp_satDatabase);
	}

	/**
	 * Builds the action-bar menu from the TLE source and mode with the same three cases as
	 * apreMenuVert; menu.clear keeps items from piling up when it runs again.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		//CELESTRACK
		if(tleSource.equals(TleSource.CELESTRACK)) {
			if(forceSingleSat && !fleetLoaded) {
				// Inflate the menu; this adds items to the action bar if it is present.
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.popup_menu_3d, menu);
				inflater.inflate(R.menu.menu_track,menu);
			}
			else if(fleetLoaded){
				// Inflate the menu; this adds items to the action bar if it is present.
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.popup_menu_3d, menu);
				//Aggiungo la possibilità di eliminare la flotta caricata
				inflater.inflate(R.menu.menu_delete_fleet,menu);


				//Nel caso in cui sia stata caricata una flotta di piccole dimensioni
				//aggiungo la voce di menu che permette di vederne le tracce
				//all'interno del globo 3D
				if(smallFleet){
					inflater.inflate(R.menu.menu_track_small_fleet,menu);
				}


			}
			else{
				// Inflate the menu; this adds items to the action bar if it is present.
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.popup_menu_3d, menu);
			}
		}
		//SPACETRACK
		else{
			if(forceSingleSat && !fleetLoaded) {
				// Inflate the menu; this adds items to the action bar if it is present.
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.popup_menu_3d_spacetrack_favourite, menu);
				inflater.inflate(R.menu.menu_track,menu);
				menu.findItem(R.id.menuAllFavourite).setTitle(myfavlist);
			}
			else if(fleetLoaded){
				// Inflate the menu; this adds items to the action bar if it is present.
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.popup_menu_3d_spacetrack_favourite_fleet, menu);
				//Aggiungo la possibilità di eliminare la flotta caricata
				inflater.inflate(R.menu.menu_delete_fleet,menu);
				menu.findItem(R.id.menuAllFavourite).setTitle(myfavlist);
			}
			else{
				// Inflate the menu; this adds items to the action bar if it is present.
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.popup_menu_3d_spacetrack_favourite, menu);
				menu.findItem(R.id.menuAllFavourite).setTitle(myfavlist);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Runs before every display of the menu and rebuilds it with the same rules, so changes to
	 * forceSingleSat, fleetLoaded or smallFleet show up after invalidateOptionsMenu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		//CELESTRACK
		if(tleSource.equals(TleSource.CELESTRACK)) {
			if(forceSingleSat && !fleetLoaded) {
				// Inflate the menu; this adds items to the action bar if it is present.
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.popup_menu_3d, menu);
				inflater.inflate(R.menu.menu_track,menu);
			}
			else if(fleetLoaded){
				// Inflate the menu; this adds items to the action bar if it is present.
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.popup_menu_3d, menu);
				//Aggiungo la possibilità di eliminare la flotta caricata
				inflater.inflate(R.menu.menu_delete_fleet,menu);


				//Nel caso in cui sia stata caricata una flotta di piccole dimensioni
				//aggiungo la voce di menu che permette di vederne le tracce
				//all'interno del globo 3D
				if(smallFleet){
					inflater.inflate(R.menu.menu_track_small_fleet,menu);
				}


			}
			else{
				// Inflate the menu; this adds items to the action bar if it is present.
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.popup_menu_3d, menu);
			}
		}
		//SPACETRACK
		else{
			if(forceSingleSat && !fleetLoaded) {
				// Inflate the menu; this adds items to the action bar if it is present.
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.popup_menu_3d_spacetrack_favourite, menu);
				inflater.inflate(R.menu.menu_track,menu);
				menu.findItem(R.id.menuAllFavourite).setTitle(myfavlist);
			}
			else if(fleetLoaded){
				// Inflate the menu; this adds items to the action bar if it is present.
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.popup_menu_3d_spacetrack_favourite_fleet, menu);
				//Aggiungo la possibilità di eliminare la flotta caricata
				inflater.inflate(R.menu.menu_delete_fleet,menu);
				menu.findItem(R.id.menuAllFavourite).setTitle(myfavlist);
			}
			else{
				// Inflate the menu; this adds items to the action bar if it is present.
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.popup_menu_3d_spacetrack_favourite, menu);
				menu.findItem(R.id.menuAllFavourite).setTitle(myfavlist);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Dispatches action-bar items. Fleet items use a dedicated Celestrack loader or
	 * getFLEET4Spacetrack with a name; items with no Space-Track equivalent do nothing under that
	 * source but are still consumed by returning true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle menu-item selection
		int id = item.getItemId();


		switch (id) {
			// Under Space-Track the recent-satellites item hides itself instead.
			case R.id.action_recent_sat:
				if(tleSource == TleSource.CELESTRACK)
					apreSatSearchByRecent();
				else
					item.setVisible(false);
				return true;
			case R.id.action_add_new_sat:
				apreSatSearchByName();
				return true;
			case R.id.action_add_new_from_norad_id:
				apreSatSearchByNoradId();
				return true;
			case R.id.amateurRadio:

				if(tleSource.equals(TleSource.CELESTRACK))
					getAMATEURRADIOFleet();
				else
					getFLEET4Spacetrack("Amateur Radio");
				return true;
			case R.id.oneWeb:
				if(tleSource.equals(TleSource.CELESTRACK))
					getONEWEBFleet();
				return true;
			case R.id.starLink:
				if(tleSource.equals(TleSource.CELESTRACK))
					getSTARLINKFleet();
				return true;
			case R.id.action_delete_fleet:
				cancellaFlotta();
				return true;

			case R.id.action_track:
				cancellaTutteLeTrack();
				return true;
			//---------------------------------------------------------------------
			//NEW CATEGORIES
			//----------------------------------------------------------------------
			case R.id.menuAllFavourite:
				// The favourites loader runs whatever the TLE source.
				getAllFavouritListSpaceTrack();
				return true;
			case R.id.menuIridium:
				if(tleSource.equals(TleSource.CELESTRACK))
					getIRIDIUMFleet();
				else
					getFLEET4Spacetrack("Iridium");
				return true;
			case R.id.menuIridiumNEXT:
				if(tleSource.equals(TleSource.CELESTRACK))
					getIRIDIUMNextFleet();
				else
					getFLEET4Spacetrack("Iridium NEXT");
				return true;
			case R.id.menuOrbcomm:
				if(tleSource.equals(TleSource.CELESTRACK))
					getORBCOMMFleet();
				else
					getFLEET4Spacetrack("Orbcomm");
				return true;
			case R.id.menuGlobalstar:
				if(tleSource.equals(TleSource.CELESTRACK))
					getGLOBALSTARFleet();
				else
					getFLEET4Spacetrack("Globalstar");
				return true;
			case R.id.menuNoaa:
				if(tleSource.equals(TleSource.CELESTRACK))
					getNOAAFleet();
				else
					getFLEET4Spacetrack("NOAA");
				return true;
			case R.id.menuNavy:
				if(tleSource.equals(TleSource.CELESTRACK))
					getNAVYFleet();
				else
					getFLEET4Spacetrack("Navy");
				return true;
			case R.id.menuMilitary:
				if(tleSource.equals(TleSource.CELESTRACK))
					getMILITARYFleet();
				else
					getFLEET4Spacetrack("Military");
				return true;
			case R.id.menuCubesats:
				if(tleSource.equals(TleSource.CELESTRACK))
					getCUBESATSFleet();
				else
					getFLEET4Spacetrack("Cube Sats");
				return true;
			case R.id.action_add_sentinel:
				if(tleSource.equals(TleSource.CELESTRACK))
					getSENTINELFleet();
				return true;
			case R.id.action_add_proba:
				if(tleSource.equals(TleSource.CELESTRACK))
					getPROBAFleet();
				return true;
			case R.id.action_add_skymed:
				if(tleSource.equals(TleSource.CELESTRACK))
					getSKYMEDFleet();
				return true;
			//----------------------------------------------------------------
			// 2nd CATEGORY
			//------------------------------------------------------------------
			case R.id.action_add_new_from_cat: {
				// The category flag is read by onCreate, the initialization task and the
				// periodical task; play, home and back clear it.
				CurrentSatList.setCallFrom3D(true);

				Intent intent = new Intent(this, SatBrowserFirstCatActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

				this.startActivity(intent);
				return true;
			}
			case R.id.menu100:
				if(tleSource.equals(TleSource.CELESTRACK))
					getFleetFrom2ndCat("100 (or so) Brightest");
				return true;
			case R.id.menuEducation:
				if(tleSource.equals(TleSource.CELESTRACK))
					getFleetFrom2ndCat("Education");
				return true;
			case R.id.menuEngineering:
				if(tleSource.equals(TleSource.CELESTRACK))
					getFleetFrom2ndCat("Engineering");
				return true;
			case R.id.menuExperimental:
				if(tleSource.equals(TleSource.CELESTRACK))
					getFleetFrom2ndCat("Experimental");
				return true;
			case R.id.menuGeodetic:
				if(tleSource.equals(TleSource.CELESTRACK))
					getFleetFrom2ndCat("Geodetic");
				return true;
			case R.id.menuMisMilitary:
				if(tleSource.equals(TleSource.CELESTRACK))
					getFleetFrom2ndCat("Miscellaneous Military");
				return true;
			case R.id.menuMolnya:
				if(tleSource.equals(TleSource.CELESTRACK))
					getFleetFrom2ndCat("Molniya");
				return true;
			// Both this item and menuOther load the category "Other".
			case R.id.menuOtherCom:
				if(tleSource.equals(TleSource.CELESTRACK))
					getFleetFrom2ndCat("Other");
				return true;
			case R.id.menuRadar:
				if(tleSource.equals(TleSource.CELESTRACK))
					getFleetFrom2ndCat("Radar Calibration");
				return true;
			case R.id.menuRussianLeo:
				if(tleSource.equals(TleSource.CELESTRACK))
					getFleetFrom2ndCat("Russian LEO Navigation");
				return true;
			case R.id.menuSatNOGS:
				if(tleSource.equals(TleSource.CELESTRACK))
					getFleetFrom2ndCat("SatNOGS");
				return true;
			case R.id.menuSpace:
				if(tleSource.equals(TleSource.CELESTRACK))
					getFleetFrom2ndCat("Space & Earth Science");
				return true;
			case R.id.menuOther:
				if(tleSource.equals(TleSource.CELESTRACK))
					getFleetFrom2ndCat("Other");
				return true;
			case R.id.menuplanet:
				if(tleSource.equals(TleSource.CELESTRACK))
					getFleetFrom2ndCat("Planet");
				return true;
			case R.id.menudisaster:
				if(tleSource.equals(TleSource.CELESTRACK))
					getFleetFrom2ndCat("Disaster Monitoring");
				return true;
			case R.id.menuresources:
				if(tleSource.equals(TleSource.CELESTRACK))
					getFleetFrom2ndCat("Earth Resources");
				return true;
			case R.id.menuargos:
				if(tleSource.equals(TleSource.CELESTRACK))
					getFleetFrom2ndCat("ARGOS Data Collection System");
				return true;
			case R.id.menusarsat:
				if(tleSource.equals(TleSource.CELESTRACK))
					getFleetFrom2ndCat("Search & Rescue (SARSAT)");
				return true;
			case R.id.menuweather:
				if(tleSource.equals(TleSource.CELESTRACK))
					getFleetFrom2ndCat("Weather");
				return true;
			case R.id.menunoaa:
				if(tleSource.equals(TleSource.CELESTRACK))
					getFleetFrom2ndCat("NOAA");
				return true;
			case R.id.menuspire:
				if(tleSource.equals(TleSource.CELESTRACK))
					getFleetFrom2ndCat("Spire");
				return true;
			case R.id.menulast30:
				if(tleSource.equals(TleSource.CELESTRACK))
					getFleetFrom2ndCat("Last 30 Days' Launches");
				return true;
			case R.id.menustations:
				if(tleSource.equals(TleSource.CELESTRACK))
					getFleetFrom2ndCat("International Space Station");
				return true;
			case R.id.menutdrss:
				if(tleSource.equals(TleSource.CELESTRACK))
					getFleetFrom2ndCat("Tracking and Data Relay Satellite System (TDRSS)");
				return true;
			// Adding a fleet only clears trackIsOn, so the next track toggle draws the trails.
			case R.id.menuAddFleet:
				if(tleSource.equals(TleSource.CELESTRACK)) {
					trackIsOn = false;
				}
				return true;
			case R.id.action_delete:
				cancellaSatDaLista();
				return true;
			// Unknown items return false so the framework can handle them.
			default:
				return false;
		}
	}

    View deleteView;

    /**
     * Toggles the delete panel. Opening it closes the info panels, copies the set into satList and
     * lists it; tapping a row asks for confirmation before removing that satellite.
     */
    private void cancellaSatDaLista() {

        if (!deletePanelOpen) {

            deleteView = getLayoutInflater().inflate(R.layout.lista_3d_delete_sat, null);
            if (deleteView != null) {
                alertContainer.addView(deleteView);
                deletePanelOpen = true;
            }

            if (tableShown) {
                tableShown = false;
                mapShown = false;
                infoShown = false;
                LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainlayout3d);
                mainLayout.removeView(headerView);
                mainLayout.removeView(tab3D);
                if (groundStation != null) {
                    groundStationShown = false;
                    mainLayout.removeView(groundStationView);
                }
            }

            // The list lives inside the panel just added to alertContainer.
            deleteList = (ListView) alertContainer.findViewById(R.id.list);
            // A snapshot: later changes to the set don't reach this list, so deletion removes the
            // satellite from both explicitly.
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

                    final Dialog dialog = new Dialog(MainActivity3D.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.my_dialog);
                    String s  = getResources().getString(R.string.dialog_delete_3d);

                    TextView txt = (TextView) dialog.findViewById(R.id.txtMyDialog);
                    // Dialog text is the prompt plus the satellite name on a new line.
                    txt.setText(s + " \n" + deleteAdapter.getItem(position).getNome());

                    Button btnOK = (Button) dialog.findViewById(R.id.btnDialogOK);
                    btnOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (deleteView != null) {
                                alertContainer.removeView(deleteView);
                                deletePanelOpen = false;

                                // The adapter holds the same object references that were copied
                                // from the set, so removal targets that satellite.
                                satellites.remove(deleteAdapter.getItem(position));
                                // Only the first entry with a matching name is removed from
                                // satList and from the footprints; breaking right after each
                                // remove stops iteration over the changed list.
                                for (int i = 0; i < satList.size(); i++) {
                                    // se è il satellite cercato, lo rimuovo dalla lista e dalle footprint
                                    if (satList.get(i).getNome().equals(deleteAdapter.getItem(position).getNome())) {
                                        String nome = satList.get(i).getNome();
                                        satList.remove(i);
                                        if (footprintEnabled) {
                                            for (CircleShape circleShape : elencoFootPrint) {
                                                if (circleShape.getSat().getNome().equals(nome)) {
                                                    elencoFootPrint.remove(circleShape);
                                                    break;
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }

                                // The panel view is already removed; the globe redraw drops the
                                // deleted satellite's mark, trail and footprint, then the menu and
                                // title follow.
                                deleteAdapter.notifyDataSetChanged();

                                globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(refreshGlobe(), true);

                                invalidateOptionsMenu();

                                MainActivity3D.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        txtTitolo.setText("SatOrbit (" + satellites.size() + " Sat)");

                                    }
                                });

                            }

                            dialog.dismiss();
                        }
                    });

                    // Cancel closes the panel without deleting.
                    Button btnAnnulla = (Button) dialog.findViewById(R.id.btnDialogAnnulla);
                    btnAnnulla.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (deleteView != null) {
                                alertContainer.removeView(deleteView);
                                deletePanelOpen = false;
                            }

                            dialog.dismiss();
                        }
                    });

                    dialog.show();

                }
            });
        } else {

            // A second use of the delete action closes the panel.
            if (deleteView != null) {
                alertContainer.removeView(deleteView);
                deletePanelOpen = false;
            }

        }
    }

    @Override
    protected void onDestroy() {

        // Empties the shared category list so a later launch doesn't re-add these satellites.
        if (CurrentSatList.getElencoSatAddedFromCategory() != null) {
            if (CurrentSatList.getElencoSatAddedFromCategory().size() > 0) {
                CurrentSatList.getElencoSatAddedFromCategory().clear();
            }
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // After the default back handling the shared state is reset and OsmActivity is started
        // with NEW_TASK and CLEAR_TOP.
        super.onBackPressed();
        CurrentSatList.setCallFrom3D(false);
        linkedlistLLA.clear();

        if (CurrentSatList.getElencoSatAddedFromCategory() != null){
            if (CurrentSatList.getElencoSatAddedFromCategory().size() > 0){
                CurrentSatList.getElencoSatAddedFromCategory().clear();
            }
        }

        finish();
        Intent main = new Intent(MainActivity3D.this, OsmActivity.class);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        MainActivity3D.this.startActivity(main);
    }

    /**
     * Maps display rotation to a label: ROTATION_0 is "portrait", ROTATION_90 "landscape",
     * ROTATION_180 "reverse portrait", anything else "reverse landscape". Rotation is relative to
     * the device's natural orientation, so a device whose natural orientation is landscape still
     * returns "portrait" at ROTATION_0.
     */
    public String getRotation(Context context) {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return "portrait";
            case Surface.ROTATION_90:
                return "landscape";
            case Surface.ROTATION_180:
                return "reverse portrait";
            default:
                return "reverse landscape";
        }
    }

    /**
     * Colors the TLE age cell by thresholds in days on the absolute age. Deep-space, judged by
     * CurrentSatList's satellite: above 12 red, above 7 yellow, else green. Others: above 5 red,
     * above 2 yellow, else green; e.g. 3.4 days is yellow for a near-Earth satellite.
     */
    private void setColorTleAge(TextView dataCalc, double tleAge) {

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

    /**
     * Age of the TLE in days from day-of-year values only. Now is the local day plus the fraction
     * of the day, e.g. day 45 at 12:00:00 gives 45.5, and a TLE epoch of 40.25 then gives 5.25
     * days.
     */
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
        // An epoch later in the year than today is read as last year's: epoch 360.0 and now 5.5
        // give 365 − 360 + 5.5 = 10.5 days.
        if (epochdaysSat > epochdays) {
            // vado al TLE dell'anno precedente
            tleAge = 365 - epochdaysSat + epochdays;
        } else {
            // calcola l'eta' del TLE in giorni (usa solo il campo epochdays del TLE)
            tleAge = epochdays - epochdaysSat;
        }
        return tleAge;
    }

    /**
     * Fills the shared buffer with one orbit of points starting at the satellite's on-board time:
     * 360 points, or 200 when the period exceeds 400 minutes. The step is whole seconds: a
     * 92-minute period gives 5520 / 360 = 15 s, covering 5400 s; a 1436-minute period gives 86160
     * / 200 = 430 s.
     */
    public synchronized void fillLinkedListLLA(SatelliteSilvio sat) {

        int point = 360;
        int period = (int) sat.getPeriod();
        if (period > 400) {
            point = 200;
        }
        int t = Math.round(period * 60 / point);

        // Nothing is added when the buffer already holds points; the on-board time is still reset
        // to now at the end.
        if (linkedlistLLA.size() == 0) {

            // While animating the on-board time is left as the caller set it, so the track starts
            // at the simulated instant.
            if (!animating) {
                sat.setTimeOnBoardInJD(GlobalSilvio.getJDofDateObject(new Date()));
            }

            for (int i = 0; i < point; i++) {

                sat.calcola_dati_vettoriali(sat.getTimeOnBoardInJD());

                LatLonAlt currentLatLon = new LatLonAlt();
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
     * Earlier variant: deep-space satellites get 360 points 240 s apart (86,400 s); others get
     * period × 6 points 10 s apart, e.g. 92 minutes gives 552 points over 5520 s.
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
     * Same sampling as fillLinkedListLLA but into a new list it returns, leaving the shared buffer
     * alone, and with 360 points for every period. The period is cut to whole minutes before the
     * step is computed: 92.7 minutes gives 5520 / 360 = 15 s.
     */
    public synchronized LinkedList<LatLonAlt> fillLinkedListLLARefresh(SatelliteSilvio satellite) {
        int point = 360;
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
     * Returning variant of fillLinkedListLLA_old with the same deep-space and 10-second rules.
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

    TextView lonText;

    /**
     * Velocity magnitude from the last propagation; the panel multiplies it by 3600 and labels it
     * km/h.
     */
    double speed;

    boolean centerCamera = true;

    /**
     * Illumination text written by the tick and read by its UI runnables.
     */
    String solarConditionText = "";

    boolean showSatInfo = false;

    final URL cityIconUrl = new URL("file:///ic_casa_red_small.png");

    boolean singleSatSelected = false;

    float markFontSize = 20;

    /**
     * Periodical task run every second on the renderer thread. Each tick sets timeNow and takes
     * either the multi-satellite branch or the single-satellite branch; the first returns at its
     * end, so only one branch runs per tick.
     */
    private PeriodicalTask updateTime3DPeriodicaLtask() {
        return new PeriodicalTask(TimeInterval.fromSeconds(1), new GTask() {

            @Override
            public void run(G3MContext context) {

                // counter only grows; its value 1 marks the first tick.
                counter++;

                timeNow=new Date();

                try {

                    if(!singleSatSelected && !forceSingleSat && !CurrentSatList.isCallFrom3D()) {// multi-satellite mode

                        synchronized (this) {



                                // The satellite field is reassigned on each iteration; each
                                // satellite moves its own mark, and the info panel follows the
                                // touched one.
                                boolean orologioAvanzato = false;
                                for (SatelliteSilvio sat : satellites) {
                                    satellite = sat;

                                    if (satellite != null) {
                                        if (animating) {
                                            if (!animationPaused) {
                                                // The buffer is cleared so fillLinkedListLLA
                                                // rebuilds this satellite's track from the animated
                                                // instant; cancellaTrack later draws whatever the
                                                // buffer holds.
                                                linkedlistLLA.clear();
                                                Calendar c = Calendar.getInstance();
                                                // Play sets timeAnimazione to the wall-clock time,
                                                // so the simulated clock starts from there; a null
                                                // clock starts from the current time.
                                                if (timeAnimazione != null) {
                                                    c.setTime(timeAnimazione);
                                                } else {
                                                    c.setTime(new Date());
                                                }
                                                // Each tick moves the simulated clock forward by six
                                                // seconds per seekbar step, once for the whole set,
                                                // so every satellite shares the same instant. With
                                                // progress 10, one real second advances the
                                                // animation by 60 s. With progress 0 the clock stays
                                                // frozen.
                                                if (!orologioAvanzato) {
                                                    c.add(Calendar.SECOND, seekbar.getProgress() * 6);
                                                    timeAnimazione = c.getTime();
                                                    orologioAvanzato = true;
                                                }
                                                // The on-board time is set to the simulated clock
                                                // before filling so the track starts there.
                                                satellite.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(timeAnimazione));
                                                fillLinkedListLLA(satellite);
                                                // Set again because fillLinkedListLLA resets the
                                                // on-board time to now at its end.
                                                satellite.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(timeAnimazione));

                                            }
                                        } else {
                                            // Real-time mode propagates to the tick's timeNow.
                                            satellite.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(timeNow));
                                        }



                                        if (animating) {
                                            satellite.calcola_dati_vettoriali(satellite.getTimeOnBoardInJD() );
                                            satellite.testEclipsed(satellite.getTimeOnBoardInJD());
                                        } else {
                                            satellite.calcola_dati_vettoriali(satellite.getTimeOnBoardInJD());
                                            satellite.testEclipsed(satellite.getTimeOnBoardInJD());
                                        }
                                        // Speed for the info panel.
                                        speed = SGP4utils.mag(satellite.getVel());
                                        // The sun follows the satellite's time, so during
                                        // animation it moves with the simulated clock.
                                        sunPosition = GlobalSilvio.calcola_posizione_sole(satellite.getTimeOnBoardInJD());
                                        LatLng sunPos = new LatLng((sunPosition.getLat() * 180 / Math.PI), (sunPosition.getLon() * 180 / Math.PI));
                                        if (sunMark == null) {
                                            sunMark = new Mark(getResources().getString(R.string.etichetta_sun_titolo), markFontSize, sunIconUrl, new Geodetic3D(Angle.fromDegrees(sunPos.latitude), Angle.fromDegrees(sunPos.longitude), 0), AltitudeMode.ABSOLUTE, 1);
                                        } else {
                                            sunMark.setPosition(new Geodetic3D(Angle.fromDegrees(sunPos.latitude), Angle.fromDegrees(sunPos.longitude), 0));
                                        }

                                        // Degrees and km, shared with the mark rebuild tasks that
                                        // run on rotation.
                                        currentPosition = new LatLonAlt(satellite.getLat() * 180 / Math.PI, satellite.getLon() * 180 / Math.PI, satellite.getAlt());

                                        if (MYCITY != null) {
                                            groundStationMark = new Mark(cityIconUrl, new Geodetic3D(Angle.fromDegrees(MYCITY.getLat()), Angle.fromDegrees(MYCITY.getLon()), 0), AltitudeMode.ABSOLUTE, 1);
                                        }

                                        String etichettaOraStringa = getResources().getString(R.string.etichetta_3d_local_hour);
                                        // Illumination label from the eclipse state set by
                                        // testEclipsed above.
                                        if (satellite.getSatEclipsCondition().equals(SatelliteSilvio.SunCondition.ILLUMINATED))
                                            solarConditionText = getResources().getString(R.string.dicituraSolarSatIlluminato);
                                        else if (satellite.getSatEclipsCondition().equals(SatelliteSilvio.SunCondition.PENUMBRA))
                                            solarConditionText = getResources().getString(R.string.dicituraSolarSatPenumbra);
                                        else if (satellite.getSatEclipsCondition().equals(SatelliteSilvio.SunCondition.UMBRA))
                                            solarConditionText = getResources().getString(R.string.dicituraSolarSatUmbra);


                                        // The mark of this satellite is the one whose label's first
                                        // line is its name, as the mark-touch listener matches it.
                                        Mark markSat = satMark;
                                        for (Mark mark : marksRenderer.get_marks()) {
                                            if (mark.getLabel() != null && mark.getLabel().split("\n")[0].equals(sat.getNome())) {
                                                markSat = mark;
                                            }
                                        }

                                        // During animation the header label shows the satellite
                                        // name with the simulated local date and time; in real
                                        // time it shows only the local time.
                                        if (animating) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (timeAnimazione != null) {
                                                        String dataAttuale = GlobalSilvio.getFormatDateFromCurrentLocaleShort(timeAnimazione);
                                                        timeFormat.setTimeZone(TimeZone.getDefault());
                                                        String dateFormatted = timeFormat.format(timeAnimazione);
                                                        if (txtLabelSpeed != null)
                                                            txtLabelSpeed.setText(Html.fromHtml("<font color='#00FF00'><b>" + satellite.getNome() + " - </b></font><font color='#33B5E5'><b>" + etichettaOraStringa + " " + dataAttuale + " - </b></font><font color='#FF0000'><b>" + dateFormatted + "</b></font>"));
                                                    }

                                                }
                                            });
                                            // The matched mark moves to the new position with
                                            // altitude converted from km to m.
                                            markSat.setPosition(new Geodetic3D(Angle.fromDegrees(currentPosition.getLat()), Angle.fromDegrees(currentPosition.getLon()), currentPosition.getAlt() * 1000));
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    timeFormat.setTimeZone(TimeZone.getDefault());
                                                    String dateFormatted = timeFormat.format(timeNow);
                                                    if (txtLabelSpeed != null)
                                                        txtLabelSpeed.setText(Html.fromHtml("<font color='#33B5E5'><b>" + etichettaOraStringa + " " + dateFormatted + "</b></font>"));
                                                }
                                            });

                                            markSat.setPosition(new Geodetic3D(Angle.fromDegrees(currentPosition.getLat()), Angle.fromDegrees(currentPosition.getLon()), currentPosition.getAlt() * 1000));

                                        }



                                        // Hemisphere letters come from the signs while the panel
                                        // shows absolute values, e.g. -33.868 becomes "33.87S".
                                        cardinalPoint = getPuntoCardinale(currentPosition.getLat(), currentPosition.getLon());
                                        String dicituraLat = "Lat: " + Math.abs(Math.round(currentPosition.getLat() * 100.0) / 100.0) + cardinalPoint.getLat();
                                        String dicituraLon = " Lng: " + Math.abs(Math.round(currentPosition.getLon() * 100.0) / 100.0) + cardinalPoint.getLon();
                                        String dicituraAlt = " Alt: " + Math.abs(Math.round(satellite.getAlt() * 100.0) / 100.0) + " km";

                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                // The info panel is refreshed only while infoShown
                                                // is set, and only for the touched satellite. The
                                                // angle panel below has its own independent condition.
                                                if (infoShown && sat == CurrentSatList.getSat()) {
                                                    txtLabelSolar.setText(solarConditionText); txtLabelSolar.setSelected(true);
                                                    infoLayout.setVisibility(View.VISIBLE);
                                                    latText.setText(Math.abs(Math.round(currentPosition.getLat() * 100.0) / 100.0) + cardinalPoint.getLat());
                                                    lonText.setText(Math.abs(Math.round(currentPosition.getLon() * 100.0) / 100.0)+ cardinalPoint.getLon());
                                                    // Miles use 0.621371192 per km: 420 km shows as
                                                    // 260.98 mi.
                                                    if (distanceUnit.equals("Kilometers")) {
                                                        altText.setText(String.valueOf(Math.abs(Math.round(satellite.getAlt() * 100.0) / 100.0)) + " km");
                                                        speedText.setText(String.valueOf(Math.abs(Math.round(speed * 3600 * 100.0) / 100.0)) + " km/h");
                                                    } else if (distanceUnit.equals("Miles")) {
                                                        altText.setText(String.valueOf(Math.abs(Math.round((satellite.getAlt() * 100.0 * 0.621371192)) / 100.0)) + " mi");
                                                        speedText.setText(String.valueOf(Math.abs(Math.round((speed * 0.621371192 * 3600 * 100.0)) / 100.0)) + " mi/h");
                                                    }
                                                    double diff = getTleAgeSilvio(satellite);

                                                    // Ages above 99 days are shown with three decimals,
                                                    // smaller ones with six.
                                                    if (diff > 99) {
                                                        tleAgeText.setText(String.valueOf(Math.abs(Math.round(diff * 1000) / 1000.0)) + " "+getResources().getString(R.string.days));
                                                    } else {
                                                        tleAgeText.setText(String.valueOf(Math.abs(Math.round(diff * 1000000) / 1000000.0)) + " "+getResources().getString(R.string.days));
                                                    }
                                                    // The time cell is UTC, so the shared formatter
                                                    // switches to GMT here.
                                                    timeFormat.setTimeZone(TimeZone.getTimeZone("gmt"));

                                                    if (animating) {
                                                        timeText.setText(timeFormat.format(timeAnimazione));
                                                    } else {
                                                        String dateFormatted = timeFormat.format(new Date());
                                                        timeText.setText(dateFormatted);
                                                    }

                                                }

                                                // Azimuth is shown as an absolute value, elevation
                                                // keeps its sign, and inclination comes from the TLE
                                                // data in radians; all are converted to degrees with
                                                // two decimals.
                                                if (groundStationShown && (groundStation!=null)) {
                                                    angleLayout.setVisibility(View.VISIBLE);
                                                    azimuthText.setText(""+Math.abs(Math.round((satellite.getAzimuth() * 180 / Math.PI) * 100.0) / 100.0));
                                                    elevationText.setText(""+Math.round((satellite.getElevation() * 180 / Math.PI) * 100.0) / 100.0);
                                                    inclinationText.setText((Math.round((satellite.getData().inclo * 180 / Math.PI) * 100.0) / 100.0)+" deg");

                                                }

                                            }
                                        });

                                        // Footprints move here only for near-Earth satellites with
                                        // periods under 150 minutes; each circle is found by
                                        // satellite name.
                                        if (footprintEnabled && !satellite.isDeepSpace()) {
                                            if (satellite.getPeriod() < 150) {
                                                Geodetic3D position = new Geodetic3D(Angle.fromRadians(satellite.getLat()), Angle.fromRadians(satellite.getLon()), 0);

                                                // Radius is the horizon distance in km times 1000.
                                                double DistanceToHorizonKM = SatelliteSilvio.calculate_dist_horizon(satellite.getAlt());
                                                for (CircleShape footPrint : elencoFootPrint) {
                                                    if (footPrint.getSat().getNome().equals(satellite.getNome())) {
                                                        footPrint.setRadius(((float) DistanceToHorizonKM) * 1000);
                                                        footPrint.setPosition(position);
                                                    }

                                                }

                                            }
                                        }


                                        // From the second tick on the animation circle is moved;
                                        // its latitude and longitude are taken in radians
                                        // directly.
                                        if (counter > 1) {
                                            if (animating) {
                                                Geodetic3D position = new Geodetic3D(Angle.fromRadians(satellite.getLat()), Angle.fromRadians(satellite.getLon()), satellite.getAlt() * 1000);
                                                pallinoSatForAnimation.setPosition(position);

                                            }
                                        }

                                        // During animation the trail is redrawn from the refilled
                                        // buffer on each pass.
                                        if (animating)
                                            globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(cancellaTrack(), true);

                                        // On the first tick the camera flies in 3 s to 65,000 km
                                        // above a deep-space satellite or 25,000 km above any
                                        // other; later ticks leave the camera alone.
                                        if (centerCamera) {
                                            Geodetic3D position = satellite.isDeepSpace() ? new Geodetic3D(Angle.fromDegrees(currentPosition.getLat()), Angle.fromDegrees(currentPosition.getLon()), 65000000) : new Geodetic3D(Angle.fromDegrees(currentPosition.getLat()), Angle.fromDegrees(currentPosition.getLon()), 25000000);
                                            if (counter == 1) {
                                                globeWidget.setAnimatedCameraPosition(position, TimeInterval.fromMilliseconds(3000));
                                            } else if (counter > 1) {
                                                if (!animating) {
                                                }
                                            }
                                        }


                                    } else {
                                        // a missing satellite stops this update
                                        return;
                                    }//Fine satellite !=null

                                }//Fine ciclo for sats in elenco
                                // Returning here keeps the single-satellite branch from running in
                                // the same tick.
                                return;

                        }

                }


               if(singleSatSelected || forceSingleSat || CurrentSatList.isCallFrom3D()) {// single-satellite mode
                    // Single mode follows the current satellite of CurrentSatList and propagates
                    // it to real time only.
                    satellite = (CurrentSatList.getSat());
                     // The sun is first placed for now, then again for the satellite's time inside
                     // the lock.
                     Posizione posizione = GlobalSilvio.calcola_posizione_sole(GlobalSilvio.getJDofDateObject(new Date()));
                     LatLng sunPos = new LatLng((posizione.getLat() * 180 / Math.PI), (posizione.getLon() * 180 / Math.PI));
                     if (sunMark == null) {
                         sunMark = new Mark(getResources().getString(R.string.etichetta_sun_titolo), markFontSize, sunIconUrl, new Geodetic3D(Angle.fromDegrees(sunPos.latitude), Angle.fromDegrees(sunPos.longitude), 0), AltitudeMode.ABSOLUTE, 1);
                     } else {
                         sunMark.setPosition(new Geodetic3D(Angle.fromDegrees(sunPos.latitude), Angle.fromDegrees(sunPos.longitude), 0));
                     }
                     // The ground station mark is created here only once, when a city is saved, but
                     // the block below builds it again on every tick where MYCITY is set.
                     if (groundStationMark == null && MYCITY != null) {
                         //ground station
                         groundStationMark = new Mark(cityIconUrl, new Geodetic3D(Angle.fromDegrees(MYCITY.getLat()), Angle.fromDegrees(MYCITY.getLon()), 0), AltitudeMode.ABSOLUTE, 1);
                     }

                         synchronized (this) {

                             if (satellite != null) {

                                 // The satellite is propagated to this tick's timeNow and its
                                 // eclipse state tested before the panels read them.
                                 satellite.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(timeNow));
                                 satellite.calcola_dati_vettoriali(satellite.getTimeOnBoardInJD());
                                 satellite.testEclipsed(satellite.getTimeOnBoardInJD());
                                 speed = SGP4utils.mag(satellite.getVel());
                                 Posizione posizione1 = GlobalSilvio.calcola_posizione_sole(satellite.getTimeOnBoardInJD());
                                 LatLng sunPos1 = new LatLng((posizione1.getLat() * 180 / Math.PI), (posizione1.getLon() * 180 / Math.PI));
                                 if (sunMark == null) {
                                     sunMark = new Mark(getResources().getString(R.string.etichetta_sun_titolo), markFontSize, sunIconUrl, new Geodetic3D(Angle.fromDegrees(sunPos1.latitude), Angle.fromDegrees(sunPos1.longitude), 0), AltitudeMode.ABSOLUTE, 1);
                                 } else {
                                     sunMark.setPosition(new Geodetic3D(Angle.fromDegrees(sunPos1.latitude), Angle.fromDegrees(sunPos1.longitude), 0));
                                 }

                                 currentPosition = new LatLonAlt(satellite.getLat() * 180 / Math.PI, satellite.getLon() * 180 / Math.PI, satellite.getAlt());

                                 //ground station
                                 if (MYCITY != null) {
                                     groundStationMark = new Mark(cityIconUrl, new Geodetic3D(Angle.fromDegrees(MYCITY.getLat()), Angle.fromDegrees(MYCITY.getLon()), 0), AltitudeMode.ABSOLUTE, 1);
                                 }

                                 String etichettaOraStringa = getResources().getString(R.string.etichetta_3d_local_hour);
                                 if (satellite.getSatEclipsCondition().equals(SatelliteSilvio.SunCondition.ILLUMINATED))
                                     solarConditionText = getResources().getString(R.string.dicituraSolarSatIlluminato);
                                 else if (satellite.getSatEclipsCondition().equals(SatelliteSilvio.SunCondition.PENUMBRA))
                                     solarConditionText = getResources().getString(R.string.dicituraSolarSatPenumbra);
                                 else if (satellite.getSatEclipsCondition().equals(SatelliteSilvio.SunCondition.UMBRA))
                                     solarConditionText = getResources().getString(R.string.dicituraSolarSatUmbra);

                                 runOnUiThread(new Runnable() {
                                     @Override
                                     public void run() {
                                         timeFormat.setTimeZone(TimeZone.getDefault());
                                         String dateFormatted = timeFormat.format(timeNow);
                                         if (txtLabelSpeed != null)
                                             txtLabelSpeed.setText(Html.fromHtml("<font color='#FF0000'><b>" + satellite.getNome() + " - </b></font><font color='#33B5E5'><b>" + dateFormatted + "</b></font>"));


                                     }
                                 });

                                 // Moves the satMark field, which holds the last mark created, to
                                 // the current satellite's position.
                                 satMark.setPosition(new Geodetic3D(Angle.fromDegrees(currentPosition.getLat()), Angle.fromDegrees(currentPosition.getLon()), currentPosition.getAlt() * 1000));

                                 // Footprints of every near-Earth satellite with a period under
                                 // 180 minutes are moved using each satellite's last propagated
                                 // position.
                                 if (footprintEnabled&&!singleSatSelected) {
                                     for (SatelliteSilvio satellite : satellites) {
                                         if (!satellite.isDeepSpace())
                                             if (satellite.getPeriod() < 180) {
                                                 Geodetic3D position = new Geodetic3D(Angle.fromRadians(satellite.getLat()), Angle.fromRadians(satellite.getLon()), 0);
                                                 double DistanceToHorizonKM = SatelliteSilvio.calculate_dist_horizon(satellite.getAlt());
                                                 for (CircleShape footPrint : elencoFootPrint) {
                                                     if (footPrint.getSat().getNome().equals(satellite.getNome())) {
                                                         footPrint.setRadius(((float) DistanceToHorizonKM) * 1000);
                                                         footPrint.setPosition(position);
                                                     }
                                                 }
                                             }
                                     }


                                 }

                                 cardinalPoint = getPuntoCardinale(currentPosition.getLat(), currentPosition.getLon());
                                 String dicituraLat = "Lat: " + Math.abs(Math.round(currentPosition.getLat() * 100.0) / 100.0) + cardinalPoint.getLat();
                                 String dicituraLon = " Lng: " + Math.abs(Math.round(currentPosition.getLon() * 100.0) / 100.0) + cardinalPoint.getLon();
                                 String dicituraAlt = " Alt: " + Math.abs(Math.round(satellite.getAlt() * 100.0) / 100.0) + " km";

                                 runOnUiThread(new Runnable() {
                                     public void run() {
                                         // Solar text is written only once tab3D has been
                                         // inflated.
                                         if (infoShown) {
                                             if (tab3D != null) {
                                                 txtLabelSolar.setText(solarConditionText);
                                                 txtLabelSolar.setSelected(true);
                                             }
                                             infoLayout.setVisibility(View.VISIBLE);
                                             latText.setText(Math.abs(Math.round(currentPosition.getLat() * 100.0) / 100.0) + cardinalPoint.getLat());
                                             lonText.setText(Math.abs(Math.round(currentPosition.getLon() * 100.0) / 100.0) + cardinalPoint.getLon());
                                             if (distanceUnit.equals("Kilometers")) {
                                                 altText.setText(String.valueOf(Math.abs(Math.round(satellite.getAlt() * 100.0) / 100.0)) + " km");
                                                 speedText.setText(String.valueOf(Math.abs(Math.round(speed * 3600 * 100.0) / 100.0)) + " km/h");
                                             } else if (distanceUnit.equals("Miles")) {
                                                 altText.setText(String.valueOf(Math.abs(Math.round((satellite.getAlt() * 100.0 * 0.621371192)) / 100.0)) + " mi");
                                                 speedText.setText(String.valueOf(Math.abs(Math.round((speed * 0.621371192 * 3600 * 100.0)) / 100.0)) + " mi/h");
                                             }
                                             double diff = getTleAgeSilvio(satellite);

                                             // Here the age always has six decimals and a fixed
                                             // "days" suffix.
                                             tleAgeText.setText(String.valueOf(Math.abs(Math.round(diff * 1000000) / 1000000.0)) + " days");
                                             timeFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
                                             String dateFormatted = timeFormat.format(new Date());
                                             timeText.setText(dateFormatted);

                                         }

                                         if (groundStationShown && (groundStation!=null)) {
                                             angleLayout.setVisibility(View.VISIBLE);
                                             azimuthText.setText(""+Math.abs(Math.round((satellite.getAzimuth() * 180 / Math.PI) * 100.0) / 100.0));
                                             elevationText.setText(""+Math.round((satellite.getElevation() * 180 / Math.PI) * 100.0) / 100.0);
                                             inclinationText.setText((Math.round((satellite.getData().inclo * 180 / Math.PI) * 100.0) / 100.0)+" deg");

                                         }
                                     }
                                 });


                             }

                             // move every satellite's marker to its current position
                             for (SatelliteSilvio sat : satellites) {
                                 // Every satellite is propagated to timeNow and its mark, found by
                                 // label, moved.
                                 sat.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(timeNow));
                                 sat.calcola_dati_vettoriali(sat.getTimeOnBoardInJD());
                                 sat.testEclipsed(sat.getTimeOnBoardInJD());
                                 LatLonAlt satPosition = new LatLonAlt(sat.getLat() * 180 / Math.PI, sat.getLon() * 180 / Math.PI, sat.getAlt());
                                 for (Mark mark : marksRenderer.get_marks()) {
                                     if (mark.getLabel() == sat.getNome()) {
                                         mark.setPosition(new Geodetic3D(Angle.fromDegrees(satPosition.getLat()), Angle.fromDegrees(satPosition.getLon()), satPosition.getAlt() * 1000));
                                         break;
                                     }
                                 }
                             }
                         }
                }

                } catch (ConcurrentModificationException e) {
                    // the satellite set changed while iterating; the next tick retries
                }


            }//Fine RUN

    });//fine task
    }

    /**
     * Zero latitude counts as N and zero longitude as E.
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
        // Reuses the two-button my_dialog layout with the cancel button hidden; OK dismisses it.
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
     * Calls createDataBase then openDataBase and returns the helper, also storing it in dbHelper.
     * Exceptions from the constructor and from openDataBase are swallowed; after a failed
     * constructor dbHelper keeps its previous value.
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

    /**
     * Popup-menu dispatch with the same actions as onOptionsItemSelected, including the
     * Celestrack-only items that do nothing under Space-Track.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_new_sat:
                apreSatSearchByName();
                return true;
            case R.id.action_add_new_from_norad_id:
                    apreSatSearchByNoradId();
                return true;

            // As on the action-bar path, the category flag is set before the browser opens.
            case R.id.action_add_new_from_cat:
                //Roba per tornare indietro e cambiare il titolo
                CurrentSatList.setCallFrom3D(true);
                // Ora apro la Search dei satelliti e scelgo i secondary sat
                Intent intent = new Intent(MainActivity3D.this, SatBrowserFirstCatActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                return true;

            case R.id.action_recent_sat:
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
     * Removes the fleet: closes the panels and the huge-fleet banner, queues clearing of marks and
     * trails, empties the set under the lock, clears fleetLoaded and trackIsOn and blanks the
     * title. removeView on a view that is not a child does nothing.
     */
    private void cancellaFlotta() {

        tableShown = false;
        mapShown = false;
        infoShown = false;
        LinearLayout mainLayout = (LinearLayout)findViewById(R.id.mainlayout3d);
        mainLayout.removeView(headerView);
        if (satellites.size() > 1) { mainLayout.removeView(tab3D); }
        else { mainLayout.removeView(bottomPanel); }
        if (alertShown) {
            if (alertView != null)
                mainLayout.removeView(alertView);

            alertShown = false;
        }
        if (groundStation != null)  { groundStationShown = false; mainLayout.removeView(groundStationView); }

        globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(cancellaSatTrackAndMarkCorrente(), true);

        fleetLoaded = false;
        trackIsOn = false;
        synchronized (this){
            // Emptied one element at a time through the iterator, inside the activity's monitor.
            for (Iterator<SatelliteSilvio> iterator = satellites.iterator(); iterator.hasNext();) {
                SatelliteSilvio oldSat = iterator.next();
                iterator.remove();
            }
        }

        runOnUiThread(new Runnable() {
            public void run() {
                txtTitolo.setText("");
            }
        });
    }

    /**
     * Loads the Orbcomm category as a fleet with the loader pattern used below: close the info
     * panels, queue clearing of the globe, empty the set, query the database, add each row through
     * add_elencoSat, queue addMarksFleet, set fleetLoaded and retitle.
     */
    private void getORBCOMMFleet() {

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

        // Fewer than 16 rows marks a small fleet, which makes the menus offer the fleet track
        // item.
        if (cursor.getCount() < 16)
            smallFleet = true;
        else
            smallFleet = false;

        // With no rows the list stays empty, no marks are added, fleetLoaded is left as it was
        // and the title is not changed.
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
            // fleetLoaded is set after the marks task is queued; the flag changes the menus and
            // what onStop saves.
            fleetLoaded = true;
            runOnUiThread(new Runnable() {
                public void run() {
                    txtTitolo.setText("Orbcomm (" + satellites.size() + " Sat)");
                }
            });
        }

    }

    /**
     * Closes the info panels if shown and resets their flags so a new fleet starts without a stale
     * table; the set size picks which of tab3D and bottomPanel to remove.
     */
    private void impostaTabellaSenzaSpeed() {
        //Cancello prima la tabella vecchia se esistente
        if (tableShown) {
            tableShown = false;
            mapShown = false;
            infoShown = false;
            LinearLayout mainLayout = (LinearLayout)findViewById(R.id.mainlayout3d);
            mainLayout.removeView(headerView);
            if (satellites.size() > 1) { mainLayout.removeView(tab3D); }
            else { mainLayout.removeView(bottomPanel); }
            if (groundStation != null) { groundStationShown = false; mainLayout.removeView(groundStationView); }
        }
    }

    /**
     * Iridium category loader with the same pattern; title "Iridium (N Sat)".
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
            fleetLoaded = true;
            runOnUiThread(new Runnable() {
                public void run() {
                    txtTitolo.setText("Iridium (" + satellites.size() + " Sat)");
                }
            });
        }
    }

    //Recupero tutti i satelliti Preferiti dal DB
    private void getAllFavouritListSpaceTrack() {
        // Loads every satellite in the database as a fleet, capped near 150, and shows a banner
        // when the cap applies.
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
                // i counts rows already added, so with more than 150 rows the loop stops after the
                // 151st; 200 rows give at most 151 satellites, e.g. "(Limited to 151 Sat)" when
                // names are distinct.
                if (count > 150 && i == 151)  // ho raggiunto il limite di elementi della mappa
                    break;
            } while (cursor.moveToNext());
            cursor.close();
            dbHelper.close();

            //Bisogna istanziare l'elenco dei satelliti all'interno di G3M
            globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(addMarksFleet(), true);
            fleetLoaded = true;
            runOnUiThread(new Runnable() {
                public void run() {

                    if (count > 150) {
                        txtTitolo.setText(" (Limited to " + satellites.size() + " Sat)");
                        // Already on the UI thread, so this runs right after; alertShown lets
                        // cancellaFlotta remove the banner.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run() {
                                alertView = getLayoutInflater().inflate(R.layout.alert_tle, null);
                                alertText = (TextView) alertView.findViewById(R.id.textAlert);
                                alertContainer.addView(alertView);
                                alertShown = true;
                                String alertMessage = getResources().getString(R.string.alert_huge_fleet);
                                alertText.setText(alertMessage);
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

    /**
     * Loads a Space-Track fleet by name through getFleetForSpaceTrack and titles it "(N Sat)
     * name".
     */
    private void getFLEET4Spacetrack(final String fleetName){
        
        impostaTabellaSenzaSpeed();
        
        
        globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(cancellaSatTrackAndMarkCorrente(), true);
        
        
        Iterator<SatelliteSilvio> iterator;
        synchronized (this)
        {
            iterator = satellites.iterator();
            while (iterator.hasNext()) {
                SatelliteSilvio satiesimo = iterator.next();             
                iterator.remove();
            }
        }
        //ORA DEVO RICARICRE I SATELLITI

        dbHelper=apreDB();
        Cursor c = dbHelper.getFleetForSpaceTrack(fleetName);
        if (c.getCount()<16) smallFleet=true;else smallFleet=false;
        // On an empty result nothing is added or drawn. The title and fleetLoaded also keep their
        // previous values, although the set has already been emptied.
        if (c.moveToFirst()) {
            do {
                firstInstallation=false;

                String NAME=c.getString(0);
                String TLE1=c.getString(1);
                String TLE2=c.getString(2);

                SatelliteSilvio sat = new SatelliteSilvio (NAME,TLE1,TLE2);
                sat.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(new Date()));
                add_elencoSat(sat);

            } while(c.moveToNext()); // Spostiamoci sul nex
            c.close();
            dbHelper.close();

            //ORA DEVO DISEGNARLI TUTTI

            globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(addMarksFleet (), true);

            fleetLoaded=true;

            // Changes to the UI can only be performed in the main thread
            // unless you call this: Runs the specified action on the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    txtTitolo.setText("(" + satellites.size()+" Sat) "+fleetName);
                }
            });                

        }
    }    

    /**
     * Celestrack "Iridium NEXT" category; title "Iridium NEXT (N Sat)". With no rows nothing is
     * drawn and the title and fleetLoaded keep their values.
     */
    private void getIRIDIUMNextFleet(){
        
        impostaTabellaSenzaSpeed();
        
        
        globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(cancellaSatTrackAndMarkCorrente(), true);
        
        
        Iterator<SatelliteSilvio> iterator;
        synchronized (this)
        {
            iterator = satellites.iterator();
            while (iterator.hasNext()) {
                SatelliteSilvio satiesimo = iterator.next();             
                iterator.remove();
            }
        }
        //ORA DEVO RICARICRE I SATELLITI

        dbHelper=apreDB();
        Cursor c = dbHelper.getAllSatObjectFromSecondaCatFromDB("Iridium NEXT");
        if (c.getCount()<16) smallFleet=true;else smallFleet=false;
        if (c.moveToFirst()) {
            do {
                firstInstallation=false;

                String NAME=c.getString(0);
                String TLE1=c.getString(1);
                String TLE2=c.getString(2);

                SatelliteSilvio sat = new SatelliteSilvio (NAME,TLE1,TLE2);
                sat.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(new Date()));
                add_elencoSat(sat);

            } while(c.moveToNext()); // Spostiamoci sul nex
            c.close();
            dbHelper.close();

            //ORA DEVO DISEGNARLI TUTTI

            globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(addMarksFleet (), true);

            fleetLoaded=true;

            // Changes to the UI can only be performed in the main thread
            // unless you call this: Runs the specified action on the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    txtTitolo.setText("Iridium NEXT (" + satellites.size()+" Sat)");
                }
            });                

        }
    }    

    /**
     * Globalstar category; title "(N Sat) Globalstar".
     */
    private void getGLOBALSTARFleet(){
        
        impostaTabellaSenzaSpeed();
        
        
        globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(cancellaSatTrackAndMarkCorrente(), true);
        
        
        Iterator<SatelliteSilvio> iterator;
        synchronized (this)
        {
            iterator = satellites.iterator();
            while (iterator.hasNext()) {
                SatelliteSilvio satiesimo = iterator.next();             
                iterator.remove();
            }
        }
        //ORA DEVO RICARICRE I SATELLITI

        dbHelper=apreDB();
        Cursor c = dbHelper.getAllSatObjectFromSecondaCatFromDB("Globalstar");
        if (c.getCount()<16) smallFleet=true;else smallFleet=false;
        if (c.moveToFirst()) {
            do {
                firstInstallation=false;

                String NAME=c.getString(0);
                String TLE1=c.getString(1);
                String TLE2=c.getString(2);

                SatelliteSilvio sat = new SatelliteSilvio (NAME,TLE1,TLE2);
                sat.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(new Date()));
                add_elencoSat(sat);

            } while(c.moveToNext()); // Spostiamoci sul nex
            c.close();
            dbHelper.close();

            //ORA DEVO DISEGNARLI TUTTI

            globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(addMarksFleet (), true);

            fleetLoaded=true;

            // Changes to the UI can only be performed in the main thread
            // unless you call this: Runs the specified action on the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    txtTitolo.setText("(" + satellites.size()+" Sat) Globalstar");
                }
            });                

        }
    }    

    /**
     * Amateur Radio category; title "(N Sat) Amateur Radio".
     */
    private void getAMATEURRADIOFleet(){
        
        impostaTabellaSenzaSpeed();
        
        
        globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(cancellaSatTrackAndMarkCorrente(), true);
        
        
        Iterator<SatelliteSilvio> iterator;
        synchronized (this)
        {
            iterator = satellites.iterator();
            while (iterator.hasNext()) {
                SatelliteSilvio satiesimo = iterator.next();             
                iterator.remove();
            }
        }
        //ORA DEVO RICARICRE I SATELLITI

        dbHelper=apreDB();
        Cursor c = dbHelper.getAllSatObjectFromSecondaCatFromDB("Amateur Radio");
        if (c.getCount()<16) smallFleet=true;else smallFleet=false;
        if (c.moveToFirst()) {
            do {
                firstInstallation=false;

                String NAME=c.getString(0);
                String TLE1=c.getString(1);
                String TLE2=c.getString(2);

                SatelliteSilvio sat = new SatelliteSilvio (NAME,TLE1,TLE2);
                sat.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(new Date()));
                add_elencoSat(sat);

            } while(c.moveToNext()); // Spostiamoci sul nex
            c.close();
            dbHelper.close();

            //ORA DEVO DISEGNARLI TUTTI

            globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(addMarksFleet (), true);


            fleetLoaded=true;

            // Changes to the UI can only be performed in the main thread
            // unless you call this: Runs the specified action on the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    txtTitolo.setText("(" + satellites.size()+" Sat) Amateur Radio");
                }
            });                

        }
    }    

    /**
     * NOAA category; title "(N Sat) Noaa".
     */
    private void getNOAAFleet(){
        
        impostaTabellaSenzaSpeed();
        
        
        globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(cancellaSatTrackAndMarkCorrente(), true);
        
        
        Iterator<SatelliteSilvio> iterator;
        synchronized (this)
        {
            iterator = satellites.iterator();
            while (iterator.hasNext()) {
                SatelliteSilvio satiesimo = iterator.next();             
                iterator.remove();
            }
        }
        //ORA DEVO RICARICRE I SATELLITI

        dbHelper=apreDB();
        Cursor c = dbHelper.getAllSatObjectFromSecondaCatFromDB("NOAA");
        if (c.getCount()<16) smallFleet=true;else smallFleet=false;
        if (c.moveToFirst()) {
            do {
                firstInstallation=false;

                String NAME=c.getString(0);
                String TLE1=c.getString(1);
                String TLE2=c.getString(2);

                SatelliteSilvio sat = new SatelliteSilvio (NAME,TLE1,TLE2);
                sat.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(new Date()));
                add_elencoSat(sat);

            } while(c.moveToNext()); // Spostiamoci sul nex
            c.close();
            dbHelper.close();

            //ORA DEVO DISEGNARLI TUTTI

            globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(addMarksFleet (), true);

            fleetLoaded=true;

            // Changes to the UI can only be performed in the main thread
            // unless you call this: Runs the specified action on the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    txtTitolo.setText("(" + satellites.size()+" Sat) Noaa");
                }
            });                

        }
    }    

    /**
     * Loads the "Navy Navigation Satellite System (NNSS)" category under the short title "Navy".
     */
    private void getNAVYFleet(){
        
        impostaTabellaSenzaSpeed();
        
        
        globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(cancellaSatTrackAndMarkCorrente(), true);
        
        
        Iterator<SatelliteSilvio> iterator;
        synchronized (this)
        {
            iterator = satellites.iterator();
            while (iterator.hasNext()) {
                SatelliteSilvio satiesimo = iterator.next();             
                iterator.remove();
            }
        }
        //ORA DEVO RICARICRE I SATELLITI

        dbHelper=apreDB();
        Cursor c = dbHelper.getAllSatObjectFromSecondaCatFromDB("Navy Navigation Satellite System (NNSS)");
        if (c.getCount()<16) smallFleet=true;else smallFleet=false;
        if (c.moveToFirst()) {
            do {
                firstInstallation=false;

                String NAME=c.getString(0);
                String TLE1=c.getString(1);
                String TLE2=c.getString(2);

                SatelliteSilvio sat = new SatelliteSilvio (NAME,TLE1,TLE2);
                sat.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(new Date()));
                add_elencoSat(sat);

            } while(c.moveToNext()); // Spostiamoci sul nex
            c.close();
            dbHelper.close();

            //ORA DEVO DISEGNARLI TUTTI

            globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(addMarksFleet (), true);
            fleetLoaded=true;

            // Changes to the UI can only be performed in the main thread
            // unless you call this: Runs the specified action on the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    txtTitolo.setText("(" + satellites.size()+" Sat) Navy");
                }
            });                

        }
    }    

    /**
     * CubeSats category; title "(N Sat) CubeSats".
     */
    private void getCUBESATSFleet(){
        
        impostaTabellaSenzaSpeed();
        

        globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(cancellaSatTrackAndMarkCorrente(), true);


        Iterator<SatelliteSilvio> iterator;
        synchronized (this)
        {
            iterator = satellites.iterator();
            while (iterator.hasNext()) {
                SatelliteSilvio satiesimo = iterator.next();             
                iterator.remove();
            }
        }
        //ORA DEVO RICARICRE I SATELLITI

        dbHelper=apreDB();
        Cursor c = dbHelper.getAllSatObjectFromSecondaCatFromDB("CubeSats");
        if (c.getCount()<16) smallFleet=true;else smallFleet=false;
        if (c.moveToFirst()) {
            do {
                firstInstallation=false;

                String NAME=c.getString(0);
                String TLE1=c.getString(1);
                String TLE2=c.getString(2);

                SatelliteSilvio sat = new SatelliteSilvio (NAME,TLE1,TLE2);
                sat.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(new Date()));
                add_elencoSat(sat);

            } while(c.moveToNext()); // Spostiamoci sul nex
            c.close();
            dbHelper.close();
            
            //ORA DEVO DISEGNARLI TUTTI
            globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(addMarksFleet (), true);
            fleetLoaded=true;

            // Changes to the UI can only be performed in the main thread
            // unless you call this: Runs the specified action on the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    txtTitolo.setText("(" + satellites.size()+" Sat) CubeSats");
                }
            });                
            
        }
    } 

    /**
     * OneWeb loader: queries getAllSatObjectFromOneWebDB with the "Other Active Satellites"
     * category; title "(N Sat) OneWeb".
     */
    private void getONEWEBFleet(){
        
        impostaTabellaSenzaSpeed();
        
        globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(cancellaSatTrackAndMarkCorrente(), true);
        
        
        Iterator<SatelliteSilvio> iterator;
        synchronized (this)
        {
            iterator = satellites.iterator();
            while (iterator.hasNext()) {
                SatelliteSilvio satiesimo = iterator.next();             
                iterator.remove();
            }
        }
        //ORA DEVO RICARICRE I SATELLITI

        dbHelper=apreDB();
        Cursor c = dbHelper.getAllSatObjectFromOneWebDB("Other Active Satellites");
        if (c.getCount()<16) smallFleet=true;else smallFleet=false;
        if (c.moveToFirst()) {
            do {
                firstInstallation=false;

                String NAME=c.getString(0);
                String TLE1=c.getString(1);
                String TLE2=c.getString(2);

                SatelliteSilvio sat = new SatelliteSilvio (NAME,TLE1,TLE2);
                sat.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(new Date()));
                add_elencoSat(sat);

            } while(c.moveToNext()); // Spostiamoci sul nex
            c.close();
            dbHelper.close();

            //ORA DEVO DISEGNARLI TUTTI
            globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(addMarksFleet (), true);
            fleetLoaded=true;

            // Changes to the UI can only be performed in the main thread
            // unless you call this: Runs the specified action on the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    txtTitolo.setText("(" + satellites.size()+" Sat) OneWeb");
                }
            });                

        }
    }    

    /**
     * Starlink loader: same category string through getAllSatObjectFromStarLinkDB; title "(N Sat)
     * StarLink".
     */
    private void getSTARLINKFleet(){
        
        impostaTabellaSenzaSpeed();
        
        
        globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(cancellaSatTrackAndMarkCorrente(), true);

        Iterator<SatelliteSilvio> iterator;
        synchronized (this)
        {
            iterator = satellites.iterator();
            while (iterator.hasNext()) {
                SatelliteSilvio satiesimo = iterator.next();             
                iterator.remove();
            }
        }
        //ORA DEVO RICARICRE I SATELLITI

        dbHelper=apreDB();
            Cursor c = dbHelper.getAllSatObjectFromStarLinkDB("Other Active Satellites");
            if (c.getCount()<16) smallFleet=true;else smallFleet=false;
            if (c.moveToFirst()) {
                do {
                    firstInstallation=false;

                    String NAME=c.getString(0);
                    String TLE1=c.getString(1);
                    String TLE2=c.getString(2);

                    SatelliteSilvio sat = new SatelliteSilvio (NAME,TLE1,TLE2);
                    sat.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(new Date()));
                    add_elencoSat(sat);

                } while(c.moveToNext()); // Spostiamoci sul nex
                c.close();
                dbHelper.close();

                //ORA DEVO DISEGNARLI TUTTI
                globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(addMarksFleet (), true);

                fleetLoaded=true;

                // Changes to the UI can only be performed in the main thread
                // unless you call this: Runs the specified action on the UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        txtTitolo.setText("(" + satellites.size()+" Sat) StarLink");
                    }
                });                

            }

   }    

    /**
     * "Miscellaneous Military" category; title "(N Sat) Military".
     */
    private void getMILITARYFleet(){
        
        impostaTabellaSenzaSpeed();
        
        globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(cancellaSatTrackAndMarkCorrente(), true);

        Iterator<SatelliteSilvio> iterator;
        synchronized (this)
        {
            iterator = satellites.iterator();
            while (iterator.hasNext()) {
                SatelliteSilvio satiesimo = iterator.next();             
                iterator.remove();
            }
        }
        //ORA DEVO RICARICRE I SATELLITI

        dbHelper=apreDB();
        Cursor c = dbHelper.getAllSatObjectFromSecondaCatFromDB("Miscellaneous Military");
        if (c.getCount()<16) smallFleet=true;else smallFleet=false;
        if (c.moveToFirst()) {
            do {
                firstInstallation=false;

                String NAME=c.getString(0);
                String TLE1=c.getString(1);
                String TLE2=c.getString(2);

                SatelliteSilvio sat = new SatelliteSilvio (NAME,TLE1,TLE2);
                sat.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(new Date()));
                // Rows go straight into the set instead of through add_elencoSat, so names are not
                // checked for duplicates here.
                satellites.add(sat);

            } while(c.moveToNext()); // Spostiamoci sul nex
            c.close();
            dbHelper.close();

            //ORA DEVO DISEGNARLI TUTTI
            globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(addMarksFleet (), true);

            fleetLoaded=true;

            // Changes to the UI can only be performed in the main thread
            // unless you call this: Runs the specified action on the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    txtTitolo.setText("(" + satellites.size() + " Sat) Military");
                }
            });                

        }
    }    

    /**
     * Satellites matched by the name "SENTINEL" through getAllSatWithSpecificNameFromDB; title "(N
     * Sat) Sentinel".
     */
    private void getSENTINELFleet(){
        
        impostaTabellaSenzaSpeed();
        globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(cancellaSatTrackAndMarkCorrente(), true);
        
        Iterator<SatelliteSilvio> iterator;
        synchronized (this)
        {
            iterator = satellites.iterator();
            while (iterator.hasNext()) {
                SatelliteSilvio satiesimo = iterator.next();             
                iterator.remove();
            }
        }
        //ORA DEVO RICARICRE I SATELLITI

        dbHelper=apreDB();
        Cursor c = dbHelper.getAllSatWithSpecificNameFromDB("SENTINEL");
        if (c.getCount()<16) smallFleet=true;else smallFleet=false;
        if (c.moveToFirst()) {
            do {
                firstInstallation=false;

                String NAME=c.getString(0);
                String TLE1=c.getString(1);
                String TLE2=c.getString(2);

                SatelliteSilvio sat = new SatelliteSilvio (NAME,TLE1,TLE2);
                sat.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(new Date()));
                add_elencoSat(sat);

            } while(c.moveToNext()); // Spostiamoci sul nex
            c.close();
            dbHelper.close();

            //ORA DEVO DISEGNARLI TUTTI
            globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(addMarksFleet (), true);
            fleetLoaded=true;
            // Changes to the UI can only be performed in the main thread
            // unless you call this: Runs the specified action on the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    txtTitolo.setText("(" + satellites.size()+" Sat) Sentinel");
                }
            });                

        }
    }    

    /**
     * Name query for "PROBA"; title "(N Sat) Proba".
     */
    private void getPROBAFleet(){
        
        impostaTabellaSenzaSpeed();
        globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(cancellaSatTrackAndMarkCorrente(), true);
        
        
        Iterator<SatelliteSilvio> iterator;
        synchronized (this)
        {
            iterator = satellites.iterator();
            while (iterator.hasNext()) {
                SatelliteSilvio satiesimo = iterator.next();             
                iterator.remove();
            }
        }
        //ORA DEVO RICARICRE I SATELLITI

        dbHelper=apreDB();
        Cursor c = dbHelper.getAllSatWithSpecificNameFromDB("PROBA");
        if (c.getCount()<16) smallFleet=true;else smallFleet=false;
        if (c.moveToFirst()) {
            do {
                firstInstallation=false;

                String NAME=c.getString(0);
                String TLE1=c.getString(1);
                String TLE2=c.getString(2);

                SatelliteSilvio sat = new SatelliteSilvio (NAME,TLE1,TLE2);
                sat.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(new Date()));
                add_elencoSat(sat);

            } while(c.moveToNext()); // Spostiamoci sul nex
            c.close();
            dbHelper.close();

            //ORA DEVO DISEGNARLI TUTTI
            globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(addMarksFleet (), true);
            fleetLoaded=true;
            // Changes to the UI can only be performed in the main thread
            // unless you call this: Runs the specified action on the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    txtTitolo.setText("(" + satellites.size()+" Sat) Proba");
                }
            });                

        }
    }    

    /**
     * Name query for "COSMO-SKYMED"; title "(N Sat) Cosmo-SkyMed".
     */
    private void getSKYMEDFleet(){
        
        impostaTabellaSenzaSpeed();
        globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(cancellaSatTrackAndMarkCorrente(), true);
        
        Iterator<SatelliteSilvio> iterator;
        synchronized (this)
        {
            iterator = satellites.iterator();
            while (iterator.hasNext()) {
                SatelliteSilvio satiesimo = iterator.next();             
                iterator.remove();
            }
        }
        //ORA DEVO RICARICRE I SATELLITI

        dbHelper=apreDB();
        Cursor c = dbHelper.getAllSatWithSpecificNameFromDB("COSMO-SKYMED");
        if (c.getCount()<16) smallFleet=true;else smallFleet=false;
        if (c.moveToFirst()) {
            do {
                firstInstallation=false;

                String NAME=c.getString(0);
                String TLE1=c.getString(1);
                String TLE2=c.getString(2);

                SatelliteSilvio sat = new SatelliteSilvio (NAME,TLE1,TLE2);
                sat.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(new Date()));
                add_elencoSat(sat);

            } while(c.moveToNext()); // Spostiamoci sul nex
            c.close();
            dbHelper.close();

            //ORA DEVO DISEGNARLI TUTTI
            globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(addMarksFleet (), true);
            fleetLoaded=true;
            // Changes to the UI can only be performed in the main thread
            // unless you call this: Runs the specified action on the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    txtTitolo.setText("(" + satellites.size()+" Sat) Cosmo-SkyMed");
                }
            });                

        }

     
    } 

  /**
   * Generic Celestrack category loader used by the second-level menu items; the category string is
   * both the database key and the title suffix.
   */
  @SuppressWarnings("unused")
  private void getFleetFrom2ndCat(final String category) {
    /**
       Carica una determinata categoria di satelliti.
     
     */

    impostaTabellaSenzaSpeed();

    globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(cancellaSatTrackAndMarkCorrente(), true);
    
    synchronized (this) {
      for (Iterator<SatelliteSilvio> iterator = satellites.iterator(); iterator.hasNext(); ) {
        SatelliteSilvio sat = iterator.next();
        iterator.remove();
      }
    }

        dbHelper = apreDB();
        
        Cursor cursor2 = dbHelper.getAllSatObjectFromSecondaCatFromDB(category);
        
        if (cursor2.getCount()<16) smallFleet = true;
        else smallFleet = false;
        
        // On an empty category nothing below runs, so the title and fleetLoaded keep their
        // previous values.
        if (cursor2.moveToFirst()) {
          do {
            firstInstallation = false;
            SatelliteSilvio sat = new SatelliteSilvio(
               cursor2.getString(0),
               cursor2.getString(1),
               cursor2.getString(2));
            sat.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(new Date()));

            add_elencoSat(sat);
          } while (cursor2.moveToNext());

          cursor2.close();
          dbHelper.close();
          
          globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(addMarksFleet(), true);
          
          fleetLoaded = true;
    
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              txtTitolo.setText("("+satellites.size()+" Sat) " + category);
            }
          });

        }
      
      
    
  }

  /**
   * Returns the distinct satellite names in cursor order; contains makes deduplication quadratic,
   * e.g. 1,000 names need up to about 500,000 comparisons.
   */
  public ArrayList<String> getAllSatNomeFromDB() {
    // Opens a cursor with the names of all satellites in the db
    dbHelper = apreDB();
    cursor = dbHelper.getAllSatNome();
    ArrayList<String> satNomi = new ArrayList<String>();

    // We use the cursor (we call it cursor) to access our database
    if (cursor.moveToFirst()) {

      do {
        String item_temp = cursor.getString(0);
        // We skip entries if there are repeated names
        if (!satNomi.contains(item_temp)) {
          satNomi.add(item_temp);
        }
      } while (cursor.moveToNext());
    }

    cursor.close();
    dbHelper.close();

    return satNomi;
  }

  /**
   * A successful provider install needs no action.
   */
  @Override
  public void onProviderInstalled() {

  }
}
