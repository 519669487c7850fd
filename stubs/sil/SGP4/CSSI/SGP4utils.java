/*
 * Stand-in for SGP4utils of the third-party CSSI SGP4 code, which no package registry serves.
 * Written from the project's callers: TLE reading into SGP4SatData (parsing by Orekit's TLE class),
 * Julian date to and from calendar fields, vector length.
 */
package sil.SGP4.CSSI;

import org.orekit.propagation.analytical.tle.TLEPropagator;

/**
 * readTLEandIniSGP4 resets the record, parses the lines through Orekit's TLE, derives the epoch
 * and elements, then returns the outcome of an sgp4 run at tsince 0.
 */
public class SGP4utils {

	public static final char OPSMODE_IMPROVED = 'i';

	/**
	 * Reads the two TLE lines into satrec and initialises the propagator. Returns false, with
	 * satrec.error set (7 = unreadable lines), instead of throwing. opsmode and whichconst are
	 * accepted for the callers: Orekit's SGP4 is the improved mode with WGS-72.
	 */
	public static boolean readTLEandIniSGP4(String satName, String line1, String line2, char opsmode,
			SGP4unit.Gravconsttype whichconst, SGP4SatData satrec) {
		satrec.error = 0;
		satrec.name = satName;
		satrec.line1 = line1;
		satrec.line2 = line2;
		satrec.propagatore = null;
		satrec.tsinceVerificato = 0;
		satrec.tsinceDecadimento = 0;
		TLEPropagator prop;
		try {
			prop = SGP4unit.creaPropagatore(line1, line2);
			satrec.intldesg = line1.substring(9, 17);
			satrec.epochyr = Integer.parseInt(line1.substring(18, 20).trim());
			satrec.epochdays = Double.parseDouble(line1.substring(20, 32).trim());
		} catch (RuntimeException e) {
			satrec.error = 7;
			return false;
		}
		int anno = satrec.epochyr < 57 ? 2000 + satrec.epochyr : 1900 + satrec.epochyr;
		satrec.jdsatepoch = jday(anno, 1, 1, 0, 0, 0) + satrec.epochdays - 1.0;
		satrec.inclo = prop.getTLE().getI();
		satrec.ecco = prop.getTLE().getE();
		// rad/s -> rad/min
		satrec.no = prop.getTLE().getMeanMotion() * 60.0;
		satrec.propagatore = prop;

		// prima propagazione all'epoca, come controllo
		return SGP4unit.sgp4(satrec, 0.0, new double[3], new double[3]);
	}

	/** Julian date of a calendar date and time (valid 1901-2099). */
	public static double jday(int yr, int mon, int day, int hr, int minute, double sec) {
		return 367.0 * yr
				- Math.floor(7 * (yr + Math.floor((mon + 9) / 12.0)) * 0.25)
				+ Math.floor(275 * mon / 9.0)
				+ day + 1721013.5
				+ ((sec / 60.0 + minute) / 60.0 + hr) / 24.0;
	}

	/** Calendar fields {year, mon, day, hr, min, sec} of a Julian date, sec with its fraction (to the ms). */
	public static double[] invjday(double jd) {
		// millisecondi dalla mezzanotte del giorno giuliano 0
		long ms = Math.round((jd + 0.5) * 86400000.0);
		long giorno = Math.floorDiv(ms, 86400000L);
		long msGiorno = ms - giorno * 86400000L;

		// data civile gregoriana dal numero del giorno giuliano
		long a = giorno + 32044;
		long b = (4 * a + 3) / 146097;
		long c = a - 146097 * b / 4;
		long d = (4 * c + 3) / 1461;
		long e = c - 1461 * d / 4;
		long m = (5 * e + 2) / 153;
		double giornoMese = e - (153 * m + 2) / 5 + 1;
		double mese = m + 3 - 12 * (m / 10);
		double anno = 100 * b + d - 4800 + m / 10;

		double ore = msGiorno / 3600000;
		double minuti = (msGiorno % 3600000) / 60000;
		double secondi = (msGiorno % 60000) / 1000.0;
		return new double[] { anno, mese, giornoMese, ore, minuti, secondi };
	}

	/** Length of the 3-vector x. */
	public static double mag(double[] x) {
		return Math.sqrt(x[0] * x[0] + x[1] * x[1] + x[2] * x[2]);
	}
}
