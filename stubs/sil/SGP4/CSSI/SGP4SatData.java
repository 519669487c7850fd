/*
 * Stand-in for the SGP4SatData record of the third-party CSSI SGP4 code, which no package registry
 * serves. Written from the project's callers: it holds the TLE fields the project reads and the two
 * lines, from which SGP4unit rebuilds the Orekit propagator (transient) after deserialisation.
 */
package sil.SGP4.CSSI;

import java.io.Serializable;

import org.orekit.propagation.analytical.tle.TLEPropagator;

/**
 * SGP4utils.readTLEandIniSGP4 fills and resets this record, and SGP4unit.sgp4 updates error and
 * the transient decay bounds; unlike the CSSI record, it carries no SGP4 working coefficients.
 */
public class SGP4SatData implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 0 = ok; 1 = propagation failed (orbit no longer elliptic), 6 = decayed, 7 = unreadable TLE. */
	public int error;

	public String name;
	public String line1;
	public String line2;

	/** designatore internazionale, colonne 10-17 della riga 1 (es. "98067A  ") */
	public String intldesg;
	/** anno a due cifre e giorno dell'anno (con frazione) dell'epoca */
	public int epochyr;
	public double epochdays;
	/** epoca del TLE come data giuliana UTC */
	public double jdsatepoch;
	/** moto medio in rad/min */
	public double no;
	/** inclinazione in rad */
	public double inclo;
	public double ecco;

	/** rebuilt from line1/line2 when null (after deserialisation); not thread-safe, see SGP4unit.sgp4 */
	transient TLEPropagator propagatore;
	/** minuti dall'epoca: fin dove l'orbita e' verificata non rientrata, e da quando e' rientrata (0 = non trovato) */
	transient double tsinceVerificato;
	transient double tsinceDecadimento;
}
