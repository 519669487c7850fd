/*
 * Sets up the shared state the pass-screen tests start from. imposta writes the saved city and the
 * settings, installs the ground station, and makes the ISS the current satellite. It also sends
 * every AsyncTask to the paused executor in sfondo, so imposta must run before finisceTask, which
 * drains that executor. satellite and costellazioneIridium both open the catalogue through apreDB.
 * elevazione propagates a satellite to a given instant.
 */
package sil.satorbit;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Date;
import java.util.Locale;

import sil.SGP4.silvio.GlobalSilvio;
import sil.SGP4.silvio.GroundStationSilvio;
import sil.SGP4.silvio.SatelliteSilvio;
import sil.database.DataBaseHelper;
import sil.satorbit.utilities.CurrentSatList;

/** The state the home screen leaves for the pass screens: saved place, station, current satellite. */
class Stazione {

	/**
	 * Tasks queued here run only when finisceTask calls runAll, so a test can look at a screen
	 * before its background work ends.
	 */
	static PausedExecutorService sfondo;

	/** Rome, as the settings save it, and the ISS from the shipped catalogue as the current satellite. */
	static void imposta() {
		Context ctx = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so a screen built right after imposta already reads these
		// values.
		ctx.getSharedPreferences("IMPOSTAZIONI", 0).edit().putString("mycity-name", "Roma")
				.putFloat("mycity-lat", 41.9f).putFloat("mycity-lon", 12.5f).putFloat("mycity-alt", 50f).commit();
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("pref_pass", "24 hour")
				.putString("pref_list_unita_misura", "Kilometers").commit();
		CurrentSatList.setGROUND_STATION(new GroundStationSilvio(41.9f, 12.5f, 50f, "Roma"));
		CurrentSatList.setSat(satellite("ISS (ZARYA)"));
		sfondo = new PausedExecutorService();
		// From here on, AsyncTasks started by activities go into sfondo instead of running.
		ShadowPausedAsyncTask.overrideExecutor(sfondo);
	}

	/** The catalogue as the app opens it. */
	static DataBaseHelper apreDB() {
		DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
		db.createDataBase();
		db.openDataBase();
		return db;
	}

	static SatelliteSilvio satellite(String nome) {
		DataBaseHelper db = apreDB();
		Cursor c = db.getSatObjectFromSatNameFromDB(nome);
		// A name that is not in the catalogue leaves the cursor with no row, and the getString
		// calls below then fail.
		c.moveToFirst();
		// The first three columns of the row feed the SatelliteSilvio constructor.
		SatelliteSilvio sat = new SatelliteSilvio(c.getString(0), c.getString(1), c.getString(2));
		c.close();
		db.close();
		return sat;
	}

	/** Runs the screen's background task to its end and the main looper after it. */
	static void finisceTask() {
		// onPostExecute runs on the main looper and can start a further task, so both are drained
		// in turn until sfondo has nothing queued.
		do {
			sfondo.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		} while (sfondo.hasQueuedTasks());
	}

	/** Elevation in degrees of the satellite at that instant, from a fresh propagation. */
	static double elevazione(SatelliteSilvio sat, Date d) {
		// Adds the milliseconds of d as a fraction of a day (86,400,000 ms). For example, 500 ms
		// adds about 5.8e-6 days to the Julian date.
		sat.calcola_dati_vettoriali(GlobalSilvio.getJDofDateObject(d) + (d.getTime() % 1000) / 86400000.0);
		// getElevation gives radians, which are converted here to degrees.
		return Math.toDegrees(sat.getElevation());
	}

	/** The Iridium constellation as a catalogue download brings it: IRIDIUM 8's orbit in 6 planes of 11. */
	static void costellazioneIridium() {
		DataBaseHelper db = apreDB();
		String l1 = "1 24792U 97020A   26345.38013764  .00000044  00000-0  87949-5 0  6733";
		String l2 = "2 24792  86.3992 %8.4f 0002108 117.4193 %8.4f 14.34209923874631";
		for (int piano = 0; piano < 6; piano++) {
			for (int k = 0; k < 11; k++) {
				// Each plane shifts the first slot by 31.6 degrees. Each satellite adds 32.727 to
				// the second slot, plus 16.4 per plane. For plane 1, k 2 the slots are 151.0628
				// and 324.5757.
				String r = String.format(Locale.US, l2, (119.4628 + 31.6 * piano) % 360, (242.7217 + 32.727 * k + 16.4 * piano) % 360);
				int somma = 0;
				// TLE checksum over the 68 characters: each digit counts its value, each minus
				// sign counts 1, and everything else counts 0. The sum modulo 10 is appended.
				for (char c : r.substring(0, 68).toCharArray()) somma += c == '-' ? 1 : Character.isDigit(c) ? c - '0' : 0;
				db.inserisciSatInDB("IRIDIUM " + (100 + piano * 11 + k) + " [+]", l1, r.substring(0, 68) + somma % 10, "Communications", "Iridium", "24792");
			}
		}
		db.close();
	}
}
