/*
 * Time helpers on UTC Julian dates. ThetaG_JD turns a JD into Greenwich mean sidereal angle by
 * splitting off the fraction of day since 0h UT, and getLMSTDeg shifts that angle by the
 * longitude. Both keep results in range with moduloInPascal. getCurrentJd builds the JD from UTC
 * calendar fields through SGP4utils.jday.
 */
package sil.SGP4.silvio;

import java.util.Calendar;
import java.util.TimeZone;

import sil.SGP4.CSSI.SGP4utils;

/**
 * Funzioni di tempo: data giuliana (UTC, millisecondi esclusi) e tempo siderale.
 */
public class TempoSilvio {

	/**
	 * Tempo siderale medio di Greenwich in radianti, tra 0 e 2 PI, per una data giuliana UTC.
	 */
	public static double ThetaG_JD(double jd) {
		//frazione di giorno dalla mezzanotte UT
		double UT = moduloInPascal(jd + 0.5, 1.0);
		//secoli giuliani da J2000 alla mezzanotte
		double TU = (jd - UT - 2451545.0) / 36525.0;
		//GMST a 0h UT in secondi
		double GMST = 24110.54841 + TU * (8640184.812866 + TU * (0.093104 - TU * 6.2e-6));
		//piu' la rotazione della terra dalla mezzanotte (giorno siderale)
		GMST = moduloInPascal(GMST + 86400.0 * 1.00273790934 * UT, 86400.0);
		// Seconds of a sidereal day become radians. For jd 2451545.0, UT is 0.5 and TU is 0, so
		// the angle comes from 24110.54841 + 43200 * 1.00273790934 seconds.
		return 2.0 * Math.PI * GMST / 86400.0;
	}

	/**
	 * Modulo come in Pascal ma sempre tra 0 e b: -1 modulo 360 da' 359.
	 */
	public static double moduloInPascal(double a, double b) {
		// The cast truncates toward zero, so a negative a leaves a negative remainder. For 725 mod
		// 360 the cast gives 2 and the result is 5.
		double m = a - ((long) (a / b)) * b;
		// Lifts a negative remainder into [0, b); b must be positive for this to hold.
		if (m < 0) m = m + b;
		return m;
	}

	public static double julianday(int anno, int mese, int giorno, int ore, int minuti, int secondi) {
		return SGP4utils.jday(anno, mese, giorno, ore, minuti, secondi);
	}

	/**
	 * Data giuliana di adesso, dai campi UTC senza millisecondi.
	 */
	public static double getCurrentJd() {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Calendar months count from 0, hence the +1. The milliseconds are never read.
		return julianday(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
	}

	/**
	 * Tempo siderale medio locale in gradi, tra 0 e 360, per la longitudine in gradi (est positiva).
	 */
	public static double getLMSTDeg(double jd, double longitudineDeg) {
		// Adding the east longitude and wrapping means that 350 degrees of GMST plus 20 east gives
		// 10.
		return moduloInPascal(Math.toDegrees(ThetaG_JD(jd)) + longitudineDeg, 360.0);
	}
}
