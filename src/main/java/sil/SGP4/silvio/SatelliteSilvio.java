/*
 * Wraps one SGP4 element set and derives everything the program shows from it: a current state
 * cached in fields, eclipse and naked-eye tests, pass lists and sampled tracks. Every query goes
 * through propaga, which runs SGP4 from the element epoch, and then calcola_posizione_completa,
 * which adds the sub-point and, given a station, the look angles. Only calcola_dati_vettoriali and
 * testEclipsed write state, and both are synchronized. Pass searches scan elevation from
 * funzione_elevazione, bisect AOS and LOS, refine MAX with Brent, and let aggiungi_passaggio
 * sample each pass.
 */
package sil.SGP4.silvio;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import sil.SGP4.CSSI.SGP4SatData;
import sil.SGP4.CSSI.SGP4unit;
import sil.SGP4.CSSI.SGP4utils;
import sil.satorbit.math.Brent;
import sil.satorbit.math.Function;
import sil.satorbit.math.SObject;
import sil.satorbit.utilities.CurrentSatList;

/**
 * A satellite from its TLE. Position and velocity are SGP4 TEME in km and km/s; the sub-point is
 * geodetic in radians with altitude in km; azimuth, elevation (radians) and range (km) are seen
 * from the ground station of CurrentSatList, read at each call.
 */
public class SatelliteSilvio implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * condizione_eclisse decides the value. UMBRA means the solar disc is wholly behind the Earth
	 * and PENUMBRA means it is partly behind.
	 */
	public enum SunCondition { ILLUMINATED, PENUMBRA, UMBRA }

	//raggio del sole in km, per il cono d'ombra
	private static final double RAGGIO_SOLE = 696000.0;
	//sole sotto -6 gradi: cielo abbastanza scuro per vedere il satellite
	private static final double SOLE_CREPUSCOLO = Math.toRadians(-6.0);
	//albedo supposta per la magnitudine
	private static final double RIFLETTIVITA = 0.2;

	private String nome;
	/**
	 * Filled in place by readTLEandIniSGP4 and then passed to every sgp4 call. getData hands out
	 * this same object, so changes made through it reach every later propagation.
	 */
	private SGP4SatData data = new SGP4SatData();
	/**
	 * Fixed by the constructor. When it is false, propaga returns false at once and cerca_passaggi
	 * returns an empty list.
	 */
	private boolean tleOk;
	/**
	 * Starts as !tleOk. After that, only calcola_dati_vettoriali updates it, so it reflects the
	 * last such call and a later success clears it.
	 */
	private boolean errorInSatProp;
	/**
	 * Each calcola_dati_vettoriali call replaces these arrays rather than overwriting them, so an
	 * array taken from getPos earlier keeps its older values.
	 */
	private double[] pos = new double[3];
	private double[] vel = new double[3];
	/**
	 * Stays zero until calcola_dati_vettoriali first runs, and goes back to zero after a failed
	 * propagation.
	 */
	private double lat, lon, alt;
	private double azimuth, elevation, range;
	/**
	 * Starts at construction time and is moved by calcola_dati_vettoriali and the add...Sec
	 * methods. The propagation methods take their own jd and never read it.
	 */
	private double timeOnBoardInJD;
	/**
	 * Reads ILLUMINATED until testEclipsed stores a result.
	 */
	private SunCondition satEclipsCondition = SunCondition.ILLUMINATED;
	private String source = "";
	private boolean selected = false;

	/**
	 * Reads the TLE and initialises SGP4. A bad TLE does not throw: isErrorInSatProp() tells it.
	 */
	public SatelliteSilvio(String nome, String tle1, String tle2) {
		this.nome = nome;
		// The return value becomes tleOk; a bad TLE only sets the two flags and leaves the object
		// usable.
		tleOk = SGP4utils.readTLEandIniSGP4(nome, tle1, tle2, SGP4utils.OPSMODE_IMPROVED, SGP4unit.Gravconsttype.wgs72, data);
		errorInSatProp = !tleOk;
		// The construction instant, converted the same way the pass searches convert "now".
		timeOnBoardInJD = getJDofDateObject(new Date());
	}

	/**
	 * Propagates to jd. r and v receive TEME km and km/s. Returns false on a bad TLE or a
	 * failed propagation.
	 */
	private boolean propaga(double jd, double[] r, double[] v){
		if(!tleOk) return false;
		// SGP4 takes minutes since the element epoch. A jd one day after jdsatepoch gives 1.0 *
		// 1440 = 1440 minutes, and a jd before the epoch gives a negative time.
		return SGP4unit.sgp4(data, (jd - data.jdsatepoch) * 1440.0, r, v);
	}

	/**
	 * Everything at jd without touching the fields read by the getters, so a search in a
	 * background task and a UI timer can share the satellite: x, y, z (km), sub-point lat/lon
	 * (rad) and alt (km), and with a ground station azimuth/elevation (rad) and range (km).
	 * Returns null when the propagation fails.
	 */
	private Posizione calcola_posizione_completa(double jd, GroundStationSilvio ground, double[] r, double[] v){
		// propaga fills the caller's r and v, so after a success they hold the TEME state that
		// calcola_dati_vettoriali then keeps.
		if(!propaga(jd, r, v)) return null;
		Posizione p = GlobalSilvio.calcolaPosizioneSatelliteSubPoint(r[0], r[1], r[2], jd);
		// x, y and z are copied in after the sub-point call, so the result carries the TEME km
		// vector alongside lat, lon and alt.
		p.setX(r[0]);
		p.setY(r[1]);
		p.setZ(r[2]);
		if(ground != null){
			// The station's degrees become radians and its metres become km before the call. Only
			// the three look-angle values are copied from the result.
			Posizione polare = GlobalSilvio.calcola_Dati_Sat_From_Stazione_a_Terra(r[0], r[1], r[2],
					Math.toRadians(ground.getDegLat()), Math.toRadians(ground.getDegLon()), ground.getAltitude()/1000.0, jd);
			p.setAzimuth(polare.getAzimuth());
			p.setElevation(polare.getElevation());
			p.setRange(polare.getRange());
		}
		return p;
	}

	private Posizione calcola_posizione_completa(double jd, GroundStationSilvio ground){
		// Uses scratch arrays for callers that need only the Posizione, so concurrent callers
		// share no buffers.
		return calcola_posizione_completa(jd, ground, new double[3], new double[3]);
	}

	/**
	 * Computes the data read by the getters at jd, from the ground station set now, and moves
	 * the time on board to jd. On an error everything is zero, so the altitude reads as decayed.
	 */
	public synchronized void calcola_dati_vettoriali(double jd){
		double[] r = new double[3];
		double[] v = new double[3];
		// Works on local arrays and a returned Posizione; the fields change only at the end, all
		// inside this synchronized method.
		Posizione p = calcola_posizione_completa(jd, CurrentSatList.getGROUND_STATION(), r, v);
		errorInSatProp = (p == null);
		// On failure, fresh zero arrays and an empty Posizione replace whatever the failed call
		// left in r and v. Every getter then reads 0, and alt 0 is what makes the satellite look
		// decayed.
		if(p == null){
			p = new Posizione();
			r = new double[3];
			v = new double[3];
		}
		pos = r;
		vel = v;
		lat = p.getLat();
		lon = p.getLon();
		alt = p.getAlt();
		azimuth = p.getAzimuth();
		elevation = p.getElevation();
		range = p.getRange();
		// The time on board moves to jd even when propagation failed.
		timeOnBoardInJD = jd;
	}

	/**
	 * Only x, y, z (TEME km) are filled; zero when the propagation fails.
	 */
	public Posizione calcola_ECI_sat(double jd){
		double[] r = new double[3];
		Posizione p = new Posizione();
		// The velocity goes to a throwaway array. On failure p keeps its 0.0 coordinates.
		if(propaga(jd, r, new double[3])){
			p.setX(r[0]);
			p.setY(r[1]);
			p.setZ(r[2]);
		}
		return p;
	}

	/**
	 * Umbra/penumbra cone test: the angular radii of the Earth and the Sun seen from the
	 * satellite against the angle between their centres.
	 */
	private static SunCondition condizione_eclisse(double jd, double[] r){
		Posizione sole = GlobalSilvio.calcola_posizione_sole(jd);
		// Both vectors are taken from the satellite, pointing to the Earth's centre and to the
		// Sun. The fourth element of each array is used as the distance in the asin calls.
		double[] versoTerra = GlobalSilvio.multiplyVector(-1.0, r);
		double[] versoSole = GlobalSilvio.sottrazioneVector(new double[] {sole.getX(), sole.getY(), sole.getZ()}, r);
		// Angular radii seen from the satellite. With the Sun 1.5e8 km away, thetaSole =
		// asin(696000 / 1.5e8), about 0.27 degrees.
		double thetaTerra = Math.asin(GlobalSilvio.re / versoTerra[3]);
		double thetaSole = Math.asin(RAGGIO_SOLE / versoSole[3]);
		double theta = GlobalSilvio.angleVector(versoTerra, versoSole);
		// UMBRA holds when the Earth's disc is wider and the Sun's centre lies within thetaTerra -
		// thetaSole of the Earth's centre, so the whole solar disc is covered.
		if(thetaTerra > thetaSole && theta < thetaTerra - thetaSole) return SunCondition.UMBRA;
		// PENUMBRA holds when the discs partly overlap. Beyond thetaTerra + thetaSole they are
		// apart and the satellite is lit.
		if(Math.abs(thetaTerra - thetaSole) < theta && theta < thetaTerra + thetaSole) return SunCondition.PENUMBRA;
		return SunCondition.ILLUMINATED;
	}

	public synchronized SunCondition testEclipsed(double jd){
		Posizione p = calcola_ECI_sat(jd);
		// The position is recomputed from jd rather than taken from pos, so the result matches jd
		// even if calcola_dati_vettoriali last ran for another time.
		satEclipsCondition = condizione_eclisse(jd, new double[] {p.getX(), p.getY(), p.getZ()});
		return satEclipsCondition;
	}

	/**
	 * Angle at the satellite between the directions to the Sun and to the ground station, in
	 * radians from 0 (fully lit face seen) to PI.
	 */
	private static double angolo_fase(double jd, double[] r, GroundStationSilvio ground){
		Posizione sole = GlobalSilvio.calcola_posizione_sole(jd);
		// The station in km, in the same frame as r, built from its degrees and metres.
		Posizione u = GlobalSilvio.calcola_User_Pos_OblateSpheroid(Math.toRadians(ground.getDegLat()), Math.toRadians(ground.getDegLon()), ground.getAltitude()/1000.0, jd);
		double[] versoSole = GlobalSilvio.sottrazioneVector(new double[] {sole.getX(), sole.getY(), sole.getZ()}, r);
		double[] versoStazione = GlobalSilvio.sottrazioneVector(new double[] {u.getX(), u.getY(), u.getZ()}, r);
		return GlobalSilvio.angleVector(versoSole, versoStazione);
	}

	public double getPhaseAngle(double jd){
		Posizione p = calcola_ECI_sat(jd);
		// Requires a ground station to be set in CurrentSatList, because angolo_fase reads its
		// fields directly.
		return angolo_fase(jd, new double[] {p.getX(), p.getY(), p.getZ()}, CurrentSatList.getGROUND_STATION());
	}

	/**
	 * Visible to the naked eye: above the horizon, not in the Earth's shadow, and the sun at
	 * least 6 degrees below the horizon of the station.
	 */
	private static boolean visibile(double jd, Posizione p, GroundStationSilvio ground){
		// The checks run cheapest first. A null station or a failed propagation gives false before
		// any Sun position is computed. PENUMBRA still counts as visible.
		return ground != null && p != null && p.getElevation() > 0
				&& condizione_eclisse(jd, new double[] {p.getX(), p.getY(), p.getZ()}) != SunCondition.UMBRA
				&& GlobalSilvio.calcola_posizione_sole_rispetto_a_ground(jd, ground).getElevation() < SOLE_CREPUSCOLO;
	}

	public boolean isVisibleFromGround(double jd){
		GroundStationSilvio ground = CurrentSatList.getGROUND_STATION();
		// A failed propagation gives null, which visibile turns into false.
		return visibile(jd, calcola_posizione_completa(jd, ground), ground);
	}

	/**
	 * Visual magnitude of a diffusing sphere of cross-section area (m2) at range (km), scaled on
	 * the Sun's -26.74 as the flare magnitude of IridiumSatellite is.
	 */
	private static double magnitudine(double range, double angoloFase, double area){
		// This is the phase law of a diffusing sphere: 1 at angle 0, 1/PI (about 0.318) at PI/2,
		// and 0 at PI.
		double fase = (Math.sin(angoloFase) + (Math.PI - angoloFase) * Math.cos(angoloFase)) / Math.PI;
		double rangeInMetri = range * 1000.0;
		// Example with range 1000 km, phase angle PI/2 and area 2: the ratio is 0.2 * 2 * 0.318 /
		// 1e12 = 1.27e-13, its log10 is -12.90, and the magnitude is -26.74 + 32.24 = 5.50. At
		// angle PI the ratio is 0, so the magnitude is +infinity.
		return -26.74 - 2.5 * Math.log10(RIFLETTIVITA * area * fase / (rangeInMetri * rangeInMetri));
	}

	/**
	 * Bisection of f on [a, b] down to a width of tol. Returns -99.0 when f(a) and f(b) have the
	 * same sign.
	 */
	public double zbisectionFindRootGolden(Function f, double a, double b, double tol){
		double fa = f.f(a);
		double fb = f.f(b);
		// With no sign change the sentinel is returned without searching; zbrakGolden compares
		// against it.
		if(fa * fb > 0.0) return -99.0;
		// f(a) and f(b) keep opposite signs or one of them is zero. Only fa is tracked, since fb
		// is not read again. A bracket of 3.2e-4 days reaches the 1e-8 width in 15 halvings (2^15
		// = 32768).
		while(b - a > tol){
			double m = 0.5 * (a + b);
			double fm = f.f(m);
			// Using <= keeps a root that falls exactly on m inside [a, m].
			if(fa * fm <= 0.0){
				b = m;
			}else{
				a = m;
				fa = fm;
			}
		}
		// The midpoint of the last bracket, at most tol/2 from the root.
		return 0.5 * (a + b);
	}

	/**
	 * Same scan as IridiumSatellite.zbrakGoldenIridium: 500 equal steps over [x1, x2], each sign
	 * change refined by bisection to 1e-8. Roots are listed in increasing time in x1.
	 */
	public synchronized SObject zbrakGolden(Function f, double x1, double x2){
		SObject R = new SObject();
		int nstep = 500;
		// One 500th of the span per step; a 1-day span gives steps of 0.002 days, about 173 s.
		double dx = (x2 - x1) / nstep;
		double y1 = f.f(x1);
		for(int k = 1; k <= nstep; k++){
			// x1 is reused as the right end of the current step and is built by repeated addition.
			x1 = x1 + dx;
			double y2 = f.f(x1);
			// <= also treats a sample of exactly zero as a sign change.
			if(y1 * y2 <= 0.0){
				// Only this step's bracket is bisected, to 1e-8 days.
				double z = zbisectionFindRootGolden(f, x1 - dx, x1, 1.0e-8);
				if(z != -99.0){
					R.setValueInList(z, 0.0);
				}
			}
			y1 = y2;
		}
		return R;
	}

	/**
	 * Elevation in degrees seen from ground; -90 when the propagation fails, so a decayed
	 * satellite has no passes.
	 */
	private Function funzione_elevazione(final GroundStationSilvio ground, final int segno){
		return new Function(){
			@Override
			public double f(double jd){
				Posizione p = calcola_posizione_completa(jd, ground);
				// A segno of -1 flips the curve so that a minimiser finds the elevation peak. A
				// failure then gives +90, which the minimiser moves away from.
				return segno * (p == null ? -90.0 : Math.toDegrees(p.getElevation()));
			}
			@Override
			public SatelliteSilvio getSat(){
				return SatelliteSilvio.this;
			}
			@Override
			public double getPeriodFromFunc(){
				// Gives users of the Function the orbital period in minutes.
				return getPeriod();
			}
		};
	}

	private static double arrotonda(double radianti){
		// Radians to degrees rounded to two decimals: 0.5 rad is 28.6479 degrees, 2864.79 becomes
		// 2865, and the result is 28.65.
		return Math.round(radianti * 180 / Math.PI * 100) / 100.0;
	}

	/**
	 * Passes rising between jdInizio and jdFine (a pass in progress at jdInizio starts there).
	 * The elevation is scanned every 1/200 of the period, AOS and LOS are refined by bisection and
	 * MAX with Brent; then samples every 10 s give the closest range, the visibility and the
	 * brightest magnitude.
	 */
	private ArrayList<PassSilvio> cerca_passaggi(double jdInizio, double jdFine, double area, boolean soloVisibili){
		ArrayList<PassSilvio> passaggi = new ArrayList<PassSilvio>();
		GroundStationSilvio ground = CurrentSatList.getGROUND_STATION();
		// With no ground station or a bad TLE, the result is an empty list.
		if(ground == null || !tleOk) return passaggi;
		Function elev = funzione_elevazione(ground, 1);
		// The period in minutes divided by 200, then by 1440 to get days. A 92.7-minute period
		// gives 0.4635 minutes, about 27.8 s.
		double passo = getPeriod() / 200.0 / 1440.0;
		double jd = jdInizio;
		double y1 = elev.f(jd);
		// If the satellite is already up at jdInizio, that time becomes the AOS and its first
		// sample the running MAX.
		double jdAOS = jdInizio, jdMAX = jdInizio, yMAX = y1;
		// un passaggio iniziato entro jdFine viene seguito fino al LOS, al massimo per un periodo
		while(jd < jdFine || (y1 > 0 && jd < jdFine + getPeriod() / 1440.0)){
			double jd2 = jd + passo;
			double y2 = elev.f(jd2);
			// On a rise, AOS is bisected inside this step and MAX restarts from the first sample
			// above the horizon.
			if(y1 <= 0 && y2 > 0){
				jdAOS = zbisectionFindRootGolden(elev, jd, jd2, 1.0e-8);
				jdMAX = jd2;
				yMAX = y2;
			}else if(y2 > yMAX){
				jdMAX = jd2;
				yMAX = y2;
			}
			// On a set, LOS is bisected and the pass is built at once, so passes come out in time
			// order.
			if(y1 > 0 && y2 <= 0){
				double jdLOS = zbisectionFindRootGolden(elev, jd, jd2, 1.0e-8);
				aggiungi_passaggio(passaggi, jdAOS, jdMAX, jdLOS, passo, area, ground, soloVisibili);
			}
			y1 = y2;
			jd = jd2;
		}
		// If the satellite is still up when the scan stops, the pass is closed at the last sample
		// time instead of a bisected LOS.
		if(y1 > 0) aggiungi_passaggio(passaggi, jdAOS, jdMAX, jd, passo, area, ground, soloVisibili);
		return passaggi;
	}

	private void aggiungi_passaggio(ArrayList<PassSilvio> passaggi, double jdAOS, double jdMAX, double jdLOS, double passo,
			double area, GroundStationSilvio ground, boolean soloVisibili){
		// MAX: minimo di -elevazione tra i due campioni vicini al campione piu' alto
		Brent brent = new Brent();
		// The bracket runs one step either side of the highest sample, clipped to [AOS, LOS].
		// Brent minimises -elevation to 1e-12.
		brent.brent(Math.max(jdAOS, jdMAX - passo), jdMAX, Math.min(jdLOS, jdMAX + passo), funzione_elevazione(ground, -1), 1.0e-12);
		// The refined time is kept only when it is strictly inside the pass; otherwise the highest
		// sample stays as MAX.
		if(brent.getXmin() > jdAOS && brent.getXmin() < jdLOS) jdMAX = brent.getXmin();

		PassSilvio pass = new PassSilvio();
		pass.setNomeSatellite(getNome());

		Posizione p = calcola_posizione_completa(jdAOS, ground);
		// A failed propagation at AOS, MAX or LOS drops the pass without adding it.
		if(p == null) return;
		pass.setTimeAOSDate(GlobalSilvio.julianToDate(jdAOS));
		pass.setElevationAOS(arrotonda(p.getElevation()));
		pass.setAzimuthAOS(arrotonda(p.getAzimuth()));

		Posizione pMax = calcola_posizione_completa(jdMAX, ground);
		if(pMax == null) return;
		pass.setTimeMAXDate(GlobalSilvio.julianToDate(jdMAX));
		pass.setElevationMAX(arrotonda(pMax.getElevation()));
		pass.setAzimuthMAX(arrotonda(pMax.getAzimuth()));

		p = calcola_posizione_completa(jdLOS, ground);
		if(p == null) return;
		pass.setTimeLOSDate(GlobalSilvio.julianToDate(jdLOS));
		pass.setElevationLOS(arrotonda(p.getElevation()));
		pass.setAzimuthLOS(arrotonda(p.getAzimuth()));

		// campioni ogni 10 secondi (al massimo 500 per passaggio)
		double passoCampioni = Math.max(10.0 / 86400.0, (jdLOS - jdAOS) / 500.0);
		// Samples are 10 s apart unless the pass lasts over 5000 s, then a 500th of it. A
		// 10-minute pass gives 600/500 = 1.2 s, raised to 10 s, for about 61 samples.
		double rangeMinimo = pMax.getRange();
		boolean isVisible = false;
		// mag starts from the MAX geometry, so a pass with no visible sample still reports this
		// figure.
		double mag = magnitudine(pMax.getRange(), angolo_fase(jdMAX, new double[] {pMax.getX(), pMax.getY(), pMax.getZ()}, ground), area);
		for(double jd = jdAOS; jd <= jdLOS; jd += passoCampioni){
			p = calcola_posizione_completa(jd, ground);
			if(p == null) continue;
			if(p.getRange() < rangeMinimo) rangeMinimo = p.getRange();
			if(visibile(jd, p, ground)){
				double m = magnitudine(p.getRange(), angolo_fase(jd, new double[] {p.getX(), p.getY(), p.getZ()}, ground), area);
				// The first visible sample always replaces the MAX value; later ones replace it
				// only when brighter, meaning smaller.
				if(!isVisible || m < mag) mag = m;
				isVisible = true;
			}
		}
		pass.setMinRangeFromTerraToSat(rangeMinimo);
		pass.setIsVisible(isVisible);
		pass.setMagnitude_value_rcs(mag);
		// With soloVisibili set, only passes with at least one visible sample are kept.
		if(isVisible || !soloVisibili) passaggi.add(pass);
	}

	/**
	 * Passes over the ground station from now to now + ore hours; area is the cross-section in m2
	 * used for the magnitude.
	 */
	public ArrayList<PassSilvio> calcola_passaggi(int ore, double area){
		double jd = getJDofDateObject(new Date());
		// ore / 24.0 turns hours into days, so 48 hours ends the search 2 days on.
		return cerca_passaggi(jd, jd + ore / 24.0, area, false);
	}

	/**
	 * Visible passes rising between inizio and fine (the twilight interval of the forecast).
	 */
	public ArrayList<PassSilvio> calcola_passaggi_per_forecast(Date inizio, Date fine, double area){
		return cerca_passaggi(getJDofDateObject(inizio), getJDofDateObject(fine), area, true);
	}

	/**
	 * The same search (it already refines MAX with Brent), with the default area of PassList.
	 */
	public ArrayList<PassSilvio> calcola_passaggi_per_brent(int ore){
		// The 2 is the area in m2 that magnitudine uses.
		return calcola_passaggi(ore, 2);
	}

	/**
	 * One instant: elevation and azimuth in radians at d.
	 */
	public PassSilvio calcola_passaggio_singolo(Date d){
		double jd = getJDofDateObject(d);
		GroundStationSilvio ground = CurrentSatList.getGROUND_STATION();
		Posizione p = calcola_posizione_completa(jd, ground);
		PassSilvio pass = new PassSilvio();
		pass.setNomeSatellite(getNome());
		pass.setTimeAOSDate(d);
		// On a failed propagation only the name and time are set; elevation, azimuth and
		// visibility keep what a new PassSilvio holds.
		if(p != null){
			pass.setElevation(p.getElevation());
			pass.setAzimuth(p.getAzimuth());
			pass.setIsVisible(visibile(jd, p, ground));
		}
		return pass;
	}

	/**
	 * 101 samples from inizio to fine: elevation and azimuth in radians, visible to the naked eye
	 * or not.
	 */
	public List<PassSilvio> calcola_posizioni_tra_2_date(Date inizio, Date fine){
		return campioni_passaggio(inizio, fine, null, null);
	}

	/**
	 * Samples from one minute before inizio to one minute after the flare; only the flare is
	 * marked visible.
	 */
	public List<PassSilvio> calcola_posizioni_iridium_tra_2_date(Date inizio, Date fine, Date inizioFlare, Date fineFlare){
		// The window is widened by 60000 ms, one minute, on each side.
		return campioni_passaggio(new Date(inizio.getTime() - 60000), new Date(fineFlare.getTime() + 60000), inizioFlare, fineFlare);
	}

	private List<PassSilvio> campioni_passaggio(Date inizio, Date fine, Date inizioFlare, Date fineFlare){
		List<PassSilvio> campioni = new ArrayList<PassSilvio>();
		GroundStationSilvio ground = CurrentSatList.getGROUND_STATION();
		// Steps are at least 1 s, else one hundredth of the span. A 600 s span gives 6 s steps and
		// 101 samples; a 30 s span gives 1 s steps and 31 samples.
		long passo = Math.max(1000, (fine.getTime() - inizio.getTime()) / 100);
		for(long t = inizio.getTime(); t <= fine.getTime(); t += passo){
			// The milliseconds of t are added back as a fraction of a day, (t % 1000) / 86400000,
			// so sub-second step offsets are not lost.
			double jd = GlobalSilvio.getJDofDateObject(new Date(t)) + (t % 1000) / 86400000.0;
			Posizione p = calcola_posizione_completa(jd, ground);
			// Failed samples are skipped, so the list can be shorter than the step count.
			if(p == null) continue;
			PassSilvio campione = new PassSilvio();
			campione.setTimeAOSDate(new Date(t));
			campione.setElevation(p.getElevation());
			campione.setAzimuth(p.getAzimuth());
			// Without a flare interval the naked-eye test decides. With one, only whether t falls
			// inside the flare counts, both ends included.
			if(inizioFlare == null){
				campione.setIsVisible(visibile(jd, p, ground));
			}else{
				campione.setIsVisible(t >= inizioFlare.getTime() && t <= fineFlare.getTime());
			}
			campioni.add(campione);
		}
		return campioni;
	}

	/**
	 * Ground and sky track every 30 s: lat/lon in degrees, alt in km, elevation/azimuth in
	 * radians.
	 */
	public List<Posizione> calcola_posizioni_tra_2_date_con_Lista(Date inizio, Date fine){
		List<Posizione> posizioni = new ArrayList<Posizione>();
		GroundStationSilvio ground = CurrentSatList.getGROUND_STATION();
		// Fixed 30 s steps; a one-hour span gives 121 positions when every propagation succeeds.
		for(long t = inizio.getTime(); t <= fine.getTime(); t += 30000){
			Posizione p = calcola_posizione_completa(getJDofDateObject(new Date(t)), ground);
			if(p == null) continue;
			// Converts lat and lon to degrees in place; alt stays in km and the look angles in
			// radians.
			p.setLat(Math.toDegrees(p.getLat()));
			p.setLon(Math.toDegrees(p.getLon()));
			posizioni.add(p);
		}
		return posizioni;
	}

	public static double getJDofDateObject(Date data){
		return GlobalSilvio.getJDofDateObject(data);
	}

	public static double calculate_dist_horizon(double altit){
		return GlobalSilvio.calculate_dist_horizon(altit);
	}

	/**
	 * The NSSDC id, e.g. "98067A  " gives "1998-067A".
	 */
	public String getIntlDesignatorSigla(){
		String sigla = data.intldesg == null ? "" : data.intldesg.trim();
		// A designator under 3 characters comes back trimmed and unchanged; a null designator
		// comes back empty.
		if(sigla.length() < 3) return sigla;
		// Two-digit year pivot: 57 to 99 become 19xx and 00 to 56 become 20xx, so "05001A" gives
		// "2005-001A". Integer.parseInt throws NumberFormatException when the first two characters
		// are not digits.
		int anno = Integer.parseInt(sigla.substring(0, 2));
		return (anno < 57 ? "20" : "19") + sigla.substring(0, 2) + "-" + sigla.substring(2);
	}

	/**
	 * Keys of the MAGNITUDE table: year and number of the international designator, e.g.
	 * {"98", "067A"}.
	 */
	public String[] getIntlSiglaForMagnitude(){
		String sigla = data.intldesg == null ? "" : data.intldesg.trim();
		// Under 2 characters, the year key is whatever there is and the number key is empty.
		if(sigla.length() < 2) return new String[] {sigla, ""};
		return new String[] {sigla.substring(0, 2), sigla.substring(2)};
	}

	/**
	 * Period in minutes, from the mean motion in radians per minute.
	 */
	public double getPeriod(){
		// For example, no = 0.0678 rad/min gives 2 * PI / 0.0678, about 92.7 minutes; a no of 0
		// gives infinity.
		return (2 * Math.PI) / data.no;
	}

	public boolean isDeepSpace(){
		// 225 minutes is the SGP4 boundary between near-Earth and deep-space orbits.
		return getPeriod() >= 225.0;
	}

	public boolean isErrorInSatProp(){
		return errorInSatProp;
	}

	public SGP4SatData getData(){
		return data;
	}

	public String getNome(){
		return nome;
	}

	public double getLat(){
		return lat;
	}

	public double getLon(){
		return lon;
	}

	public double getAlt(){
		return alt;
	}

	public double getAzimuth(){
		return azimuth;
	}

	public double getElevation(){
		return elevation;
	}

	public double getRange(){
		return range;
	}

	public double[] getPos(){
		return pos;
	}

	public double[] getVel(){
		return vel;
	}

	public double getTimeOnBoardInJD(){
		return timeOnBoardInJD;
	}

	public void setTimeOnBoardInJD(double timeOnBoardInJD){
		this.timeOnBoardInJD = timeOnBoardInJD;
	}

	public void addSecToTimeOnBoardJD(int secondi){
		// Seconds to days: 10 s adds 10/86400, about 1.157e-4.
		timeOnBoardInJD += secondi / 86400.0;
	}

	public void add10SecToTimeOnBoardJD(){
		addSecToTimeOnBoardJD(10);
	}

	public void add240SecToTimeOnBoardJD(){
		addSecToTimeOnBoardJD(240);
	}

	public SunCondition getSatEclipsCondition(){
		return satEclipsCondition;
	}

	public String getSource(){
		return source;
	}

	public void setSource(String source){
		this.source = source;
	}

	public void setSelected(boolean selected){
		this.selected = selected;
	}
}
