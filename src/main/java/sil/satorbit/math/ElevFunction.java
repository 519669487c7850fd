/*
 * Satellite elevation in degrees as a function of Julian date, recomputing satellite state each f
 * call; the period comes through getPeriodFromFunc, while getSat returns null.
 */
package sil.satorbit.math;

import sil.SGP4.silvio.SatelliteSilvio;

public class ElevFunction implements Function
{
	SatelliteSilvio satellite = null;
	
	public ElevFunction(SatelliteSilvio satellite)
	{
		this.satellite = satellite;
	}
	

	@Override
	public double f(double julianDate)
	{
		satellite.calcola_dati_vettoriali(julianDate);
		return Math.toDegrees(satellite.getElevation());
	}

	@Override
	public SatelliteSilvio getSat()
	{
		return null;
	}
	
	@Override
	public double getPeriodFromFunc()
	{
		return satellite.getPeriod();
	}
}
