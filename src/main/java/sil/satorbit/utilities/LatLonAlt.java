/*
 * A plain holder of a geographic point and a label. It does no range checking, so callers decide
 * what the numbers mean.
 */
package sil.satorbit.utilities;

/**
 * Punto con latitudine e longitudine in gradi e altitudine (metri per la stazione, km per le tracce
 * dei satelliti: la classe non converte), piu' una descrizione.
 */
public class LatLonAlt {

	private double lat;
	private double lon;
	private double alt;
	/**
	 * Null unless setDescrizione is called; neither constructor sets it.
	 */
	private String descrizione;

	public LatLonAlt() {
	}

	public LatLonAlt(double lat, double lon, double alt) {
		this.lat = lat;
		this.lon = lon;
		this.alt = alt;
	}

	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLon() {
		return lon;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}
	public double getAlt() {
		return alt;
	}
	public void setAlt(double alt) {
		this.alt = alt;
	}
	public String getDescrizione() {
		return descrizione;
	}
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
}
