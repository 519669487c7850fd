/*
 * A mutable bag of doubles that SatelliteSilvio fills step by step. The sub-point helper gives
 * lat, lon and alt, the TEME vector is copied into x, y and z, and a ground-station call adds
 * azimuth, elevation and range. No method checks which values have been set.
 */
package sil.SGP4.silvio;

/**
 * Contenitore di una posizione: coordinate cartesiane, geografiche, angoli dalla stazione e
 * ascensione retta/declinazione. Le unita' sono quelle di chi la riempie; ogni valore vale 0.0
 * finche' non viene impostato.
 */
public class Posizione {

	private double x;
	private double y;
	private double z;
	/**
	 * lat and lon are radians when calcola_posizione_completa returns them.
	 * calcola_posizioni_tra_2_date_con_Lista rewrites them in place as degrees, so the unit
	 * depends on which method produced the object.
	 */
	private double lat;
	private double lon;
	private double alt;
	private double azimuth;
	private double elevation;
	/**
	 * Range in km when copied from the station computation. It stays 0.0 when no station was
	 * given.
	 */
	private double range;
	private double RA;
	private double Dec;

	public Posizione() {
	}

	public double getX() {
		return x;
	}
	public void setX(double x) {
		this.x = x;
	}
	public double getY() {
		return y;
	}
	public void setY(double y) {
		this.y = y;
	}
	public double getZ() {
		return z;
	}
	public void setZ(double z) {
		this.z = z;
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
	public double getAzimuth() {
		return azimuth;
	}
	public void setAzimuth(double azimuth) {
		this.azimuth = azimuth;
	}
	public double getElevation() {
		return elevation;
	}
	public void setElevation(double elevation) {
		this.elevation = elevation;
	}
	public double getRange() {
		return range;
	}
	public void setRange(double range) {
		this.range = range;
	}
	public void setRA(double RA) {
		this.RA = RA;
	}
	public void setDec(double Dec) {
		this.Dec = Dec;
	}
}
