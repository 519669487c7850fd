/*
 * Satellite elevation in degrees by Julian date, recomputing state each call; any sign other than
 * 1 negates it, so brent's minimum becomes the elevation maximum. getSat returns the satellite, as
 * zbrak requires.
 */
package sil.satorbit.math;

import sil.SGP4.silvio.SatelliteSilvio;

public class MyFunction implements Function
{

	int sign = 1;
	SatelliteSilvio satellite = null;
	
	public MyFunction(SatelliteSilvio satellite, int sign)
	{
		this.satellite = satellite;
		this.sign = sign;
	}
	
	
	@Override
	public double f(double p) 
	{
		double x = 0.0;
		
		if(sign == 1)
		{
			satellite.calcola_dati_vettoriali(p);
			x = satellite.getElevation()*180/Math.PI;
		} else
		{
			satellite.calcola_dati_vettoriali(p);
			x = -(satellite.getElevation()*180/Math.PI);
		}
		
		return x;
	}

	@Override
	public SatelliteSilvio getSat()
	{
		return this.satellite;
	}

	@Override
	public double getPeriodFromFunc()
	{
		return 0.0d;
	}

}
