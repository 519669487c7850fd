/*
 * Holds state shared between activities as static fields with plain getters and setters. It also
 * has two helpers that turn an EtichettaListaSatPass into a byte array and back. Getters return
 * the live collections, so a caller that changes a returned list or set changes it for every other
 * screen too. Setters replace the reference without copying. The values live only as long as the
 * loaded class and are lost when the process ends.
 */
package sil.satorbit.utilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import sil.SGP4.silvio.GroundStationSilvio;
import sil.SGP4.silvio.Posizione;
import sil.SGP4.silvio.SatelliteSilvio;
import sil.satorbit.compass.SatRadarElement;

/**
 * Stores global values to persist through activities
 */

public class CurrentSatList implements Serializable {
	/**
	 * Starts as an empty set rather than null, so callers can iterate it before any setter has
	 * run.
	 */
	private static HashSet<SatelliteSilvio> mySatUp = new HashSet<>();
	private static SatelliteSilvio sat;
	private static List<SatRadarElement> satradar;
	private static SatRadarElement satselezionato;
	public static String my_file_dir;
	private static EtichettaListaSatPass elsp;
	private static GroundStationSilvio GROUND_STATION;
	public static boolean isSkymed;
	public static boolean isSkyMapOn;
	private static List<Posizione> pass;
	private static boolean debug;
	private static boolean isAdvertOn;
	private static boolean callFrom3D;
	/**
	 * Stays null until the first call to setElencoSatAddedFromCategory creates it, so the getter
	 * returns null before that.
	 */
	private static ArrayList<SatelliteSilvio> elencoSatAddedFromCategory = null;
	/**
	 * This list and the two below it start empty and are replaced whole by their setters.
	 */
	private static ArrayList<EtichettaSatPass> elencoListaVisibili = new ArrayList<>();
	private static ArrayList<String> elencoListaNotificabili = new ArrayList<>();
	private static int distanzaPerForecast;
	private static int elevPerForecast;
	private static boolean forecastConAddItemAtRuntime;
	private static boolean emulator;
	private static boolean brent;
	private static ArrayList<EtichettaSatPass> elencoPassIridium = new ArrayList<>();


	public static boolean isSkyMapOn() {
		return isSkyMapOn;
	}


	public static void setIsSkyMapOn(boolean isSkyMapOn) {
		CurrentSatList.isSkyMapOn = isSkyMapOn;
	}


	/**
	 * To get the actual SatelliteSilvio in use
	 */
	public static SatelliteSilvio getSat() {
		return sat;
	}

	/**
	 * To set the actual SatelliteSilvio in use
	 */

	public static void setSat(SatelliteSilvio sat) {
		CurrentSatList.sat = sat;
	}

	public static void setSatradar(List<SatRadarElement> srl) {
		satradar = srl;
	}


	public static List<Posizione> getPass() {
		return pass;
	}

	public static void setPass(List<Posizione> p) {
		pass = p;
	}


	public static SatRadarElement getSatselezionato() {
		return satselezionato;
	}


	public static void setSatselezionato(SatRadarElement satselezionato) {
		CurrentSatList.satselezionato = satselezionato;
	}


	public static GroundStationSilvio getGROUND_STATION() {
		return GROUND_STATION;
	}


	public static void setGROUND_STATION(GroundStationSilvio GROUND_STATION) {
		CurrentSatList.GROUND_STATION = GROUND_STATION;
	}


	public static List<SatRadarElement> getSatradar() {
		return satradar;
	}

	public static String getMy_file_dir() {
		return my_file_dir;
	}


	public static void setMy_file_dir(String my_file_dir) {
		CurrentSatList.my_file_dir = my_file_dir;
	}

	public static EtichettaListaSatPass getEtichettaListaSatPass() {
		return elsp;
	}

	public static void setEtichettaListaSatPass(EtichettaListaSatPass e) {
		elsp = e;
	}

	public static boolean isDebug() {
		return debug;
	}


	public static HashSet<SatelliteSilvio> getMySatUp() {
		return mySatUp;
	}

	public static void setMysatUp(HashSet<SatelliteSilvio> satUp) {
		mySatUp = satUp;
	}


	public static boolean isAdvertOn() {
		return isAdvertOn;
	}


	public static boolean isCallFrom3D() {
		return callFrom3D;
	}

	public static void setCallFrom3D(boolean x) {
		callFrom3D = x;
	}


	public static ArrayList<SatelliteSilvio> getElencoSatAddedFromCategory() {
		return elencoSatAddedFromCategory;
	}

	/**
	 * Despite its name, this appends one satellite rather than replacing the list. The first call
	 * creates the list holding item1. Later calls scan every stored entry and add item1 only when
	 * no entry matched its name in the comparison below.
	 */
	public static void setElencoSatAddedFromCategory(SatelliteSilvio item1) {
		int equal = 0;

		if (elencoSatAddedFromCategory != null) {
			for (SatelliteSilvio itemGlobal : elencoSatAddedFromCategory) {
				// The loop does not stop at the first match; equal is a 0/1 flag, and any single
				// match is enough to skip the add.
				if (itemGlobal.getNome() == item1.getNome()) {
					equal = 1;
				}
			}
			if (equal == 0) {
				elencoSatAddedFromCategory.add(item1);
			}
		} else {
			elencoSatAddedFromCategory = new ArrayList<>();
			elencoSatAddedFromCategory.add(item1);
		}

	}


	public static ArrayList<EtichettaSatPass> getElencoListaVisibili() {
		return elencoListaVisibili;
	}


	public static void setElencoListaVisibili(ArrayList<EtichettaSatPass> l) {
		elencoListaVisibili = l;
	}


	public static int getDistanzaPerForecast() {
		return distanzaPerForecast;
	}


	public static void setDistanzaPerForecast(int d) {
		distanzaPerForecast = d;
	}


	public static int getElevPerForecast() {
		return elevPerForecast;
	}


	public static void setElevPerForecast(int e) {
		elevPerForecast = e;
	}


	public static boolean isEmulator() {
		return emulator;
	}


	public static boolean isForecastConAddItemAtRuntime() {
		return forecastConAddItemAtRuntime;
	}


	public static boolean isBrent() {
		return brent;
	}


	public static ArrayList<EtichettaSatPass> getElencoPassIridium() {
		return elencoPassIridium;
	}


	public static void setElencoPassIridium(ArrayList<EtichettaSatPass> elencoPassIridium) {
		CurrentSatList.elencoPassIridium = elencoPassIridium;
	}

	/**
	 * Uses Java serialization on the whole object graph. Every object reachable from objectToWrite
	 * must be Serializable. Otherwise writeObject throws an IOException, the stack trace is
	 * printed, and the zero-length array set on the first line is returned, so callers get an
	 * empty array rather than an exception.
	 */
	public static byte[] createByteFromObject(EtichettaListaSatPass objectToWrite) {
		byte[] bytes = new byte[0];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutput out = null;
		try {
			out = new ObjectOutputStream(bos);
			out.writeObject(objectToWrite);
			out.flush();
			bytes = bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				bos.close();
			} catch (IOException ex) {
				// ignore close exception
			}
		}
		return bytes;
	}


	/**
	 * Reverses createByteFromObject. Any IOException or ClassNotFoundException is printed and null
	 * is returned. A zero-length array, as produced by a failed createByteFromObject, makes the
	 * ObjectInputStream constructor fail and also gives null, so callers must check for null.
	 */
	public static EtichettaListaSatPass createObjectFromByte(byte[] selectedItem) {
		ByteArrayInputStream bis = new ByteArrayInputStream(selectedItem);
		ObjectInput in = null;
		EtichettaListaSatPass o = null;
		try {
			in = new ObjectInputStream(bis);
			o = (EtichettaListaSatPass) in.readObject();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				// ignore close exception
			}
		}
		return o;
	}


	public static ArrayList<String> getElencoListaNotificabili() {
		return elencoListaNotificabili;
	}


	public static void setElencoListaNotificabili(ArrayList<String> elencoListaNotificabili) {
		CurrentSatList.elencoListaNotificabili = elencoListaNotificabili;
	}
}
