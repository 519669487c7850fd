package sil.satorbit.mondo3d;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

import org.glob3.mobile.generated.AltitudeMode;
import org.glob3.mobile.generated.Angle;
import org.glob3.mobile.generated.Camera;
import org.glob3.mobile.generated.Color;
import org.glob3.mobile.generated.Geodetic3D;
import org.glob3.mobile.generated.LayerBuilder;
import org.glob3.mobile.generated.LayerSet;
import org.glob3.mobile.generated.Mark;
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
import sil.SGP4.silvio.PassSilvio;
import sil.SGP4.silvio.SatelliteSilvio;
import sil.satorbit.R;
import sil.satorbit.utilities.CurrentSatList;
import sil.satorbit.utilities.EtichettaListaSatPass;
import sil.satorbit.utilities.LatLonAlt;
import sil.satorbit.utilities.TrackPoint;

/**
 * Globe view for the single pass held by CurrentSatList.getEtichettaListaSatPass(): a three-colour
 * track plus start, max and end marks. Rendering is done by the G3M widget returned from
 * getG3mWidget, which the host has to place in its layout.
 */
public class Mondo3DView extends View {
	
	private Date eTime;
	private LinkedList<TrackPoint> linkedlistLLA;
	private Date maxTime;
	private Date sTime;

	G3MBuilder_Android builder;
	LayerSet layerSet;
	G3MWidget_Android widget;
	Camera camera;
	/**
	 * This static is shared by every Mondo3DView and is reassigned on each construction, so all
	 * instances show the ground station current at the latest construction.
	 */
	static GroundStationSilvio groundStation ;

	SatelliteSilvio satellite;
	private LatLonAlt MYCITY = new LatLonAlt();
	Mark startMark, maxMark, endMark, currentPositionMark, groundMark;

	final MarksRenderer marksRenderer = new MarksRenderer(false);
	TrailsRenderer trailsRenderer;
	int positionUpdateCount = 0;
	final URL orangeMarkUrl = new URL("file:///ic_mark_orange.png");
	final URL greenMarkUrl = new URL("file:///ic_mark_green.png");
	final URL blueMarkUrl = new URL("file:///ic_mark_blue.png");
	final URL groundIconUrl = new URL("file:///ic_casa_red_small.png");
	final URL satelliteIconUrl = new URL("file:///ic_sat_red_xhdpi.png");
	Trail preTrail, postTrail, passTrail;
	private boolean isFromPassIridium = false;
	private Date startFlaretime = null;
	private Date endFlaretime = null;
	private float characterSizeBasedOnScreen = 18;


	public Mondo3DView(Context context) {
		super(context);
		inizializzaGlobo();
	}

	public Mondo3DView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inizializzaGlobo();
	}

	public Mondo3DView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inizializzaGlobo();
	}

	/**
	 * Inizializzazione del globo 3D
	 */
	private void inizializzaGlobo() {
		
		groundStation = CurrentSatList.getGROUND_STATION();
		trailsRenderer = new TrailsRenderer();
		
		builder = new G3MBuilder_Android(getContext());

		WMSLayer blueMarble = LayerBuilder.createBlueMarbleLayerOffLine(true);
		layerSet = new LayerSet();
		layerSet.addLayer(blueMarble);
		builder.getPlanetRendererBuilder().setLayerSet(layerSet);

		// creaMark adds the trails and marks renderers to the builder, so it must run before
		// createWidget for them to be part of the widget.
		this.creaMark();

		builder.setBackgroundColor(Color.black());

		widget = builder.createWidget();
		// The camera is fetched once. The zoom methods move this object, but they read the
		// starting position from getNextCamera each time.
		camera = widget.getNextCamera();
	}
	
	private void creaMark(){
		EtichettaListaSatPass etichetta = CurrentSatList.getEtichettaListaSatPass();
		satellite = etichetta.getSat();
		PassSilvio currentPass = etichetta.getPassaggio();
		sTime = currentPass.getTimeAOSDate();
		maxTime = currentPass.getTimeMAXDate();
		eTime =  currentPass.getTimeLOSDate();
		// getFrom() must not be null. Any value other than "PassIridium" uses ground-station
		// visibility. "PassIridium" uses the flare window instead.
		if(etichetta.getFrom().equals("PassIridium")){
			isFromPassIridium = true ;
			startFlaretime = currentPass.getStartFlareDate();
			endFlaretime = currentPass.getEndFlareDate();
			this.fillIridiumLinkedListLLA(
					satellite,
					// The start and end times for the track
					sTime,
					eTime,
					// The start and end flare times
					startFlaretime,
					endFlaretime );
		}
		else {
			this.fillLinkedListLLA( 
					satellite,
					// The start and end times for the track
					sTime, eTime); 
		}
		

         preTrail = new Trail(  Color.green(), 15000, 0 );
         postTrail = new Trail(  Color.green(), 15000, 0 );
         passTrail = new Trail(  Color.red(), 25000, 0 );
         // Track points are in time order. startPass flips on the first visible point and never
         // resets, so invisible points after it, including gaps between visible stretches, go to
         // postTrail. The fill methods store altitude unscaled, and the loop below multiplies it
         // by 1000 to get metres.
         boolean startPass = false;
         // This loop reads the track points array and sorts positions in pre, post and pass trails
         // that will be displayed in different colors
         for ( int i = 0; i < linkedlistLLA.size(); i++ ) {
                             // build the trail
                             Geodetic3D p = new Geodetic3D(
                                                      Angle.fromDegrees( linkedlistLLA.get( i ).getCoord().getLat() ),
                                                      Angle.fromDegrees( linkedlistLLA.get( i ).getCoord().getLon() ),
                                                      linkedlistLLA.get( i ).getCoord().getAlt()*1000.0
                             );
                             // check visibility info column
                             if ( linkedlistLLA.get( i ).isPointVisibile()  ) {
                                                   // store the position from start to end of visibility
                                                   passTrail.addPosition( p );
                                                     startPass = true;
                             } else {
                                 if ( startPass == false ) {
                                	 preTrail.addPosition( p );
                                 } else {
                                	 postTrail.addPosition( p );
                                 }
                             }
         }
         // Trails must be added to the renderer in order to ve rendered...
         trailsRenderer.addTrail( preTrail );
         trailsRenderer.addTrail( postTrail );
         trailsRenderer.addTrail( passTrail );

         groundMark = new Mark( groundStation.getNomeLocalita(), characterSizeBasedOnScreen , groundIconUrl , new Geodetic3D( Angle.fromDegrees( groundStation.getDegLat() ), Angle.fromDegrees( groundStation.getDegLon() ), groundStation.getAltitude()), AltitudeMode.ABSOLUTE , 1);
         
 		// calcola_dati_vettoriali loads the position that getLat/getLon/getAlt then return, so
 		// each compute must be read before the next one overwrites it. Angles come back in
 		// radians, and *180/π converts them for Angle.fromDegrees.
 		satellite.calcola_dati_vettoriali( GlobalSilvio.getJDofDateObject(sTime));
 		LatLonAlt LLA = new LatLonAlt( satellite.getLat()*180.0/Math.PI, satellite.getLon()*180.0/Math.PI, satellite.getAlt()*1000.0 );
 		startMark = new Mark("", orangeMarkUrl , new Geodetic3D( Angle.fromDegrees( LLA.getLat() ), Angle.fromDegrees( LLA.getLon() ), LLA.getAlt() ),AltitudeMode.ABSOLUTE , 1);
         // Anchors the icon at its horizontal centre and bottom edge, so the tip of the pin sits
         // on the position.
         startMark.setMarkAnchor( 0.5f, 1f );
         
         satellite.calcola_dati_vettoriali( GlobalSilvio.getJDofDateObject(maxTime));
 		LLA = new LatLonAlt( satellite.getLat()*180.0/Math.PI, satellite.getLon()*180.0/Math.PI, satellite.getAlt()*1000.0 );
 		maxMark = new Mark("", greenMarkUrl , new Geodetic3D( Angle.fromDegrees( LLA.getLat() ), Angle.fromDegrees( LLA.getLon() ), LLA.getAlt() ),AltitudeMode.ABSOLUTE , 1);
 		maxMark.setMarkAnchor( 0.5f, 1f );
         
 		satellite.calcola_dati_vettoriali( GlobalSilvio.getJDofDateObject(eTime));
 		LLA = new LatLonAlt( satellite.getLat()*180.0/Math.PI, satellite.getLon()*180.0/Math.PI, satellite.getAlt()*1000.0 );
 		endMark = new Mark("", blueMarkUrl , new Geodetic3D( Angle.fromDegrees( LLA.getLat() ), Angle.fromDegrees( LLA.getLon() ), LLA.getAlt() ),AltitudeMode.ABSOLUTE , 1);
         endMark.setMarkAnchor( 0.5f, 1f );
        
         marksRenderer.addMark( groundMark );
         marksRenderer.addMark( startMark );
         marksRenderer.addMark( maxMark );
         marksRenderer.addMark( endMark );

         // Trails renderer first, then marks renderer
         builder.addRenderer( trailsRenderer );
         builder.addRenderer( marksRenderer );

		
	}
	
	
	
	/**
	 * Cancella un marker
	 * 
	 * @param m_mark
	 */
	private void cancellaMark(Mark m_mark) {
		m_mark.dispose();
	}

	/**
	 * Avvicina la camera alla Terra di 4000 km
	 * 
	 * @param view
	 */
	public void zoomPiu(View view) {
		// Lowers the camera by 4,000,000 m. Height has no lower clamp, so from 10,000 km three
		// calls give -2,000 km.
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
		// Raises the camera by 4,000,000 m, with no upper limit.
		camera
				.setGeodeticPosition(new Geodetic3D(
						widget.getNextCamera().getGeodeticPosition()._latitude,
						widget.getNextCamera().getGeodeticPosition()._longitude,
						widget.getNextCamera().getGeodeticPosition()._height + 4000000));
	}

	/**
	 * creo una animazione per mostrare il satellite nel suo passaggio
	 * 
	 */
	public void lanciaAnimazionePassaggio(){
		
		// Flies over 5 s to 18,000 km above the max-elevation mark. It needs the maxMark built in
		// creaMark.
		Geodetic3D pos = new Geodetic3D(maxMark.getPosition()._latitude , maxMark.getPosition()._longitude, 18000000);
		widget.setAnimatedCameraPosition(pos, TimeInterval.fromMilliseconds(5000));
	}
	
	/**
	 * Fills the track points list of a satellite for a time
	 * interval. Each point holds Latitude Longitude Altitude info plus flag 
	 * for the points visible from the ground station
	 */
	
 public void fillLinkedListLLA(  // The time interval that will be filled in
         SatelliteSilvio satellite,
		 Date startTime,
		 Date endTime ) { 
		 

		// The list is replaced on every call, so the size()==0 test below always passes. The
		// window runs from startTime-10 s to endTime+10 s, with a 5 s step when getPeriod() is
		// below 225 and 900 s otherwise. Example: a 10:00:00–10:10:00 pass at 5 s gives points
		// from 09:59:50 while t < 10:10:10, so 124 points. The do-while always stores at least one
		// point, even when endTime precedes startTime.
		linkedlistLLA = new LinkedList<>();

         Calendar c = Calendar.getInstance();
         c.setTime( startTime );

         // Sets the interval for the period of data fill
         Date positionTime  = new Date( startTime.getTime() - (10000) );
         long aGapOfTimeFromNow = endTime.getTime() + 10000 ;

       // calcola il tempo in milli secondi
         long milliseconds = 900000;
         if ( satellite.getPeriod() < 225 )
        	 milliseconds = 5000; // 5 s step for short-period orbits

         // Calculates the track points and adds them to the linked list for the
         // interval of time that has been given
         if ( linkedlistLLA.size() == 0 )
            do {

                 // Calculates position at the moment
                 satellite.calcola_dati_vettoriali( GlobalSilvio.getJDofDateObject(positionTime));
                 // Visibility is evaluated at the same Julian date as the position, so each
                 // point's flag matches its coordinates.
                 boolean visibility =  satellite.isVisibleFromGround( GlobalSilvio.getJDofDateObject(positionTime) )  ;
                                 
                 LatLonAlt LLA = new LatLonAlt();
                 LLA.setLat( satellite.getLat()*180.0/Math.PI );
                 LLA.setLon( satellite.getLon()*180.0/Math.PI );
                 // Altitude is stored as returned, and creaMark scales it by 1000.
                 LLA.setAlt( satellite.getAlt() );

                 // Store all calculated info in the linked list
                 linkedlistLLA.addLast( new TrackPoint( LLA, visibility ) );

                 positionTime  = new Date( positionTime.getTime() + milliseconds );

            } while ( positionTime.before( new Date( aGapOfTimeFromNow ) ) ) ;

 }
  
	/**
	 * Fills the track points list of a satellite for a time
	 * interval. Each point holds Latitude Longitude Altitude info plus flag 
	 * for the points inside the flare interval
	 */
	
 public void fillIridiumLinkedListLLA(  // The time interval that will be filled in
         SatelliteSilvio satellite,
		 Date startTime,
		 Date endTime,
         Date flashStart,
         Date flashEnd) {
         
		linkedlistLLA = new LinkedList<>();
		 
         Calendar c = Calendar.getInstance();
         c.setTime( startTime );

         // Sets the interval for the period of data fill
         Date positionTime  = new Date( startTime.getTime() - (10000) );
         long aGapOfTimeFromNow = endTime.getTime() + 10000 ;

       // calcola il tempo in milli secondi
         long milliseconds = 900000;
         if ( satellite.getPeriod() < 225 )
        	 milliseconds = 5000; // 5 s step for short-period orbits

         // Calculates the track points and adds them to the linked list for the
         // interval of time that has been given
         if ( linkedlistLLA.size() == 0 )
            do {

                 // Calculates position at the moment
                 satellite.calcola_dati_vettoriali( GlobalSilvio.getJDofDateObject(positionTime));
                 boolean isVisibleDuringFlare = false ;
               // The flare window is inclusive at both ends. flashStart and flashEnd must not be
               // null, because Date.compareTo(null) throws NullPointerException.
               if( positionTime.compareTo( flashStart ) >= 0 &&  positionTime.compareTo(flashEnd ) <= 0 )
            	   isVisibleDuringFlare = true ;
               
                 LatLonAlt LLA = new LatLonAlt();
                 LLA.setLat( satellite.getLat()*180.0/Math.PI );
                 LLA.setLon( satellite.getLon()*180.0/Math.PI );
                 LLA.setAlt( satellite.getAlt() );

                 // Store all calculated info in the linked list
                 linkedlistLLA.addLast( new TrackPoint( LLA, isVisibleDuringFlare ) );

                 positionTime  = new Date( positionTime.getTime() + milliseconds );

            } while ( positionTime.before( new Date( aGapOfTimeFromNow ) ) ) ;

 }
 
 /**
  * Call periodically. Only strictly between AOS and LOS is the current-position mark created or
  * moved. Outside that window it is removed from the renderer.
  */
 public void refresh3dRealTimePositionSat(){
	 // Create or move an existing mark that represents the actual position of the satellite...
    Date now = new Date();
     
             if (  (sTime.getTime() - now.getTime()) < 0 &&  now.getTime() < eTime.getTime()){
                             // draw actual position
                             satellite.calcola_dati_vettoriali( GlobalSilvio.getJDofDateObject(now));
                             LatLonAlt LLA = new LatLonAlt( satellite.getLat()*180.0/Math.PI,
                                                                                                     satellite.getLon()*180.0/Math.PI,
                                                                                                     satellite.getAlt()*1000.0 );
                            // Create the current position mark on the first update
                      if ( positionUpdateCount == 0 ) {
             
                              // The label comes from resources, so this needs the view's Context.
                              String label = getResources().getString( R.string.posizione_corrente );
                              currentPositionMark = new Mark(label , characterSizeBasedOnScreen , satelliteIconUrl , new Geodetic3D( Angle.fromDegrees( LLA.getLat() ), Angle.fromDegrees( LLA.getLon() ), LLA.getAlt() ),AltitudeMode.ABSOLUTE, 1 );
                              marksRenderer.addMark( currentPositionMark );
                      } else {
                              currentPositionMark.setPosition( new Geodetic3D( Angle.fromDegrees( LLA.getLat() ), Angle.fromDegrees( LLA.getLon() ), LLA.getAlt() ) );
                     }
                     positionUpdateCount++;
             } else {
                      if ( currentPositionMark != null) {
                          marksRenderer.removeMark( currentPositionMark );
                      }
		
    	 
    	 
     }
	 
 }
 
 public G3MWidget_Android getG3mWidget(){
	 return widget;
 }

}
