package sil.SGP4.silvio;

import static org.junit.Assert.*;

import java.util.Date;

import org.junit.Test;

public class GlobalSilvioTest {

	@Test
	public void julianToDateGivesBackTheInstant() {
		// 2015-03-31T12:34:56.789Z: day 31, and seconds and milliseconds that "now" must not leak into
		Date d = new Date(1427805296789L);
		double jd = GlobalSilvio.getJDofDateObject(d) + 0.789 / 86400.0;
		assertEquals(d.getTime(), GlobalSilvio.julianToDate(jd).getTime(), 1.0);
	}

	@Test
	public void isDeepSpaceReadsTheTle() {
		assertFalse(GlobalSilvio.isDeepSpace(TestVs.tleLine1, TestVs.tleLine2, TestVs.satelliteName));
	}
}
