/*
 * Holds one observer site as given, in degrees and metres, and turns a site into an inertial
 * Cartesian position for vector work. The conversion goes through GlobalSilvio's oblate-spheroid
 * formula in km and then scales to metres. It reads only its arguments and never the stored
 * fields, so callers pass radians themselves.
 */
package sil.SGP4.silvio;

import java.io.Serializable;

import javax.vecmath.Vector3d;

/**
 * Observer site: latitude and longitude in degrees (east positive), altitude in metres.
 */
public class GroundStationSilvio implements Serializable {

	private static final long serialVersionUID = 1L;

	private double degLat;
	private double degLon;
	private double altitude;
	/**
	 * Starts as the empty string, but both constructors overwrite it with what they are given, so
	 * a null passed to the four-argument constructor is stored as null.
	 */
	private String nomeLocalita = "";

	/**
	 * A site with no name; it delegates so that both constructors share one assignment path.
	 */
	public GroundStationSilvio(double latitudine, double longitudine, double altitudine){
		this(latitudine, longitudine, altitudine, "");
	}

	public GroundStationSilvio(double latitudine, double longitudine, double altitudine, String nomeLocalita){
		this.degLat = latitudine;
		this.degLon = longitudine;
		this.altitude = altitudine;
		// The values are stored unconverted; SatelliteSilvio turns the degrees into radians and
		// the metres into km each time it uses them.
		this.nomeLocalita = nomeLocalita;
	}

	/**
	 * Position of the station in the inertial frame of the satellite (TEME), in metres.
	 * Latitude and longitude are in radians, altitude in metres.
	 */
	public Vector3d calcola_User_Pos_to_equatorial_cartesian_coordinate(double latitudine, double longitudine, double altitudine, double tempoJD){
		//stesso ellissoide usato per azimuth ed elevazione, in km
		Posizione u = GlobalSilvio.calcola_User_Pos_OblateSpheroid(latitudine, longitudine, altitudine/1000.0, tempoJD);
		//km -> metri
		return new Vector3d(u.getX()*1000.0, u.getY()*1000.0, u.getZ()*1000.0);
	}

	public double getDegLat() {
		return degLat;
	}

	public double getDegLon() {
		return degLon;
	}

	public double getAltitude() {
		return altitude;
	}

	public String getNomeLocalita() {
		return nomeLocalita;
	}
}
