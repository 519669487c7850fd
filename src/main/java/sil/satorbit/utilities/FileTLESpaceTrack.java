/*
 * Holds a one-entry catalogue: the constructor creates a single CatTle labelled "Space-Track" /
 * "Full Catalog" with file name 3le.txt, and the getter returns that list as is, not copied.
 */
package sil.satorbit.utilities;

import java.util.ArrayList;

public class FileTLESpaceTrack{
	private ArrayList<CatTle> elencoDaScaricare = null;
	CatTle currentCat = null;
	
	public FileTLESpaceTrack(){
				
		elencoDaScaricare = new ArrayList<CatTle>();
		
		currentCat = new CatTle();
		currentCat.setFirstCat("Space-Track");					
		currentCat.setSecondCat("Full Catalog");					
		currentCat.setFileName( "3le.txt");
		elencoDaScaricare.add(currentCat);
	
	}

	public ArrayList<CatTle> getElencoDaScaricare() {
		return elencoDaScaricare;
	}
	
	/**
	 * Same members as FileTLECelestrack.CatTle but a separate inner type, so entries from the two
	 * classes cannot share one typed list.
	 */
	public class CatTle{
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
