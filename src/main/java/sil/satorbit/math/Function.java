/*
 * One-variable function searched by Brent, plus its satellite and period.
 */
package sil.satorbit.math;

import sil.SGP4.silvio.SatelliteSilvio;

public interface Function
{
	public double f(double p);
	public SatelliteSilvio getSat();
	public double getPeriodFromFunc();
}
