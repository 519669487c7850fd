/*
 * Sun elevation in degrees above a ground station by Julian date, rounded to 0.01: 12.3467 gives
 * round(1234.67) = 1235, so 12.35. getSat returns null and getPeriodFromFunc returns 0.
 */
package sil.satorbit.math;

import sil.SGP4.silvio.GlobalSilvio;
import sil.SGP4.silvio.GroundStationSilvio;
import sil.SGP4.silvio.SatelliteSilvio;

public class SunElevFunction implements Function
{

	GroundStationSilvio station = null;

	public SunElevFunction(GroundStationSilvio station )
	{
		this.station = station;
	}
	
	@Override
	public double f(double p) 
	{
		// sun elevation in degrees, rounded to two decimals
		return Math.round((GlobalSilvio.calcola_posizione_sole_rispetto_a_ground(p, station).getElevation()*180/Math.PI)*100) / 100.0;
	}

	


	@Override
	public SatelliteSilvio getSat()
	{
		return null;
	}

	@Override
	public double getPeriodFromFunc()
	{
		return 0.0d;
	}


}
