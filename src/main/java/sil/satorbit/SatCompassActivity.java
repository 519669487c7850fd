/*
 * Shows the satellites that are above the ground station right now, in three views of the same
 * data: an offline tile map, a compass radar and a 3D globe. onCreate builds the layout and
 * registers the orientation sensor. It then either loads satellites from the database in
 * RiempieElencoSatAsyncTask or reuses the set already held in CurrentSatList. Both paths start a
 * 3000 ms Timer that posts updateTime to the main thread. updateTime recomputes each satellite's
 * position, keeps those passing the elevation filter in radarElements, and redraws the list, the
 * map markers, the track polyline and the globe. The statics in CurrentSatList share the satellite
 * set, the selection and the pass with other screens. Leaving by back or home cancels the timer
 * and returns to OsmActivity.
 */
package sil.satorbit;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.security.ProviderInstaller;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.glob3.mobile.generated.Mark;
import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

import sil.SGP4.silvio.GlobalSilvio;
import sil.SGP4.silvio.GroundStationSilvio;
import sil.SGP4.silvio.Posizione;
import sil.SGP4.silvio.SatelliteSilvio;
import sil.database.DataBaseHelper;
import sil.satorbit.compass.CompassView;
import sil.satorbit.compass.SatRadarElement;
import sil.satorbit.mondo3d.Mondo3DViewSopraCielo;
import sil.satorbit.utilities.CurrentSatList;
import sil.satorbit.utilities.LatLonAlt;
import sil.satorbit.utilities.MarkerOsmSilvio;
import sil.satorbit.utilities.MessaggioPerDialog;

/**
 * Activity implementing the normal map and all orbit track functions. Also implemented is a version of the compass and the "3D" map
 */

public class SatCompassActivity extends FragmentActivity implements ProviderInstaller.ProviderInstallListener, Serializable {
	private static final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 1;
	/**
	 * Assigned in initOsmDroidMap, not in onCreate's own lookups, so the tab-switching methods
	 * need initOsmDroidMap to have run first.
	 */
	LinearLayout copyrightBar;

	/**
	 * Set by a tap on a list row. The bottom-bar actions (track, info, open map) all read it, and
	 * that bar is only shown by the same tap.
	 */
	SatRadarElement selectedRadarElement;
	ProgressDialog	progressDialog;
	private static SensorManager	sensorService;
	/**
	 * Comes from CurrentSatList when onCreate starts. initOsmDroidMap replaces it, or sets it to
	 * null when no city name is saved.
	 */
	private GroundStationSilvio		GROUND_STATION;
	MapView							mapView;
	TextView						mapTabLabel;
	TextView						radarTabLabel;
	TextView						threeDTabLabel;
	ImageView						mapTabIcon;
	ImageView						radarTabIcon;
	ImageView						threeDTabIcon;
	RelativeLayout					listLayout;
	LinearLayout					globeContainer;
	RelativeLayout					view3dLayout;
	RelativeLayout					map2dLayout;
	LinearLayout					alertContainer;
	LinearLayout					initialLayout;

	LinearLayout					adContainer;
	/**
	 * Kept so that back and home can cancel a load still running.
	 */
	RiempieElencoSatAsyncTask		loadSatTask;

	LinearLayout	menuBar;
	ImageView		ursaIcon;

	IMapController	mapController;
	LinearLayout	zoomLayout3d;
	LinearLayout	zoomOsmLayout;
	private CompassView					compassView;
	/**
	 * Expected to be "45 deg", "60 deg", "75 deg" or "85 deg". Any other value makes
	 * isElevationGreaterThanSettings reject every satellite.
	 */
	private     String					elevationFilterFromSettings;
	private     String					elevationTxtInfo;
	ListView						satListView;
	TextView						emptyListText;
	private Dialog					mProgress;
	private ProgressBar				mProgressBar;
	/**
	 * Owns the satellite markers across refreshes, so a satellite that stays visible keeps the
	 * same marker object.
	 */
	private MarkerContainer			markContainer;
	Cursor							cursor;
	/**
	 * Filled on the UI thread by the load task and then published to CurrentSatList. updateTime
	 * iterates CurrentSatList's set, not this field.
	 */
	HashSet<SatelliteSilvio>					mySatsUp;
	/**
	 * The same list instance backs satAdapter. updateTime clears and refills it in place so the
	 * adapter sees the change. Assigning a new list here would detach the adapter.
	 */
	List<SatRadarElement>							radarElements;
	private Sensor sensor;
	SatCompassAdapter satAdapter;
	private Date timeNow;
	LinearLayout	mapButtonLayout;
	LinearLayout	trackLayout;
	private Mondo3DViewSopraCielo view3D;
	LinearLayout	infoLayout;
	TextView		satInfoText;
	TextView		filterInfoText;
	LinearLayout	bottomBar;
	private boolean					zoomControlIsVisible;
	/**
	 * Created during construction on the main thread, so runnables posted from the Timer thread
	 * run where views may be touched.
	 */
	final Handler handler = new Handler();
	/**
	 * Conversion factors π/180 and 180/π. Elevation and azimuth from SatelliteSilvio are in
	 * radians.
	 */
	private final double DEGTORAD = 0.017453292519943295, RADTODEG = 57.29577951308232;
	DataBaseHelper dataBaseHelper = null;
	/**
	 * A single java.util.Timer. Once cancel() is called it can take no new tasks, which is why
	 * scheduling checks the stopped flag.
	 */
	Timer refreshTimer = new Timer();
	/**
	 * Set when the timer is cancelled. It keeps a load task that finishes later from scheduling
	 * refreshes on a finished activity.
	 */
	boolean stopped = false;
	/**
	 * Written only by the compass branch of disegnaTrack. Elsewhere it is only tested before
	 * trackPositions is cleared.
	 */
	List<Posizione> passPositions = null;
	double lastElevation = 0;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Ground track for selectedSat from now to 30 minutes ahead. updateTime redraws it on every
	 * tick while that satellite is in radarElements.
	 */
	List<Posizione> trackPositions = null;
	/**
	 * The satellite whose track the map shows, matched by name against radarElements in
	 * updateTime.
	 */
	SatelliteSilvio selectedSat = null;
	View alertView = null;
	int indexSetInvisible = 0;
	/**
	 * Becomes null in initOsmDroidMap when no city is saved. updateTime then skips re-centring the
	 * map.
	 */
	private LatLonAlt MYCITY = new LatLonAlt();
	int satIconRes = R.drawable.ic_sat_orange_xhdpi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Asks Play services to update the security provider in the background. The result arrives
		// in onProviderInstalled or onProviderInstallFailed.
		ProviderInstaller.installIfNeededAsync(this, this);
		paint.setColor(Color.GREEN);
		paint.setTextSize(this.getResources().getDimensionPixelSize(R.dimen.myFontSize));
		getSharedPreferences("IMPOSTAZIONI", MODE_PRIVATE);
		// If no ground station is known, the dialog's only button finishes the activity. It comes
		// before the layout, whose compass and globe views need the ground station.
		// initOsmDroidMap later replaces GROUND_STATION from the saved city settings.
		GROUND_STATION = CurrentSatList.getGROUND_STATION();
		if (GROUND_STATION == null) {
			String messaggio = "Non hai ancora definito la località...vai nelle impostazioni ed impostala..";
			showMessageDialog(messaggio);
			return;
		}

		setContentView(R.layout.compasslayout);
		compassView = (CompassView) findViewById(R.id.mioradar);
		view3dLayout = (RelativeLayout) findViewById(R.id.idRelativeLay);
		map2dLayout = (RelativeLayout) findViewById(R.id.idRelative2d);
		// The zoom buttons get the transparency saved under "pref_3d_list", 0.3 by default. A
		// value that is not a number makes parseFloat throw here.
		Float alpha = Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(SatCompassActivity.this)
				.getString("pref_3d_list", "0.3"));
		ImageView plus = (ImageView) findViewById(R.id.btnMeno);
		ImageView minus = (ImageView) findViewById(R.id.btnPiu);
		plus.setAlpha(alpha);
		minus.setAlpha(alpha);
		ursaIcon = (ImageView) findViewById(R.id.idUrsaIcon);
		// The sky-map icon shows the shared on/off flag that toggleSkyMap flips.
		if (CurrentSatList.isSkyMapOn) {
			ursaIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ursabluedot));
		} else {
			ursaIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ursawhite));
		}
		mapView = (MapView) findViewById(R.id.mapPassDetailsUPONYOURSKY);

		// The map tab is the first one shown, so the compass and its sky-map toggle start hidden.
		mapView.setVisibility(View.VISIBLE);
		compassView.setVisibility(View.INVISIBLE);
		ursaIcon.setVisibility(View.INVISIBLE);
		zoomLayout3d = (LinearLayout) findViewById(R.id.miozoom);
		globeContainer = (LinearLayout) findViewById(R.id.idcontenitoreglobocompass);
		view3D = (Mondo3DViewSopraCielo) findViewById(R.id.glob3viewcompass);

		// The globe's rendering widget is placed into the layout container here. It is not
		// declared in the XML layout.
		globeContainer.addView(view3D.getG3mWidget());
		menuBar = (LinearLayout) findViewById(R.id.idbarramenuCompass);
		alertContainer = (LinearLayout) findViewById(R.id.contenitorePerAlertTrackcompass);
		mapButtonLayout = (LinearLayout) findViewById(R.id.idmappacl);
		trackLayout = (LinearLayout) findViewById(R.id.idtrack);
		infoLayout = (LinearLayout) findViewById(R.id.idinfo);
		satInfoText = (TextView) findViewById(R.id.txtSatInfocl);
		filterInfoText = (TextView) findViewById(R.id.txtSatInfoFilter);
		bottomBar = (LinearLayout) findViewById(R.id.idbarramenucl);
		listLayout = (RelativeLayout) findViewById(R.id.layout_with_listviewcl);
		satListView = (ListView) listLayout.findViewById(R.id.listcl);
		satListView.setTextFilterEnabled(true);
		emptyListText = (TextView) findViewById(R.id.emptyListaSatCompass);
		mapTabLabel = (TextView) findViewById(R.id.txtMappaCompass);
		radarTabLabel = (TextView) findViewById(R.id.txtRadarTrackC);
		threeDTabLabel = (TextView) findViewById(R.id.txt3Dcl);
		radarTabLabel.setTextColor(this.getResources().getColor(R.color.darker_gray));
		mapTabLabel.setTextColor(Color.WHITE);
		threeDTabLabel.setTextColor(this.getResources().getColor(R.color.darker_gray));
		mapTabIcon = (ImageView) findViewById(R.id.imgMappaCompass);
		radarTabIcon = (ImageView) findViewById(R.id.imgRadarTrackC);
		threeDTabIcon = (ImageView) findViewById(R.id.img3Dcl);
		initialLayout = (LinearLayout) findViewById(R.id.layiniziale);
		adContainer = (LinearLayout) findViewById(R.id.contenitore_con_ad);
		timeNow = new Date();
		mySatsUp = new HashSet<SatelliteSilvio>();
		radarElements = new ArrayList<SatRadarElement>();
		SharedPreferences myPrefs;
		myPrefs = PreferenceManager.getDefaultSharedPreferences(SatCompassActivity.this);
		elevationFilterFromSettings = myPrefs.getString("pref_list_radar", "45 deg");

		// This default of true is overridden by initOsmDroidMap, which rereads the key with a
		// default of false before it is used.
		zoomControlIsVisible = myPrefs.getBoolean("check_builtin_zoom", true);
		sensorService = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// Uses the orientation sensor's heading. Without that sensor the compass is fixed at
		// heading 0, and updateTime redraws it instead.
		sensor = sensorService.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		if (sensor != null) {
			sensorService.registerListener(mySensorEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		} else {
			compassView.updateData(0);
		}
		satAdapter = new SatCompassAdapter(this, R.layout.compass_item_sat_new, radarElements);
		satListView.setAdapter(satAdapter);
		// Each tap toggles the bottom bar and always replaces the selection, both locally and in
		// CurrentSatList.
		satListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				if (bottomBar.getVisibility() == View.INVISIBLE) {
					bottomBar.setVisibility(View.VISIBLE);
				} else {
					bottomBar.setVisibility(View.INVISIBLE);
				}
				selectedRadarElement = radarElements.get(position);
				CurrentSatList.setSatselezionato(selectedRadarElement);
			}

		});

		// radarElements is still empty here, so this shows a count of 0 until the first refresh.
		satInfoText.setText("Current: " + satListView.getAdapter().getCount());
		filterInfoText.setText(formattaScrittaFiltroElevazione(elevationFilterFromSettings));

		// The alert banner is added to its container at once, but the container is only made
		// visible when its layout tag is "oriz".
		alertView = getLayoutInflater().inflate(R.layout.alert_tle, null);
		TextView textAlert = (TextView) alertView.findViewById(R.id.textAlert);
		textAlert.setTextSize(14);
		textAlert.setTextColor(Color.WHITE);
		textAlert.setText(this.getResources().getString(R.string.alert_track_mappa));
		android.widget.LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		alertContainer.setLayoutParams(llp);
		if (alertContainer.getTag().equals("oriz")) {
			alertContainer.setVisibility(View.VISIBLE);
		}
		alertContainer.addView(alertView);

		// Must run before any refresh, because updateTime uses markContainer, mapController and
		// MYCITY, which are set up there.
		initOsmDroidMap();
		// With no cached satellites, the database load starts and the timer is scheduled in
		// onSatellitesLoaded. Otherwise the cached set is used and refreshing starts at once, then
		// every 3000 ms.
		if (CurrentSatList.getMySatUp().size() == 0) {
			loadSatTask = new RiempieElencoSatAsyncTask();
			loadSatTask.execute();
		} else {
			mySatsUp = CurrentSatList.getMySatUp();
			mapController.setZoom(5.0);
			if (CurrentSatList.getMySatUp() != null && CurrentSatList.getMySatUp().size() > 0) {
				refreshTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						// The TimerTask runs on the Timer's own thread, so the refresh is handed
						// to the main-thread handler with no delay.
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								updateTime();
							}
						}, 0);
					}
				}, 0, 3000);
			}
		}
	}

	public void zoomPiu(View v) {
		// Zoom goes to the globe when its layout is showing and to the tile map otherwise.
		if (view3dLayout.getVisibility() == View.VISIBLE) {
			view3D.zoomPiu(v);
		} else {
			mapController.zoomIn();
		}

	}

	public void zoomMeno(View v) {
		if (view3dLayout.getVisibility() == View.VISIBLE) {
			view3D.zoomMeno(v);
		} else {
			mapController.zoomOut();
		}
	}

	public void zoomOsmAumenta(View v) {
		mapController.zoomIn();

	}

	public void zoomOsmDiminuisce(View v) {
		mapController.zoomOut();

	}

	/**
	 * Switches to the globe tab. It hides the tile map and compass, shows the globe's zoom
	 * controls and highlights the 3D tab, then starts the pass animation and clears old trails.
	 */
	public void apre3d(View v) {
		mapView.setVisibility(View.INVISIBLE);
		zoomLayout3d.setVisibility(View.VISIBLE);
		copyrightBar.setVisibility(View.INVISIBLE);
		map2dLayout.setVisibility(View.VISIBLE);
		compassView.setVisibility(View.INVISIBLE);
		ursaIcon.setVisibility(View.INVISIBLE);
		view3dLayout.setVisibility(View.VISIBLE);
		radarTabLabel.setTextColor(this.getResources().getColor(R.color.darker_gray));
		mapTabLabel.setTextColor(this.getResources().getColor(R.color.darker_gray));
		threeDTabLabel.setTextColor(Color.WHITE);
		mapTabIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_map_2d_white));
		radarTabIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_radar_hdpi_white));
		threeDTabIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_map_hdpi));
		view3D.lanciaAnimazionePassaggio();
		view3D.cancellaVechieTrailSeCiSono();

	}

	/**
	 * Switches back to the map tab and drops any drawn track. apreCompass removes the alert
	 * banner, so it is inflated again when the container is empty. updateTime is called at once
	 * rather than waiting up to 3 s for the next tick.
	 */
	public void apreMappaOverYourHead(View v) {
		cancellaTrack();
		trackPositions = null;
		mapView.setVisibility(View.VISIBLE);
		map2dLayout.setVisibility(View.VISIBLE);
		zoomLayout3d.setVisibility(View.INVISIBLE);
		copyrightBar.setVisibility(View.VISIBLE);
		compassView.setVisibility(View.INVISIBLE);
		ursaIcon.setVisibility(View.INVISIBLE);
		view3dLayout.setVisibility(View.INVISIBLE);
		radarTabLabel.setTextColor(this.getResources().getColor(R.color.darker_gray));
		threeDTabLabel.setTextColor(this.getResources().getColor(R.color.darker_gray));
		mapTabLabel.setTextColor(Color.WHITE);
		mapTabIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_map_2d));
		radarTabIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_radar_hdpi_white));
		threeDTabIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_map_hdpi_white));
		if(alertContainer.getChildCount() == 0){
			alertView = getLayoutInflater().inflate(R.layout.alert_tle, null);
			TextView textAlert = (TextView) alertView.findViewById(R.id.textAlert);
			textAlert.setTextSize(14);
			textAlert.setTextColor(Color.WHITE);
			textAlert.setText(this.getResources().getString(R.string.alert_track_mappa));
			android.widget.LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			alertContainer.setLayoutParams(llp);
			if (alertContainer.getTag().equals("oriz")) {
				alertContainer.setVisibility(View.VISIBLE);
			}
			alertContainer.addView(alertView);
		}

		updateTime();

	}

	public void apreMappa(View v) {

		// Makes the chosen satellite the only selected one in the database, then restarts
		// OsmActivity in a fresh task. The current names must be read and unmarked before
		// eliminaContenutoSatCurrent empties that table, or the old selections would stay marked.
		dataBaseHelper = apreDB();
		ArrayList<String> satSelectedNameFromSatDB = new ArrayList<String>();
		cursor = dataBaseHelper.getAllSatNomeInCurrentDB();
		if (cursor.moveToFirst()) {
			do {
				satSelectedNameFromSatDB.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();

		if (satSelectedNameFromSatDB.size() != 0) {
			for (String nome : satSelectedNameFromSatDB) {
				dataBaseHelper.setSatNOTSelectedFromNameDB(nome);
			}

		}
		dataBaseHelper.eliminaContenutoSatCurrent();
		dataBaseHelper.inserisciNomeSatInCurrentDB(selectedRadarElement.getNameSat());
		dataBaseHelper.setSatSelectedFromNameDB(selectedRadarElement.getNameSat());
		dataBaseHelper.close();
		Intent it = new Intent(this, OsmActivity.class);
		// NEW_TASK with CLEAR_TASK clears the activities already in the task before OsmActivity
		// starts, and finish() ends this one too.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		this.startActivity(it);
		finish();
	}

	public String getRotation(Context context){
		// The display rotation is one of the Surface.ROTATION_* constants. Anything other than 0,
		// 90 or 180 is reported as reverse landscape.
		final int rotation = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
		switch(rotation){
			case Surface.ROTATION_0: return "portrait";
			case Surface.ROTATION_90: return "landscape";
			case Surface.ROTATION_180: return "reverse portrait";
			default: return "reverse landscape";
		}
	}

	public void disegnaTrack(View v) {

		// What the track means depends on the visible view: a pass for the compass, a trail on the
		// globe, or a polyline on the tile map.
		if (compassView.getVisibility() == View.VISIBLE) {
			bottomBar.setVisibility(View.INVISIBLE);
			dataBaseHelper = apreDB();
			// When several rows match the name, the last one builds the satellite.
			cursor = dataBaseHelper
					.getSatObjectFromSatNameFromDB(selectedRadarElement.getNameSat());
			SatelliteSilvio satellite = null;
			if (cursor.moveToFirst()) {
				do {
					satellite = new SatelliteSilvio(cursor.getString(0), cursor.getString(1),
							cursor.getString(2));

				} while (cursor.moveToNext());
			}
			cursor.close();
			// The compass pass covers 30 minutes on either side of now. At 12:00 that is 11:30 to
			// 12:30, stored through CurrentSatList.setPass.
			Calendar cal = Calendar.getInstance();
			Date time = new Date();
			cal.setTime(time);
			cal.add(Calendar.MINUTE, -30);
			Date hours_ago = cal.getTime();
			Calendar calendarFutureDate = Calendar.getInstance();
			calendarFutureDate.setTime(time);
			calendarFutureDate.add(Calendar.MINUTE, 30);
			Date futureDate = calendarFutureDate.getTime();
			if (satellite != null) {
				passPositions = satellite.calcola_posizioni_tra_2_date_con_Lista(hours_ago, futureDate);
				CurrentSatList.setPass(passPositions);
			}

		} else if (view3dLayout.getVisibility() == View.VISIBLE) {
			bottomBar.setVisibility(View.INVISIBLE);
			// Every globe mark whose label equals the selected name gets its track drawn.
			for (Mark m : view3D.getTuttiIMarkPresenti()) {
				if (m.getLabel().equals(selectedRadarElement.getNameSat())) {
					view3D.disegnaTrackDaBarraSotto(m);

				}
			}
		} else {
			cancellaTrack();
			selectedSat = null;
			if (passPositions != null) {
				if (trackPositions != null) {
					trackPositions.clear();
				}
			}
			// The tile-map track is not drawn here. The next updateTime draws it from
			// trackPositions, covering now to 30 minutes ahead, if the satellite is still in
			// radarElements.
			selectedSat = selectedRadarElement.getSat();
			SatelliteSilvio satellite = selectedSat;
			Calendar cal = Calendar.getInstance();
			Date time = new Date();
			cal.setTime(time);
			Date presentTime = cal.getTime();
			Calendar calendarFutureDate = Calendar.getInstance();
			calendarFutureDate.setTime(time);
			calendarFutureDate.add(Calendar.MINUTE, 30);
			Date futureDate = calendarFutureDate.getTime();
			trackPositions = satellite.calcola_posizioni_tra_2_date_con_Lista(presentTime, futureDate);
			bottomBar.setVisibility(View.INVISIBLE);

		}
	}

	public void getInfo(View v) {

		// The lookup runs off the UI thread. The result opens either InfoActivity or a web page.
		InfoSatAsyncTask task = new InfoSatAsyncTask();
		task.execute();

	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();

	}

	/**
	 * Besides hiding the bar, clears the shared selection and pass, so other readers of
	 * CurrentSatList see nothing selected.
	 */
	public void nascondeBarraSotto(View v) {
		if (bottomBar != null) {
			bottomBar.setVisibility(View.INVISIBLE);
			CurrentSatList.setSatselezionato(null);
			CurrentSatList.setPass(null);

		}
	}

	/**
	 * Cancels a running load and shows an exit progress dialog. TornaHomeAsyncTask then stops the
	 * timer and opens OsmActivity, while finish() is called at once.
	 */
	public void tornaCasa(View v) {
		if (loadSatTask != null) {
			loadSatTask.cancel(true);
		}
		progressDialog =
				ProgressDialog.show(SatCompassActivity.this, "",this.getResources().getString(R.string.dicitura_progress_uscita));
		TornaHomeAsyncTask task = new TornaHomeAsyncTask();
		task.execute();
		finish();

	}

	public DataBaseHelper apreDB() {
		// Stores the helper in the dataBaseHelper field as well as returning it. Callers use the
		// cursor field along with it and must close the helper themselves.
		try {
			dataBaseHelper = new DataBaseHelper(this);
		} catch (Exception ioe) {

		}
		dataBaseHelper.createDataBase();
		try {
			dataBaseHelper.openDataBase();
		} catch (SQLException sqle) {

		}
		return dataBaseHelper;

	}

	@Override
	protected void onDestroy() {
		// Stops the refresh timer and stops a late-finishing load from scheduling one. The sensor
		// listener is removed only if it was registered.
		super.onDestroy();
		refreshTimer.cancel();
		stopped = true;
		if (sensor != null) {
			sensorService.unregisterListener(mySensorEventListener);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Does the same as tornaCasa, but also cancels the timer and sets stopped right away
		// instead of waiting for the background task.
		if (loadSatTask != null) {
			loadSatTask.cancel(true);
		}
		refreshTimer.cancel();
		stopped = true;
		progressDialog =
				ProgressDialog.show(SatCompassActivity.this, "",this.getResources().getString(R.string.dicitura_progress_uscita));
		TornaHomeAsyncTask task = new TornaHomeAsyncTask();
		task.execute();
		finish();

	}

	public void updateTime() {
		// Core refresh. It recomputes every shared satellite at the current Julian date and
		// rebuilds radarElements from those above the horizon (elevation > 0 rad) and above the
		// chosen filter. It sorts them and updates the list and counter. If the map is shown it
		// re-places markers and the selected track. It redraws the globe every time.
		mapView.invalidate();
		timeNow = new Date();
		double JD = GlobalSilvio.getJDofDateObject(timeNow);
		radarElements.clear();
		// All satellite markers leave the map first. Only the ones still visible are put back by
		// addMarker below.
		mapView.getOverlayManager().removeAll(markContainer.getMarkersList());

		InfoWindow.closeAllInfoWindowsOn(mapView);

		Iterator<SatelliteSilvio> itMySat = CurrentSatList.getMySatUp().iterator();

		while (itMySat.hasNext()) {
			SatelliteSilvio satellite = itMySat.next();

			satellite.calcola_dati_vettoriali(JD);
			if (satellite.getElevation() > 0) {

				if (isElevationGreaterThanSettings(satellite.getElevation(), elevationFilterFromSettings)) {

					radarElements.add(new SatRadarElement(satellite.getAzimuth(), satellite
							.getElevation(), satellite.getNome(), satellite));

				}

			}

		}

		CurrentSatList.setSatradar(radarElements);
		// SatRadarElement doubles as its own comparator, so the list order comes from its compare
		// method.
		Collections.sort(radarElements, new SatRadarElement());
		if (radarElements.size() == 0) {
			if (emptyListText.getVisibility() == View.INVISIBLE) {
				emptyListText.setVisibility(View.VISIBLE);
			}
			emptyListText.setText(this.getResources().getString(R.string.dicitura_lista_vuota));

		} else {
			emptyListText.setVisibility(View.INVISIBLE);
		}
		satAdapter.notifyDataSetChanged();
		String prima = this.getResources().getString(R.string.compass_dic);
		satInfoText.setText(prima + " " + satListView.getAdapter().getCount());
		if (mapView.isShown()) {
			// The home marker stays where initOsmDroidMap put it, and the map is re-centred on it on
			// every refresh, so a pan by the user lasts at most one 3 s tick.
			if (MYCITY != null) {// only if present

				GeoPoint point = new GeoPoint(MYCITY.getLat(), MYCITY.getLon());
				mapController.animateTo(point);

			}
			// contaIndice follows the sorted order, so a marker's title number equals the row
			// number shown in the list.
			int contaIndice = 0;
			boolean ifIsUPateDatael = false;
			for (SatRadarElement ste : radarElements) {

				SatelliteSilvio satellite = ste.getSat();
				if (selectedSat != null) {
					if (satellite.getNome().equals(selectedSat.getNome())) {// show track..
						ifIsUPateDatael = true;
					}
				}
				// The position is computed again at a fresh time. getLat and getLon are in radians
				// and are converted to degrees for the map.
				satellite.calcola_dati_vettoriali(SatelliteSilvio.getJDofDateObject(new Date()));
				LatLng myCoord = new LatLng(satellite.getLat() * 180 / Math.PI, satellite.getLon() * 180 / Math.PI);
				GeoPoint point = new GeoPoint(myCoord.latitude, myCoord.longitude);

				markContainer.addMarker(satellite, point, contaIndice);
				contaIndice++;
			}
			// The old track is removed every tick. It is drawn again only if selectedSat is still
			// among the visible satellites.
			cancellaTrack();

			if (ifIsUPateDatael) {
				if (trackPositions != null) {
					LinkedList<GeoPoint> trackList = new LinkedList<GeoPoint>();
					for (int index = 0; index < trackPositions.size(); index++) {
						trackList.add(new GeoPoint(trackPositions.get(index).getLat(), trackPositions.get(index).getLon()));

					}

					addPolyline(trackList);
				}
			}
		}
		view3D.drawSat();

		if (compassView.isShown()) {
			// With a sensor the compass is updated through updateData in the listener. Without
			// one, this refresh is what redraws it.
			if (sensor == null) {
				compassView.invalidate();
			}

		}

	}

	private void addPolyline(LinkedList<GeoPoint> aTrackList) {
		// A thin geodesic line with no info window, so taps on the track open nothing.
		Polyline poly = new Polyline(mapView);
		poly.setColor(this.getResources().getColor(R.color.sat_color_verde_scuro));
		poly.setWidth(2);
		poly.setGeodesic(true);
		poly.setPoints(aTrackList);
		poly.setInfoWindow(null);
		mapView.getOverlays().add(poly);
	}

	public void cancellaTrack() {
		// Removes every Polyline overlay. In this activity only addPolyline adds polylines, so
		// this removes only satellite tracks.
		for (Overlay overlay : mapView.getOverlays()) {
			if (overlay instanceof Polyline) {
				mapView.getOverlays().remove(overlay);
			}
		}
	}

	public static int convertToPixels(Context context, int nDP) {
		// Converts dp to pixels and rounds half up before truncating. 3 dp at density 1.5 gives
		// 4.5 + 0.5 = 5.0, which is 5 px.
		final float conversionScale = context.getResources().getDisplayMetrics().density;

		return (int) ((nDP * conversionScale) + 0.5f);

	}

	private boolean isElevationGreaterThanSettings(double elevation, String settingsString) {
		// The elevation arrives in radians. 0.8 rad is about 45.8°, which passes "45 deg" but not
		// "60 deg". Each comparison is strict, so exactly 45° is rejected. An unrecognised setting
		// returns false.
		elevation = elevation * RADTODEG;
		if (settingsString.equals("45 deg")) {
			if (elevation > 45) {
				return true;
			} else {
				return false;
			}
		} else if (settingsString.equals("60 deg")) {
			if (elevation > 60) {
				return true;
			} else {
				return false;
			}
		} else if (settingsString.equals("75 deg")) {
			if (elevation > 75) {
				return true;
			} else {
				return false;
			}
		} else if (settingsString.equals("85 deg")) {
			if (elevation > 85) {
				return true;
			} else {
				return false;
			}
		}
		return false;

	}

	private String formattaScrittaFiltroElevazione(String aScrittaPref) {
		// Turns a setting into the label shown beside the list. An unrecognised setting is shown
		// as it is.
		if (aScrittaPref.equals("45 deg")) {
			return "Elev: > 45°";
		} else if (aScrittaPref.equals("60 deg")) {
			return "Elev: > 60°";
		} else if (aScrittaPref.equals("75 deg")) {
			return "Elev: > 75°";
		} else if (aScrittaPref.equals("85 deg")) {
			return "Elev: > 85°";
		} else {
			return aScrittaPref;
		}
	}

	/**
	 * Looks up stored info for the selected satellite in the background, then shows it in
	 * InfoActivity or falls back to a web page.
	 */
	protected class InfoSatAsyncTask extends AsyncTask<Void, MessaggioPerDialog, String> {
		@Override
		protected String doInBackground(Void... params) {
			String link = loadSatInfoFromDb(params);
			return link;
		}

		@Override
		protected void onPostExecute(String result) {
			showSatInfo(result);
		}

		@Override
		protected void onProgressUpdate(MessaggioPerDialog... values) {
			onInfoProgress(values);
		}

		protected String loadSatInfoFromDb(Void... params) {
			dataBaseHelper = apreDB();
			cursor = dataBaseHelper.getSatInfoFromSatNameFromDB(selectedRadarElement.getNameSat());
			// Stays empty when no row matches. When several rows match, the last one wins.
			String link = "";
			if (cursor.moveToFirst()) {
				do {
					link = cursor.getString(0);
				} while (cursor.moveToNext());
			}
			cursor.close();
			dataBaseHelper.close();
			return link;
		}

		/**
		 * Reads the whole response in chunks of up to 10000 bytes, with a 3 s read timeout. Each
		 * chunk is decoded with the platform charset and appended.
		 */
		public String getContenutoLink(String urlAddress) throws IOException {
			InputStream is = null;
			try {
				URL url = new URL(urlAddress);
				URLConnection urlConnection = url.openConnection();
				urlConnection.setAllowUserInteraction(false);
				urlConnection.setReadTimeout(3000);
				is = urlConnection.getInputStream();
			} catch (MalformedURLException e) {
			} catch (IOException e) {
				e.printStackTrace();
			}
			int N = 10000;
			byte[] bResponse = new byte[N];
			int bytesJustRead = is.read(bResponse);
			String sResponse = new String(bResponse, 0, bytesJustRead);
			while (bytesJustRead != -1) {
				bytesJustRead = is.read(bResponse);
				if (bytesJustRead != -1) {
					sResponse = sResponse + new String(bResponse, 0, bytesJustRead);
				}
			}
			is.close();
			return sResponse;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		protected void showSatInfo(String info) {
			super.onPostExecute(info);
			// A result of "not found", null or empty opens the NSSDC page for the satellite's
			// international designator. Any other text goes to InfoActivity under the "info"
			// extra.
			if (!"not found".equals(info)) {
				if ((info == null) || info.equals("")) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://nssdc.gsfc.nasa.gov/nmc/spacecraft/display.action?id=" + selectedRadarElement
									.getSat()
									.getIntlDesignatorSigla()));
					startActivity(i);

				} else {
					Bundle b = new Bundle();
					b.putString("info", info);
					Intent myIntent = new Intent(SatCompassActivity.this, InfoActivity.class);
					myIntent.putExtras(b);
					startActivity(myIntent);
				}
			} else {
				Intent i =
						new Intent(Intent.ACTION_VIEW,
								Uri.parse("https://nssdc.gsfc.nasa.gov/nmc/spacecraft/display.action?id=" + selectedRadarElement
										.getSat()
										.getIntlDesignatorSigla()));
				startActivity(i);

			}
			// The bottom bar is hidden whichever page was opened.
			bottomBar.setVisibility(View.INVISIBLE);
		}

		protected void onInfoProgress(MessaggioPerDialog... values) {

		}
	}

	/**
	 * Stops the refresh timer in the background. Back on the UI thread it dismisses the exit
	 * dialog and brings OsmActivity forward.
	 */
	protected class TornaHomeAsyncTask extends AsyncTask<Void, MessaggioPerDialog, String> {
		@Override
		protected String doInBackground(Void... params) {
			String finito = cancelTimerInBackground(params);
			return finito;
		}

		@Override
		protected void onPostExecute(String result) {
			finishGoingHome(result);
		}

		@Override
		protected void onProgressUpdate(MessaggioPerDialog... values) {
			onHomeProgress(values);
		}

		protected String cancelTimerInBackground(Void... params) {
			// Timer.cancel may be called from any thread. Calling it again after an earlier cancel
			// has no further effect.
			refreshTimer.cancel();
			stopped = true;

			return "Complete";
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		protected void finishGoingHome(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			refreshTimer.cancel();
			stopped = true;
			Intent it = new Intent(SatCompassActivity.this, OsmActivity.class);
			// SINGLE_TOP reuses OsmActivity if it is already on top of the task instead of
			// starting a new copy.
			it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			SatCompassActivity.this.startActivity(it);
			finish();
		}

		protected void onHomeProgress(MessaggioPerDialog... values) {

		}
	}

	/**
	 * Builds the shared satellite set from the database in the background and then starts periodic
	 * refreshing.
	 */
	protected class RiempieElencoSatAsyncTask extends AsyncTask<Void, String, String> {
		@Override
		protected String doInBackground(Void... params) {
			String ritorno = loadSatellitesFromDb(params);
			return ritorno;

		}

		@Override
		protected void onPostExecute(String result) {
			onSatellitesLoaded(result);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			onLoadProgress(values);
		}

		protected String loadSatellitesFromDb(Void... params) {
			// Rows are de-duplicated by their first column, so only the first row for each id is
			// considered.
			List<String> readyIdSat = new ArrayList<String>();
			dataBaseHelper = apreDB();
			cursor = dataBaseHelper.getAllSatFromDB();
			if (cursor.moveToFirst()) {
				do {
					if (!readyIdSat.contains(cursor.getString(0))) {
						readyIdSat.add(cursor.getString(0));

						// Geostationary rows (fifth column), satellites whose properties failed to
						// load, and deep-space satellites are all left out. The continue jumps to
						// the loop condition, so the cursor still advances.
						if (!cursor.getString(4).equals("Geostationary")) {// skip geosat..
							final SatelliteSilvio satellite =
									new SatelliteSilvio(cursor.getString(0), cursor.getString(1),
											cursor.getString(2));
							if (satellite.isErrorInSatProp()) {
								continue;
							}
							if (!satellite.isDeepSpace()) {
								synchronized (this) {
									// mySatsUp and emptyListText are touched only on the UI
									// thread. Each added satellite's name is shown as progress.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (!mySatsUp.contains(satellite)) {
												mySatsUp.add(satellite);
												emptyListText.setText("Searching: \n" + satellite.getNome());
											}
										}
									});
								}
							}
						}
					}
					// Checked after each row, so a cancel from back or home stops the scan early.
					if (isCancelled()) {
						break;
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			dataBaseHelper.close();
			// A cancelled load does not publish its partial set. AsyncTask then calls onCancelled
			// rather than onPostExecute, so no timer starts either.
			if (!isCancelled()) {
				CurrentSatList.setMysatUp(mySatsUp);
			}
			return "Complete";
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onSatellitesLoaded(String result) {
			super.onPostExecute(result);
			// A fresh load starts with no selection and no pass.
			CurrentSatList.setSatselezionato(null);
			CurrentSatList.setPass(null);
			mapController.setZoom(5.0);
			// In debug mode there is a single refresh and no timer. Otherwise the timer starts
			// unless the activity has already stopped.
			if (CurrentSatList.isDebug() == false) {
				if (!stopped) {
					refreshTimer.schedule(new TimerTask() {

						@Override
						public void run() {
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									updateTime();
								}
							}, 0);
						}
					}, 0, 3000);
				}
			} else {
				updateTime();
			}
		}

		protected void onLoadProgress(String... values) {

		}
	}

	//  CODE FOR THE BUILTIN MAP.. for the touch of satellites on the map
	private void initOsmDroidMap() {
		// Sets up the offline map: tile source "wikimedia", levels 0 to 6, 256 px tiles, no tile
		// URLs and no data connection, so only tiles already on the device show. Zoom is clamped
		// to 3–6 and starts at 5.
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(SatCompassActivity.this);
		zoomControlIsVisible = myPrefs.getBoolean("check_builtin_zoom", false);
		String[] imageUrl = new String[]{};
		final XYTileSource tileSource = new XYTileSource("wikimedia", 0, 6, 256, ".png", imageUrl);
		mapView.setTileSource(tileSource);
		mapView.setMultiTouchControls(true);
		mapView.setMinZoomLevel(3d);
		mapView.setMaxZoomLevel(6d);
		mapView.setUseDataConnection(false);
		mapView.setBuiltInZoomControls(false);

		mapController = mapView.getController();
		mapController.setZoom(5.0);
		markContainer = new MarkerContainer(mapView);
		SharedPreferences settings = getSharedPreferences("IMPOSTAZIONI", MODE_PRIVATE);
		// A saved city name decides whether the home position and ground station are rebuilt from
		// settings and published. Without one, both are null.
		String myCityName = settings.getString("mycity-name", "");
		if (myCityName != "") {
			MYCITY.setLat(settings.getFloat("mycity-lat", 0));
			MYCITY.setLon(settings.getFloat("mycity-lon", 0));
			MYCITY.setAlt(settings.getFloat("mycity-alt", 0));
			MYCITY.setDescrizione(myCityName);
			GROUND_STATION =
					new GroundStationSilvio(MYCITY.getLat(), MYCITY.getLon(), MYCITY.getAlt(), MYCITY.getDescrizione());
			CurrentSatList.setGROUND_STATION(GROUND_STATION);
		} else {
			MYCITY = null;
			GROUND_STATION = null;
		}
		if (MYCITY != null) {
			// The home marker is added as a plain overlay, so updateTime's removal of satellite
			// markers does not touch it.
			Marker markCity = markerFactoryFromIcon(R.drawable.sun, "mioposto", 0, false);
			GeoPoint point = new GeoPoint(MYCITY.getLat(), MYCITY.getLon());
			markCity.setPosition(point);
			markCity.setIcon(this.getResources().getDrawable(R.drawable.ic_casa_red_small));
			mapView.getOverlays().add(markCity);
			mapController.animateTo(point);
		}

		copyrightBar = (LinearLayout) findViewById(R.id.idbarracopyright);
		TextView t = (TextView) findViewById(R.id.txtcopyright);
		t.setMovementMethod(LinkMovementMethod.getInstance());
		t.setText(Html.fromHtml(getResources().getString(R.string.wikimedia_string)));
		zoomOsmLayout = (LinearLayout) findViewById(R.id.miozoomosm);
		// The map's own zoom buttons follow the "check_builtin_zoom" setting, hidden by default.
		if (zoomControlIsVisible) {
			zoomOsmLayout.setVisibility(View.VISIBLE);
		} else {
			zoomOsmLayout.setVisibility(View.INVISIBLE);
		}

		mapView.invalidate();

	}

	//metodi di disegno
	private MarkerOsmSilvio markerFactoryFromIcon(int idIcon, final String markerName, int indice, boolean bubbleAttivo) {
		// Creates a map marker whose title is the list index as text, and which shows its bubble
		// at once when bubbleAttivo is set. A click on the home marker may show a toast. A click
		// on a satellite marker reloads that satellite by name and draws its track from now to 30
		// minutes ahead.
		final MarkerOsmSilvio mark = new MarkerOsmSilvio(mapView);

		mark.setTitle(Integer.toString(indice));

		if (bubbleAttivo) {
			mark.setInfoWindow(new MapCustomInfoBubble(mapView));
			mark.showInfoWindow();
		}
		if (markerName == "mioposto") {
			mark.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker marker, MapView mapView) {
					if (marker.getTitle() == "mioposto") {
						String messageToast =
								MYCITY.getDescrizione() + "\nLat: " + Math.round(MYCITY.getLat() * 100) / 100.0 + " - Lon: " + Math
										.round(MYCITY.getLon() * 100) / 100.0;
						Toast toast =
								Toast.makeText(SatCompassActivity.this, messageToast, Toast.LENGTH_LONG);
						toast.show();

					}
					// Returning true consumes the click, so osmdroid's default marker handling
					// does not run.
					return true;
				}
			});
		} else {
			mark.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker marker, MapView mapView) {
					selectedSat = null;
					SatelliteSilvio satellite = null;
					if (passPositions != null) {
						if (trackPositions != null) {
							trackPositions.clear();
						}
					}
					dataBaseHelper = apreDB();
					cursor = dataBaseHelper.getSatObjectFromSatNameFromDB(markerName);
					if (cursor.moveToFirst()) {
						do {
							satellite = new SatelliteSilvio(cursor.getString(0), cursor.getString(1),
									cursor.getString(2));
							// Setting selectedSat here means later refreshes keep redrawing this
							// track while the satellite stays visible.
							selectedSat = satellite;
						} while (cursor.moveToNext());
					}
					cursor.close();
					Calendar cal = Calendar.getInstance();
					Date time = new Date();
					cal.setTime(time);
					Date hours_ago = cal.getTime();
					Calendar calendarFutureDate = Calendar.getInstance();
					calendarFutureDate.setTime(time);
					calendarFutureDate.add(Calendar.MINUTE, 30);
					Date futureDate = calendarFutureDate.getTime();
					if (satellite != null) {
						trackPositions = satellite.calcola_posizioni_tra_2_date_con_Lista(hours_ago, futureDate);

					}
					// Any earlier track is removed before the new one is drawn, so only one track
					// is shown at a time.
					cancellaTrack();

					if (trackPositions != null) {
						LinkedList<GeoPoint> trackList = new LinkedList<GeoPoint>();
						for (int index = 0; index < trackPositions.size(); index++) {
							trackList.add(new GeoPoint(trackPositions.get(index).getLat(), trackPositions.get(index).getLon()));

						}

						addPolyline(trackList);
					}

					return true;
				}

			});
		}
		Drawable icon = this.getResources().getDrawable(idIcon);
		mark.setIcon(icon);
		return mark;
	}

	protected void showMessageDialog(String whichDialog) {

		// A dialog with one button. OK dismisses it and closes the activity, and the cancel button
		// is hidden.
		final Dialog dialog = new Dialog(SatCompassActivity.this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.my_dialog);

		TextView textDialog = (TextView) dialog.findViewById(R.id.txtMyDialog);

		textDialog.setText(whichDialog);

		Button apriSettaggi = (Button) dialog.findViewById(R.id.btnDialogOK);

		apriSettaggi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();

				finish();
			}

		});

		Button annulla = (Button) dialog.findViewById(R.id.btnDialogAnnulla);

		annulla.setVisibility(View.GONE);

		dialog.show();

	}

	public void apreCompass(View v) {

		// Switches to the compass tab and clears the shared selection. The alert banner is removed
		// here, and apreMappaOverYourHead inflates it again.
		CurrentSatList.setSatselezionato(null);
		bottomBar.setVisibility(View.INVISIBLE);
		view3dLayout.setVisibility(View.INVISIBLE);
		alertContainer.removeView(alertView);
		mapView.setVisibility(View.INVISIBLE);
		zoomLayout3d.setVisibility(View.INVISIBLE);

		map2dLayout.setVisibility(View.INVISIBLE);
		copyrightBar.setVisibility(View.INVISIBLE);
		compassView.setVisibility(View.VISIBLE);
		ursaIcon.setVisibility(View.VISIBLE);
		radarTabLabel.setTextColor(Color.WHITE);
		mapTabLabel.setTextColor(this.getResources().getColor(R.color.darker_gray));
		threeDTabLabel.setTextColor(this.getResources().getColor(R.color.darker_gray));
		mapTabIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_map_2d_white));
		radarTabIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_radar_hdpi));
		threeDTabIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_map_hdpi_white));

	}

	public void chiudeBarraSotto(View v) {
		// Unlike nascondeBarraSotto, this keeps the selection and pass in CurrentSatList.
		bottomBar.setVisibility(View.INVISIBLE);
	}

	public void minimize_maximize(View v) {
		// The menu bar and the ad container are shown or hidden together, based on whether the
		// menu bar is currently shown.
		if (!menuBar.isShown()) {
			menuBar.setVisibility(View.VISIBLE);
			adContainer.setVisibility(View.VISIBLE);
		} else {
			menuBar.setVisibility(View.GONE);
			adContainer.setVisibility(View.GONE);
		}
	}

	public void toggleSkyMap(View v) {
		// Flips the shared sky-map flag, updates the icon to match and redraws the compass.
		if (CurrentSatList.isSkyMapOn) {
			CurrentSatList.setIsSkyMapOn(false);
			ursaIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ursawhite));
			compassView.invalidate();
		} else {
			CurrentSatList.setIsSkyMapOn(true);
			ursaIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ursabluedot));
			compassView.invalidate();

		}

	}

	private SensorEventListener mySensorEventListener = new SensorEventListener() {


		@Override

		public void onSensorChanged(SensorEvent event) {

			// For an orientation sensor, values[0] is the heading in degrees from magnetic north.
			float azimuth = event.values[0];
			compassView.updateData(azimuth);
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};

	/**
	 * Keeps one marker per satellite name across refreshes. The markers list owns them even while
	 * they are off the map.
	 */
	public class MarkerContainer {

		ArrayList<MarkerOsmSilvio> markers = new ArrayList<MarkerOsmSilvio>();

		MapView mapView;

		public MarkerContainer(final MapView mapView) {
			this.mapView = mapView;
		}

		public ArrayList<MarkerOsmSilvio> getMarkersList() {
			return markers;
		}

		public void addMarker(SatelliteSilvio sat, GeoPoint aPoint, int indice) {
			boolean exist=false;
			// updateTime takes every marker off the map first, so a satellite's existing marker is
			// moved, renumbered and put back with its bubble.
			for(MarkerOsmSilvio existingMarker:markers){
				if(sat.getNome().equals(existingMarker.getSat().getNome())){
					exist=true;
					existingMarker.setPosition(aPoint);
					existingMarker.setTitle(Integer.toString(indice));
					existingMarker.showInfoWindow();
					mapView.getOverlays().add(existingMarker);
					break;
				}
			}
			if (!exist) {
				MarkerOsmSilvio mark = markerFactoryFromIcon(satIconRes, sat.getNome(), indice, true);
				mark.setPosition(aPoint);
				mark.setSat(sat);//each marker has its own sat..
				markers.add(mark);
				mapView.getOverlays().add(mark);
			}
		}

		public synchronized void removeIfNecessaryFromDisplay(List<SatRadarElement> satsUp) {
			List<SatRadarElement> satsUpComplicata = new ArrayList<SatRadarElement>(satsUp);
			for (final MarkerOsmSilvio markerObject : markers) {
				SatelliteSilvio s = markerObject.getSat();
				final boolean satIsUp = satsUpComplicata.contains(s);
				if (!satIsUp) {
					markers.remove(markerObject);
					mapView.getOverlays().remove(markerObject);
				}
			}
			mapView.invalidate();
		}

		/**
		 * Takes every marker off the map and forgets it, so the next addMarker creates new
		 * markers.
		 */
		public void clear() {
			for (Marker markerObject : markers) {
				mapView.getOverlays().remove(markerObject);
			}
			markers.clear();
			mapView.invalidate();
		}
	}

	/**
	 * Lists radarElements. items is the same list, so updateTime's in-place refill followed by
	 * notifyDataSetChanged is enough to refresh it.
	 */
	private class SatCompassAdapter extends ArrayAdapter<SatRadarElement> implements Filterable {

		private List<SatRadarElement> items;

		public SatCompassAdapter(Context context, int rowLayoutResourceId, List<SatRadarElement> lista) {

			super(context, rowLayoutResourceId, lista);
			items = lista;

		}

		@Override
		public int getCount() {
			return items.size();

		}

		@Override
		public SatRadarElement getItem(int index) {

			return items.get(index);

		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row draw also swaps between the list and the empty-list text.
			if (items.size() == 0) {
				satListView.setVisibility(View.INVISIBLE);

				emptyListText.setVisibility(View.VISIBLE);

			} else {
				satListView.setVisibility(View.VISIBLE);

				emptyListText.setVisibility(View.INVISIBLE);
			}
			View view = null;
			// A new row view is inflated on every call. convertView is not reused.
			view = getLayoutInflater().inflate(R.layout.compass_item_sat_new, null);
			TextView txtSatNum = (TextView) view.findViewById(R.id.txtSatNum);
			txtSatNum.setText(Integer.toString(position));

			TextView txtSatDescrizione = (TextView) view.findViewById(R.id.txtSatDescrizione);

			txtSatDescrizione.setText(items.get(position).getNameSat());
			TextView txtSatElevation = (TextView) view.findViewById(R.id.txtSatElevation);
			// Radians are shown as degrees to one decimal. 0.9 rad gives 51.566, ×10 rounds to
			// 516, so 51.6 is shown.
			txtSatElevation.setText("" + Math.round(items.get(position).getElevation() * 180 / Math.PI * 10) / 10.0);
			TextView txtSatAzimuth = (TextView) view.findViewById(R.id.txtSatAzimuth);
			txtSatAzimuth.setText("" + Math.round(items.get(position).getAzimuth() * 180 / Math.PI * 10) / 10.0);
			return view;
		}



	}

	/**
	 * Bubble showing the marker's title, which is the satellite's list index. A null title shows
	 * as empty.
	 */
	public class MapCustomInfoBubble extends InfoWindow {

		public MapCustomInfoBubble(MapView aMapView) {

			super(R.layout.bubble_layout_satcompass, aMapView);

		}

		@Override
		public void onOpen(Object item) {

			Marker marker = (Marker) item;
			String txt = marker.getTitle();
			if (txt == null) {
				txt = "";

			}

			TextView satName = (TextView) getView().findViewById(R.id.bubble_title);
			satName.setText(txt);

		}

		@Override
		public void onClose() {

		}

	}

	public void infoWindowClick(View v) {

	}

	@Override
	public void onProviderInstalled() {

	}

	@Override
	public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
		// For a recoverable error, Play services shows its own fix-it dialog. Other errors are
		// ignored and the activity carries on.
		if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
			// Recoverable error. Show a dialog prompting the user to
			// install/update/enable Google Play services.
			GooglePlayServicesUtil.showErrorDialogFragment(
					errorCode,
					this,
					ERROR_DIALOG_REQUEST_CODE,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							// The user chose not to take the recovery action
						}
					});
		}

	}

	private int ERROR_DIALOG_REQUEST_CODE = 1;
}
