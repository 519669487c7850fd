/*
 * Groups what is known about one satellite: its name, two category labels, the three TLE text
 * lines, a selection flag and a map from string ids to TLE objects. It implements Serializable, so
 * the TLE values in the map must also be serializable for an instance to be written out.
 */
package sil.satorbit.utilities;

import java.io.Serializable;
import java.util.HashMap;

public class Sat implements Serializable{

	/**
	 * Created with each instance and never reassigned. setHashSat adds one id, and a repeated id
	 * replaces the earlier TLE.
	 */
	private HashMap<String, TLE> hashSat = new HashMap<String, TLE>();
	private String satName="";
	private String primacat;
	private String secondacat;
	/**
	 * The three TLE lines have no default and stay null until set, unlike satName, which starts as
	 * "".
	 */
	private String tle_line0;   
	private String tle_line1;
    private String tle_line2;  
     // indica se la riga è stata selezionata
    private Boolean		selected=false;
    
    
    
	/**
	 * Returns the live map, so changes made by a caller act on this satellite's entries.
	 */
	public HashMap<String, TLE> getHashSat() {
		return hashSat;
	}


	public void setHashSat(String id, TLE tle ) {
		this.hashSat.put(id, tle);
	}


	public String getSatName() {
		return satName;
	}


	public void setSatName(String satName) {
		this.satName = satName;
	}


	public Sat() {
		
	}
	
    /**
     * Boxed Boolean that starts false; setSelected also accepts null, and unboxing a null result
     * would throw NullPointerException.
     */
    public 	Boolean	getSelected() {
    	return selected;
    }

    public 	void setSelected(Boolean selected1) {
    	selected = selected1;
    }

	//***************************
    // Inizio dei metodi TLE
	//***************************
    public String getTle_line1() {
		return tle_line1;
	}
	public void setTle_line1(String tle_line1) {
		this.tle_line1 = tle_line1;
	}
	public String getTle_line2() {
		return tle_line2;
	}
	public void setTle_line2(String tle_line2) {
		this.tle_line2 = tle_line2;
	}
    public String getPrimacat() {
		return primacat;
	}
	public void setPrimacat(String primacat) {
		this.primacat = primacat;
	}
	public String getSecondacat() {
		return secondacat;
	}
	public void setSecondacat(String secondacat) {
		this.secondacat = secondacat;
	}
	public String getTle_line0() {
		return tle_line0;
	}
	public void setTle_line0(String tle_line0) {
		this.tle_line0 = tle_line0;
	}
}
