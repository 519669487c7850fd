/*
 * Propagates a fixed two-line element set with SGP4 to a chosen moment and prints where the
 * satellite is. propagaSilvio reads and initializes the elements, turns the current UTC clock into
 * minutes since the element epoch, and runs sgp4 to get position and velocity vectors. Those
 * vectors feed GlobalSilvio helpers for sub-point, look angles from one ground station, and range.
 * testPropaga does a shorter run through SatelliteSilvio for a Julian date that main takes from
 * the current time.
 */
package sil.SGP4.silvio;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;

import sil.SGP4.CSSI.SGP4SatData;
import sil.SGP4.CSSI.SGP4unit;
import sil.SGP4.CSSI.SGP4utils;
import sil.satorbit.utilities.PuntoCardinale;

public class TestVs {




        /**
         * Shared element set used by both propagation paths; both lines must describe the same
         * object.
         */
        static String satelliteName="ISS (ZARYA)";
        static String tleLine1="1 25544U 98067A   15136.21833314  .00030416  00000-0  43288-3 0  9993";
		static String tleLine2="2 25544  51.6454 243.6501 0007071 319.7888 121.5750 15.56059564943066";

    private static Date timeNow ;
    private Timer myTimer;

    final Handler handler = new Handler();

    public static void propagaSilvio() {
        SGP4SatData sat_data = new SGP4SatData();
        boolean satellite_ok;
        final char  opsmode     = SGP4utils.OPSMODE_IMPROVED;
        final SGP4unit.Gravconsttype whichconst = SGP4unit.Gravconsttype.wgs72;
        satellite_ok   = false;

        //GET DATA NEEDED FOR COMPUTATIONS AND SET FLAG IF OK TO CONTINUE
        		    
    	satellite_ok = SGP4utils.readTLEandIniSGP4 (satelliteName,tleLine1,tleLine2,
		    							   opsmode, whichconst, sat_data);

        // On failure sat_data.error holds the code and nothing is propagated.
        if (satellite_ok == false){
                System.out.println("Error Reading / Ini Data, error code: "+sat_data.error);
                return;
        }
        
        Calendar cal1 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        int year1 = cal1.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding one gives the 1 to 12 range julianday receives.
        int month1 = cal1.get(Calendar.MONTH) + 1;
        int dayOfMonth1 = cal1.get(Calendar.DAY_OF_MONTH);
        int hour1 = cal1.get(Calendar.HOUR_OF_DAY);
        int minute1 = cal1.get(Calendar.MINUTE);
        int second1 = cal1.get(Calendar.SECOND);

            
        // orbital period in minutes; above 225 minutes the satellite is treated as deep space
        double period = 2 * Math.PI / sat_data.no;
        boolean isDeepSpace = false;
        if (period > 225)
        {
            isDeepSpace = true;
        }

        System.out.println("Period: " +period+" - deep?  "+isDeepSpace);
       
        



        //DATE STUFF
        double sec;
        // The int casts in the julianday call drop this offset along with any fraction, so the
        // Julian date has whole-second resolution.
        sec = second1 + 0.00000001;
        double m = month1;
        double d = dayOfMonth1;
        double y = year1;
        double h = hour1;
        double mn = minute1;

        double jd = TempoSilvio.julianday((int) y, (int)m, (int)d, (int)h, (int)mn, (int)sec);

        double jd0 = sat_data.jdsatepoch;

        double days_2_min = 24 * 60;
        // Minutes since epoch, negative if now precedes the epoch; for example, jd minus jd0 of
        // 0.5 days gives 720 minutes.
        double tsince = (jd - jd0) * days_2_min;

        //RUN SGP4 to obtain the state vectors
        double[] r = new double[3];
        double[] v = new double[3];

        // sgp4 fills r and v in place; a false result leaves them unusable, so the method stops.
        if (SGP4unit.sgp4(sat_data,     // inputs
              tsince,
              r, v) == false) { //output
            System.out.println("Error in Sat Prop");
            return;
        }

    
        Posizione posSatNoaa=GlobalSilvio.calcolaPosizioneSatelliteSubPoint(r[0], r[1], r[2], jd);
        PuntoCardinale cardinale=getPuntoCardinale(posSatNoaa.getLat(), posSatNoaa.getLon());
        // Latitude and longitude arrive in radians; multiplying by 100, rounding and dividing by
        // 100.0 keeps two decimals, e.g. 51.6449 becomes 51.64. The absolute value drops the sign
        // because the hemisphere letter carries it.
        System.out.println("LAT: "+Math.abs(Math.round(posSatNoaa.getLat()*180/Math.PI*100)/100.0)+cardinale.getLat()+" - LON: "+Math.abs(Math.round(posSatNoaa.getLon()*180/Math.PI*100)/100.0)+cardinale.getLon()+" - ALT: "+posSatNoaa.getAlt());
        
        
        // Station coordinates match the degree values later passed to calculate_range, here
        // converted to radians.
        Posizione azEleSat=GlobalSilvio.calcola_Dati_Sat_From_Stazione_a_Terra(r[0], r[1], r[2], Math.toRadians(-12.32) , Math.toRadians(7.55), 620, jd);
        // Elevation keeps its sign, while azimuth is printed as an absolute value.
        System.out.println("AZ: "+Math.abs(Math.round(azEleSat.getAzimuth()*180/Math.PI*100)/100.0)+" - ELEV: "+Math.round(azEleSat.getElevation()*180/Math.PI*100)/100.0);
        
        double vel=SGP4utils.mag(v);
        // Scales the speed magnitude by 3600, e.g. 7.66 per second becomes 27576 per hour.
        System.out.println("VEL: "+(vel*3600));
        
        
   
		double distanzaSatellitedaStazione=GlobalSilvio.calculate_range(-12.32, 7.55, Math.toDegrees(posSatNoaa.getLat()), Math.toDegrees(posSatNoaa.getLon()));
        System.out.println("DIST: "+distanzaSatellitedaStazione);
        
    }

    


	/**
	 * Only strictly negative values give S or W, so zero latitude or longitude reports N or E.
	 */
	public static PuntoCardinale getPuntoCardinale(double lat,double lon){
		
		PuntoCardinale punto=new PuntoCardinale();
		
		if (lat<0)
		{
			
			punto.setLat("S");
			
		}else
		{
			punto.setLat("N");
		}
		
		if (lon<0)
		{
			
			punto.setLon("W");
			
		}else
		{
			punto.setLon("E");
		}
		
		return punto;
	}
	public static void main(String [] args) {

		
		double jdToCalc=SatelliteSilvio.getJDofDateObject(new Date());
		testPropaga(jdToCalc);
		
	}


	public static void testPropaga(double jdToCalc) {
		SatelliteSilvio sat=new SatelliteSilvio(satelliteName,tleLine1,tleLine2);
		
		sat.setTimeOnBoardInJD(jdToCalc);
		sat.calcola_dati_vettoriali(jdToCalc);
		
		System.out.println(sat.getData().intldesg);
		
		// No hemisphere letters are added here, so the sign removed by Math.abs is lost in this
		// output.
		System.out.println("LAT: "+Math.abs(Math.round(sat.getLat()*180/Math.PI*100)/100.0)+" - LON: "+Math.abs(Math.round(sat.getLon()*180/Math.PI*100)/100.0));
	}


	public static ArrayList<PassSilvio> getPassesFromSilvioLibrary() {
		
		return null;
	}
	
	
}
