/*
 * Turns fixed lists of catalogue numbers into line segments for the sky map. Each constant's
 * varargs are read two at a time as start and end, and the view looks up both ends among the
 * loaded stars. Because several segments can share an end, a star appears in many pairs.
 */
package sil.satorbit.utilities;

/**
 * Linee di alcune costellazioni per la mappa del cielo. Ogni segmento unisce due stelle indicate con
 * il numero di catalogo Hipparcos (HIP), lo stesso della prima colonna della tabella STARS: un
 * segmento si disegna solo se entrambe le stelle sono nella tabella e sopra l'orizzonte.
 */
public enum Constellations {

	// Betelgeuse, Bellatrix, Meissa, cintura (Mintaka, Alnilam, Alnitak), Saiph, Rigel
	ORION(27989, 25336, 26207, 27989, 26207, 25336, 27989, 26727, 25336, 25930,
			25930, 26311, 26311, 26727, 26727, 27366, 25930, 24436),
	// Grande Carro: Dubhe, Merak, Phecda, Megrez, Alioth, Mizar, Alkaid
	URSA_MAJOR(54061, 53910, 53910, 58001, 58001, 59774, 59774, 54061, 59774, 62956,
			62956, 65378, 65378, 67301),
	// Polaris, Yildun, epsilon, zeta, Kochab, Pherkad, eta
	URSA_MINOR(11767, 85822, 85822, 82080, 82080, 77055, 77055, 72607, 72607, 75097,
			75097, 79822, 79822, 77055),
	// Caph, Schedar, Navi, Ruchbah, Segin
	CASSIOPEIA(746, 3179, 3179, 4427, 4427, 6686, 6686, 8886),
	// Deneb, Sadr, Albireo; delta, Sadr, Gienah
	CYGNUS(102098, 100453, 100453, 95947, 97165, 100453, 100453, 102488),
	// Gacrux, Acrux; Mimosa, delta
	CRUX(61084, 60718, 62434, 59747);

	/**
	 * Built once per constant when the enum loads and shared by every caller.
	 */
	private final ConstellationSegment[] segmenti;

	/** estremi dei segmenti a coppie: inizio, fine, inizio, fine, ... */
	Constellations(long... estremi) {
		// The pairs give length / 2 segments; ORION's 18 numbers give 9. An odd count would drop
		// the last number.
		segmenti = new ConstellationSegment[estremi.length / 2];
		for (int i = 0; i < segmenti.length; i++) {
			segmenti[i] = new ConstellationSegment(estremi[2 * i], estremi[2 * i + 1]);
		}
	}

	public ConstellationSegment[] getConstellationSegments() {
		// Returns the internal array itself, not a copy, so writing into it changes the
		// constellation for every caller.
		return segmenti;
	}

	/** Segmento tra due stelle, come numeri di catalogo (long: chiavi delle mappe Long -> Star). */
	public static class ConstellationSegment {

		/**
		 * A catalogue number used as the lookup key, not an index into a list.
		 */
		private final long start;
		private final long end;

		public ConstellationSegment(long start, long end) {
			this.start = start;
			this.end = end;
		}

		public long getStart() {
			return start;
		}
		public long getEnd() {
			return end;
		}
	}
}
