package sil.satorbit.mondo3d;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.glob3.mobile.generated.AltitudeMode;
import org.glob3.mobile.generated.Angle;
import org.glob3.mobile.generated.Camera;
import org.glob3.mobile.generated.Color;
import org.glob3.mobile.generated.G3MContext;
import org.glob3.mobile.generated.GTask;
import org.glob3.mobile.generated.Geodetic3D;
import org.glob3.mobile.generated.LayerBuilder;
import org.glob3.mobile.generated.LayerSet;
import org.glob3.mobile.generated.Mark;
import org.glob3.mobile.generated.MarkTouchListener;
import org.glob3.mobile.generated.MarksRenderer;
import org.glob3.mobile.generated.TimeInterval;
import org.glob3.mobile.generated.Trail;
import org.glob3.mobile.generated.TrailsRenderer;
import org.glob3.mobile.generated.URL;
import org.glob3.mobile.generated.WMSLayer;
import org.glob3.mobile.specific.G3MBuilder_Android;
import org.glob3.mobile.specific.G3MWidget_Android;

import sil.SGP4.silvio.GlobalSilvio;
import sil.SGP4.silvio.GroundStationSilvio;
import sil.SGP4.silvio.Posizione;
import sil.SGP4.silvio.SatelliteSilvio;
import sil.database.DataBaseHelper;
import sil.satorbit.compass.SatRadarElement;
import sil.satorbit.utilities.CurrentSatList;
import sil.satorbit.utilities.LatLonAlt;

/**
 * Globe showing every satellite from CurrentSatList.getSatradar() as a mark labelled with its
 * name. drawSat refreshes the marks, and touching one draws its track for the next 30 minutes.
 */
public class Mondo3DViewSopraCielo extends View {
	
	private LinkedList<LatLonAlt> linkedlistLLA;

	G3MBuilder_Android builder;
	LayerSet layerSet;
	G3MWidget_Android widget;
	Camera camera;
	/**
	 * This static is shared by all instances and is reassigned on each construction.
	 */
	static GroundStationSilvio groundStation ;

	private LatLonAlt MYCITY = new LatLonAlt();
	Mark groundMark;

	final MarksRenderer marksRenderer = new MarksRenderer(false);
	TrailsRenderer trailsRenderer;

	final URL groundIconUrl = new URL("file:///ic_casa_red_small.png");
	final URL satelliteIconUrl = new URL("file:///ic_sat_orange_xhdpi.png");
	private float characterSizeBasedOnScreen = 18;
	HashMap<String, SatelliteSilvio> satellitesByName = new HashMap<String, SatelliteSilvio>();
	ArrayList<Mark> marks = new ArrayList<Mark>();
	 int pointCount = 0;

	
	public Mondo3DViewSopraCielo(Context context) {
		super(context);
		inizializzaGlobo();
	}

	public Mondo3DViewSopraCielo(Context context, AttributeSet attrs) {
		super(context, attrs);
		inizializzaGlobo();
	}

	public Mondo3DViewSopraCielo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inizializzaGlobo();
	}

	private void inizializzaGlobo() {

		groundStation = CurrentSatList.getGROUND_STATION();
		trailsRenderer = new TrailsRenderer();
		
		builder = new G3MBuilder_Android(getContext());

		WMSLayer blueMarble = LayerBuilder.createBlueMarbleLayerOffLine(true);
		layerSet = new LayerSet();
		layerSet.addLayer(blueMarble);
		builder.getPlanetRendererBuilder().setLayerSet(layerSet);

		creaMark();

		builder.setBackgroundColor(Color.black());

		widget = builder.createWidget();
		camera = widget.getNextCamera();
	}
	
	/**
	 * Must run before createWidget so both renderers are part of the widget. The trails renderer
	 * created here replaces the one from inizializzaGlobo, and only this one is added to the
	 * builder, so all later trail calls go to it.
	 */
	private void creaMark(){
			// Creates a mark for the ground station
         groundMark = new Mark( groundStation.getNomeLocalita(), characterSizeBasedOnScreen  , groundIconUrl , new Geodetic3D( Angle.fromDegrees( groundStation.getDegLat() ), Angle.fromDegrees( groundStation.getDegLon() ), groundStation.getAltitude()), AltitudeMode.ABSOLUTE , 1);
         marksRenderer.addMark( groundMark );
        
         // Tell the marks renderer to actually render marks
         this.builder.addRenderer( marksRenderer);
         
         // Add a trails renderer
         trailsRenderer = new TrailsRenderer();
         builder.addRenderer( trailsRenderer );
 		
	}
	
	
	/**
	 * Call from any thread. The update runs on the renderer thread so that marks and trails are
	 * changed there only.
	 */
	public void drawSat(){
		 // Runs the task in the rendering thread to avoid synchronization problems
        
         widget.getG3MContext().getThreadUtils().invokeInRendererThread( drawSatGTask(), true );
	
	}
	
	
	/**
	 * Avvicina la camera alla Terra di 4000 km
	 * 
	 * @param view
	 */
	public void zoomPiu(View view) {
		camera
				.setGeodeticPosition(new Geodetic3D(
						widget.getNextCamera().getGeodeticPosition()._latitude,
						widget.getNextCamera().getGeodeticPosition()._longitude,
						widget.getNextCamera().getGeodeticPosition()._height - 4000000));
	}

	/**
	 * Allontana la camera dalla Terra di 4000 km
	 * 
	 * @param view
	 */
	public void zoomMeno(View view) {
		camera
				.setGeodeticPosition(new Geodetic3D(
						widget.getNextCamera().getGeodeticPosition()._latitude,
						widget.getNextCamera().getGeodeticPosition()._longitude,
						widget.getNextCamera().getGeodeticPosition()._height + 4000000));
	}
	
	/**
	 * Rebuilds the name-to-satellite map from the radar list. When two entries share a name, the
	 * first one is kept.
	 */
	private void riempieElencoSatVisibili(){
		
		if( satellitesByName.size() > 0)
			satellitesByName.clear();
		
		for(SatRadarElement el: CurrentSatList.getSatradar() ){
			SatelliteSilvio tempSat = el.getSat();
			if(!satellitesByName.containsKey(tempSat.getNome())){
				satellitesByName.put(tempSat.getNome(), tempSat);
			}
		}
		
	}
	
	//recupera i mark mostrati nella schermata
	public void getElencoMarkAttuali(){
		marks.clear();
		for(Mark ma: marksRenderer.get_marks()){
			marks.add(ma);
		}
		
	}
	
	public ArrayList<Mark> getTuttiIMarkPresenti(){
		getElencoMarkAttuali();
		return marks;
	}
	/**
	 * cancella i mark che non servono piu
	 */
	private void cancellaMarkCheNonSonoPiuVisibili(){
		
		// A mark whose label is no longer a current satellite name loses its linked trail, leaves
		// the renderer and is disposed.
		for(Mark ma: new ArrayList<Mark>(marksRenderer.get_marks())){
			String nm = ma.getLabel();
			 if( !satellitesByName.containsKey(nm) && !CurrentSatList.getGROUND_STATION().getNomeLocalita().equals(nm)){
				
				 Trail tr = ma.getMarkTrail();
				 trailsRenderer.removeTrail(tr);
				 marksRenderer.removeMark(ma);
				 ma.dispose();	 
			 }
		}
		
	}
	/**
	 * Order matters. First refresh the name map, then collect existing marks, then move or create
	 * one mark per satellite, and only then prune marks for satellites that are gone.
	 */
	private GTask drawSatGTask() {
        return new GTask() {
            @Override
            public void run(final G3MContext context) {
                
            	riempieElencoSatVisibili();
            	getElencoMarkAttuali();
            	for(SatelliteSilvio sat: satellitesByName.values()){
            		boolean markLocalizzato = false ;
        			
            		// Position at the current instant. Altitude is scaled by 1000 to metres for
            		// Geodetic3D.
            		sat.calcola_dati_vettoriali( SatelliteSilvio.getJDofDateObject(new Date()));
                    LatLonAlt LLA = new LatLonAlt( sat.getLat()*180.0/Math.PI, sat.getLon()*180.0/Math.PI, sat.getAlt()*1000.0 );
                    
                    for(Mark ma: marks){
                    	
                    	// A satellite matches a mark through the mark's label. On a match the mark
                    	// is moved and the search stops.
                    	if(sat.getNome().equals(ma.getLabel())){
                    		markLocalizzato = true ;
                    		ma.setPosition( new Geodetic3D( Angle.fromDegrees( LLA.getLat() ), Angle.fromDegrees( LLA.getLon() ), LLA.getAlt() ) );
                    		break ;
                    	}
                    }
                    if(!markLocalizzato){
                    	// Touching a mark clears every trail and draws that satellite's next 30
                    	// minutes. Returning true reports the touch as handled.
                    	MarkTouchListener touchListener = new MarkTouchListener() {
        	                 @Override
        	                 public boolean touchedMark(Mark mark ) {
        	                  
        	         			// Tracks drawing
        	                     // Remove previous trails
        	                     trailsRenderer.removeAllTrail();
        	                     
        	                        	// selectedTrail is shared with disegnaTrackDaBarraSotto,
        	                        	// so only the most recently drawn track is kept in the
        	                        	// field.
        	                        	selectedTrail = new Trail(  Color.green() , 15000.0f, 0 );  
        	                       
        	                        	// recupera da db i punti della traiettoria del satellite selezionato
        	                        	List<Posizione> lPos = getPuntiTrackDelMarkSelezionato(mark);
        	                           
        	                                for ( int i = 0; i < lPos.size(); i++ ) {
        	                                                    // build the trail
        	                                                    Geodetic3D p = new Geodetic3D(
        	                                                                             Angle.fromDegrees( lPos.get( i ).getLat() ),
        	                                                                             Angle.fromDegrees( lPos.get( i ).getLon() ),
        	                                                                             lPos.get( i ).getAlt()*1000.0
        	                                    );
        	                                                	selectedTrail.addPosition( p );
        	                                                
        	                                                // Linking the trail to the mark lets pruning remove
        	                                                // the trail together with the mark. An empty
        	                                                // position list leaves the mark unlinked.
        	                                                mark.setMarkTrail(selectedTrail);
        	                 		                   
        	                                }
        	                                // Trails must be added to the renderer in order to ve rendered...
                                        trailsRenderer.addTrail( selectedTrail );
        	                 		
        	                        
 
        	                     return true;
        	                         
        	                 }
                    	} ;
                    	
                    	// The label must be the satellite name. Matching, pruning and the database
                    	// lookup in getPuntiTrackDelMarkSelezionato all key on it.
                    	final Mark mark = new Mark(sat.getNome() , characterSizeBasedOnScreen  , satelliteIconUrl , new Geodetic3D( Angle.fromDegrees( LLA.getLat() ), Angle.fromDegrees( LLA.getLon() ), LLA.getAlt() ), AltitudeMode.ABSOLUTE,  touchListener, 1);
                        
                        // Add the mark to the renderer
                        marksRenderer.addMark( mark );
                    }
        			
                    
            	}
            	
            	cancellaMarkCheNonSonoPiuVisibili();
            
       }
        };
	}
	// Track of the selected satellite for the next 30 minutes
	   Trail selectedTrail;
	/**
	 * Same drawing as the touch listener, for a mark picked elsewhere. Like drawSat, the drawing
	 * runs on the renderer thread.
	 */
	public void disegnaTrackDaBarraSotto(final Mark mark){
		
		widget.getG3MContext().getThreadUtils().invokeInRendererThread( new GTask() {
		@Override
		public void run(final G3MContext context) {
		// Tracks drawing
        // Remove previous trails
		trailsRenderer.removeAllTrail();
        
           	selectedTrail = new Trail(  Color.green() , 15000.0f, 0 );  
          
           	// recupera da db i punti della traiettoria del satellite selezionato
           	List<Posizione> lPos = getPuntiTrackDelMarkSelezionato(mark);
              
                   for ( int i = 0; i < lPos.size(); i++ ) {
                                       // build the trail
                                       Geodetic3D p = new Geodetic3D(
                                                                Angle.fromDegrees( lPos.get( i ).getLat() ),
                                                                Angle.fromDegrees( lPos.get( i ).getLon() ),
                                                                lPos.get( i ).getAlt()*1000.0
                       );
                       selectedTrail.addPosition( p );
                   
                       mark.setMarkTrail(selectedTrail);
	                   
                   }
                   // Trails must be added to the renderer in order to ve rendered...
           trailsRenderer.addTrail( selectedTrail );
		}
		}, true );
	}
	/**
	 * The track is computed from the satellite row whose name is the mark's label. With several
	 * matching rows, the last one is used; with none, as for the ground station's mark, the track
	 * is empty.
	 */
	private List<Posizione> getPuntiTrackDelMarkSelezionato(Mark m){
		
		DataBaseHelper myDbHelper= apreDB();
		List<Posizione> posizTraccia = null ;
		
		SatelliteSilvio tempSat = null ;
		//compone dall'oggetto Cursor un oggetto sat
		 Cursor cursor = myDbHelper.getSatObjectFromSatNameFromDB(m.getLabel());
		 
		 if (cursor .moveToFirst()) {
            do {
                tempSat = new SatelliteSilvio(cursor.getString(0) , cursor.getString(1),cursor.getString(2));
            } while (cursor.moveToNext());
        }else{
        	tempSat = null;
        }
		 cursor.close();
		 
         
       //Calcola la traiettoria
       Date dNow = new Date( );
	   // The window runs from now to now+30 min, for example 12:00 to 12:30.
	   Calendar cal = Calendar.getInstance();
       cal.setTime(dNow);
       
       
       Date startTime = cal.getTime( );
       
       cal.add( Calendar.MINUTE, 30);
   
   Date endTime = cal.getTime( );
       List<Posizione> lp = tempSat == null ? new ArrayList<Posizione>() : tempSat.calcola_posizioni_tra_2_date_con_Lista(startTime, endTime);
       
       
       //riempe list con traccia del sat
       
       posizTraccia = lp;
        
		return posizTraccia ;
	}
	/**
	 * Each call builds a new helper, and createDataBase runs before openDataBase.
	 */
	public DataBaseHelper apreDB(){
		DataBaseHelper myDbHelper = null;
		
		try {
		myDbHelper = new DataBaseHelper(this.getContext());
			 
		}
		catch (Exception ioe) {
		}			
		myDbHelper.createDataBase();
		
		try {
			myDbHelper.openDataBase();
		}	catch(SQLException sqle){
			}
		
		return myDbHelper;
		
	}
	/**
	 * creo una animazione per mostrare la stazione a terra
	 * 
	 */
	public void lanciaAnimazionePassaggio(){
		
		// Flies over 5 s to 18,000 km above the ground station.
		Geodetic3D pos = new Geodetic3D( Angle.fromDegrees( groundStation.getDegLat() ), Angle.fromDegrees( groundStation.getDegLon() ), 18000000);
		widget.setAnimatedCameraPosition(pos, TimeInterval.fromMilliseconds(5000));
	}
	
	public void cancellaVechieTrailSeCiSono(){
		widget.getG3MContext().getThreadUtils().invokeInRendererThread( new GTask() {
		@Override
		public void run(final G3MContext context) {
		trailsRenderer.removeAllTrail();
		}
		}, true );
	}
	
	
	/**
	 * Fills the list of Latitude Longitude Altitude points of a satellite
	 * for a time interval
	 */
	
 public void fillLinkedListLLA(  // The time interval that will be filled in
         SatelliteSilvio satellite,
		 Date startTime,
		 Date endTime ) { 
		 

		// Stores plain LatLonAlt points without a visibility flag. The window is startTime-10 s to
		// endTime+10 s, with a 10 s step when getPeriod() is below 225 and 900 s otherwise.
		// Example: a 10-minute window at 10 s gives 62 points. Altitude is stored unscaled.
		linkedlistLLA = new LinkedList<>();

         Calendar c = Calendar.getInstance();
         c.setTime( startTime );

         // Sets the interval for the period of data fill
         Date positionTime  = new Date( startTime.getTime() - (10000) );
         long aGapOfTimeFromNow = endTime.getTime() + 10000 ;

       // calcola il tempo in milli secondi
         long milliseconds = 10000;
         if ( !( satellite.getPeriod() < 225 ) )
        	 milliseconds = 900000; // 15 min step for long-period orbits

         // Calculates the track points and adds them to the linked list for the
         // interval of time that has been given
         if ( linkedlistLLA.size() == 0 )
            do {

                 // Calculates position at the moment
                 satellite.calcola_dati_vettoriali( GlobalSilvio.getJDofDateObject(positionTime));
                                 
                 LatLonAlt LLA = new LatLonAlt();
                 LLA.setLat( satellite.getLat()*180.0/Math.PI );
                 LLA.setLon( satellite.getLon()*180.0/Math.PI );
                 LLA.setAlt( satellite.getAlt() );

                 // Store all calculated info in the linked list
                 linkedlistLLA.addLast( LLA);

                 positionTime  = new Date( positionTime.getTime() + milliseconds );

            } while ( positionTime.before( new Date( aGapOfTimeFromNow ) ) ) ;

 }
  
	
 public G3MWidget_Android getG3mWidget(){
	 return widget;
 }

}
