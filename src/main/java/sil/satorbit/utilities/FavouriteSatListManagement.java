/*
 * Keeps a recent-searches list of satellite names in SharedPreferences under "satpref". Each entry
 * is the name, then "::::", then the epoch second of its last use. The in-memory set is loaded
 * once in the constructor and written back with commit after every change. Adding a name that is
 * already stored refreshes its timestamp. Adding a new name when 20 or more are stored first
 * removes the oldest entry.
 */
package sil.satorbit.utilities;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

public class FavouriteSatListManagement {
	Set<String> satEntries = new HashSet<>();
	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	public FavouriteSatListManagement(SharedPreferences preferences) {
		this.preferences = preferences;
		editor = preferences.edit();
		Set<String> readpreference = preferences.getStringSet("satpref", null);

		if (readpreference != null)
			satEntries.addAll(readpreference);
	}


	public void pulisceListaRicerche() {

		satEntries.clear();
		editor.putStringSet("satpref", satEntries);
		editor.commit();
	}

	public synchronized void setValue(String value) {

		boolean contains = listaContainsSatName(value);
		if (contains) {
			for (String record : satEntries) {
				if (record.startsWith(value + "::::")) {
					satEntries.remove(record);
					break;
				}
			}
			satEntries.add(value + "::::" + System.currentTimeMillis() / 1000);
			editor.putStringSet("satpref", satEntries);
			editor.commit();
		} else {
//		contains NON c'è il valore passato
			if (satEntries.size() > 19) {
				rimuovePiuVecchioElemento();

			}

			satEntries.add(value + "::::" + System.currentTimeMillis() / 1000);
			editor.putStringSet("satpref", satEntries);
			editor.commit();
		}
	}

	private boolean listaContainsSatName(String value) {
		boolean contains = false;

		for (String searchElement : satEntries) {
			if (searchElement.startsWith(value + "::::")) {
				contains = true;
			}
		}
		return contains;
	}


	public synchronized Set<String> getValue() {

		// Reads from preferences rather than from satEntries, and returns an empty set when
		// nothing was ever saved.
		return preferences.getStringSet("satpref", new HashSet<String>());

	}


	private void rimuovePiuVecchioElemento() {
		double more = 0.0;

		for (String value : satEntries) {
			// StringTokenizer treats each ':' as a delimiter, so "SAT::::1000" gives the tokens
			// "SAT" and "1000". The counter picks every second token as the timestamp, and 0.0
			// marks that no timestamp has been seen yet.
			StringTokenizer parsingInputElements = new StringTokenizer(value, "::::");
			int counter = 0;
			String tempS;

			while (parsingInputElements.hasMoreElements()) {
				if (counter == 1) {
					tempS = (String) parsingInputElements.nextElement();
					double tempDouble = Double.parseDouble(tempS);
					if (more == 0.0) {
						more = tempDouble;
					} else {
						if (tempDouble < more) {
							more = tempDouble;
						}
					}
					counter = -1;
				} else {
					tempS = (String) parsingInputElements.nextElement();
				}
				counter++;
			}
		}

		for (String record : satEntries) {
			// Removes the first record whose text contains the smallest timestamp, formatted with
			// no decimals. The caller, setValue, commits the change.
			if (record.contains(String.format("%.0f", more))) {
				satEntries.remove(record);
				break;
			}
		}

	}


	public void rimuoveSingoloElemento(String value) {

		for (String record : satEntries) {
			if (record.startsWith(value + "::::")) {
				satEntries.remove(record);
				editor.putStringSet("satpref", satEntries);
				editor.commit();
				break;
			}
		}
	}
}
