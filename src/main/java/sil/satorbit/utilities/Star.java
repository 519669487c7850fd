/*
 * A mutable record of one catalogue star. The table loader fills the fixed fields, and the view
 * writes azimuthDeg and altitudeDeg for the current site and time. Only ra, dec, magnitude and the
 * two horizon angles have getters, so these are what a drawing can read.
 */
package sil.satorbit.utilities;

/**
 * Stella della mappa del cielo, da una riga della tabella STARS: numero di catalogo (Hipparcos),
 * ascensione retta e declinazione in radianti, magnitudine; azimut e altezza in gradi li calcola
 * la vista.
 */
public class Star {

	/**
	 * The same number that Constellations segments use as their map key.
	 */
	private long catalogNumber;
	private double ra;
	private double dec;
	private double raPm;
	private double decPm;
	private double magnitude;
	private String spectralType;
	/**
	 * Both horizon angles stay 0.0 until the view computes them, so a star that was never placed
	 * reads as on the horizon at north.
	 */
	private double azimuthDeg;
	private double altitudeDeg;

	public Star() {
	}

	public long getCatalogNumber() {
		return catalogNumber;
	}
	public void setCatalogNumber(long catalogNumber) {
		this.catalogNumber = catalogNumber;
	}
	public double getRa() {
		return ra;
	}
	public void setRa(double ra) {
		this.ra = ra;
	}
	public double getDec() {
		return dec;
	}
	public void setDec(double dec) {
		this.dec = dec;
	}
	public void setRaPm(double raPm) {
		this.raPm = raPm;
	}
	public void setDecPm(double decPm) {
		this.decPm = decPm;
	}
	public double getMagnitude() {
		return magnitude;
	}
	public void setMagnitude(double magnitude) {
		this.magnitude = magnitude;
	}
	public void setSpectralType(String spectralType) {
		this.spectralType = spectralType;
	}
	public double getAzimuthDeg() {
		return azimuthDeg;
	}
	public void setAzimuthDeg(double azimuthDeg) {
		this.azimuthDeg = azimuthDeg;
	}
	public double getAltitudeDeg() {
		return altitudeDeg;
	}
	public void setAltitudeDeg(double altitudeDeg) {
		this.altitudeDeg = altitudeDeg;
	}
}
