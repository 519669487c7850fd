/*
 * Checks GlobalSilvio and IridiumSatellite time and Sun helpers against a fixed instant and the
 * live clock. The tests cover JD-to-Date round trips that keep milliseconds, period and step
 * helpers measured in minutes and seconds, a polar night clipped at the search span, and flare
 * twilight intervals coming one per night in order. The Sun tests depend on today's date.
 */
package sil.SGP4.silvio;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

import sil.satorbit.utilities.Intervallo;

public class GlobalSilvioTest {

	@Test
	public void julianToDateGivesBackTheInstant() {
		// 2015-03-31T12:34:56.789Z: day 31, and seconds and milliseconds that "now" must not leak into
		Date d = new Date(1427805296789L);
		// The 789 ms are added to the JD as 0.789/86400 of a day before converting back.
		double jd = GlobalSilvio.getJDofDateObject(d) + 0.789 / 86400.0;
		// Tolerance is 1 ms.
		assertEquals(d.getTime(), GlobalSilvio.julianToDate(jd).getTime(), 1.0);
	}

	@Test
	public void dateFromTheJdArrayKeepsItsMilliseconds() {
		TimeZone zona = TimeZone.getDefault();
		// The default zone is switched to exercise the local-clock conversion; the finally block
		// puts the original back for the other tests.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Rome"));
		try {
			Date d = new Date(1427805296789L);
			// a download time is stored as a JD of the local clock and shown through the array
			double jdLocale = GlobalSilvio.getJDofDateObjectInCurrentLocale(d) + 0.789 / 86400.0;
			assertEquals(d.getTime(), GlobalSilvio.getDateObjectFromArray(GlobalSilvio.getDateFromJD(jdLocale)).getTime(), 1.0);
			double jd = GlobalSilvio.getJDofDateObject(d) + 0.789 / 86400.0;
			// The UTC JD must also give back the same instant through SDate.
			assertEquals(d.getTime(), SDate.getDateObjectFromArray(GlobalSilvio.getDateFromJD(jd)).getTime(), 1.0);
		} finally {
			TimeZone.setDefault(zona);
		}
	}

	@Test
	public void periodsAndStepsAddedToAJdAreMinutesAndSeconds() {
		SatelliteSilvio iss = new SatelliteSilvio(TestVs.satelliteName, TestVs.tleLine1, TestVs.tleLine2);
		double jd = iss.getData().jdsatepoch;
		// getPeriod is in minutes: times 60 gives seconds, compared with the JD difference times
		// 86400. Half a period gives times 30.
		assertEquals(iss.getPeriod() * 60, (GlobalSilvio.addPeriodToJD(jd, iss) - jd) * 86400, 0.01);
		assertEquals(iss.getPeriod() * 30, (GlobalSilvio.addSemiPeriodToJD(jd, iss) - jd) * 86400, 0.01);
		assertEquals(240, (GlobalSilvio.add240SecToJD(jd) - jd) * 86400, 0.01);
	}

	@Test
	public void isDeepSpaceReadsTheTle() {
		assertFalse(GlobalSilvio.isDeepSpace(TestVs.tleLine1, TestVs.tleLine2, TestVs.satelliteName));
	}

	@Test(timeout = 60000)
	public void sunIntervalsEndInPolarNight() {
		// the pole away from the sun is dark through the whole span (not so near an equinox)
		double declinazione = Math.toDegrees(GlobalSilvio.calcola_posizione_sole(GlobalSilvio.getJDofCurrentUTC()).getLat());
		// Near an equinox the declination is too small for a pole to stay dark all day, so the
		// test is skipped rather than failed.
		assumeTrue(Math.abs(declinazione) > 3);
		long ora = System.currentTimeMillis();
		// A negative declination puts the dark pole in the north, hence 89; otherwise -89.
		ArrayList<Intervallo> notti = GlobalSilvio.getSunInterval(new GroundStationSilvio(declinazione < 0 ? 89 : -89, 15, 0), 24);
		assertEquals(1, notti.size());
		assertTrue(notti.get(0).getInizioDate().getTime() <= ora);
		// the night runs past the span, not on to the end of the polar night months later
		assertTrue(notti.get(0).getFineDate().getTime() >= ora + 86400000L);
		assertTrue(notti.get(0).getFineDate().getTime() < ora + 2 * 86400000L);
	}

	@Test(timeout = 60000)
	public void flareDarkIntervalsCloseOncePerNight() {
		GroundStationSilvio roma = new GroundStationSilvio(41.9, 12.5, 50);
		ArrayList<Intervallo> notti = IridiumSatellite.calcola_date_sole_meno_sei_rispetto_a_ground(roma, 24);
		assertFalse(notti.isEmpty());
		Intervallo prima = null;
		for (Intervallo i : notti) {
			double sole = GlobalSilvio.calcola_posizione_sole_rispetto_a_ground(GlobalSilvio.getJDofDateObject(i.getInizioDate()), roma).getElevation();
			// Each interval must start with the Sun more than 7 degrees down, below the -6 degree
			// threshold.
			assertTrue(Math.toDegrees(sole) < -7);
			assertFalse(i.getFineDate().before(i.getInizioDate()));
			// Intervals must not overlap and must come in increasing time.
			assertTrue(prima == null || prima.getFineDate().before(i.getInizioDate()));
			prima = i;
		}
	}
}
