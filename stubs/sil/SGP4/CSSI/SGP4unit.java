/*
 * Stand-in for SGP4unit of the third-party CSSI SGP4 code, which no package registry serves.
 * Written from the project's callers: sgp4() hands the propagation to Orekit's TLEPropagator
 * (SGP4/SDP4, WGS-72) and adds the error codes Orekit does not give (decay, non-elliptic orbit).
 * Orekit runs without its data folder: UTC with one fixed offset and a TEME stand-in frame.
 */
package sil.SGP4.CSSI;

import java.util.Collections;

import org.hipparchus.geometry.euclidean.threed.Rotation;
import org.hipparchus.geometry.euclidean.threed.Vector3D;
import org.orekit.attitudes.FrameAlignedProvider;
import org.orekit.frames.Frame;
import org.orekit.frames.FramesFactory;
import org.orekit.frames.Transform;
import org.orekit.propagation.analytical.tle.TLE;
import org.orekit.propagation.analytical.tle.TLEPropagator;
import org.orekit.time.DateComponents;
import org.orekit.time.OffsetModel;
import org.orekit.time.TimeScale;
import org.orekit.time.TimeScales;
import org.orekit.utils.PVCoordinates;

/**
 * sgp4 builds the record's Orekit propagator on first use, then turns Orekit's result into error 1
 * for a NaN or non-elliptic state and 6 for a radius under the Earth's; unlike Vallado's SGP4,
 * this stub never sets codes 2 to 5.
 */
public class SGP4unit {

	/** Orekit's SGP4 uses the WGS-72 constants only, the ones the project asks for. */
	public enum Gravconsttype {
		wgs72
	}

	/** raggio equatoriale WGS-72 in km: sotto questo raggio il satellite e' rientrato */
	static final double RAGGIO_TERRA_KM = 6378.135;
	/** costante gravitazionale WGS-72 in km^3/s^2 */
	static final double MU_KM3_S2 = 398600.8;

	/** Orekit set-up without the data folder, made once on first use. */
	static class Orekit {
		// SGP4 only uses (date - TLE epoch), both in this scale, so one fixed UTC-TAI offset is enough
		static final TimeScale UTC = TimeScales.of(
				Collections.singletonList(new OffsetModel(new DateComponents(1972, 1, 1), 10)),
				(conventions, scales) -> Collections.emptyList()).getUTC();
		// TEME stand-in: the project turns TEME into Earth-fixed coordinates itself (GMST)
		static final Frame TEME = new Frame(FramesFactory.getGCRF(), Transform.IDENTITY, "TEME", true);
	}

	static TLEPropagator creaPropagatore(String line1, String line2) {
		TLE tle = new TLE(line1, line2, Orekit.UTC);
		return TLEPropagator.selectExtrapolator(tle, Orekit.TEME,
				new FrameAlignedProvider(Rotation.IDENTITY, Orekit.TEME));
	}

	/**
	 * Propagates satrec to tsince minutes from its epoch: r in km and v in km/s (TEME).
	 * Returns false and sets satrec.error on failure.
	 */
	public static boolean sgp4(SGP4SatData satrec, double tsince, double[] r, double[] v) {
		// one propagator per record, and it keeps its state in fields: one caller at a time
		synchronized (satrec) {
			try {
				if (satrec.propagatore == null) {
					satrec.propagatore = creaPropagatore(satrec.line1, satrec.line2);
				}
			} catch (RuntimeException e) {
				satrec.error = 7;
				return false;
			}
			satrec.error = 0;
			// il rientro e' definitivo: dopo il tempo di decadimento trovato non si propaga piu'
			if (satrec.tsinceDecadimento > 0 && tsince >= satrec.tsinceDecadimento) {
				satrec.error = 6;
				return false;
			}
			if (!propaga(satrec, tsince, r, v)) {
				if (tsince > 0 && satrec.error == 6) satrec.tsinceDecadimento = tsince;
				return false;
			}
			// Oltre il rientro l'SGP4 di Orekit fa risalire il semiasse (va col quadrato di un
			// polinomio del tempo diventato negativo): un tempo intermedio sotto la superficie
			// vuol dire rientrato. Si controllano tsince/2, tsince/4, ... fin dove e' gia' verificato.
			if (tsince > satrec.tsinceVerificato) {
				double[] rc = new double[3];
				double[] vc = new double[3];
				for (double tc = tsince / 2.0; tc > satrec.tsinceVerificato && tc > 1.0; tc = tc / 2.0) {
					if (!propaga(satrec, tc, rc, vc)) {
						satrec.tsinceDecadimento = tc;
						satrec.error = 6;
						return false;
					}
				}
				satrec.tsinceVerificato = tsince;
			}
			return true;
		}
	}

	/** Una propagazione con i controlli che Orekit non fa; satrec.error dice l'esito. */
	private static boolean propaga(SGP4SatData satrec, double tsince, double[] r, double[] v) {
		PVCoordinates pv;
		try {
			TLEPropagator prop = satrec.propagatore;
			pv = prop.getPVCoordinates(prop.getTLE().getDate().shiftedBy(tsince * 60.0));
		} catch (RuntimeException e) {
			satrec.error = 1;
			return false;
		}
		Vector3D p = pv.getPosition();
		Vector3D vel = pv.getVelocity();
		r[0] = p.getX() / 1000.0;
		r[1] = p.getY() / 1000.0;
		r[2] = p.getZ() / 1000.0;
		v[0] = vel.getX() / 1000.0;
		v[1] = vel.getY() / 1000.0;
		v[2] = vel.getZ() / 1000.0;

		double raggio = SGP4utils.mag(r);
		double velocita = SGP4utils.mag(v);
		// Orekit gives no error codes: an orbit that is not elliptic any more (or NaN) is error 1,
		// a position inside the Earth is error 6 (decayed)
		if (Double.isNaN(raggio) || Double.isNaN(velocita)
				|| !(velocita * velocita / 2.0 - MU_KM3_S2 / raggio < 0)) {
			satrec.error = 1;
			return false;
		}
		if (raggio < RAGGIO_TERRA_KM) {
			satrec.error = 6;
			return false;
		}
		return true;
	}
}
