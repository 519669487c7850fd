/*
 * Checks SatelliteSilvio's SGP4 propagation against fixed reference numbers, then checks that its
 * pass forecast agrees with its own propagation, and tests the eclipse state, a bad TLE and a
 * serialisation round trip. Every getter reads the state left by the last calcola_dati_vettoriali
 * call, so each check propagates to the wanted JD first. The forecast reads the ground station
 * from the static CurrentSatList, which tearDown clears after every test.
 */
package sil.SGP4.silvio;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import sil.satorbit.utilities.CurrentSatList;

public class SatelliteSilvioTest {

	/**
	 * JUnit makes a new instance for each test method, so every test starts from an unpropagated
	 * satellite built from the same TLE.
	 */
	private final SatelliteSilvio iss = new SatelliteSilvio(TestVs.satelliteName, TestVs.tleLine1, TestVs.tleLine2);
	// un'ora dopo l'epoca del TLE: 2015-05-16T06:14:23.983 UTC
	private final double jd = iss.getData().jdsatepoch + 60 / 1440.0;

	@After
	public void tearDown() {
		// Without this reset, the Rome station set by the forecast test would stay in the static
		// list and reach later tests.
		CurrentSatList.setGROUND_STATION(null);
	}

	private static double jdConMillisecondi(Date d) {
		// Adds the Date's millisecond remainder as a fraction of a day, so the JD fed back to the
		// propagator carries the milliseconds of the pass times. For example, 500 ms adds 500 / 86
		// 400 000, about 5.8e-6 day.
		return GlobalSilvio.getJDofDateObject(d) + (d.getTime() % 1000) / 86400000.0;
	}

	@Test
	public void issPositionAndSubPointMatchOrekit() {
		// Fills the position, the sub-point and the on-board time that the assertions below read.
		iss.calcola_dati_vettoriali(jd);
		// Orekit 13.1 SGP4 (TEME, km); sub-point from Orekit's OneAxisEllipsoid (WGS-72) after a
		// rotation by its IAU-82 GMST
		assertArrayEquals(new double[] {-4804.46755888, -2940.95629708, -3766.49664245}, iss.getPos(), 1e-4);
		// The tolerances are 1e-3 degrees in latitude and longitude and 0.01 km in altitude.
		assertEquals(-33.935390, Math.toDegrees(iss.getLat()), 1e-3);
		assertEquals(-115.776287, Math.toDegrees(iss.getLon()), 1e-3);
		assertEquals(404.8215, iss.getAlt(), 0.01);
		// A zero tolerance: the on-board time must be exactly the JD that was passed in.
		assertEquals(jd, iss.getTimeOnBoardInJD(), 0.0);
		assertFalse(iss.isErrorInSatProp());
	}

	@Test
	public void forecastPassesRiseCulminateAndSetWhereThePropagationSays() {
		CurrentSatList.setGROUND_STATION(new GroundStationSilvio(41.9, 12.5, 50, "Roma"));
		Date inizio = GlobalSilvio.julianToDate(jd);
		// The window runs from jd to 86 400 000 ms (one day) later.
		List<PassSilvio> passaggi = iss.calcola_passaggi_per_forecast(inizio, new Date(inizio.getTime() + 86400000L), 400);
		assertFalse(passaggi.isEmpty());
		for (PassSilvio p : passaggi) {
			assertTrue(p.isVisible());
			assertEquals(TestVs.satelliteName, p.getNomeSatellite());
			assertTrue(p.getTimeAOSDate().before(p.getTimeMAXDate()) && p.getTimeMAXDate().before(p.getTimeLOSDate()));
			// Propagating again at AOS must give an elevation of 0° within 0.02°, and it must
			// match the AOS elevation stored in the pass.
			iss.calcola_dati_vettoriali(jdConMillisecondi(p.getTimeAOSDate()));
			assertEquals(0.0, Math.toDegrees(iss.getElevation()), 0.02);
			assertEquals(p.getElevationAOS(), Math.toDegrees(iss.getElevation()), 0.02);
			iss.calcola_dati_vettoriali(jdConMillisecondi(p.getTimeLOSDate()));
			assertEquals(0.0, Math.toDegrees(iss.getElevation()), 0.02);
			double jdMax = jdConMillisecondi(p.getTimeMAXDate());
			iss.calcola_dati_vettoriali(jdMax);
			assertEquals(p.getElevationMAX(), Math.toDegrees(iss.getElevation()), 0.02);
			// At culmination the range may differ from the pass's minimum range by up to 5 km.
			assertEquals(p.getMinRangeFromTerraToSat(), iss.getRange(), 5.0);
			// Samples 20 s before and after the maximum (20 / 86400 day). Both must be lower,
			// which shows that TimeMAX is a real peak and not an edge.
			for (double dt : new double[] {-20, 20}) {
				iss.calcola_dati_vettoriali(jdMax + dt / 86400.0);
				assertTrue(Math.toDegrees(iss.getElevation()) < p.getElevationMAX());
			}
		}
	}

	@Test
	public void satelliteOnTheNightSideIsInUmbra() {
		// 06:14 UTC: the ISS is over the South Pacific, at local night
		assertEquals(SatelliteSilvio.SunCondition.UMBRA, iss.testEclipsed(jd));
		assertEquals(SatelliteSilvio.SunCondition.UMBRA, iss.getSatEclipsCondition());
	}

	@Test
	public void badTleFlagsAnErrorWithoutThrowing() {
		// The constructor must record the error instead of throwing. A later propagation must also
		// not throw, must keep the flag set and must leave the altitude at 0.
		SatelliteSilvio sat = new SatelliteSilvio("ROTTO", "1 non e' un TLE", "2 neanche questo");
		assertTrue(sat.isErrorInSatProp());
		sat.calcola_dati_vettoriali(jd);
		assertTrue(sat.isErrorInSatProp());
		assertEquals(0.0, sat.getAlt(), 0.0);
	}

	@Test
	public void deserialisedSatelliteStillPropagates() throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bos);
		// A round trip through bytes. The copy must then propagate to the same position as the
		// original within 1e-9 km.
		out.writeObject(iss);
		out.close();
		SatelliteSilvio copia = (SatelliteSilvio) new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();
		copia.calcola_dati_vettoriali(jd);
		iss.calcola_dati_vettoriali(jd);
		assertFalse(copia.isErrorInSatProp());
		assertArrayEquals(iss.getPos(), copia.getPos(), 1e-9);
	}
}
