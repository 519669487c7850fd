package sil.SGP4.silvio;

import java.io.Serializable;
import java.util.Date;

/**
 * Holds the data of one satellite pass. Serializing an instance with a non-null iridiumSat also
 * needs IridiumSatellite to be serializable.
 */
public class PassSilvio implements Serializable {

	// valori per AOS, LOS e MAX
	private double azimuthAOS, elevationAOS;
	private double azimuthMAX, elevationMAX;
	private double azimuthLOS, elevationLOS;

	// azimuth, elevation del satellite
	private double azimuth, elevation;

	// valori di tempo nel tipo Date
	private Date timeAOSDate, timeMAXDate, timeLOSDate;

	// Ora del Flare in Date
	private Date flareDate;

	// Fine del flare in Date
	private Date endFlareDate;

	// Inizio del flare
	private Date startFlareDate;

	// valori in stringa
	private String dayString, timeAOS, timeMAX, timeLOS;

	// indica se in questo momento è visibile un satellite
	private boolean isVisible = false;

	// memorizza la distanza minima dal satellite e TERRA
	private double minRangeFromTerraToSat = 0.0;

	// date iniziali e finali dei satelliti VISIBILI
	private Date inizioVisibile, fineVisibile;

	// magnitudine del satellite
	private double magnitude_value = 0.0;
	// magnitudine del satellite con RCS
	private double magnitude_value_rcs = 0.0;
	// magnitudine del satellite calcolata con formula
	// ragionata
	private double magnitude_value_square = 0.0;

	// flare angle nella calculateFlare
	private double flare_angle;

	// nome del satellite
	private String nomeSatellite = "";

	private double sun_elevation = 0.0;

	/**
	 * At the default 0.0, getMirror reports "Solar Panel" until setMirror is called.
	 */
	private double mirrorNumber = 0.0;

	// satellite iridium
	private IridiumSatellite iridiumSat = null;

	// costruttore vuoto
	public PassSilvio() {
	}

	// ritorna e imposta il satellite iridium
	public IridiumSatellite getIridiumSat() {
		return this.iridiumSat;
	}

	/**
	 * Null is accepted and is also the default, so callers of getIridiumSat must handle null.
	 */
	public void setIridiumSat(IridiumSatellite iridio) {
		this.iridiumSat = iridio;
	}

	// ritorna e imposta mirrorNumber
	public String getMirror() {

		// The number is compared exactly. Only 1, 2 and 3 pick a mirror. Any other value, such as
		// 0.0 or 1.0000001, falls through to "Solar Panel".
		if (mirrorNumber == 1)
			return "Front Mirror";

		if (mirrorNumber == 2)
			return "Right Mirror";

		if (mirrorNumber == 3)
			return "Left Mirror";
		return "Solar Panel";
	}

	/**
	 * The value is stored as given, with no range check. See getMirror for how it is read.
	 */
	public void setMirror(double num) {

		this.mirrorNumber = num;
	}
	
	// ritorna e imposta endFlareDate
	public Date getEndFlareDate() {
		// All Date getters and setters here pass the same mutable Date object in and out, not a
		// copy. Changing a returned Date changes this pass.
		return this.endFlareDate;
	}

	public void setEndFlareDate(Date endFlareDate) {
		this.endFlareDate = endFlareDate;
	}

	// ritorna e imposta flareDate
	public Date getFlareDate() {
		return this.flareDate;
	}

	public void setFlareDate(Date flareDate) {
		this.flareDate = flareDate;
	}

	// ritorna e imposta startFlareDate
	public Date getStartFlareDate() {
		return this.startFlareDate;
	}

	public void setStartFlareDate(Date startFlareDate) {
		this.startFlareDate = startFlareDate;
	}

	// ritorna e imposta sun_elevation
	public double getSun_elevation() {
		return this.sun_elevation;
	}

	public void setSun_elevation(double sun_elevation) {
		this.sun_elevation = sun_elevation;
	}

	// ritorna e imposta azimuthAOS
	public double getAzimuthAOS() {
		return this.azimuthAOS;
	}

	public void setAzimuthAOS(double azimuthAOS) {
		this.azimuthAOS = azimuthAOS;
	}

	// ritorna e imposta elevationAOS
	public double getElevationAOS() {
		return this.elevationAOS;
	}

	public void setElevationAOS(double elevationAOS) {
		this.elevationAOS = elevationAOS;
	}

	// ritorna e imposta azimuthMAX
	public double getAzimuthMAX() {
		return this.azimuthMAX;
	}

	public void setAzimuthMAX(double azimuthMAX) {
		this.azimuthMAX = azimuthMAX;
	}

	// ritorna e imposta elevationMAX
	public double getElevationMAX() {
		return this.elevationMAX;
	}

	public void setElevationMAX(double elevationMAX) {
		this.elevationMAX = elevationMAX;
	}

	// ritorna e imposta azimuthLOS
	public double getAzimuthLOS() {
		return this.azimuthLOS;
	}

	public void setAzimuthLOS(double azimuthLOS) {
		this.azimuthLOS = azimuthLOS;
	}

	// ritorna e imposta elevationLOS
	public double getElevationLOS() {
		return this.elevationLOS;
	}

	public void setElevationLOS(double elevationLOS) {
		this.elevationLOS = elevationLOS;
	}

	// getter e setter per la stringa del giorno
	public String getDayString() {
		// The string fields are null until set, unlike nomeSatellite, which starts as an empty
		// string.
		return this.dayString;
	}

	public void setDayString(String dayShow) {
		this.dayString = dayShow;
	}

	// ritorna e imposta la stringa del tempo AOS
	public String getTimeAOS() {
		return this.timeAOS;
	}

	public void setTimeAOS(String timeAOS) {
		this.timeAOS = timeAOS;
	}

	// ritorna e imposta la stringa del tempo MAX
	public String getTimeMAX() {
		return this.timeMAX;
	}

	public void setTimeMAX(String timeMAX) {
		this.timeMAX = timeMAX;
	}

	// ritorna e imposta la stringa del tempo LOS
	public String getTimeLOS() {
		return this.timeLOS;
	}

	public void setTimeLOS(String timeLOS) {
		this.timeLOS = timeLOS;
	}

	// ritorna e imposta la data del tempo AOS
	public Date getTimeAOSDate() {
		return this.timeAOSDate;
	}

	public void setTimeAOSDate(Date timeAOSDate) {
		this.timeAOSDate = timeAOSDate;
	}

	// ritorna e imposta la data del tempo MAX
	public Date getTimeMAXDate() {
		return this.timeMAXDate;
	}

	public void setTimeMAXDate(Date timeMAXDate) {
		this.timeMAXDate = timeMAXDate;
	}

	// ritorna e imposta la data del tempo LOS
	public Date getTimeLOSDate() {
		return this.timeLOSDate;
	}

	public void setTimeLOSDate(Date timeLOSDate) {
		this.timeLOSDate = timeLOSDate;
	}

	// getter e setter per l'azimuth
	public double getAzimuth() {
		return azimuth;
	}

	public void setAzimuth(double azimuth) {
		this.azimuth = azimuth;
	}

	// getter e setter per l'elevation
	public double getElevation() {
		return elevation;
	}

	public void setElevation(double elevation) {
		this.elevation = elevation;
	}

	// getter e setter per il parametro isVisible
	public boolean isVisible() {
		return isVisible;
	}

	/**
	 * The default is false, so a new pass reads as not visible until this is called.
	 */
	public void setIsVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	// getter e setter per la distanza minima
	public double getMinRangeFromTerraToSat() {
		// The default is 0.0, so an unset range cannot be told apart from a real zero.
		return minRangeFromTerraToSat;
	}

	public void setMinRangeFromTerraToSat(double minRangeFromTerraToSat) {
		this.minRangeFromTerraToSat = minRangeFromTerraToSat;
	}

	// getter e setter per l'inizio visibile
	public Date getInizioVisibile() {
		return inizioVisibile;
	}

	public void setInizioVisibile(Date inizioVisibile) {
		this.inizioVisibile = inizioVisibile;
	}

	// getter e setter per la fine visibile
	public Date getFineVisibile() {
		return fineVisibile;
	}

	public void setFineVisibile(Date fineVisibile) {
		this.fineVisibile = fineVisibile;
	}

	// getter e setter per il nome del satellite
	public String getNomeSatellite() {
		return nomeSatellite;
	}

	public void setNomeSatellite(String nomeSatellite) {
		this.nomeSatellite = nomeSatellite;
	}

	// getter e setter per la magnitudine
	public double getMagnitudeStandard() {
		// Reads and writes the magnitude_value field, even though the accessor name says Standard.
		return magnitude_value;
	}

	public void setMagnitudeStandard(double magnitude_standard) {
		this.magnitude_value = magnitude_standard;
	}

	public double getMagnitude_value_rcs() {
		return magnitude_value_rcs;
	}

	public void setMagnitude_value_rcs(double magnitude_value_rcs) {
		this.magnitude_value_rcs = magnitude_value_rcs;
	}

	public double getMagnitude_value_square() {
		return magnitude_value_square;
	}

	public void setMagnitude_value_square(double magnitude_value_square) {
		this.magnitude_value_square = magnitude_value_square;
	}

	// ritorna e imposta flare_angle
	public double getFlare_angle() {
		return flare_angle;
	}

	public void setFlare_angle(double flare_angle) {
		this.flare_angle = flare_angle;
	}

}
