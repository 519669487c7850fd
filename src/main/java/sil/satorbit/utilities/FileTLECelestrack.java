/*
 * Builds a fixed, ordered catalogue of two-level category labels, each paired with a .txt file
 * name, and hands it out through a getter. The constructor does all the work: it fills one CatTle
 * at a time through its setters, appends it to the list and then starts a fresh one. The list
 * order is exactly the order of the rows below. Nothing is read or checked at run time; callers
 * get the labels and file names from the returned list.
 */
package sil.satorbit.utilities;

import java.util.ArrayList;

/**
 * Every instance builds its own list, so two instances share no entries.
 */
public class FileTLECelestrack{

	/**
	 * Insertion-ordered list owned by this instance. It is created in the constructor and never
	 * replaced, so the getter does not return null once construction ends.
	 */
	private ArrayList<CatTle> elencoDaScaricare = null;
	/**
	 * Scratch entry used while the constructor fills the list. It has package access, and after
	 * construction it still refers to the last entry added (active.txt), so writing through it
	 * changes that list entry.
	 */
	CatTle currentCat = null;
	public FileTLECelestrack(){
		elencoDaScaricare = new ArrayList<CatTle>();
		currentCat = new CatTle();
		// Each row sets the three fields, appends the entry and then replaces currentCat with a
		// new CatTle. The list stores the reference, so reusing one object would leave every slot
		// pointing at one entry holding the last row's values.
		currentCat.setFirstCat("Special-Interest"); currentCat.setSecondCat("International Space Station"); currentCat.setFileName("stations.txt"); elencoDaScaricare.add(currentCat); currentCat = new CatTle();
		currentCat.setFirstCat("Special-Interest");	currentCat.setSecondCat("Last 30 Days' Launches");currentCat.setFileName("tle-new.txt");	elencoDaScaricare.add(currentCat); currentCat = new CatTle();
		currentCat.setFirstCat("Special-Interest");	currentCat.setSecondCat("100 (or so) Brightest");currentCat.setFileName("visual.txt");	elencoDaScaricare.add(currentCat); currentCat = new CatTle();

		// Rows sit together by first label only because of their order; nothing sorts or groups
		// them.
		currentCat.setFirstCat("Weather & Earth Resources");currentCat.setSecondCat("Weather");					currentCat.setFileName("weather.txt");	elencoDaScaricare.add(currentCat);			currentCat = new CatTle();
		currentCat.setFirstCat("Weather & Earth Resources");currentCat.setSecondCat("NOAA");					currentCat.setFileName("noaa.txt");		elencoDaScaricare.add(currentCat);			currentCat = new CatTle();
		currentCat.setFirstCat("Weather & Earth Resources");currentCat.setSecondCat("GOES");					currentCat.setFileName("goes.txt");		elencoDaScaricare.add(currentCat); 			currentCat = new CatTle();
		currentCat.setFirstCat("Weather & Earth Resources");currentCat.setSecondCat("Earth Resources");			currentCat.setFileName("resource.txt");	elencoDaScaricare.add(currentCat);			currentCat = new CatTle();
		currentCat.setFirstCat("Weather & Earth Resources");currentCat.setSecondCat("Search & Rescue (SARSAT)"); currentCat.setFileName("sarsat.txt");	elencoDaScaricare.add(currentCat);			currentCat = new CatTle();
		currentCat.setFirstCat("Weather & Earth Resources");currentCat.setSecondCat("Disaster Monitoring");		currentCat.setFileName("dmc.txt");		elencoDaScaricare.add(currentCat);			currentCat = new CatTle();
		currentCat.setFirstCat("Weather & Earth Resources");currentCat.setSecondCat("Tracking and Data Relay Satellite System (TDRSS)");		currentCat.setFileName("tdrss.txt");	elencoDaScaricare.add(currentCat);			currentCat = new CatTle();
		currentCat.setFirstCat("Weather & Earth Resources");currentCat.setSecondCat("ARGOS Data Collection System");		currentCat.setFileName("argos.txt");		elencoDaScaricare.add(currentCat);			currentCat = new CatTle();
		currentCat.setFirstCat("Weather & Earth Resources");currentCat.setSecondCat("Planet");		currentCat.setFileName("planet.txt");	elencoDaScaricare.add(currentCat);			currentCat = new CatTle();
		currentCat.setFirstCat("Weather & Earth Resources");currentCat.setSecondCat("Spire");		currentCat.setFileName("spire.txt");	elencoDaScaricare.add(currentCat);			currentCat = new CatTle();

		currentCat.setFirstCat("Communications");			currentCat.setSecondCat("Geostationary"); 				currentCat.setFileName("geo.txt");			elencoDaScaricare.add(currentCat); currentCat = new CatTle();
		currentCat.setFirstCat("Communications");			currentCat.setSecondCat("Intelsat");						currentCat.setFileName("intelsat.txt");		elencoDaScaricare.add(currentCat); currentCat = new CatTle();
		currentCat.setFirstCat("Communications");			currentCat.setSecondCat("SES");						currentCat.setFileName("ses.txt");			elencoDaScaricare.add(currentCat); currentCat = new CatTle();
		currentCat.setFirstCat("Communications");			currentCat.setSecondCat("Gorizont");						currentCat.setFileName("gorizont.txt");		elencoDaScaricare.add(currentCat); currentCat = new CatTle();
		currentCat.setFirstCat("Communications");			currentCat.setSecondCat("Raduga");					currentCat.setFileName("raduga.txt");		elencoDaScaricare.add(currentCat); currentCat = new CatTle();
		currentCat.setFirstCat("Communications");			currentCat.setSecondCat("Molniya"); 					currentCat.setFileName("molniya.txt");		elencoDaScaricare.add(currentCat); currentCat = new CatTle();
		currentCat.setFirstCat("Communications");			currentCat.setSecondCat("Iridium");					currentCat.setFileName("iridium.txt");		elencoDaScaricare.add(currentCat); currentCat = new CatTle();
		// File names are kept exactly as written, including the mixed-case iridium-NEXT.txt, so a
		// comparison with equals must match case.
		currentCat.setFirstCat("Communications");			currentCat.setSecondCat("Iridium NEXT"); 				currentCat.setFileName("iridium-NEXT.txt");	elencoDaScaricare.add(currentCat); currentCat = new CatTle();
		currentCat.setFirstCat("Communications");			currentCat.setSecondCat("Orbcomm");					currentCat.setFileName("orbcomm.txt");		elencoDaScaricare.add(currentCat); currentCat = new CatTle();
		currentCat.setFirstCat("Communications");			currentCat.setSecondCat("Globalstar");				currentCat.setFileName("globalstar.txt");	elencoDaScaricare.add(currentCat); currentCat = new CatTle();
		currentCat.setFirstCat("Communications");			currentCat.setSecondCat("Amateur Radio");				currentCat.setFileName("amateur.txt");		elencoDaScaricare.add(currentCat); currentCat = new CatTle();
		currentCat.setFirstCat("Communications");			currentCat.setSecondCat("Experimental");				currentCat.setFileName("x-comm.txt");		elencoDaScaricare.add(currentCat); currentCat = new CatTle();
		// The second label "Other" also appears under "Miscellaneous", so a second label alone
		// does not identify a row; the file names are all distinct.
		currentCat.setFirstCat("Communications");			currentCat.setSecondCat("Other"); 						currentCat.setFileName("other-comm.txt");	elencoDaScaricare.add(currentCat); currentCat = new CatTle();
		currentCat.setFirstCat("Communications");			currentCat.setSecondCat("SatNOGS");					currentCat.setFileName("satnogs.txt");		elencoDaScaricare.add(currentCat); currentCat = new CatTle();


		currentCat.setFirstCat("Navigation");				currentCat.setSecondCat("GPS Operational");			currentCat.setFileName("gps-ops.txt");	elencoDaScaricare.add(currentCat);	currentCat = new CatTle();
		currentCat.setFirstCat("Navigation");				currentCat.setSecondCat("Glonass Operational"); 		currentCat.setFileName("glo-ops.txt");	elencoDaScaricare.add(currentCat);	currentCat = new CatTle();
		currentCat.setFirstCat("Navigation");				currentCat.setSecondCat("Galileo");					currentCat.setFileName("galileo.txt");	elencoDaScaricare.add(currentCat);	currentCat = new CatTle();
		currentCat.setFirstCat("Navigation");				currentCat.setSecondCat("Beidou");					currentCat.setFileName("beidou.txt");	elencoDaScaricare.add(currentCat);	currentCat = new CatTle();
		// This row is split over two lines but is still one entry; the file name and add on the
		// next line complete it.
		currentCat.setFirstCat("Navigation");				currentCat.setSecondCat("Satellite-Based Augmentation System (WAAS/EGNOS/MSAS)");	
		currentCat.setFileName("sbas.txt");	elencoDaScaricare.add(currentCat);		currentCat = new CatTle();
		currentCat.setFirstCat("Navigation");				currentCat.setSecondCat("Navy Navigation Satellite System (NNSS)");currentCat.setFileName("nnss.txt");	elencoDaScaricare.add(currentCat);		currentCat = new CatTle();
		currentCat.setFirstCat("Navigation");				currentCat.setSecondCat("Russian LEO Navigation");	currentCat.setFileName("musson.txt");	elencoDaScaricare.add(currentCat);	currentCat = new CatTle();

		currentCat.setFirstCat("Scientific");		currentCat.setSecondCat("Space & Earth Science");	currentCat.setFileName("science.txt");		elencoDaScaricare.add(currentCat);currentCat = new CatTle();
		currentCat.setFirstCat("Scientific");		currentCat.setSecondCat("Geodetic");						currentCat.setFileName("geodetic.txt");		elencoDaScaricare.add(currentCat);currentCat = new CatTle();
		currentCat.setFirstCat("Scientific");		currentCat.setSecondCat("Engineering");					currentCat.setFileName("engineering.txt");	elencoDaScaricare.add(currentCat);currentCat = new CatTle();
		currentCat.setFirstCat("Scientific");		currentCat.setSecondCat("Education");						currentCat.setFileName("education.txt");	elencoDaScaricare.add(currentCat);currentCat = new CatTle();

		currentCat.setFirstCat("Miscellaneous");	currentCat.setSecondCat("Miscellaneous Military");			currentCat.setFileName("military.txt");		elencoDaScaricare.add(currentCat); currentCat = new CatTle();
		currentCat.setFirstCat("Miscellaneous");	currentCat.setSecondCat("Radar Calibration");					currentCat.setFileName("radar.txt");			elencoDaScaricare.add(currentCat); currentCat = new CatTle();
		currentCat.setFirstCat("Miscellaneous");	currentCat.setSecondCat("CubeSats");						currentCat.setFileName("cubesat.txt");			elencoDaScaricare.add(currentCat); currentCat = new CatTle();
		currentCat.setFirstCat("Miscellaneous");	currentCat.setSecondCat("Other");							currentCat.setFileName("other.txt");			elencoDaScaricare.add(currentCat); currentCat = new CatTle();
		// The last row returns to "Special-Interest", so that first label appears at both ends of
		// the list, not in one run. No new CatTle follows it.
		currentCat.setFirstCat("Special-Interest"); currentCat.setSecondCat("Other Active Satellites");			currentCat.setFileName("active.txt");			elencoDaScaricare.add(currentCat);
	}
	/**
	 * Returns the list itself, not a copy, so additions, removals or setter calls made by a caller
	 * change what every later call sees.
	 */
	public ArrayList<CatTle> getElencoDaScaricare() {
		return elencoDaScaricare;
	}

	
	/**
	 * Inner (non-static) class, so each entry keeps a reference to the FileTLECelestrack that made
	 * it, and outside code can only create one through such an instance. It is a separate type
	 * from FileTLESpaceTrack.CatTle even though the members match.
	 */
	public class CatTle{
		/**
		 * All three labels start as empty strings, so an entry whose setter was never called
		 * returns "" rather than null.
		 */
		private String firstCat = "";
		private String secondCat = "";
		private String fileName = "";
		public String getFirstCat() {
			return firstCat;
		}
		public String getSecondCat() {
			return secondCat;
		}
		public String getFileName() {
			return fileName;
		}
		/**
		 * The setters store the value as given, with no check for null or blank text.
		 */
		public void setFirstCat(String firstCat) {
			this.firstCat = firstCat;
		}
		public void setSecondCat(String secondCat) {
			this.secondCat = secondCat;
		}
		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
		
		
		
	}
	
}
