/*
 * Static helpers for satellite tracking, working mostly in kilometres and radians. They place
 * ground stations in inertial axes on a sphere or an ellipsoid, compute look angles from a station
 * and geodetic sub-points, and give the sun's position and sun-horizon time windows. They also
 * convert and format Julian dates, do small vector math on 3- or 4-slot arrays, and build
 * day/night boundary shapes for map overlays. A Julian date is the common time value: methods read
 * the clock or a Date, convert it with SGP4utils.jday, and use TempoSilvio.ThetaG_JD to turn
 * Earth-fixed longitudes into inertial ones. Sun windows are found by stepping a Calendar forward
 * and re-evaluating calcola_posizione_sole_rispetto_a_ground, with the elevation cut to whole
 * degrees before each comparison. The boundary methods pass values through Sun's static fields,
 * which sunEclipticPosition, eclipticObliquity and sunEquatorialPosition fill in that order before
 * latitude and hourAngle read them.
 */
package sil.SGP4.silvio;

import com.google.android.gms.maps.model.LatLng;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;

import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;

import org.osmdroid.util.GeoPoint;

import sil.SGP4.CSSI.SGP4SatData;
import sil.SGP4.CSSI.SGP4unit;
import sil.SGP4.CSSI.SGP4utils;
import sil.satorbit.math.MyFunction;
import sil.satorbit.utilities.CurrentSatList;
import sil.satorbit.utilities.Intervallo;
import sil.satorbit.utilities.Sun;

/**
 * Every member is static; the only shared value is the constant re, and the boundary methods also
 * write into Sun's static fields.
 */
public class GlobalSilvio {
	
	public static final double re = 6378.135 ; //Costante re raggio della terra in km
	
	/**
	 * Places an observer on a spherical Earth of radius re in inertial axes: latitude and
	 * longitude in radians, altitude in km, time as a Julian date. Adding the Greenwich sidereal
	 * angle from ThetaG_JD turns the Earth-fixed longitude into an inertial one. Example: latitude
	 * 0, altitude 0 and a longitude that cancels the sidereal angle give (6378.135, 0, 0).
	 */
	public static Posizione calcola_User_Pos_Sfera(double latitudine,double longitudine,double altitudine,double tempoJD){
		//ricavo la longitudine aumentata con il theta(rad)
		double longitudineEasthGreenwich = longitudine + TempoSilvio.ThetaG_JD(tempoJD);
		//riporto la longitudine in scala da 0 a 2 PI rd
		longitudineEasthGreenwich = TempoSilvio.moduloInPascal((longitudineEasthGreenwich), (2.0*Math.PI));
		//ricavo la distanza tra il centro della terra e la posizione dell'osservatore
		double distanzaTraCentroEOsservatore = re + altitudine;
		//ricavo i valori di x,y,z e li scrivo in un valore Posizione
		double x = distanzaTraCentroEOsservatore * Math.cos(latitudine) * Math.cos(longitudineEasthGreenwich);
		double y = distanzaTraCentroEOsservatore * Math.cos(latitudine) * Math.sin(longitudineEasthGreenwich);
		double z = distanzaTraCentroEOsservatore * Math.sin(latitudine);

		Posizione posizioneUser = new Posizione();
		posizioneUser.setX(x);
		posizioneUser.setY(y);
		posizioneUser.setZ(z);	
			
		//ritorno la posizione	
		return posizioneUser;	
	}
	
	/**
	 * Parses both TLE lines with SGP4 in improved mode with WGS-72 constants, then classes the
	 * object by its orbital period. SGP4 initialisation leaves the mean motion no in radians per
	 * minute, so 2π / no is minutes, and 225 minutes is the usual SGP4 boundary for deep-space
	 * handling. Example: 15.5354 revolutions per day is about 0.06779 rad/min, a period near 92.7
	 * min, so the result is false.
	 */
	public static boolean isDeepSpace(String line1, String line2,String titleOfSat){
		SGP4SatData satData = new SGP4SatData();
		boolean ok = SGP4utils.readTLEandIniSGP4(titleOfSat, line1, line2, SGP4utils.OPSMODE_IMPROVED, SGP4unit.Gravconsttype.wgs72, satData);
		// A failed read is only printed. The period is still computed from whatever satData
		// holds.
		if (!ok) {
			System.out.println("Error Reading / Ini Data, error code: " + satData.error);
		} 
		//periodo orbitale in minuti: oltre 225 minuti e' deep space
		double period = (2*Math.PI) / satData.no;
		if(period > 225) return true;
		else return false;
	}
	
	/**
	 * Same inertial observer position as calcola_User_Pos_Sfera, but on an ellipsoid with
	 * equatorial radius re. With the constants below, sin²(lat)·(f−2)·f + 1 equals 1 −
	 * e²·sin²(lat), so N is the normal radius of curvature as a fraction of re. The % keeps the
	 * sign of a negative sum, which cos and sin accept unchanged.
	 */
	public static Posizione calcola_User_Pos_OblateSpheroid(double latitudine, double longitudine,double altitudine,double tempo){
		//Costanti dell'ellissoide: (f-2) e schiacciamento f
		double eCubeQuadro = -1.9966472205458325;
		double eQuadro = 0.003352779454167505;
		
		//ricavo la Normal Radius of Curvature = N
		double N = 1 / Math.sqrt(Math.sin(latitudine)*Math.sin(latitudine)*eCubeQuadro*eQuadro + 1);
		
		//ricavo la longitudine aumentata con il theta(rad)
		double longitudineRad = longitudine + TempoSilvio.ThetaG_JD(tempo);
		//riporto la longitudine in scala da 0 a 2 PI rd
		longitudineRad = longitudineRad % (2*Math.PI);
				
		
		//ricavo i valori di x,y,z e li scrivo in un valore Posizione
		double x = (N*re) * Math.cos(latitudine) * Math.cos(longitudineRad);
		double y = (N*re) * Math.cos(latitudine) * Math.sin(longitudineRad);
		// 0.9933056822217334 is 1 − 0.006694317778266722, the squared eccentricity used by the
		// sub-point methods, and it shortens the polar axis. At latitude 90°, N = 1/sqrt(0.993306)
		// ≈ 1.003364, so z ≈ 0.993306 · 1.003364 · 6378.135 ≈ 6356.75 km.
		double z = 0.9933056822217334*N*re * Math.sin(latitudine);
		
		Posizione posizioneUser = new Posizione();
		posizioneUser.setX(x);
		posizioneUser.setY(y);
		posizioneUser.setZ(z);	
					
		//ritorno la posizione		
		return posizioneUser;
		
	}
	
	/**
	 * Look angles of an inertial position (x, y, z) in km, seen from a ground station given in
	 * radians. The station is placed with calcola_User_Pos_OblateSpheroid at the same Julian date.
	 * The difference vector is rotated by the station latitude and local sidereal angle into south
	 * (s), east (ok) and up (r) components. Azimuth and elevation come out in radians and range in
	 * km; only those three fields of the returned Posizione are set.
	 */
	public static Posizione calcola_Dati_Sat_From_Stazione_a_Terra(double x, double y, double z,double latGroundStation, double lonGroundStation,double altGroundStation,double tempo){
		Posizione u = calcola_User_Pos_OblateSpheroid(latGroundStation, lonGroundStation, altGroundStation, tempo);
		
		//ricavo la longitudine aumentata con il theta(rad)
		double longitudineRad = lonGroundStation + TempoSilvio.ThetaG_JD(tempo);
		//riporto la longitudine in scala da 0 a 2 PI rd
		longitudineRad = longitudineRad % (2*Math.PI);
		
		// Range vector in inertial km. Both ends are evaluated at the same tempo, so the Earth's
		// rotation is the same for station and target.
		double xs = x-u.getX();
		double ys = y-u.getY();
		double zs = z-u.getZ();
		
		// Rows of the rotation from inertial axes to topocentric south–east–up axes at the
		// station's local sidereal angle.
		double s = Math.sin(latGroundStation)*Math.cos(longitudineRad)*xs + Math.sin(latGroundStation)*Math.sin(longitudineRad)*ys - Math.cos(latGroundStation)*zs;
		double ok = -Math.sin(longitudineRad)*xs + Math.cos(longitudineRad)*ys;
		double r = Math.cos(latGroundStation)*Math.cos(longitudineRad)*xs + Math.cos(latGroundStation)*Math.sin(longitudineRad)*ys + Math.sin(latGroundStation)*zs;
		
		// atan covers only (−π/2, π/2). Adding π when the south component is positive, then 2π if
		// the value is still negative, gives an azimuth in [0, 2π) measured clockwise from north.
		// Example: due south (s > 0, ok = 0) gives π. Nearly due west (ok = −1, s = −0.001) gives
		// atan(−1000) ≈ −π/2, then 3π/2.
		double azimuth = Math.atan(-ok/s);
				
		if(s>0){
			azimuth = azimuth + Math.PI;
		}
		
		if(azimuth < 0){
			azimuth = azimuth + (2*Math.PI);
		}
		
		double range = Math.sqrt(xs*xs + ys*ys + zs*zs);
		// Up component over slant range gives an elevation in [−π/2, π/2]; negative values are
		// below the station's horizon plane.
		double elevation = Math.asin(r/range);
		
		Posizione posizionePolare = new Posizione();
		posizionePolare.setAzimuth(azimuth);
		posizionePolare.setElevation(elevation);
		posizionePolare.setRange(range);
		
		return posizionePolare;
	}	
		
	/**
	 * Quadrant-aware arctangent of x/y. Callers pass it as AcTan(y, x), so x here holds the
	 * inertial y coordinate. Results lie in (−π/2, 3π/2): y > 0 gives atan(x/y), y < 0 adds π, and
	 * y == 0 gives π/2 for x > 0 and 3π/2 otherwise, x == 0 included. Callers then reduce the
	 * result into [0, 2π).
	 */
	public static double AcTan(double x,double y){
		if(y == 0){
			if(x > 0) return (Math.PI*0.5);
			else return (Math.PI*1.5);
		}else{
			if(y > 0) return Math.atan(x/y);
			else return (Math.atan(x/y) +  Math.PI);
		}
	}
	
	/**
	 * Great-circle distance in km by the haversine formula on a sphere of radius 6371 km, with all
	 * inputs in degrees. Example: (0, 0) to (0, 1) gives a = sin²(0.0087266) ≈ 7.615e−5, c ≈
	 * 0.017453 rad and about 111.19 km.
	 */
	public static double calculate_range(double lat1, double lng1, double lat2,double lng2) {
	    final int R = 6371; // Radius of the Earth
	    double latDistance = Math.toRadians(lat2) - Math.toRadians(lat1);
	    double lonDistance = Math.toRadians(lng2) - Math.toRadians(lng1);
	    double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
	            + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
	            * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
	    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	    double distance = R * c;
	    return distance;
	}	
	
	/**
	 * Turns an inertial position in km into a geodetic sub-point: longitude in radians in (−π, π],
	 * latitude in radians, height above the ellipsoid in km. Longitude is the inertial right
	 * ascension minus the Greenwich sidereal angle. Latitude is found by fixed-point iteration
	 * that starts from the geocentric latitude and recomputes N at each previous estimate.
	 */
	public static Posizione calcolaPosizioneSatelliteSubPoint(double x, double y, double z,double tempoJD){
		double longigrad = GlobalSilvio.AcTan(y,x); //longitudine prima occidentale e poi ridotta tra 0 e 2pi
		longigrad = TempoSilvio.moduloInPascal((longigrad-TempoSilvio.ThetaG_JD(tempoJD)), (2.0*Math.PI));
		
		double longi = Math.toDegrees(longigrad);//longitudine in gradi x comodità di lettura
		
		if(longigrad > Math.PI)longigrad = longigrad-(2*Math.PI); //storo la longitudine come una gradezza che va da -pi a pi
		
		//Costante eccentricità quadro
		double eQuadro = 0.006694317778266722;
		
		//Calcolo la Latitudine
		//primo valore della Latitudine che funge da partenza per il ciclo
		double p = Math.sqrt((x*x)+(y*y));
		double latitudinePrecedente = Math.atan(z/(Math.sqrt((x*x)+(y*y))));
		double N = (1/(Math.sqrt(1-((Math.sin(latitudinePrecedente)*eQuadro)*Math.sin(latitudinePrecedente)))))*re;
		// tan(lat) = (z + N·e²·sin(lat)) / p is the geodetic relation along the ellipsoid normal.
		// Repeated substitution converges in a few passes because e² is small.
		double latitudineCorrente = Math.atan((z+(N*eQuadro*Math.sin(latitudinePrecedente)))/p);
			
		boolean trovata=false;		
		while(trovata!=true){
			// The loop ends once a step changes the latitude by no more than 3e-6 rad, about 0.62
			// arc seconds.
			if(Math.abs(latitudineCorrente - latitudinePrecedente) > 0.000003) {
				latitudinePrecedente = latitudineCorrente;
				N = (1/(Math.sqrt(1-(Math.sin(latitudinePrecedente)*eQuadro*Math.sin(latitudinePrecedente)))))*re;
				latitudineCorrente = Math.atan((z+(N*eQuadro*Math.sin(latitudinePrecedente)))/p);
			}else trovata = true;
		}

		//quota
		double h = (p/Math.cos(latitudineCorrente))-N;
		
		//storo i dati 
		Posizione posizioneSubPoint = new Posizione();
		// Only lat, lon and alt are set. The height p / cos(lat) − N is the distance along the
		// normal beyond the ellipsoid surface.
		posizioneSubPoint.setLat(latitudineCorrente);
		posizioneSubPoint.setLon(longigrad);
		posizioneSubPoint.setAlt(h);
		
		return posizioneSubPoint;
	}	
	
	/**
	 * Julian date of the present UTC clock reading, truncated to whole seconds. Calendar months
	 * are 0-based, hence month + 1 for jday.
	 */
	public static double getJDofCurrentUTC() {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		int month = c.get(Calendar.MONTH);
		int day= c.get(Calendar.DAY_OF_MONTH);
		int year= c.get(Calendar.YEAR);
		int hours = c.get(Calendar.HOUR_OF_DAY);
		int minutes = c.get(Calendar.MINUTE);
		int seconds = c.get(Calendar.SECOND);
		double jd = SGP4utils.jday(year, month+1,day,hours,minutes,seconds);
		return jd;
	}
	
	/**
	 * Inverse of jday; the array from SGP4utils.invjday is passed through as is.
	 */
	public static double[] getDateFromJD(double jd){
		double date[] = SGP4utils.invjday(jd);
		// year,mon,day,hr,min,sec
		return date;
	}
	/**
	 * date[1] is a 1-based month and becomes 0-based for Calendar. date[5] may carry a fraction,
	 * which the line below turns into milliseconds.
	 */
	public static Date getDateObjectFromArray(double[] date){
		Calendar cal = Calendar.getInstance();
		
		// Fields are read in the default time zone: the download times that SpaceTrack and
		// OsmActivity show are stored as JDs of the local clock (getJDofDateObjectInCurrentLocale).
		// The fraction of the seconds gives the milliseconds.
		cal.set( (int)date[0], (int)date[1]-1, (int)date[2], (int)date[3], (int)date[4], (int)date[5]);
		cal.set(Calendar.MILLISECOND, (int)Math.round((date[5] - (int)date[5]) * 1000));
		
		Date d = cal.getTime();
		return d ;
	}
	/**
	 * Same as getDateObjectFromArray, but the hour is passed as hour + 1 to a lenient Calendar, so
	 * hour 23 rolls into the next day. MILLISECOND is not set here, so it keeps the value
	 * Calendar.getInstance read from the clock.
	 */
	public static Date getDateObjectFromArrayPerTESTBRENT(double[] date){
		Calendar cal = Calendar.getInstance();
		
		cal.set( (int)date[0], (int)date[1]-1, (int)date[2], (int)date[3] + 1, (int)date[4], (int)date[5]);
		
		Date d = cal.getTime();
		return d ;
	}
	/**
	 * Full date with long time, in the default locale and the default zone.
	 */
	public static String getFormatDateTimeFromCurrentLocale(Date date){
		String formattedDate = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.LONG, Locale.getDefault()).format(date);
		return formattedDate;
	}
	/**
	 * Short date with long time, using UK conventions whatever the device locale, in the default
	 * zone.
	 */
	public static String getFormatDateTimeFromCurrentLocaleShort(Date date){
		String formattedDate = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG, Locale.UK).format(date);
		return formattedDate;
	}
	/**
	 * Medium-length date only, in the default locale.
	 */
	public static String getFormatDateFromCurrentLocale(Date date){
		String formattedDate = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date);
		return formattedDate;
	}
	/**
	 * Short numeric date only, in the default locale.
	 */
	public static String getFormatDateFromCurrentLocaleShort(Date date){
		String formattedDate = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(date);
		return formattedDate;
	}
	/**
	 * Medium-length time only, using UK conventions whatever the device locale.
	 */
	public static String getFormatTimeFromCurrentLocale(Date date){
		String formattedDate = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.UK).format(date);
		return formattedDate;
	}
	/**
	 * Fixed 24-hour pattern in the default zone, for example 14:05:09.
	 */
	public static String getFormatTime24HOURFromCurrentLocale(Date date){
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		formatter.setTimeZone(TimeZone.getDefault());
		String formattedDate = formatter.format(date);
		return formattedDate;
	}
	/** 
	 * Converts Julian day to date. 
	 *  
	 * @param JD Julian Date 
	 * @return Date in the default time zone 
	 */ 
	public static Date julianToDate(double JD) { 
		
		// add 0.5 so that the day starts at midnight 
		JD += 0.5; 
		
		// get the absolute value of integer part of JD 
		double Z = Math.floor(JD); 
		// get the 'decimal' part of JD 
		double F = JD - Z; 
		// Meeus-style calendar conversion: Z is the day number and F the fraction of the day,
		// after a 0.5 shift so days start at midnight. Example for JD 2451545.0: Z = 2451545, F =
		// 0.5, A1 = 15, A = 2451558, B = 2453082, C = 6715, D = 2452653, E = 14. That gives
		// dayDecimal = 1.5, alpha = 1 and year = 6715 − 4715 = 2000, so 1 January 2000 12:00 UTC.
		double A; 
		
		double alpha; 
		double A1; 
		
		// correzione per il calendario gregoriano
		if(Z >= 2299161) { 
			// From day number 2299161 onward the Gregorian leap-year rule applies; A1 counts the
			// century leap days that rule drops.
			A1 = Math.floor((Z - 1867216.25) / 36524.25); 
			A = Z + 1 + A1 - Math.floor(A1/4); 
		} else { 
			A = Z; 
		} 
		
		double B = A + 1524; 
		double C = Math.floor((B-122.1) / 365.25); 
		double D = Math.floor(365.25 * C); 
		double E = Math.floor((B-D) / 30.6001); 
		double dayDecimal = B - D - Math.floor(30.6001 * E) + F; 
		
		// Fields are set in UTC on a cleared calendar. Each get() after a set strips the whole
		// part, so the remainder carries down: day, then hours, then minutes, then milliseconds.
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC")); 
		
		cal.clear(); 
		
		cal.set(Calendar.DAY_OF_MONTH, (int)dayDecimal); 
		
		dayDecimal -= cal.get(Calendar.DAY_OF_MONTH); 
		
		double hour = dayDecimal * 24; 
		
		cal.set(Calendar.HOUR_OF_DAY, (int)hour); 
		
		hour -= cal.get(Calendar.HOUR_OF_DAY); 
		
		double minute = hour * 60; 
		
		cal.set(Calendar.MINUTE, (int)minute); 
		
		// seconds and milliseconds from what is left of the minute
		cal.set(Calendar.MILLISECOND, (int)Math.round((minute - (int)minute) * 60000)); 
		
		// E of 14 or 15 stands for January or February, which fall in the year after the one C
		// counts. That is why the year offset is 4715 when alpha ≤ 2 and 4716 otherwise.
		if(E < 13.5) { 
			alpha = E - 1; 
		} else { 
			alpha = E - 13; 
		} 
		
		cal.set(Calendar.MONTH, (int)alpha-1); 
		
		if(alpha > 2.5) { 
			cal.set(Calendar.YEAR, (int)(C - 4716)); 
		} else { 
			cal.set(Calendar.YEAR, (int)(C - 4715)); 
		} 
		// A Date is an instant, so going through a default-zone calendar keeps the moment computed
		// in UTC. The zone matters only when the Date is formatted.
		Calendar calendarLocal = new GregorianCalendar(TimeZone.getDefault());
		calendarLocal.setTime(cal.getTime());
		return calendarLocal.getTime();
	} 
	
	/**
	 * Julian date from the Date's UTC fields, whole seconds only. Unlike
	 * getJDofDateObjectInCurrentLocale, it does not depend on the device zone.
	 */
	public static double getJDofDateObject(Date data){
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.setTime(data);
		int month = cal.get(Calendar.MONTH);
		int day= cal.get(Calendar.DAY_OF_MONTH);
		int year= cal.get(Calendar.YEAR);
		int hours = cal.get(Calendar.HOUR_OF_DAY);
		int minutes = cal.get(Calendar.MINUTE);
		int seconds = cal.get(Calendar.SECOND);
		double jd = SGP4utils.jday(year, month+1,day,hours,minutes,seconds);
		return jd;
	}
	
	/**
	 * Builds sun-horizon windows for the next oreAvanti hours. Each pass records an Intervallo
	 * whose start is the present sample if the sun is below, or else the next whole-degree zero
	 * elevation. Its end is the next zero found at least 17 minutes later. The loop then jumps 7
	 * hours and samples again. vaiAzero moves calendarCorrente forward in place, so each search
	 * starts where the last one stopped.
	 */
	public static ArrayList<Intervallo> getSunInterval(GroundStationSilvio ground,int oreAvanti){	
		ArrayList<Intervallo> intervalli = new ArrayList<Intervallo>();
		
		//Impostare il tempo di inizio con un quarto d'ora di anticipo
		Date dataCorrente = new Date(System.currentTimeMillis()-(1800*1000/2));
		Calendar calendarCorrente = Calendar.getInstance();
		// dataFine counts from the real present, not from the start moved 15 minutes earlier.
		calendarCorrente.add(Calendar.HOUR_OF_DAY, oreAvanti);
		Date dataFine = calendarCorrente.getTime();
		
		calendarCorrente.setTime(dataCorrente);
		// Math.round returns a long, so dividing by 100 is integer division toward zero and the
		// elevation becomes whole degrees. Example: −0.73° gives round(−73) = −73, and −73 / 100 =
		// 0. Any elevation in [−0.995°, 0.995°) reads as 0.
		double altitudine = Math.round(GlobalSilvio.calcola_posizione_sole_rispetto_a_ground(GlobalSilvio.getJDofDateObject(calendarCorrente.getTime()), ground).getElevation()*180/Math.PI*100)/100;
		
		while(calendarCorrente.getTime().before(dataFine)){
			// A negative whole-degree value means the sun is already below, so the window opens at
			// the present sample instead of at a crossing.
			if(altitudine < 0){
				//sole sotto l'orizzonte: l'intervallo parte da subito
				Date data1 = calendarCorrente.getTime();
				calendarCorrente.add(Calendar.MINUTE, 17);
				// If the rounded elevation is still 0 after the 17 minutes, vaiAzero returns this
				// time without stepping.
				Date data2 = GlobalSilvio.vaiAzero(calendarCorrente,ground);
				Intervallo interval = new Intervallo();
				interval.setInizioDate(data1);
				interval.setFineDate(data2);
				intervalli.add(interval);
				calendarCorrente.add(Calendar.HOUR, 7);
			}else{
				//vai a zero
				Date data1 = GlobalSilvio.vaiAzero(calendarCorrente,ground);
				
				//calcolare l'intervallo fino alle 17 minuti dopo, f(x+17 min = 0)
				calendarCorrente.add(Calendar.MINUTE, 17);
				Date data2 = GlobalSilvio.vaiAzero(calendarCorrente,ground);
				Intervallo interval = new Intervallo();
				interval.setInizioDate(data1);
				interval.setFineDate(data2);
				intervalli.add(interval);
				
				calendarCorrente.add(Calendar.HOUR, 7);
			}
			altitudine = Math.round(GlobalSilvio.calcola_posizione_sole_rispetto_a_ground(GlobalSilvio.getJDofDateObject(calendarCorrente.getTime()), ground).getElevation()*180/Math.PI*100)/100;
		}
		return intervalli;
	}
	public static Date vaiAzero(Calendar calendar, GroundStationSilvio ground){
		Date dataInizio = calendar.getTime();
		// The caller's calendar is advanced in place and only ever forward, so afterwards it sits
		// at the found time. The loop returns once the rounded elevation reaches 0, whether the
		// sun is rising or setting, or after a day without a crossing (polar day or night).
		double altitudine = Math.round(GlobalSilvio.calcola_posizione_sole_rispetto_a_ground(GlobalSilvio.getJDofDateObject(calendar.getTime()), ground).getElevation()*180/Math.PI*100)/100;
				
		//avanza con passi sempre piu' piccoli finche' il sole non e' all'orizzonte
		while(altitudine != 0 && calendar.getTimeInMillis() - dataInizio.getTime() < 86400000L){
			// Step sizes follow the whole-degree elevation. More than 15 from zero moves 30 min,
			// more than 10 moves 20 min, more than 5 moves 10 min, ±1 moves 30 s, and 2 to 5 moves
			// 5 min. Example: −12 steps 20 min, −3 steps 5 min, and −1 steps 30 s, so the last
			// approach reaches the zero band at 30-second resolution.
			if(altitudine < -15 || altitudine > 15) calendar.add(Calendar.MINUTE, 30);
			else if(altitudine < -10 || altitudine > 10) calendar.add(Calendar.MINUTE, 20);
			else if(altitudine < -5 || altitudine > 5) calendar.add(Calendar.MINUTE, 10);
			else if(altitudine > -2 && altitudine < 2) calendar.add(Calendar.SECOND, 30);
			else calendar.add(Calendar.MINUTE, 5);
			altitudine = Math.round(GlobalSilvio.calcola_posizione_sole_rispetto_a_ground(GlobalSilvio.getJDofDateObject(calendar.getTime()), ground).getElevation()*180/Math.PI*100)/100;
		}
		return calendar.getTime();
	}
	/**
	 * Julian date built from the Date's fields in the device's default zone, so it differs from
	 * the UTC Julian date by the zone offset. getDateObjectFromArray reads such values back in the
	 * same zone.
	 */
	public static double getJDofDateObjectInCurrentLocale(Date data){
		Calendar c = Calendar.getInstance() ;
		c.setTime(data);
		double jd = SGP4utils.jday(c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1,c.get(Calendar.DAY_OF_MONTH),c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE),c.get(Calendar.SECOND));
		return jd;
	}
	/**
	 * Line-of-sight distance in km from a height altit above a sphere of radius 6371 km to its
	 * horizon, sqrt((R + h)² − R²). Example: 400 km gives sqrt(6771² − 6371²) = sqrt(400 · 13142)
	 * ≈ 2292.8 km.
	 */
	public static double calculate_dist_horizon(double altit){
		double raggioTerra = 6371.0;
		double distanzaDallaTerra = altit + raggioTerra;
		double dist = Math.sqrt(Math.pow(distanzaDallaTerra, 2.0)-Math.pow(raggioTerra, 2.0));
		
		return dist;
	}
	
	/**
	 * Returns 16 points around (lat, lng) at angles 0°, 22.5°, … 337.5°; the last point does not
	 * repeat the first. The third argument is added straight to latitude and longitude degrees, so
	 * it acts as a radius in degrees. Example: (45, 10) with 20 gives (65, 10) at 0° and (45, 30)
	 * at 90°.
	 */
	public static ArrayList<LatLng> findCoordinatesFootprint(double lat,double lng,double distanzaOrizzonteCentro_KM){
		//Forma Sferica
		ArrayList<LatLng> cerchioGMap = new ArrayList<LatLng>();
		double angleOfRotation = 0.0;
		while(angleOfRotation < 360){
			//Calcola latitudine nuova a seconda l'angolo di partenza
			double lat_In_Gradi = Math.cos(Math.toRadians(angleOfRotation)) * distanzaOrizzonteCentro_KM;
			//calcola longitudine nuova a seconda l'angolo di partenza
			double lng_In_Gradi = Math.sin(Math.toRadians(angleOfRotation)) * distanzaOrizzonteCentro_KM;
			
			//storare per creare poi la forma (convertire poi in OSMDroid)
			cerchioGMap.add(new LatLng((lat+lat_In_Gradi),(lng+lng_In_Gradi)));
			// 22.5 and all its multiples here are exact in binary, so the loop stops after exactly
			// 16 steps.
			angleOfRotation = angleOfRotation + 22.5;
		}
		return cerchioGMap;
	}
	
	/**
	 * Builds a sample ground station and an ISS satellite from two TLE lines, and registers the
	 * station in CurrentSatList.
	 */
	public static void main(String[] args){
		GroundStationSilvio ground = new GroundStationSilvio(24.33,-8.55,600);
		
    	SatelliteSilvio satSilvio = new SatelliteSilvio("ISS (ZARYA)","1 25544U 98067A   16310.59424382  .00004364  00000-0  74650-4 0  9991","2 25544  51.6429  72.7726 0007200 176.1567 301.0168 15.53540900 26988");
    	
    	CurrentSatList.setGROUND_STATION(ground);
    	double jd = GlobalSilvio.getJDofDateObject(new Date()); 
    }
	
	/**
	 * One text line: the date one hour after jd, via getDateObjectFromArrayPerTESTBRENT, as day
	 * and 12-hour hh:mm:ss with no AM/PM marker. It is followed by MyFunction(sat, 1).f(jd).
	 */
	public static String prints(double jd, SatelliteSilvio sat){
		return new SimpleDateFormat("dd      hh:mm:ss").format(getDateObjectFromArrayPerTESTBRENT(getDateFromJD(jd)))
				+ "    " + new MyFunction(sat, 1).f(jd);
	}
 		
	/**
	 * Prints the satellite's elevation in degrees every 10 s for 48 hours (2 · 1440 min) from now,
	 * 17280 lines of the form date,elevation. calcola_dati_vettoriali runs before getElevation on
	 * each step, so the reading belongs to that time.
	 */
	public static void performgrafico(SatelliteSilvio sat){
		Calendar calendarCorrente  = Calendar.getInstance();
		Date dataPartenza =  new Date();
		sat.calcola_dati_vettoriali(GlobalSilvio.getJDofDateObject(dataPartenza));
		calendarCorrente.setTime(dataPartenza);
		calendarCorrente.add(Calendar.MINUTE, 2*1440);
		Date dataFine = calendarCorrente.getTime();
		calendarCorrente.setTime(dataPartenza);
		while(calendarCorrente.getTime().before(dataFine)){
			sat.calcola_dati_vettoriali(GlobalSilvio.getJDofDateObject(calendarCorrente.getTime()));
			double altitudineSat = sat.getElevation()*180/Math.PI;
			System.out.println(new Date(calendarCorrente.getTimeInMillis())+","+altitudineSat);
			calendarCorrente.add(Calendar.SECOND, 10);
		}
	}
	
	/**
	 * Dividing by 1440 minutes per day treats getPeriod as minutes. Example: a 92.7-minute period
	 * adds about 0.06438 day.
	 */
	public static double addPeriodToJD(double jd, SatelliteSilvio sat){
		return ( (sat.getPeriod()/1440.0) + jd);
	}
	/**
	 * Half a period in days; 92.7 minutes adds about 0.03219 day.
	 */
	public static double addSemiPeriodToJD(double jd, SatelliteSilvio sat){
		return (((sat.getPeriod()/1440.0)*0.5) + jd);
	}
	/**
	 * Euclidean distance between two points given in the same units.
	 */
	public static double getDistance(double x1,double y1, double z1,double x2,double y2,double z2){
		return Math.sqrt(((x1-x2)*(x1-x2))+((y1-y2)*(y1-y2))+((z1-z2)*(z1-z2)));
	}

	/**
	 * Low-precision geocentric sun position from series in TU, Julian centuries from the J2000.0
	 * epoch JD 2451545.0. True longitude (mean longitude plus equation of centre) and mean
	 * obliquity give inertial x, y, z in km. RA and Dec are stored in degrees. The sub-solar lon
	 * and lat are stored in radians, with lon in (−π, π].
	 */
	public static Posizione calcola_posizione_sole(double jd){
		Posizione posizioneSole = new Posizione();
		// Example: JD 2451545.0 gives TU = 0, a mean longitude of 280.46646° and a mean anomaly of
		// 357.52911°.
		double TU = (jd - 2451545.0d) / 36525.0d;
		double longSunramediaDeg = 280.46646d + 36000.76983d * TU + 0.0003032d * (TU*TU);
		longSunramediaDeg = TempoSilvio.moduloInPascal(longSunramediaDeg, 360.0d);
		double anomaliaMediaDeg = 357.52911d + 35999.05029d * TU - 0.0001537d * (TU*TU);
		anomaliaMediaDeg = TempoSilvio.moduloInPascal(anomaliaMediaDeg, 360.0d);
		double eccentricitaOrbita = 0.016708634d - 0.000042037d * TU - 0.0000001267d * (TU*TU);
		double sunEqOfCtrDeg = Math.sin(Math.toRadians(anomaliaMediaDeg)) * (1.914602 - 0.004817*TU - 0.000014*TU*TU);
		sunEqOfCtrDeg = sunEqOfCtrDeg + (Math.sin(Math.toRadians(2*anomaliaMediaDeg)) * (0.019993 - 0.000101*TU));
		sunEqOfCtrDeg = sunEqOfCtrDeg + (Math.sin(Math.toRadians(3*anomaliaMediaDeg)) * 0.000289);
		double sunTrueLongDeg = longSunramediaDeg + sunEqOfCtrDeg;
		sunTrueLongDeg = TempoSilvio.moduloInPascal(sunTrueLongDeg, 360.0d);
		double longNodoAscendente = 125.04 - (1934.136*TU);
		longNodoAscendente = Math.toRadians(longNodoAscendente);
		double sunAppLongDeg = sunTrueLongDeg - 0.00569 - (0.00478 * Math.sin(longNodoAscendente));
		// Distance from the orbit equation r = a(1 − e²)/(1 + e·cos ν), where ν is the mean
		// anomaly plus the equation of centre. At TU = 0 this is about 0.98331 AU, about 1.471e8
		// km.
		double distanzaTerraSoleUA = 1.000001018d * (1 - eccentricitaOrbita*eccentricitaOrbita) /
				(1 + eccentricitaOrbita*Math.cos(Math.toRadians(anomaliaMediaDeg + sunEqOfCtrDeg)));
		distanzaTerraSoleUA = distanzaTerraSoleUA*149597870; //AU -> km
		double elliticMeanObliquity = 23.43929111111111 - 0.013004166666666666 * TU - 1.638888888888889e-07 * (TU*TU) + 5.036111111111111e-07 * (TU*TU*TU);
		double obliquitaApparente = elliticMeanObliquity + 0.00256 * Math.cos(longNodoAscendente);
		
		//posizione geocentrica equatoriale del sole in km
		double s1 = distanzaTerraSoleUA*Math.cos(Math.toRadians(sunTrueLongDeg));
		double s2 = distanzaTerraSoleUA*(Math.sin(Math.toRadians(sunTrueLongDeg))*Math.cos(Math.toRadians(elliticMeanObliquity)));
		double s3 = distanzaTerraSoleUA*(Math.sin(Math.toRadians(sunTrueLongDeg))*Math.sin(Math.toRadians(elliticMeanObliquity)));
		posizioneSole.setX(s1);
		posizioneSole.setY(s2);
		posizioneSole.setZ(s3);
		
		//ascensione retta e declinazione in gradi
		double rasr = Math.atan2(s2, s1);
		double decl = Math.atan2(s3, Math.sqrt(s1*s1 + s2*s2));
		posizioneSole.setRA(rasr*(180/Math.PI));
		posizioneSole.setDec(decl*(180/Math.PI));
		
		double sunTrueRtAscen = Math.atan2(Math.cos(Math.toRadians(eccentricitaOrbita))*Math.sin(Math.toRadians(sunTrueLongDeg)),
				Math.cos(Math.toRadians(sunTrueLongDeg)));
		double sunRtAscenApparente = Math.atan2(Math.cos(Math.toRadians(obliquitaApparente))*Math.sin(Math.toRadians(sunAppLongDeg)),
				Math.cos(Math.toRadians(sunAppLongDeg)));
		double sunDeclinApparente = Math.asin(Math.sin(Math.toRadians(obliquitaApparente))*Math.sin(Math.toRadians(sunAppLongDeg)));
		
		//sottotraccia
		double longGreenwich = AcTan(s2, s1);
		longGreenwich = TempoSilvio.moduloInPascal((longGreenwich-TempoSilvio.ThetaG_JD(jd)), (2.0*Math.PI));
		if(longGreenwich > Math.PI)longGreenwich = longGreenwich-(2*Math.PI);
		
		// asin(sin ε · sin λ) is the declination, here in radians, used as the latitude of the
		// sub-solar point.
		double GeoLatSun = Math.asin(Math.sin(Math.toRadians(elliticMeanObliquity))*Math.sin(Math.toRadians(sunTrueLongDeg)));
		
		posizioneSole.setLon(longGreenwich);
		posizioneSole.setLat(GeoLatSun);
		
		return posizioneSole;
	}
	
	/**
	 * Sun position from calcola_posizione_sole, with lat, lon (radians) and alt (km) replaced by
	 * geodetic values from the same iteration as calcolaPosizioneSatelliteSubPoint. With a ground
	 * station, azimuth and elevation in radians are added; with null, only the sub-point is
	 * filled. The sun-window searches call this once per time step.
	 */
	public static Posizione calcola_posizione_sole_rispetto_a_ground(double jd,GroundStationSilvio ground){
		Posizione posizioneSole = calcola_posizione_sole(jd);
		double x = posizioneSole.getX();
		double y = posizioneSole.getY();
		double z = posizioneSole.getZ();
		
		//sottotraccia del sole: longitudine tra -pi e pi
		double longigrad = TempoSilvio.moduloInPascal((GlobalSilvio.AcTan(y,x)-TempoSilvio.ThetaG_JD(jd)), (2.0*Math.PI));
		double longi = Math.toDegrees(longigrad);
		if(longigrad > Math.PI)longigrad = longigrad-(2*Math.PI);
		
		double eQuadro = 0.006694317778266722;
		
		//latitudine geodetica calcolata per iterazioni
		double p = Math.sqrt((x*x)+(y*y));
		// Starts from the geocentric latitude and stops when a pass changes it by 3e−6 rad or
		// less, the same threshold used for satellites.
		double latitudinePrecedente = Math.atan(z/p);
		double N = (1/(Math.sqrt(1-(Math.sin(latitudinePrecedente)*eQuadro*Math.sin(latitudinePrecedente)))))*re;
		double latitudineCorrente = Math.atan(((N*eQuadro*Math.sin(latitudinePrecedente))+z)/p);
		while(Math.abs(latitudineCorrente - latitudinePrecedente) > 0.000003){
			latitudinePrecedente = latitudineCorrente;
			N = (1/(Math.sqrt(1-(Math.sin(latitudinePrecedente)*eQuadro*Math.sin(latitudinePrecedente)))))*re;
			latitudineCorrente = Math.atan(((N*eQuadro*Math.sin(latitudinePrecedente))+z)/p);
		}
		
		//quota
		double h = (p/Math.cos(latitudineCorrente))-N;
		posizioneSole.setLat(latitudineCorrente);
		posizioneSole.setLon(longigrad);
		posizioneSole.setAlt(h);
		
		// Station coordinates come in degrees and are converted to radians before the observer is
		// placed with calcola_User_Pos_OblateSpheroid.
		if(ground != null){
			//azimuth ed elevazione del sole visti dalla stazione a terra
			double latRad = Math.toRadians(ground.getDegLat());
			double lonRad = Math.toRadians(ground.getDegLon());
			Posizione u = calcola_User_Pos_OblateSpheroid(latRad, lonRad, Math.toRadians(ground.getAltitude()), jd);
			double longitudineRad = (TempoSilvio.ThetaG_JD(jd) + lonRad) % (2*Math.PI);
			
			double xs = x-u.getX();
			double ys = y-u.getY();
			double zs = z-u.getZ();
			
			// Same south–east–up rotation and azimuth quadrant rules as
			// calcola_Dati_Sat_From_Stazione_a_Terra; no range is stored here.
			double s = Math.sin(latRad)*Math.cos(longitudineRad)*xs + Math.sin(latRad)*Math.sin(longitudineRad)*ys - Math.cos(latRad)*zs;
			double e = -Math.sin(longitudineRad)*xs + Math.cos(longitudineRad)*ys;
			double r = Math.cos(latRad)*Math.cos(longitudineRad)*xs + Math.cos(latRad)*Math.sin(longitudineRad)*ys + Math.sin(latRad)*zs;
			
			double azimuth = Math.atan(-e/s);
			if(s>0){
				azimuth = azimuth + Math.PI;
			}
			if(azimuth < 0){
				azimuth = azimuth + (2*Math.PI);
			}
			double elevation = Math.asin(r/Math.sqrt(xs*xs + ys*ys + zs*zs));
			
			posizioneSole.setAzimuth(azimuth);
			posizioneSole.setElevation(elevation);
		}
		return posizioneSole;
	}

	/**
	 * Right ascension and declination in degrees as a Vector2d, RA first, recomputed from the
	 * inertial position. RA comes from atan2, so it lies in (−180°, 180°].
	 */
	public static Vector2d getRADECLofTheSUN(double jd){
		Posizione sole = calcola_posizione_sole(jd);
		Vector3d vr3 = new Vector3d();
		vr3.x = sole.getX();
		vr3.y = sole.getY();
		vr3.z = sole.getZ();
		double distRAGG = Math.sqrt(Math.pow(vr3.x, 2.0)+Math.pow(vr3.y, 2.0)+Math.pow(vr3.z, 2.0));
		double rasc = Math.atan2(vr3.y, vr3.x);
		double decli = Math.asin(vr3.z / distRAGG);
		
		Vector2d vr2 = new Vector2d(rasc*(180/Math.PI), decli*(180/Math.PI));
		return vr2;
	}
	
	/**
	 * Looks for one twilight window in the next 24 hours, with the whole-degree sun elevation from
	 * −7 to −17. sole_scende first decides whether the sun is descending when it enters that band.
	 * The scan then restarts from now, stepping 30 s inside the band and 1 min outside. If no
	 * window closes, both ends of the interval are set to the present.
	 */
	public static Intervallo calcola_date_sole_sei_diciotto_rispetto_a_ground(GroundStationSilvio ground){
		Intervallo interval = new Intervallo();
		Date dataCorrente = new Date(System.currentTimeMillis());
		
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.HOUR_OF_DAY, 24);
		Date dataFine = calendar.getTime();
		calendar.setTime(dataCorrente);
		
		// sole_scende moves calendar forward, which is why it is reset to the present afterward.
		boolean fasePositiva = GlobalSilvio.sole_scende(calendar, ground, dataCorrente, dataFine);
		
		calendar.setTime(dataCorrente);
		
		double altitudine;
		double primaAltitudine = 0;
		int occorrenze = 0;
		
		int preFind = 0;
		boolean find = false;
		Date dataInizio = null;	
		Date dataFine2 = null;
		while(calendar.getTime().before(dataFine)){
			altitudine = Math.round(GlobalSilvio.calcola_posizione_sole_rispetto_a_ground(GlobalSilvio.getJDofDateObject(calendar.getTime()), ground).getElevation()*180/Math.PI*100)/100;
			// In whole degrees, < −6 and > −18 admit −7 through −17, which is elevations in
			// [−17.995°, −6.995°).
			if(altitudine < -6 && altitudine > -18){
				if(fasePositiva){
					occorrenze++;
					// The first sample inside the band becomes the window start.
					if(occorrenze == 1){
						dataInizio = calendar.getTime();
						primaAltitudine = altitudine;
					}
					if(altitudine > primaAltitudine){
						preFind = 1;
						find = true;
					}
					// −17 is the deepest whole-degree value inside the band; the time it is met
					// while descending is kept as the fallback end.
					if(altitudine == -17)
					{
						dataFine2 = calendar.getTime();
						occorrenze++;
						find = true;
					}
					primaAltitudine = altitudine;
				}else{
					
					occorrenze++;
					if(occorrenze == 1){
						dataInizio = calendar.getTime();
						primaAltitudine = altitudine;
					}
					if(altitudine < primaAltitudine){
						preFind = 1;
						find = true;
					}
					// While the sun rises, −7 is the last whole-degree value inside the band
					// before it leaves toward the horizon.
					if(altitudine == -7)
					{
						dataFine2 = calendar.getTime();
						occorrenze++;
						find = true;
					}
					primaAltitudine = altitudine;
				}
			}else{
				if(find){
					interval.setInizioDate(dataInizio);
					// The end is the current out-of-band time when preFind is set, otherwise the
					// time recorded at −17 or −7.
					interval.setFineDate(preFind != 0 ? calendar.getTime() : dataFine2);
					break;
				}
			}
			if(altitudine < -6 && altitudine > -18) 
				calendar.add(Calendar.SECOND,30);
			else calendar.add(Calendar.MINUTE,1);
		}
		
		if(interval.getInizioDate() == null || interval.getFineDate()==null){
			interval.setInizioDate(dataCorrente);
			interval.setFineDate(dataCorrente);
		}
		return interval;
	}
	/**
	 * Prints the message with the current Unix time in seconds.
	 */
	public static void printora(String mess){
		Calendar cal = Calendar.getInstance();
		System.out.println(mess+"##   "+ cal.getTimeInMillis()/1000);
	}
	/**
	 * Advances calendar in 10-minute steps until the whole-degree elevation is from −7 to −17. It
	 * then compares the raw elevation 5 minutes later and returns true if it dropped, false if
	 * not. It returns false if dataFine comes first, and leaves the caller's calendar moved.
	 */
	public static boolean sole_scende(Calendar calendar, GroundStationSilvio ground,Date dataPartenza, Date dataFine) {
		boolean fase = false;
		while(calendar.getTime().before(dataFine)){
			Posizione sole = GlobalSilvio.calcola_posizione_sole_rispetto_a_ground(GlobalSilvio.getJDofDateObject(calendar.getTime()), ground);
			double altitudine = Math.round(sole.getElevation()*180/Math.PI*100)/100;
			if (altitudine < -6 && altitudine > -18){
				//confronto con l'elevazione 5 minuti dopo
				calendar.add(Calendar.MINUTE, 5);
				double altitudine2 = GlobalSilvio.calcola_posizione_sole_rispetto_a_ground(GlobalSilvio.getJDofDateObject(calendar.getTime()), ground).getElevation();
				if(altitudine2 < sole.getElevation()){
					return true;
				}else return false;
			} else calendar.add(Calendar.MINUTE, 10);	
		}
		return fase;
	}
	/**
	 * Collects intervals between horizon crossings over the next oreAvanti hours, starting 20
	 * minutes (1,200,000 ms) back. Each whole-degree elevation of 0 either closes an open interval
	 * or opens a new one, and is followed by a 10-hour jump. Step sizes between samples match
	 * vaiAzero.
	 */
	public static ArrayList<Intervallo> getSunIntervalForNextHourAhead_forse_da_cancellare(GroundStationSilvio ground,int oreAvanti){	
		ArrayList<Intervallo> intervalli = new ArrayList<Intervallo>();
		
		Date dataCorrente = new Date(System.currentTimeMillis()-1200000);
		Calendar calendarCorrente = Calendar.getInstance();
		calendarCorrente.add(Calendar.HOUR_OF_DAY, oreAvanti);
		Date dataFine = calendarCorrente.getTime();
		calendarCorrente.setTime(dataCorrente);
		
		Date dataInizioEclisse = null;	
		calendarCorrente.setTime(dataCorrente);		
		boolean iniziato = true;
		boolean eclisseAperta = false;
		while(calendarCorrente.getTime().before(dataFine)){
			double altitudine = Math.round(GlobalSilvio.calcola_posizione_sole_rispetto_a_ground(GlobalSilvio.getJDofDateObject(calendarCorrente.getTime()), ground).getElevation()*180/Math.PI*100)/100;
			
			// Opens an interval at the first below-horizon sample, but only while no earlier
			// sample has been negative or zero.
			if(altitudine < 0 && iniziato){
				dataInizioEclisse = calendarCorrente.getTime();
				iniziato = false;
				eclisseAperta = true;
			}
			if(altitudine == 0){
				if(eclisseAperta){
					Date dataFineEclisse = calendarCorrente.getTime();
					Intervallo i = new Intervallo();
					i.setInizioDate(dataInizioEclisse);
					i.setFineDate(dataFineEclisse);
					intervalli.add(i);
					calendarCorrente.add(Calendar.HOUR, 10);
					dataInizioEclisse = null;
					iniziato = false;
					eclisseAperta = false;
				}else if(dataInizioEclisse == null){
					dataInizioEclisse = calendarCorrente.getTime();
					calendarCorrente.add(Calendar.HOUR, 10);
					iniziato = false;
					eclisseAperta = true;
				}else{
					Date dataFineEclisse = calendarCorrente.getTime();
					Intervallo i = new Intervallo();
					i.setInizioDate(dataInizioEclisse);
					i.setFineDate(dataFineEclisse);
					intervalli.add(i);
					calendarCorrente.add(Calendar.HOUR, 10);
					dataInizioEclisse = null;
					iniziato = false;
					eclisseAperta = false;
				}
			}
			
			if(altitudine < -15 || altitudine > 15) calendarCorrente.add(Calendar.MINUTE, 30);
			else if(altitudine < -10 || altitudine > 10) calendarCorrente.add(Calendar.MINUTE, 20);
			else if(altitudine < -5 || altitudine > 5) calendarCorrente.add(Calendar.MINUTE, 10);
			else if(altitudine > -2 && altitudine < 2) calendarCorrente.add(Calendar.SECOND, 30);
			else calendarCorrente.add(Calendar.MINUTE, 5);
		}
		return intervalli;
	}
	/**
	 * Samples the satellite every period/6 minutes from now until dataFine. It reports whether the
	 * eclipse condition stays equal to the one the satellite had before the call. The period is
	 * cut to an int before dividing, so 92.7 min gives 92 / 6 = 15-minute steps. The satellite
	 * object is left in its last sampled state.
	 */
	public static boolean testSeSempreIlluminato(SatelliteSilvio satSilvio,Date dataFine){
		int sottoIncremento = (int)Math.ceil((int)satSilvio.getPeriod()/6);
		Calendar calendarCorrente = Calendar.getInstance();
		calendarCorrente.setTime(new Date());
		
		SatelliteSilvio.SunCondition statoCambiatoRispetto = satSilvio.getSatEclipsCondition();
		
		while(calendarCorrente.getTime().before(dataFine)){
			satSilvio.calcola_dati_vettoriali(getJDofDateObject(calendarCorrente.getTime()));
			satSilvio.testEclipsed(getJDofDateObject(calendarCorrente.getTime()));
			
			// Any change, into or out of shadow, ends the test at once with false.
			if(satSilvio.getSatEclipsCondition() != statoCambiatoRispetto) return false;
			calendarCorrente.add(Calendar.MINUTE, sottoIncremento);
		}
		return true;
	}
	
	/**
	 * Uses the same series as calcola_posizione_sole and returns the length of the equatorial
	 * vector. Its components r·cos λ, r·sin λ·cos ε and r·sin λ·sin ε square-sum to r², so the
	 * result is the orbit-equation distance itself, about 1.471e8 km at JD 2451545.0.
	 */
	public static double calcola_distanza_terra_sole(double jd){
		double TU = (jd - 2451545.0d) / 36525.0d;
		double longSunramediaDeg = 280.46646d + 36000.76983d * TU + 0.0003032d * (TU*TU);
		longSunramediaDeg = TempoSilvio.moduloInPascal(longSunramediaDeg, 360.0d);
		double anomaliaMediaDeg = 357.52911d + 35999.05029d * TU - 0.0001537d * (TU*TU);
		anomaliaMediaDeg = TempoSilvio.moduloInPascal(anomaliaMediaDeg, 360.0d);
		double eccentricitaOrbita = 0.016708634d - 0.000042037d * TU - 0.0000001267d * (TU*TU);
		double sunEqOfCtrDeg = Math.sin(Math.toRadians(anomaliaMediaDeg)) * (1.914602 - 0.004817*TU - 0.000014*TU*TU);
		sunEqOfCtrDeg = sunEqOfCtrDeg + (Math.sin(Math.toRadians(2*anomaliaMediaDeg)) * (0.019993 - 0.000101*TU));
		sunEqOfCtrDeg = sunEqOfCtrDeg + (Math.sin(Math.toRadians(3*anomaliaMediaDeg)) * 0.000289);
		double sunTrueLongDeg = longSunramediaDeg + sunEqOfCtrDeg;
		sunTrueLongDeg = TempoSilvio.moduloInPascal(sunTrueLongDeg, 360.0d);
		double distanzaTerraSoleUA = 1.000001018d * (1 - eccentricitaOrbita*eccentricitaOrbita) /
				(1 + eccentricitaOrbita*Math.cos(Math.toRadians(anomaliaMediaDeg + sunEqOfCtrDeg)));
		distanzaTerraSoleUA = distanzaTerraSoleUA*149597870; //AU -> km
		double s1 = distanzaTerraSoleUA*Math.cos(Math.toRadians(sunTrueLongDeg));
		double elliticMeanObliquity = 23.43929111111111 - 0.013004166666666666 * TU - 1.638888888888889e-07*(TU*TU) + 5.036111111111111e-07*(TU*TU*TU);
		
		double s3 = distanzaTerraSoleUA*Math.cos(Math.toRadians(elliticMeanObliquity))*Math.sin(Math.toRadians(sunTrueLongDeg));
		double s4 = distanzaTerraSoleUA*Math.sin(Math.toRadians(elliticMeanObliquity))*Math.sin(Math.toRadians(sunTrueLongDeg));
		return magnitudeVector(new double [] {s1,s3,s4});
	}
	/**
	 * Satellite minus sun in inertial km in slots 0–2, with the length in slot 3, as
	 * sottrazioneVector builds it.
	 */
	public static double[] calcola_distanza_sat_sole(SatelliteSilvio currentSat,double jd){
		Posizione posizioneSat = currentSat.calcola_ECI_sat(jd);
		Posizione posizioneSole = calcola_posizione_sole(jd);
		
		return sottrazioneVector(new double [] {posizioneSat.getX(),posizioneSat.getY(),posizioneSat.getZ()}, new double [] {posizioneSole.getX(),posizioneSole.getY(),posizioneSole.getZ()});
		
	}
	/**
	 * Inertial sun position in km as a 3-element array.
	 */
	public static double[] calcola_sun_vector(SatelliteSilvio currentSat,double jd){
		Posizione posizioneSole = calcola_posizione_sole(jd);	
		return new double [] {posizioneSole.getX(),posizioneSole.getY(),posizioneSole.getZ()};
		
	}
	/**
	 * Slot 3 is filled after slots 0–2. magnitudeVector reads only 0–2, so the zero still in slot
	 * 3 does not affect the result.
	 */
	public static double[] calcola_sat_pos_in_eci_coord(SatelliteSilvio currentSat,double jd){
		Posizione posizioneSat = currentSat.calcola_ECI_sat(jd);
		double[] r_sat = new double[4];
		r_sat[0] = posizioneSat.getX();
		r_sat[1] = posizioneSat.getY();
		r_sat[2] = posizioneSat.getZ();
		r_sat[3] = magnitudeVector(r_sat);
		return r_sat;
	}
	/**
	 * Reads only indices 0 to 2, so it works on 3-element arrays and on 4-element arrays whose
	 * last slot holds a length. Shorter arrays throw ArrayIndexOutOfBoundsException.
	 */
	public static double magnitudeVector(double[] vecetor){
		return Math.sqrt(Math.pow(vecetor[0], 2.0)+Math.pow(vecetor[1], 2.0)+Math.pow(vecetor[2], 2.0));
	}
	/**
	 * Vectors here carry their length in slot 3; both inputs need at least 3 elements.
	 */
	public static double[] sottrazioneVector(double[] v1,double [] v2){
		double [] r = new double[4];
		for(int i=0;i<3;i++){
			r[i] = v1[i]-v2[i]; 
		}
		r[3]=magnitudeVector(r);
		return r;
	}
	public static double dotVector(double [] a, double [] b){
		return a[0]*b[0]+a[1]*b[1]+a[2]*b[2];
	}
	/**
	 * Angle between two vectors in radians, in [0, π]. A zero-length input makes the quotient 0/0
	 * and the result NaN. Example: (1,0,0) and (0,1,0) give acos(0) = π/2.
	 */
	public static double angleVector(double [] a, double [] b){
		double m1 = magnitudeVector(a);
		double m2 = magnitudeVector(b);
		return Math.acos(dotVector(a, b)/(m1*m2));
	}
	/**
	 * Slot 3 is |a| · |b|, the length of the scaled vector, taken from b rather than re-read from
	 * the result.
	 */
	public static double[] multiplyVector(double a,double[] b){
		double [] r = new double[4];
		for(int i=0;i<3;i++){
			r[i] = b[i]*a;
		}
		r[3]=Math.abs(a)*magnitudeVector(b);
		return r;
	}
	
	/**
	 * Builds the day/night boundary as LatLng points, one per degree of longitude from −180 to
	 * 179. It then adds end points on the polar side that faces away from the sun's declination,
	 * so the curve and those corners outline the dark side.
	 */
	public static LinkedList<LatLng> calcola_linea_ombra_originale(double JD){
		//calcolare l'angolo orario al tempo date, massimo 24 ore
		double jdGST = getGMST(JD);
		double lat;
		//-85 < lat <0 <85
		//-180 < lng <0 < 180
		LinkedList<LatLng> olaDC = new LinkedList<LatLng>();
		// in gradi
		sunEclipticPosition(JD);
		eclipticObliquity(JD);
		sunEquatorialPosition(Sun.lambda,Sun.epsilon);
		int b;
		for(b=-180;b<=0;b = b + 1){
			// At longitude b the sun's local hour angle is GMST·15 + b − α, and latitude() returns
			// where the sun's altitude is zero at that longitude.
			lat = latitude(hourAngle(b,Sun.alpha,jdGST),Sun.delta);
			olaDC.addLast(new LatLng(lat, b));
		}
		for(int c=1;c<180;c= c + 1){
			lat = latitude(hourAngle(c,Sun.alpha,jdGST),Sun.delta);
			olaDC.addLast(new LatLng(lat, c));
		}
		
		// A negative declination puts the north polar area in night, so the corners go to latitude
		// 85; otherwise they go to −85.
		if(Sun.delta < 0){
			olaDC.add(0, new LatLng(85, -180));
			olaDC.addLast(new LatLng(85, 179.5));
		}else{
			olaDC.add(0, new LatLng(-85, -180));
			olaDC.addLast(new LatLng(-85, 180));
		}
		
		return olaDC;
	}
	// lat -85 85
	//En : -180 180
	public static LinkedList<LatLng> calcola_linea_ombra(double JD){
		//calcolare l'angolo orario al tempo date, massimo 24 ore
		double jdGST = getGMST(JD);
		// Same boundary as calcola_linea_ombra_originale, but over −180 to 180 with latitudes
		// clamped to ±85. The point at 180 is written as 179.99999 and the corners as 179.9999,
		// because Google Maps LatLng wraps longitude 180 to −180.
		double lat;
		//-85 < lat <0 <85
		//-180 < lng <0 < 180
		LinkedList<LatLng> olaDC = new LinkedList<LatLng>();
		// in gradi
		sunEclipticPosition(JD);
		eclipticObliquity(JD);
		sunEquatorialPosition(Sun.lambda,Sun.epsilon);
		int b;
		int inc = 1;
		for(b=-180;b<=0;b=b+inc){
			lat = latitude(hourAngle(b,Sun.alpha,jdGST),Sun.delta);
			// When the declination nears 0, tan(δ) nears 0 and latitude() approaches ±90°; the
			// clamp keeps points within ±85.
			if(lat > 85.0) lat = 85.0;
			else if(lat < -85.0) lat = -85.0;
			olaDC.addLast(new LatLng(lat, b));
		}
		for(b=1;b<=180;b = b +inc){
			lat = latitude(hourAngle(b,Sun.alpha,jdGST),Sun.delta);
			double bb = (b == 180) ? 179.99999 : b;
			if(lat > 85.0) lat = 85.0;
			else if(lat < -85.0) lat = -85.0;
			olaDC.addLast(new LatLng(lat, bb));
		}
		
		if(Sun.delta < 0){
			olaDC.add(0, new LatLng(85, -180));
			olaDC.addLast(new LatLng(85, 179.9999));
		}else{
			olaDC.add(0, new LatLng(-85, -180));
			olaDC.addLast(new LatLng(-85, 179.9999));
		}
		
		return olaDC;
	}
	/**
	 * Splits the night region into three osmdroid polygons by longitude: −90 to 90, −180 to −90,
	 * and 90 to 180. Each starts with the boundary at 1° steps with latitude clamped to ±85. It is
	 * closed by 10° steps along its eastern meridian to the polar edge (85 when δ < 0, −85
	 * otherwise), then west along that edge.
	 */
	public static ArrayList<LinkedList<GeoPoint>> calcola_linea_ombra_osmdroid_new(double JD){
		//ArrayList
		ArrayList<LinkedList<GeoPoint>> polyngons = new ArrayList<LinkedList<GeoPoint>>();
		
		//calcolare l'angolo orario al tempo date, massimo 24 ore
		double jdGST = getGMST(JD);
		double lat;
		//-85 < lat <0 <85
		//-180 < lng <0 < 180
		LinkedList<GeoPoint> olaDC = new LinkedList<GeoPoint>();
		// in gradi
		sunEclipticPosition(JD);
		eclipticObliquity(JD);
		sunEquatorialPosition(Sun.lambda,Sun.epsilon);
		int b;
		int inc = 1;
		for(b=-90;b<=90;b=b+inc){
			lat = latitude(hourAngle(b,Sun.alpha,jdGST),Sun.delta);
			if(lat > 85.0) lat = 85.0;
			else if(lat < -85.0) lat = -85.0;
			olaDC.addLast(new GeoPoint(lat, b));
		}
		// A sun south of the equator darkens the north polar area, so the ring climbs at longitude
		// 90 and returns along 85° through 0 to −90.
		if(Sun.delta < 0){ //sole a sud (Inverno) 
			double latt = olaDC.getLast().getLatitude();
		 	vaInAltoPoligonoCentro(olaDC);
		 	vaAZero(olaDC);
			vaAMeno(olaDC,-90);
		}else{ //sole a nord (Estate)
			vaInBassoPoligonoCentro(olaDC);
			double lng = olaDC.getFirst().getLongitude(); 
			if(lng > 0.0){
				vaAZero(olaDC);
			}else{
				vaAZero(olaDC);
				vaAMeno(olaDC, lng);
			}
		}
		polyngons.add(olaDC);
		
		LinkedList<GeoPoint> olaDC2 = new LinkedList<GeoPoint>();
		// Longitudes are b − 180, so b from 0 to 90 covers −180 to −90.
		for(b=0;b<=90;b=b+inc){
			lat = latitude(hourAngle(b-180,Sun.alpha,jdGST),Sun.delta);
			if(lat > 85.0) lat = 85.0;
			else if(lat < -85.0) lat = -85.0;
			olaDC2.addLast(new GeoPoint(lat, b-180));
		}
		if(Sun.delta < 0){ //sole a sud (Inverno)
			vaInAltoPoligonoMeno180(olaDC2);
			vaAMeno(olaDC2,-180);
		}else{ //sole a nord (Estate)
			vaInBassoPoligonoMeno180(olaDC2);
			vaAMeno(olaDC2,-180);
		}
		polyngons.add(olaDC2);
		
		LinkedList<GeoPoint> olaDC3 = new LinkedList<GeoPoint>();
		for(b=90;b<=180;b = b +inc){
			double bb = b;
			lat = latitude(hourAngle(b,Sun.alpha,jdGST),Sun.delta);
			if(b == 180) bb = 180.0;
			if(lat > 85.0) lat = 85.0;
			else if(lat < -85.0) lat = -85.0;
			olaDC3.addLast(new GeoPoint(lat, bb));
		}

		// The third piece closes at longitude 180 and walks back west to its own first longitude,
		// 90.
		if(Sun.delta < 0){ //sole a sud (Inverno)
			vaInAltoPoligonoPiu180(olaDC3);
			vaAMeno(olaDC3,olaDC3.getFirst().getLongitude());
		}else{ //sole a nord (Estate)
			vaInBassoPoligonoPiu180(olaDC3);
			vaAMeno(olaDC3,olaDC3.getFirst().getLongitude());
		}
		polyngons.add(olaDC3);
		
		return polyngons;
	}
	/**
	 * Appends points at longitude 90 every 10° below the last latitude, recursing until the next
	 * step would pass −85, then adds −85 itself. From 40 it adds 30, 20, … −80 and then −85. From
	 * −75 it adds −85 twice, because −85 is not below −85.
	 */
	public static void vaInBassoPoligonoCentro(LinkedList<GeoPoint> list){
		double lat = list.getLast().getLatitude();
		lat = lat-10;
		if(lat < -85){
			list.addLast(new GeoPoint(-85.0, 90));
		}else{
			list.addLast(new GeoPoint(lat, 90));
			vaInBassoPoligonoCentro(list);
		}
	}
	/**
	 * Mirror of vaInBassoPoligonoCentro: climbs by 10° at longitude 90 and ends with a point at
	 * 85.
	 */
	public static void vaInAltoPoligonoCentro(LinkedList<GeoPoint> list){
		double lat = list.getLast().getLatitude();
		lat = lat+10;
		if(lat > 85){
			list.addLast(new GeoPoint(85.0, 90));
		}else{
			list.addLast(new GeoPoint(lat, 90));
			vaInAltoPoligonoCentro(list);
		}
	}
	/**
	 * Same descent as vaInBassoPoligonoCentro, along longitude −90.
	 */
	public static void vaInBassoPoligonoMeno180(LinkedList<GeoPoint> list){
		double lat = list.getLast().getLatitude();
		lat = lat-10;
		if(lat < -85){
			list.addLast(new GeoPoint(-85.0, -90));
		}else{
			list.addLast(new GeoPoint(lat, -90));
			vaInBassoPoligonoMeno180(list);
		}
	}
	/**
	 * Same climb as vaInAltoPoligonoCentro, along longitude −90.
	 */
	public static void vaInAltoPoligonoMeno180(LinkedList<GeoPoint> list){
		double lat = list.getLast().getLatitude();
		lat = lat+10;
		if(lat > 85){
			list.addLast(new GeoPoint(85.0, -90));
		}else{
			list.addLast(new GeoPoint(lat, -90));
			vaInAltoPoligonoMeno180(list);
		}
	}
	/**
	 * Same descent as vaInBassoPoligonoCentro, along longitude 180.
	 */
	public static void vaInBassoPoligonoPiu180(LinkedList<GeoPoint> list){
		double lat = list.getLast().getLatitude();
		lat = lat-10;
		if(lat < -85){
			list.addLast(new GeoPoint(-85.0, 180));
		}else{
			list.addLast(new GeoPoint(lat, 180));
			vaInBassoPoligonoPiu180(list);
		}
	}
	/**
	 * Same climb as vaInAltoPoligonoCentro, along longitude 180.
	 */
	public static void vaInAltoPoligonoPiu180(LinkedList<GeoPoint> list){
		double lat = list.getLast().getLatitude();
		lat = lat+10;
		if(lat > 85){
			list.addLast(new GeoPoint(85.0, 180));
		}else{
			list.addLast(new GeoPoint(lat, 180));
			vaInAltoPoligonoPiu180(list);
		}
	}
	/**
	 * Walks west along the last point's latitude in 10° steps and ends at longitude 0. From 90 it
	 * adds 80, 70, … 0, then 0 again, because the step from 10 lands exactly on 0 and only the
	 * next step to −10 stops the recursion.
	 */
	public static void vaAZero(LinkedList<GeoPoint> list){
		double lng = list.getLast().getLongitude();
		lng = lng-10;
		if(lng < 0){
			list.addLast(new GeoPoint(list.getLast().getLatitude(), 0));
		}else{
			list.addLast(new GeoPoint(list.getLast().getLatitude(), lng));
			vaAZero(list);
		}
	}
	/**
	 * Steps 10° west along the latitude of the last point (±85) and ends at limite. If a step lands exactly on limite,
	 * that point is added twice.
	 */
	public static void vaAMeno(LinkedList<GeoPoint> list, double limite){
		double lng = list.getLast().getLongitude();
		lng = lng-10;
		if(lng < limite){
			list.addLast(new GeoPoint(list.getLast().getLatitude(), limite));
		}else{
			list.addLast(new GeoPoint(list.getLast().getLatitude(), lng));
			vaAMeno(list,limite);
		}
	}
	/**
	 * Prints the central −90 to 90 boundary segment, with the same clamping and corner points as
	 * calcola_linea_ombra, one lat<--->lng line per point.
	 */
	public static void test_calcola_linea_ombra(double JD){
		//calcolare l'angolo orario al tempo date, massimo 24 ore
		double jdGST = getGMST(JD);
		double lat;
		//-85 < lat <0 <85
		//-180 < lng <0 < 180
		LinkedList<LatLng> olaDC = new LinkedList<LatLng>();
		// in gradi
		sunEclipticPosition(JD);
		eclipticObliquity(JD);
		sunEquatorialPosition(Sun.lambda,Sun.epsilon);
		int b;
		int inc = 1;
		
		for(b=-90;b<=90;b=b+inc){
			lat = latitude(hourAngle(b,Sun.alpha,jdGST),Sun.delta);
			if(lat > 85.0) lat = 85.0;
			else if(lat < -85.0) lat = -85.0;
			olaDC.addLast(new LatLng(lat, b));
		}
		
		if(Sun.delta < 0){
			olaDC.add(0, new LatLng(85, -180));
			olaDC.addLast(new LatLng(85, 179.9999));
		}else{
			olaDC.add(0, new LatLng(-85, -180));
			olaDC.addLast(new LatLng(-85, 179.9999));
		}
		
		for(LatLng l : olaDC){
			System.out.println(l.latitude+"<--->"+l.longitude);
		}
	}
	/**
	 * Simplified ecliptic longitude of the sun in degrees. n counts days from J2000.0; the mean
	 * longitude L and mean anomaly g advance about 0.9856° per day, and a two-term equation of
	 * centre is added. Example: JD 2451545.0 gives L = 280.46, g = 357.528, and λ ≈ 280.46 −
	 * 0.0826 − 0.0017 ≈ 280.38°.
	 */
	private static void  sunEclipticPosition(double JD) {
	    double n = JD - 2451545.0;

	    double L = (280.46 + 0.9856474 * n) % 360.0d;

	    double g = (357.528 + 0.9856003 * n) % 360;

	    Sun.lambda = L + 1.915 * Math.sin(Math.toRadians(g)) + 0.02 * Math.sin(Math.toRadians(2 * g));
	}// end sunEclipticPosition
	/**
	 * Obliquity of the ecliptic in degrees as a nested polynomial in Julian centuries T, equal to
	 * 23.43929111° at T = 0; the result is stored in Sun.epsilon.
	 */
	private static void  eclipticObliquity(double JD){
		double T = (JD - 2451545)/36525d;
		Sun.epsilon = 23.43929111d - T * (0.013010213611111111 - ((5.565e-07 - (1.6e-10 - 4.34e-08 * T / 3600.0) * T) * T + 5.0861111111111115e-08) * T);
	}//end eclipticObliquity
	/**
	 * Converts ecliptic longitude into right ascension and declination in degrees, with zero
	 * ecliptic latitude. atan only reaches (−90°, 90°), so the floor terms move α into λ's
	 * quadrant. Example: λ = 100°, ε ≈ 23.44° gives atan(0.9175 · −5.671) ≈ −79.12°, then + 90·1 −
	 * 90·(−1) = 100.88°.
	 */
	private static void  sunEquatorialPosition(double lambda, double eps) {
	    double tlm = Math.toRadians(lambda);
	    double tep = Math.toRadians(eps);

	    double alpha = Math.toDegrees(Math.atan(Math.cos(tep) * Math.tan(tlm)));
	    double delta = Math.toDegrees(Math.asin(Math.sin(tep) * Math.sin(tlm)));

	    Sun.alpha = alpha + (90.0 * Math.floor(lambda / 90.0) - 90 * Math.floor(alpha / 90.0));
	    Sun.delta = delta;
	}// end sunEquatorialPosition
	/**
	 * Latitude in degrees where the sun's altitude is zero, for hour angle th and declination
	 * delta in degrees. sin φ sin δ + cos φ cos δ cos H = 0 gives tan φ = −cos H / tan δ, and
	 * 57.29577951308232 is 180/π. Example: H = 180°, δ = 23.44° gives atan(1/0.4335) ≈ 66.56°.
	 */
	private static double latitude(double th, double delta) {
		return 57.29577951308232 * (Math.atan(-Math.cos(Math.toRadians(th)) / Math.tan(Math.toRadians(delta))));
	}//end latitude
	 
	/**
	 * 240 s is 240 / 86400 ≈ 0.0027778 day, four minutes.
	 */
	public static double add240SecToJD(double ultimoJD){
		//aggiunge 240 secondi al JD
		return ultimoJD + 240/86400.0;
	
	}
	/**
	 * Greenwich mean sidereal time in hours: 18.697374558 h at JD 2451545.0, plus about 24.0657
	 * sidereal hours per solar day, reduced by % 24.
	 */
	private static double getGMST(double JD) {
		return (24.06570982441908d * (JD - 2451545d) + 18.697374558d) % 24;
	}
	private static String getMagnitude(){
		return null;
	}
	/**
	 * Local hour angle of the sun in degrees at longitude b: GMST in hours plus b/15 hours of
	 * longitude, times 15°, minus the right ascension α. Example: GMST 6 h, b = 30°, α = 100°
	 * gives (6 + 2) · 15 − 100 = 20°.
	 */
	private static double hourAngle(double b, double alpha, double jdGST) {
		return ( (jdGST + b / 15.0 ) * 15.0 - alpha );	
	}
	
	
}
