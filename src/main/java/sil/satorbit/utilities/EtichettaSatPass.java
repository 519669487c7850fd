/*
 * Labels one pass of a satellite for list display. Through compare it orders labels by the pass's
 * AOS time, so an instance can serve as a Comparator when sorting pass lists. The visible flag is
 * copied from the pass when the label is built, so a later setSatPassTime does not update it.
 */
package sil.satorbit.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import sil.SGP4.silvio.PassSilvio;
import sil.SGP4.silvio.SatelliteSilvio;

public class EtichettaSatPass implements Comparable<EtichettaSatPass>, Comparator<EtichettaSatPass> {
	PassSilvio pass;
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd", Locale.getDefault());
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.S", Locale.getDefault());
	String satName;
	SatelliteSilvio satellite;
	boolean visible;

	public EtichettaSatPass() {
	}

	public EtichettaSatPass(SatelliteSilvio satellite, PassSilvio dataPass, String name) {
		this.pass = dataPass;
		this.satName = name;
		this.satellite = satellite;
		this.visible = dataPass.isVisible();
	}

	public PassSilvio getSatPassTime() {
		return pass;
	}

	public void setSatPassTime(PassSilvio pass) {
		this.pass = pass;
	}

	public String getNomeSat() {
		return satName;
	}

	public void setNomeSat(String satName) {
		this.satName = satName;
	}

	public boolean isVisible() {
		return visible;
	}

	@Override
	public int compare(EtichettaSatPass bg, EtichettaSatPass sg) {


		Date dataPassStart1 = null;
		Date dataPassStart2 = null;

		try {

			// Only the time of day is parsed, as HH:mm:ss.S, so passes are ordered by clock time
			// alone. For example, 23:50:00.0 sorts after 00:10:00.0 even when it falls on an
			// earlier day.
			dataPassStart1 = new SimpleDateFormat("HH:mm:ss.S").parse(bg.getSatPassTime().getTimeAOS());

			dataPassStart2 = new SimpleDateFormat("HH:mm:ss.S").parse(sg.getSatPassTime().getTimeAOS());

		} catch (ParseException e) {
			e.printStackTrace();
		}

		int compare = 0;
		if (dataPassStart1 != null && dataPassStart2 != null) {
			compare = dataPassStart1.compareTo(dataPassStart2);


			if (compare > 0) {
				return 1;
			} else if (compare == 0) {

				return 0;
			} else {
				return -1;
			}
		}
		// If either time fails to parse, the result is -1 whichever way round the arguments are
		// given.
		return -1;

	}

	public SatelliteSilvio getSat() {
		return satellite;
	}

	public void setSat(SatelliteSilvio satellite) {
		this.satellite = satellite;
	}

	@Override
	public int compareTo(EtichettaSatPass s2) {
		return 0;
	}
}
