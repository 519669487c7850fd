package sil.satorbit;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.security.ProviderInstaller;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Set;

import org.glob3.mobile.generated.AltitudeMode;
import org.glob3.mobile.generated.Angle;
import org.glob3.mobile.generated.CircleShape;
import org.glob3.mobile.generated.Color;
import org.glob3.mobile.generated.G3MContext;
import org.glob3.mobile.generated.GTask;
import org.glob3.mobile.generated.Geodetic3D;
import org.glob3.mobile.generated.Mark;
import org.glob3.mobile.generated.MarksRenderer;
import org.glob3.mobile.generated.ShapesRenderer;
import org.glob3.mobile.generated.TimeInterval;
import org.glob3.mobile.generated.Trail;
import org.glob3.mobile.generated.TrailsRenderer;
import org.glob3.mobile.generated.URL;
import org.glob3.mobile.specific.G3MWidget_Android;
import sil.SGP4.silvio.GlobalSilvio;
import sil.SGP4.silvio.GroundStationSilvio;
import sil.SGP4.silvio.Posizione;
import sil.SGP4.silvio.SatelliteSilvio;
import sil.satorbit.utilities.CurrentSatList;
import sil.satorbit.utilities.LatLonAlt;

/**
 * Shows the current satellite or fleet on a 3D globe. Renderer changes run as GTasks on the
 * globe's renderer thread, and view changes are posted with runOnUiThread.
 */
public class MainActivity3D extends Activity implements PopupMenu.OnMenuItemClickListener,ProviderInstaller.ProviderInstallListener{


	View headerView;
	View groundStationView;
	View bottomPanel;
	View alertView;
	LinearLayout alertContainer;

	G3MWidget_Android globeWidget;

	SatelliteSilvio satellite;
	Set<SatelliteSilvio> satellites;
	/**
	 * Static, so every instance of this activity shares the same ground station.
	 */
	static GroundStationSilvio groundStation;
	LatLonAlt currentPosition;

	TextView altText;
	TextView velText;
	String distanceUnit="";

	Posizione sunPosition;
	Mark satMark;
	private CircleShape pallinoSatForAnimation;
	Mark sunMark;
	Mark groundStationMark;

	Boolean animating=false;
	boolean animationPaused=false;
	boolean footprintEnabled=false;
	boolean fleetLoaded = false;
	boolean groundStationShown=false;
	boolean mapShown=false;
	private boolean trackIsOn;

	final MarksRenderer marksRenderer = new MarksRenderer(false);
	final URL satIconUrl = new URL("file:///ic_sat_orange_xhdpi.png");
	final URL sunIconUrl = new URL("file:///sun.png");
	final URL groundStationIconUrl= new URL("file:///ic_casa_red_small.png");
	TrailsRenderer trailsRenderer=null;
	Trail satTrail=null;
	boolean isFleetMode=false;
	boolean fleetLoaded2 = false;
	boolean forceSingleSat=false;

	private ShapesRenderer shapesRenderer =new ShapesRenderer();
	private ArrayList<CircleShape> elencoFootPrint = new ArrayList<CircleShape>();

	private Date timeNow;
	private Date timeAnimazione;


	float animationSpeed=20f;
	private LinkedList<LatLonAlt> linkedlistLLA = new LinkedList<LatLonAlt>();
	private String codColoreFootprintFromSettings;

	private TextView txtSatPeriod;
	private View tab3D;


	/**
	 * Posts to the UI thread, so it can be called from the renderer thread. The period is rounded
	 * to whole minutes, so 92.6 shows as "93 min". The null check covers a label that was never
	 * bound.
	 */
	private void getPeriodoSatCorrente(){

		final String etichettaPeriod = getResources().getString(R.string.txt_period);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (txtSatPeriod!=null){
					txtSatPeriod.setText(etichettaPeriod+Math.round(CurrentSatList.getSat().getPeriod()*1./1.)+" min");
				}

			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Landscape drops the hint line from a lone satellite's label and removes the header, tab,
		// bottom panel and ground station views. Portrait puts the hint line back.
		if(newConfig.orientation== Configuration.ORIENTATION_LANDSCAPE){
			if (satellites.size()==1){
				globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(rigeneraSatToglieDicituraClick(), true);
			}
			runOnUiThread(new Runnable() {
				// Resetting fleetLoaded makes the view removal run once per fleet load.
				@Override public void run() { if (fleetLoaded) {fleetLoaded=false;
					mapShown=false;
					LinearLayout layout3d = (LinearLayout) findViewById(R.id.mainlayout3d);
					layout3d.removeView(headerView);
					if (fleetLoaded2||satellites.size()>1){layout3d.removeView(tab3D);}

					layout3d.removeView(bottomPanel);
					if (groundStation!=null) {groundStationShown=false;layout3d.removeView(groundStationView);}
			}}
			});
		}
		else{
			if (satellites.size()==1){globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(rigeneraSatMetteDicituraClick(), true); }
		}
		// A rotation during animation stops it. The clock returns to now, the cached track is
		// emptied, and the globe is rebuilt.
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
	 * removeAllMarks runs on every pass, so only the last satellite's mark survives. The callers
	 * use this only when there is exactly one satellite.
	 */
	private GTask rigeneraSatToglieDicituraClick() {

		return new GTask() {
			@Override
			public void run(G3MContext context) {
				for (SatelliteSilvio s : satellites) {
					String titolo = s.getNome();

					if (currentPosition != null) {
						// Positions are in km, and Geodetic3D takes metres, so 400 km becomes
						// 400000.
						satMark = new Mark(titolo, animationSpeed, satIconUrl,
								new Geodetic3D(Angle.fromDegrees(currentPosition.getLat()), Angle.fromDegrees(currentPosition.getLon()), currentPosition.getAlt() * 1000.), AltitudeMode.ABSOLUTE, 1);
					} else {
						// Fallback position used before any current position is known.
						satMark = new Mark(titolo, animationSpeed, satIconUrl,
								new Geodetic3D(Angle.fromDegrees(12.), Angle.fromDegrees((-5.)), 10.), AltitudeMode.ABSOLUTE, 1);
					}
					marksRenderer.removeAllMarks();
					if (groundStation != null) {
						groundStationMark = new Mark(groundStation.getNomeLocalita(), animationSpeed, groundStationIconUrl,
								new Geodetic3D(Angle.fromDegrees(groundStation.getDegLat()), Angle.fromDegrees(groundStation.getDegLon()), groundStation.getAltitude()), AltitudeMode.ABSOLUTE, 1);
					}
					// The sun position comes back in radians. For example, 0.5 rad times 180/π
					// gives about 28.65°.
					sunPosition = GlobalSilvio.calcola_posizione_sole(s.getTimeOnBoardInJD());

					LatLng LLsun = new LatLng((sunPosition.getLat() * 180) / Math.PI, (sunPosition.getLon() * 180) / Math.PI);
					sunMark = new Mark(getResources().getString(R.string.etichetta_sun_titolo),
							animationSpeed, sunIconUrl, new Geodetic3D(Angle.fromDegrees(LLsun.latitude), Angle.fromDegrees(LLsun.longitude), 00.), AltitudeMode.ABSOLUTE, 1);

					marksRenderer.addMark(groundStationMark);
					marksRenderer.addMark(sunMark);
					marksRenderer.addMark(satMark);

				}
			}

		};
	}

	/**
	 * Same as rigeneraSatToglieDicituraClick, but the satellite label gets a second hint line.
	 */
	private GTask rigeneraSatMetteDicituraClick() {

		return new GTask() {
			@Override
			public void run(G3MContext context) {
				for (SatelliteSilvio s : satellites) {
					String titolo = s.getNome() + "\n"+getResources().getString(R.string.info_sat_scopri);
					if (currentPosition != null) {
						satMark = new Mark(titolo, animationSpeed, satIconUrl,
								new Geodetic3D(Angle.fromDegrees(currentPosition.getLat()), Angle.fromDegrees(currentPosition.getLon()), currentPosition.getAlt() * 1000.), AltitudeMode.ABSOLUTE, 1);
					} else {
						satMark = new Mark(titolo, animationSpeed, satIconUrl,
								new Geodetic3D(Angle.fromDegrees(12.), Angle.fromDegrees((-5.)), 10.), AltitudeMode.ABSOLUTE, 1);
					}
					marksRenderer.removeAllMarks();
					if (groundStation != null) {
						groundStationMark = new Mark(groundStation.getNomeLocalita(), animationSpeed, groundStationIconUrl,
								new Geodetic3D(Angle.fromDegrees(groundStation.getDegLat()), Angle.fromDegrees(groundStation.getDegLon()), groundStation.getAltitude()), AltitudeMode.ABSOLUTE, 1);
					}
					sunPosition = GlobalSilvio.calcola_posizione_sole(s.getTimeOnBoardInJD());

					LatLng LLsun = new LatLng((sunPosition.getLat() * 180) / Math.PI, (sunPosition.getLon() * 180) / Math.PI);
					sunMark = new Mark(getResources().getString(R.string.etichetta_sun_titolo),
							animationSpeed, sunIconUrl, new Geodetic3D(Angle.fromDegrees(LLsun.latitude), Angle.fromDegrees(LLsun.longitude), 00.), AltitudeMode.ABSOLUTE, 1);

					marksRenderer.addMark(groundStationMark);
					marksRenderer.addMark(sunMark);
					marksRenderer.addMark(satMark);

				}
			}

		};
	}

	/**
	 * Clears all trails and marks, then puts back only the sun and ground station. The sun
	 * position is reused if one is cached, and computing a new one needs satellite to be set.
	 */
	private GTask cancellaSatTrackAndMarkCorrente() {

		return new GTask() {
			@Override
			public void run(G3MContext context) {
				trailsRenderer.removeAllTrail();
				marksRenderer.removeAllMarks();
				if (sunPosition==null){sunPosition = GlobalSilvio.calcola_posizione_sole(satellite.getTimeOnBoardInJD());}

				LatLng LLsun = new LatLng((sunPosition.getLat() * 180) / Math.PI, (sunPosition.getLon() * 180) / Math.PI);
				sunMark = new Mark(getResources().getString(R.string.etichetta_sun_titolo),
						animationSpeed, sunIconUrl, new Geodetic3D(Angle.fromDegrees(LLsun.latitude), Angle.fromDegrees(LLsun.longitude), 00.), AltitudeMode.ABSOLUTE, 1);
				if (groundStation != null) {
					groundStationMark = new Mark(groundStation.getNomeLocalita(), animationSpeed, groundStationIconUrl,
							new Geodetic3D(Angle.fromDegrees(groundStation.getDegLat()), Angle.fromDegrees(groundStation.getDegLon()), groundStation.getAltitude()), AltitudeMode.ABSOLUTE, 1);
				}

				marksRenderer.addMark(groundStationMark);
				marksRenderer.addMark(sunMark);

				if (footprintEnabled) {	elencoFootPrint.clear();shapesRenderer.removeAllShapes();}
			}
		};
	}



	//crea il mark per ogni satellite e li renderizza in un batch
	private GTask addMarksFleet() {

		return new GTask() {
			@Override
			public void run(G3MContext context) {
				for (SatelliteSilvio s : satellites) {
					s.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(timeNow));
					s.calcola_dati_vettoriali(s.getTimeOnBoardInJD());
					LatLonAlt p = new LatLonAlt((s.getLat()*180)/Math.PI, (s.getLon()*180)/Math.PI, s.getAlt());
					satMark = new Mark(s.getNome(), animationSpeed, satIconUrl,
							new Geodetic3D(Angle.fromDegrees(p.getLat()), Angle.fromDegrees(p.getLon()), p.getAlt()*1000.), AltitudeMode.ABSOLUTE, 1);


					marksRenderer.addMark(satMark);
					Geodetic3D cameraGeodetic3D = new Geodetic3D( Angle.fromDegrees(p.getLat()), Angle.fromDegrees(p.getLon()), 25000000);
					// Each pass issues a new 3 s camera flight. The last request comes from
					// whichever satellite the Set iterates last.
					globeWidget.setAnimatedCameraPosition(cameraGeodetic3D,  TimeInterval.fromMilliseconds(3000) );
				}
			}
		};

	}

	//satellite corrente
		private GTask adjustCameraToNewSat(final String nomeSatCorrente) {

			return new GTask() {
				@Override
				public void run(G3MContext context) {
					for (SatelliteSilvio s : satellites) {
						if (s.getNome().equals(nomeSatCorrente)){
							s.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(timeNow));
							s.calcola_dati_vettoriali(s.getTimeOnBoardInJD());
							LatLonAlt p = new LatLonAlt((s.getLat()*180)/Math.PI, (s.getLon()*180)/Math.PI, s.getAlt());
							Geodetic3D cameraGeodetic3D;

							// Deep-space objects get a camera at 65000 km, others at 25000 km
							// (values are in metres).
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
	 * synchronized covers only building the task. run() executes later on the renderer thread
	 * without this lock.
	 */
	private synchronized GTask refreshGlobe() {

		return new GTask() {
			@Override
			public void run(G3MContext context) {
				trailsRenderer.removeAllTrail();
				marksRenderer.removeAllMarks();
				shapesRenderer.removeAllShapes();

				// This runs on the renderer thread, so the alert view is removed through the UI
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (alertView!=null && alertContainer!=null) {alertContainer.removeView(alertView);}
					}
				});

				// The sun is put at fixed coordinates here rather than computed from the satellite
				// time.
				sunMark = new Mark(getResources().getString(R.string.etichetta_sun_titolo),
						animationSpeed, sunIconUrl, new Geodetic3D(Angle.fromDegrees(45.), Angle.fromDegrees(12.), 0.), AltitudeMode.ABSOLUTE, 1);

				if (groundStation !=null) {
					groundStationMark = new Mark(groundStation.getNomeLocalita(), animationSpeed, groundStationIconUrl,
							new Geodetic3D(Angle.fromDegrees(groundStation.getDegLat()), Angle.fromDegrees(groundStation.getDegLon()), groundStation.getAltitude()), AltitudeMode.ABSOLUTE, 1);
				}
				marksRenderer.addMark(groundStationMark);
				marksRenderer.addMark(sunMark);
				trackIsOn=true;
				elencoFootPrint.clear();
				LatLonAlt p = null;
				for (SatelliteSilvio s : satellites) {

					s.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(timeNow));
					s.calcola_dati_vettoriali(s.getTimeOnBoardInJD());

					p = new LatLonAlt((s.getLat()*180)/Math.PI,(s.getLon()*180)/Math.PI, s.getAlt());

					Geodetic3D g3 = new Geodetic3D(Angle.fromDegrees(p.getLat()), Angle.fromDegrees(p.getLon()), p.getAlt()*1000.);
					// While animating, the static mark is skipped and a red dot shows the
					// satellite instead.
					if (!animating) {
						satMark = new Mark(s.getNome(), animationSpeed, satIconUrl,
								g3, AltitudeMode.ABSOLUTE, 1);

						// Lets this mark show at any camera distance.
						satMark.setMinDistanceToCamera(0.);

						marksRenderer.addMark(satMark);

						// The camera follows only when a single satellite is shown.
						if (satellites.size() == 1) {
							Geodetic3D cameraGeodetic3D = new Geodetic3D(Angle.fromDegrees(p.getLat()), Angle.fromDegrees(p.getLon()), 25000000);
							globeWidget.setAnimatedCameraPosition(cameraGeodetic3D, TimeInterval.fromMilliseconds(3000));
						}
					}

					LinkedList<LatLonAlt> trackPoints = fillLinkedListLLARefresh(s);


					// Footprints are drawn only for near-Earth satellites with a period under 180
					// min. getLat/getLon are in radians here, hence fromRadians.
					if (footprintEnabled && !s.isDeepSpace() && s.getPeriod() < 180.0) {
						Geodetic3D g3Footprint = new Geodetic3D(Angle.fromRadians(s.getLat()), Angle.fromRadians(s.getLon()), 0.);

						SatelliteSilvio.calculate_dist_horizon(s.getAlt());

						Color colorePieno = Color.parseFootPrintColor(codColoreFootprintFromSettings);
						CircleShape cerchioPallinoSat = new CircleShape(g3Footprint, AltitudeMode.ABSOLUTE, 1 * 1e0f, colorePieno);
						cerchioPallinoSat.setSat(s);
						elencoFootPrint.add(cerchioPallinoSat);
						shapesRenderer.addShape(cerchioPallinoSat);

					}

					// The animation dot is skipped in fleet mode. In fleet, forced-single or
					// multi-satellite mode, the previous dot is removed.
					if (animating && !fleetLoaded2) {
						Color colorePallino = Color.newFromRGBA(255, 0, 0, 255);
						pallinoSatForAnimation = new CircleShape(g3, AltitudeMode.ABSOLUTE, 1.0e5f, colorePallino);
						shapesRenderer.addShape(pallinoSatForAnimation);
					} else {
						if (fleetLoaded2 || forceSingleSat || satellites.size() > 1) {
							shapesRenderer.removeShape(pallinoSatForAnimation);
						}
					}


					Trail satTrailDaBolt;

					// Forced single-satellite mode and calls from the 3D view give each trail a
					// random colour. Otherwise the trail is green and the shared satTrail is
					// emptied.
					if (forceSingleSat||CurrentSatList.isCallFrom3D()) {

						Color randomColor = generaRandomColor();
						satTrailDaBolt = new Trail(randomColor, 1.5e4f, 0.0f);
					} else {
						satTrailDaBolt = new Trail(Color.green(), 1.5e4f, 0.0f);
						if (satTrail != null) {
							satTrail.clear();
						}
					}

					// A paused animation keeps the trail already drawn. linkedlistLLA is emptied
					// after each satellite's trail so points do not carry over to the next one.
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
	 * Rebuilds the single green trail from linkedlistLLA and creates it on first use. Altitudes go
	 * from km to metres.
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


}
