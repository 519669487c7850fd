/*
 * An empty serializable marker type; it holds no data of its own.
 */
package sil.satorbit.utilities;

import java.io.Serializable;

/**
 * Voce della mappa dei TLE di Sat (Sat e' Serializable, quindi anche questa).
 */
public class TLE implements Serializable {

	private static final long serialVersionUID = 1L;

	public TLE() {
	}
}
