/*
 * Bundles a satellite, one of its passes and a free-form origin string into a Serializable value
 * that CurrentSatList.createByteFromObject can turn into bytes. That only succeeds if PassSilvio
 * and SatelliteSilvio are Serializable too.
 */
package sil.satorbit.utilities;

import java.io.Serializable;

import sil.SGP4.silvio.PassSilvio;
import sil.SGP4.silvio.SatelliteSilvio;

/**
 * Object to store most used informations for main list
 */
public class EtichettaListaSatPass implements Serializable {
	private PassSilvio passaggio;
	private SatelliteSilvio sat;
	private String from;


	public SatelliteSilvio getSat() {
		return sat;
	}

	public void setSat(SatelliteSilvio sat) {
		this.sat = sat;
	}

	public PassSilvio getPassaggio() {
		return passaggio;
	}

	public void setPassaggio(PassSilvio dataPass) {
		this.passaggio = dataPass;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String search) {
		this.from = search;
	}


}
