package sil.satorbit;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.google.android.gms.security.ProviderInstaller;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;
import java.util.Set;
import org.glob3.mobile.generated.Angle;
import org.glob3.mobile.generated.Color;
import org.glob3.mobile.generated.Geodetic3D;
import org.glob3.mobile.generated.Trail;
import org.glob3.mobile.generated.TrailsRenderer;
import org.glob3.mobile.generated.URL;
import org.glob3.mobile.specific.G3MWidget_Android;
import sil.SGP4.silvio.GroundStationSilvio;
import sil.SGP4.silvio.SatelliteSilvio;
import sil.database.DataBaseHelper;
import sil.satorbit.utilities.CurrentSatList;
import sil.satorbit.utilities.FavouriteSatListManagement;
import sil.satorbit.utilities.LatLonAlt;
import sil.satorbit.utilities.SatBrowserFirstCatActivity;

public class MainActivity3D extends Activity implements PopupMenu.OnMenuItemClickListener, 
                                                        ProviderInstaller.ProviderInstallListener{

	/**
	 * Selects which TLE provider drives the menus and fleet loading. Every branch is either
	 * CELESTRACK or the other value.
	 */
	public enum TleSource {
		CELESTRACK,
		SPACETRACK
	}

	//VARIABILI VARIE
	DataBaseHelper dbHelper = null;
	//usata dal worker per segnalare che sta animando e quindi serve che il refresh
	//dei satelliti aggiunti avvenga in maniera opportuna
	Boolean animating = false;
	//booleano per capire se sono stati inseriti due o più satelliti
	boolean fleetLoaded = false;
	//booleano per capire se la ground station è stata mostrata
	boolean groundStationShown = false;
	// Flag per sapere se la mappa è attualmente visibile
	boolean mapShown = false;

	//icona della casa mostrata sul globo
	final URL homeIconUrl = new URL("file:///ic_casa_red_small.png");

	//TrailsRenderer del Globo
	TrailsRenderer trailsRenderer = null;
	// Booleano per segnalare che è stata caricata una flotta di satelliti
	boolean fleetLoaded2 = false;
	//booleano che indica se la flotta di satelliti caricata è piccola
	//questo serve per poter gestire il caricamento delle track
	boolean smallFleet = false;
	//booleano per determinare se è stato forzato un singolo satellite
	boolean forceSingleSat = false;

	//indica la fonte dei TLE
	TleSource tleSource ;

	TextView txtInfo;
	private View tab3D;
	private boolean trackIsOn;
	private TextView txtTitolo;
	private LinkedList<LatLonAlt> linkedlistLLA = new LinkedList<>();

	public void disegnaSatTrack() {
		linkedlistLLA.clear();

		trackIsOn = true;

		//rimuovo eventuali track presenti
		trailsRenderer.removeAllTrail();

		for (SatelliteSilvio silvio : satellites) {
			if (!silvio.isDeepSpace()) {
				// fillLinkedListLLA fills the shared linkedlistLLA field, and the loop then reads
				// that field. It is cleared after each satellite so one satellite's points never
				// join the next satellite's trail.
				fillLinkedListLLA(silvio);
				Trail trail = new Trail(generaRandomColor(), 15000, 0);
				for (int j = 0; j < linkedlistLLA.size(); j++) {
					// Altitude is multiplied by 1000 before it becomes the Geodetic3D height. For
					// example, 400 becomes 400000.
					trail.addPosition(new Geodetic3D(Angle.fromDegrees(linkedlistLLA.get(j).getLat()), Angle.fromDegrees(linkedlistLLA.get(j).getLon()), linkedlistLLA.get(j).getAlt()*1000));
				}
				trailsRenderer.addTrail(trail);
				linkedlistLLA.clear();
			}
			else {
				// Deep-space satellites get their points from fillLinkedListLLARefresh as a
				// separate list. The shared field is still cleared, so both branches leave it
				// empty for the next satellite.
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

	public void disegnaSatTrack(SatelliteSilvio silvio) {
		linkedlistLLA.clear();

		trackIsOn = true;

		//rimuovo eventuali track presenti
		trailsRenderer.removeAllTrail();

		// Existing trails are removed even when the satellite is deep-space. In that case no new
		// trail is drawn, but trackIsOn is still true.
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
	 * Acts as a toggle. When tracks are on, it removes them all. When they are off, it redraws
	 * tracks for every satellite in the set.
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
		// nextInt(10) yields 0 to 9, so colorList must hold at least 10 colours or get() throws.
		// Only the first 10 entries are ever used.
		int index = new Random().nextInt(10) + 0;
		return colorList.get(index);
	}

	View headerView;
	View groundStationView;
	View bottomPanel;


	G3MWidget_Android globeWidget;
	ArrayList<Color> colorList;
	Set<SatelliteSilvio> satellites;

	/**
	 * Static, so the ground station is shared by every instance of this activity.
	 */
	static GroundStationSilvio groundStation;

	private String myfavlist;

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
				if(fleetLoaded2 && fleetLoaded && satellites.size() > 1){
					mainlayout3d.removeView(tab3D);
				}
				//in questo caso cancello la flotta
				if(fleetLoaded2) {
					fleetLoaded2 = false;
					// Loading a single satellite discards the whole fleet. Only satellites read
					// from the database below remain.
					satellites.clear();
				}

				String satDaAggiungere = intent.getStringExtra("satDaAggiungere");
				//cerco il nuovo satellite che ho salvato
				//nel db
				dbHelper = apreDB();
				Cursor mySatsCursor = dbHelper.getSatObjectFromSatNameFromDB(satDaAggiungere);
				SatelliteSilvio temp_satDatabase = null;
				// Each matching row is propagated to the current time before it is added. If there
				// are no rows, nothing is added or saved as a favourite, but the globe is still
				// refreshed.
				if (mySatsCursor.moveToFirst()) {
					do {
						temp_satDatabase = new SatelliteSilvio(mySatsCursor.getString(0), mySatsCursor.getString(1), mySatsCursor.getString(2));
						double tempData4calcoli = SatelliteSilvio.getJDofDateObject(new Date());
						temp_satDatabase.setTimeOnBoardInJD(tempData4calcoli);
						temp_satDatabase.calcola_dati_vettoriali(temp_satDatabase.getTimeOnBoardInJD());
						add_elencoSat(temp_satDatabase);
						SharedPreferences preferenze = getSharedPreferences("IMPOSTAZIONI", 0);
						FavouriteSatListManagement favouriteSatListManagement = new FavouriteSatListManagement(preferenze);
						// The name is saved as a favourite even when add_elencoSat skipped it as a
						// duplicate.
						favouriteSatListManagement.setValue(temp_satDatabase.getNome());
					} while (mySatsCursor.moveToNext());
				}
				//CHIUDO TUTTI I CURSOR E IL DB
				mySatsCursor.close();
				dbHelper.close();
				//refresh del globo
				if (fleetLoaded == true) {
					fleetLoaded = false;
					mapShown = false;
					mainlayout3d.removeView(headerView);

					// More than two satellites means tab3D was shown. Otherwise bottomPanel was
					// shown, so only the view actually present is removed.
					if(satellites.size() > 2)
						mainlayout3d.removeView(tab3D);
					else
						mainlayout3d.removeView(bottomPanel);

					if(groundStation != null){
						groundStationShown = false;
						mainlayout3d.removeView(groundStationView);
					}
				}
				// Both tasks are queued on the renderer thread in this order, so the camera moves
				// only after the globe holds the new satellite. While the worker is animating, a
				// different refresh is queued and the camera is not moved.
				if (animating == false) {
					globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(refreshGlobe(), true);
					globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(adjustCameraToNewSat(satDaAggiungere), true);

				}
				else
					globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(refreshGlobeConAnimazInserita(), true);
				// Rebuilds the options menu so it reflects forceSingleSat and the cleared fleet
				// flags.
				invalidateOptionsMenu();
				//aggiorno la lista dei satelliti sull'header
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The title shows the set size after deduplication, not the number of rows
						// read.
						txtTitolo.setText("SatOrbit (" + String.valueOf(satellites.size()) + " Sat)");
					}
				});
			}
		}

	}

	//aggiunge il satellite alla lista dei satelliti
	//se non ne è già presente uno con lo stesso nome
	private void add_elencoSat(SatelliteSilvio temp_satDatabase) {
		// Duplicates are decided by getNome, not by the Set's own equality. A satellite with an
		// existing name is dropped even if it is a distinct object. The check is a linear scan
		// over the set.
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is cleared first so that inflating again does not duplicate items. tleSource
		// must be set before the menu is built, or equals throws.
		menu.clear();
		//CELESTRACK
		if(tleSource.equals(TleSource.CELESTRACK)) {
			// Track entries are offered only for a forced single satellite with no fleet. For a
			// fleet, the delete entry is offered, plus tracks only when smallFleet is set.
			if(forceSingleSat && !fleetLoaded2) {
				// Inflate the menu; this adds items to the action bar if it is present.
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.popup_menu_3d, menu);
				inflater.inflate(R.menu.menu_track,menu);
			}
			else if(fleetLoaded2){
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
			if(forceSingleSat && !fleetLoaded2) {
				// Inflate the menu; this adds items to the action bar if it is present.
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.popup_menu_3d_spacetrack_favourite, menu);
				inflater.inflate(R.menu.menu_track,menu);
				// Every SPACETRACK menu resource must contain menuAllFavourite. Otherwise findItem
				// returns null and setTitle throws.
				menu.findItem(R.id.menuAllFavourite).setTitle(myfavlist);
			}
			else if(fleetLoaded2){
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

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// This repeats onCreateOptionsMenu so that the menu is rebuilt from the current flags each
		// time it is shown. The two methods must be kept in step.
		menu.clear();
		//CELESTRACK
		if(tleSource.equals(TleSource.CELESTRACK)) {
			if(forceSingleSat && !fleetLoaded2) {
				// Inflate the menu; this adds items to the action bar if it is present.
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.popup_menu_3d, menu);
				inflater.inflate(R.menu.menu_track,menu);
			}
			else if(fleetLoaded2){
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
			if(forceSingleSat && !fleetLoaded2) {
				// Inflate the menu; this adds items to the action bar if it is present.
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.popup_menu_3d_spacetrack_favourite, menu);
				inflater.inflate(R.menu.menu_track,menu);
				menu.findItem(R.id.menuAllFavourite).setTitle(myfavlist);
			}
			else if(fleetLoaded2){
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle menu-item selection
		int id = item.getItemId();


		switch (id) {
			case R.id.action_recent_sat:
				// Under SPACETRACK the item is hidden instead of opening the search. The click is
				// still consumed.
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

				// Under SPACETRACK these categories are loaded through getFLEET4Spacetrack using
				// the name string. Categories with no else branch do nothing there, yet they still
				// return true.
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
				// The flag is set before the browser starts so that the browser knows it was
				// opened from this screen.
				CurrentSatList.setCallFrom3D(true);

				Intent intent = new Intent(this, SatBrowserFirstCatActivity.class);
				// NO_HISTORY keeps the browser off the back stack, so pressing back returns here
				// and not to the browser.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

				this.startActivity(intent);
				return true;
			}
			case R.id.menu100:
				// Category names are passed as given, and each selection is ignored unless the
				// source is CELESTRACK.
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
			case R.id.menuAddFleet:
				// This only resets trackIsOn, so the next cancellaTutteLeTrack call redraws
				// tracks.
				if(tleSource.equals(TleSource.CELESTRACK)) {
					trackIsOn = false;
				}
				return true;
			case R.id.action_delete:
				cancellaSatDaLista();
				return true;
			default:
				// Returning false leaves unknown items to other handlers.
				return false;
		}
	}

}
