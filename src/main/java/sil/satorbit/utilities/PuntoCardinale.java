package sil.satorbit.utilities;

//----------Classe che contiene il dato di un punto cardinale
public class PuntoCardinale {
	/**
	 * Coordinates are kept as text, with no parsing or range check, and are null until set.
	 */
	String lat;	//latitudine
	String lon; //longitudine

    
  	public PuntoCardinale() {
	}
  	
  	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLon() {
		return lon;
	}
	public void setLon(String lon) {
		this.lon = lon;
	}
}
