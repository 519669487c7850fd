package sil.SGP4.silvio;

import java.util.Date;

/**
 * Container for Iridium flares.<br>
 * <p>
 * This class is used to provide all of information about 
 * an Iridium flare: the mirror number, the satellite angle,
 * the magnitude and the date of the flare.
 */
public class IridiumContainerData {
	
	/**
	 * @uml.property name="mirror_number"
	 */
	private double mirror_number;
	/**
	 * @uml.property name="sat_ref_angle"
	 */
	private double sat_ref_angle;
	/**
	 * @uml.property name="magnitude"
	 */
	private double magnitude;
	/**
	 * @uml.property name="flareDate"
	 */
	private Date flareDate; 
	
	/**
	 * Constructs an empty container.<br> 
	 * <p>
	 * Constructs a new container without any value. For using the
	 * container the setters need to be called in order to set the values.
	 *
	 */
	public IridiumContainerData() {
	}
	
	/**
	 * Constructs a container for an Iridium flare
	 * with all properties already set.
	 * 
	 * @param sat_ref_angle
	 * @param mirror_number
	 * @param magnitude
	 * @param flareDate
	 */
	public IridiumContainerData(
			double sat_ref_angle,
			double mirror_number, 
			double magnitude, 
			Date flareDate){
		// The first parameter is the satellite angle and the second the mirror number, the reverse
		// of the field order. Both are doubles, so swapped arguments compile without warning.
		this.mirror_number = mirror_number;
		this.sat_ref_angle = sat_ref_angle;
		this.magnitude = magnitude;
		// The Date reference is stored as given, not copied, so later changes to the caller's Date
		// show up here.
		this.flareDate = flareDate;
	}

	/**
	 * Returns the mirror number.
	 * 
	 * @return double
	 */
	public double getMirror_number() {
		return mirror_number;
	}
	
	/**
	 * Sets a mirror number.
	 * 
	 * @param mirror_number
	 */
	public void setMirror_number(double mirror_number) {
		this.mirror_number = mirror_number;
	}
	
	/**
	 * Returns the satellite angle.
	 * 
	 * @return double
	 */
	public double getSat_ref_angle() {
		return sat_ref_angle;
	}

	/**
	 * Sets the satellite angle.
	 * 
	 * @param sat_ref_angle
	 */
	public void setSat_ref_angle(double sat_ref_angle) {
		this.sat_ref_angle = sat_ref_angle;
	}
	
	/**
	 * Returns the magnitude.
	 * 
	 * @return double
	 */
	public double getMagnitude() {
		return magnitude;
	}
	
	/**
	 * Sets the magnitude.
	 * 
	 * @param magnitude
	 */
	public void setMagnitude(double magnitude) {
		this.magnitude = magnitude;
	}
	
	/**
	 * Returns the Date of the particular Iridium flare.
	 * 
	 * @return Date
	 */
	public Date getFlareDate() {
		// Returns the stored Date itself, so changing it changes this container. It is null if the
		// empty constructor was used and no date was set.
		return flareDate;
	}
	
	/**
	 * Sets a Date.
	 * 
	 * @param flareDate
	 */
	public void setFlareDate(Date flareDate) {
		this.flareDate = flareDate;
	}

}
