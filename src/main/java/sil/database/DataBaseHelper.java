/*
 * Gives the app its satellite database: the constructor fixes the folder DB_PATH and creates it,
 * createDataBase copies the satDB.db and maps.sqlite assets into it when they are missing, and
 * openDataBase opens the satDB.db copy as myDataBase. Every query, insert and delete below goes
 * through myDataBase, so openDataBase (or onCreate or onUpgrade) must have set it first. onCreate
 * and onUpgrade point myDataBase at the helper's own file instead, and a later openDataBase
 * replaces that. Query methods hand back open Cursors that the caller reads and closes. SATELLITE
 * holds one row per satellite with its two TLE lines, two category levels and a selected flag; the
 * other tables hold info text, current names, download times, notifications, an AD row, magnitudes
 * and stars.
 */
package sil.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

import sil.satorbit.utilities.CurrentSatList;

public class DataBaseHelper extends SQLiteOpenHelper {

	/**
	 * Asset names, also used as file names under DB_PATH; the superclass also keeps its own file
	 * named DB_NAME in the app's standard database folder, a different file from the DB_PATH copy.
	 */
	private static String DB_NAME = "satDB.db";
	private static String DB_OSM_MAP_NAME = "maps.sqlite";
	/**
	 * Static, so each constructor resets it for all instances; it ends in a slash, so file names
	 * are appended with no separator.
	 */
	private static String DB_PATH;
	
	private SQLiteDatabase sq;

	private final Context myContext;
	
	/**
	 * Stored by the superclass in the helper's own file; raising it makes onUpgrade run on that
	 * file, which leaves the DB_PATH copy untouched.
	 */
	private static final int DATABASE_VERSION = 6;
	/**
	 * onCreate and onUpgrade set this only when the helper's file is new or its version changes,
	 * so on other starts it stays null until openDataBase runs.
	 */
	private SQLiteDatabase myDataBase;
	boolean databaseCopyPending = false;
	boolean osmMapCopyPending = false;
    File cachedDbFile = null;
    private boolean createDatabase = false;

	/**
	 * SATELLITE table and its columns; inserts write 0 to the three riserva columns, except that
	 * inserisciCustomTleSatInDB puts its own value in satriserva1.
	 */
	public static final String TABLE_SATELLITE = "SATELLITE";
	public static final String KEY_NORADID = "noradid";
	public static final String KEY_NOME = "nome";
	public static final String KEY_TLE1 = "tle1";
	public static final String KEY_TLE2 = "tle2";
	public static final String KEY_PRIMACAT = "primacat";
	public static final String KEY_SECONDACAT = "secondacat";
	public static final String KEY_SELECTED = "selected";
	public static final String KEY_RISERVA1 = "satriserva1";
	public static final String KEY_RISERVA2 = "satriserva2";
	public static final String KEY_RISERVA3 = "satriserva3";
	
	public static final String TABLE_SATINFO = "SATINFO";
	public static final String KEY_INFONOME = "nome";
	public static final String KEY_INFOSAT = "info";

	public static final String TABLE_CURRENTSAT = "CURRENTSAT";
	public static final String KEY_NOMECURRENT = "nome";

	public static final String TABLE_DOWNLOAD = "DOWNLOAD";
	public static final String KEY_DOWNLOAD = "jddownload";

	/**
	 * The superclass is given DB_NAME, so getWritableDatabase opens the file in the standard
	 * database folder, while the copy methods write under DB_PATH.
	 */
	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
		 if (CurrentSatList.isEmulator()) DB_PATH = context.getFilesDir()+ "/SatOrbit/data/database/";
		 else DB_PATH = context.getFilesDir()+ "/SatOrbit/data/database/";

		this.myContext = context;
		// mkdirs builds the whole folder chain, which the copy methods need because
		// FileOutputStream does not create missing parent folders; an existing folder and its
		// files are left as they are.
		if(!new File(getLocalPath()).exists()) {
			String localPath = ""+getLocalPath();
			new File(getLocalPath()).mkdirs();
			
		}
	}

	public String getLocalPath() {
		return DB_PATH;

	}

	
	/**
	 * Copies satDB.db and maps.sqlite from assets only when the file is absent, so an existing
	 * copy keeps its rows. A failed copy is removed, so the next start copies again, and reaches
	 * the caller as a RuntimeException.
	 */
	public void createDataBase()  {
		File f = new File (DB_PATH +DB_NAME);
		if (f.exists()) {
			// Opening the helper's database here can start onCreate or onUpgrade; neither copies
			// the asset, so the existing copy keeps its rows.
			getWritableDatabase();
		} else {
			try {
				copyDataBase();
			} catch (IOException e) {
				f.delete();
				throw new RuntimeException(e);
			}
		}
		// The map file is checked only after satDB.db, so an exception from the first copy means
		// this call never reaches the map file.
		File f2 = new File (DB_PATH +DB_OSM_MAP_NAME);
		if (f2.exists()) {
			// This opens the helper's satellite database, not maps.sqlite; for the map file only
			// its presence on disk is ensured here.
			getWritableDatabase();
		} else {
			try {
				copyOsmMapDataBase();
			} catch (IOException e) {
				f2.delete();
				throw new RuntimeException(e);
			}
		}
    }
	
	
///controla se il database esiste	
	public boolean checkDataBase() {
		try {
			String myPath = DB_PATH + DB_NAME;
			
			// The check looks at the helper's own file from getDatabasePath, not at the DB_PATH
			// copy named in myPath, so a DB_PATH copy on its own still gives false.
			File database = myContext.getDatabasePath(DB_NAME);

		    if (!database.exists()) {
		        
		        return false;
		    } else {
		       
		        return true;
		    }

		} catch (SQLiteException e) {
			return false;
		}
	}

	
	/**
	 * Overwrites DB_PATH + DB_NAME with the asset. A write error on one chunk ends the copy and
	 * is passed on.
	 */
	private void copyDataBase() throws IOException {

		
		InputStream myInput = myContext.getAssets().open(DB_NAME);
		String outFileName = DB_PATH + DB_NAME;
		// FileOutputStream creates the file or truncates an existing one, so the asset replaces
		// the whole previous content.
		OutputStream myOutput = new FileOutputStream(outFileName);
		byte[] buffer = new byte[1024];
		int length;
		
		// read returns -1 at the end of the asset, which ends the loop; each pass writes only the
		// length bytes just read, so the last partial chunk is not padded.
		while ((length = myInput.read(buffer)) > 0) {
			try{
			myOutput.write(buffer, 0, length);
		} catch (IOException e) {
			
			
			throw e;}
		}

		myOutput.flush();
		myOutput.close();
		myInput.close();

	}
	
	/**
	 * The same 1024-byte chunked copy as copyDataBase, applied to maps.sqlite, with a progress
	 * line printed to standard output before it starts.
	 */
	private void copyOsmMapDataBase() throws IOException {
System.out.println("...copy in progress....");
		InputStream myInput = myContext.getAssets().open(DB_OSM_MAP_NAME);
		String outFileName = DB_PATH + DB_OSM_MAP_NAME;
		OutputStream myOutput = new FileOutputStream(outFileName);
		byte[] buffer = new byte[1024];
		int length;
		
		while ((length = myInput.read(buffer)) > 0) {
			try{
			myOutput.write(buffer, 0, length);
		} catch (IOException e) {
			
			
			throw e;}
		}

		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	public void openDataBase() {
		// Opens the DB_PATH copy outside the helper's version handling and replaces whatever
		// onCreate or onUpgrade stored; if the copy is absent an empty database is created, and
		// queries then fail on missing tables, so call it after createDataBase.
		myDataBase = SQLiteDatabase.openOrCreateDatabase(DB_PATH+DB_NAME, null);
	}

	@Override
	public synchronized void close() {
		// Closes the connection from openDataBase first, then lets the superclass close the
		// connection it keeps for the helper's file.
		if (myDataBase != null)
			myDataBase.close();
		super.close();
	}

	/**
	 * On a version change the DB_PATH copy is left as it is, so the rows added at runtime (My TLE
	 * entries, selections, downloads) stay. myDataBase points at the helper's database until
	 * openDataBase is called.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		this.myDataBase = db;
	}

	/**
	 * Runs when the helper's file has no version yet. No tables are created in db itself, and the
	 * DB_PATH copy, made by createDataBase, is left as it is.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		this.myDataBase = db;

	}
	
	/**
	 * Skips the insert when a row already has the same name, primacat and secondacat; the same
	 * name under another category is still added, so one name can have several rows.
	 */
	public void inserisciSatInDB(String nome, String tle1, String tle2, String catprima, String catseconda, String catoid) {
	    boolean isDataExist = CheckIsDataAlreadyInDBorNot (TABLE_SATELLITE, KEY_NOME, nome, KEY_PRIMACAT, catprima, KEY_SECONDACAT, catseconda);
	    if (!isDataExist) {
		ContentValues values = new ContentValues();
		values.put(KEY_NOME, nome);
		values.put(KEY_TLE1, tle1);
		values.put(KEY_TLE2, tle2);
		values.put(KEY_PRIMACAT, catprima);
		values.put(KEY_SECONDACAT, catseconda);
		values.put(KEY_SELECTED, 0);
		values.put(KEY_NORADID, catoid);
		values.put(KEY_RISERVA1, 0);
		values.put(KEY_RISERVA2, 0);
		values.put(KEY_RISERVA3, 0);
		// The new row starts with selected = 0, so it stays out of getAllSatSelectedFromDB until
		// setSatSelectedFromNameDB marks it.
		myDataBase.insert(TABLE_SATELLITE, null, values);
	    }
	}

	/**
	 * Unlike inserisciSatInDB there is no duplicate check, so two calls with the same values leave
	 * two identical rows.
	 */
	public void inserisciSatInDBSpacetrack(String nome, String tle1, String tle2, String catprima, String catseconda, String catoid) {
		ContentValues values = new ContentValues();
		values.put(KEY_NOME, nome);
		values.put(KEY_TLE1, tle1);
		values.put(KEY_TLE2, tle2);
		values.put(KEY_PRIMACAT, catprima);
		values.put(KEY_SECONDACAT, catseconda);
		values.put(KEY_SELECTED, 0);
		values.put(KEY_NORADID, catoid);
		values.put(KEY_RISERVA1, 0);
		values.put(KEY_RISERVA2, 0);
		values.put(KEY_RISERVA3, 0);
		myDataBase.insert(TABLE_SATELLITE, null, values);
	}

	/**
	 * Table and column names are joined into the SQL text, and the three values are bound; for
	 * example ("SATELLITE","nome","SAT-A","primacat","P","secondacat","S") runs "Select * from
	 * SATELLITE where nome=? and primacat=? and secondacat=?".
	 */
	public synchronized boolean CheckIsDataAlreadyInDBorNot(String TableName, String dbfield, String fieldValue, String dbfield2, String fieldValue2, String dbfield3, String fieldValue3) {
	    String Query = "Select * from " + TableName + " where " + dbfield + "=?" + " and " + dbfield2 + "=?" + " and " + dbfield3 + "=?";
	    // String.valueOf turns a null value into the text "null", so a null argument matches only
	    // rows holding that text, never SQL NULL.
	    Cursor cursor = myDataBase.rawQuery(Query, new String[]{String.valueOf(fieldValue), String.valueOf(fieldValue2), String.valueOf(fieldValue3)});
	    if(cursor.getCount() <= 0){
	        cursor.close();
	        return false;
	    }
	    cursor.close();
	    return true;
	}
	
	/**
	 * The riserva argument goes into satriserva1; storing "2" there is what makes the row appear
	 * in getAllSatNomeTleManualFromDB.
	 */
	public void inserisciCustomTleSatInDB(String nome, String tle1, String tle2, String catprima, String catseconda, String catoid, String riserva) {
		ContentValues values = new ContentValues();
		values.put(KEY_NOME, nome);
		values.put(KEY_TLE1, tle1);
		values.put(KEY_TLE2, tle2);
		values.put(KEY_PRIMACAT, catprima);
		values.put(KEY_SECONDACAT, catseconda);
		values.put(KEY_SELECTED, 0);
		values.put(KEY_NORADID, catoid);
		values.put(KEY_RISERVA1, riserva);
		values.put(KEY_RISERVA2, 0);
		values.put(KEY_RISERVA3, 0);
		myDataBase.insert(TABLE_SATELLITE, null, values);
	}
	//controllo custom tle e cancellazione vecchio tle
	public synchronized void CustomTleCheckIsDataAlreadyInDBorNot(String TableName, String dbfield, String fieldValue, String dbfield2, String fieldValue2, String dbfield3, String fieldValue3) {
	    String Query = "Select * from " + TableName + " where " + dbfield + "=?" + " and " + dbfield2 + "=?" + " and " + dbfield3 + "=?";
	    Cursor cursor = myDataBase.rawQuery(Query, new String[]{String.valueOf(fieldValue), String.valueOf(fieldValue2), String.valueOf(fieldValue3)});
	    if(cursor.getCount() > 0){
	       // This deletes every SATELLITE row whose nome equals fieldValue, in any category, not
	       // only the matched rows, and whatever table was passed in.
	       rimuoviCustomTleFromNomeInSatellite(fieldValue);
	    }
	    cursor.close();
	}
	
	public void rimuoviCustomTleFromNomeInSatellite (String nome) {
		ContentValues values = new ContentValues();
		values.put(KEY_NOME, nome);
		// The name is bound as a parameter and must match exactly; all categories holding that
		// name lose their row.
		myDataBase.delete(TABLE_SATELLITE, KEY_NOME + " = ?", new String[]{nome});
	}
	
	/**
	 * Looks up a fixed comma-separated id list for the given fleet label and selects the SATELLITE
	 * rows whose noradid is one of those ids, returning name and both TLE lines.
	 */
	public Cursor getFleetForSpaceTrack(String fleet) {
		String numbers = "";
		if (fleet == "Iridium") {
			numbers = "24792,24793,24794,24795,24796,24836,24837,24839,24840,24841,24842,24869,24870,24871,24872,24873,24903,24904,24905,24906,24907,24925,24926,24944,24945,24946,24948,24949,24950,24965,24966,24967,24968,24969,25039,"
					+ "25040,25041,25042,25043,25077,25078,25104,25105,25106,25108,25169,25170,25171,25172,25173,25262,25263,25272,25273,25274,25275,25276,25285,25286,25287,25288,25289,25290,25291,25319,25320,25342,25343,25344,25346,"
					+ "25431,25432,25467,25468,25469,25471,25527,25528,25530,25531,25577,25578,25777,25778,27372,27373,27374,27375,27376,27450,27451";
		} else if (fleet == "Iridium NEXT") {
			numbers = "41917,41918,41919,41920,41921,41922,41923,41924,41925,41926,42803,42804,42805,42806,42807,42808,42809,42810,42811,42812";
		} else if (fleet == "Orbcomm") {
			numbers = "21576,23545,23546,25112,25113,25114,25115,25116,25117,25118,25119,25158,25159,25413,25414,25415,25416,25417,25418,25419,25420,25475,25476,25477,25478,25479,25480,25481,25482,25980,25981,25982,25983,25984,25985,25986,"
					+ "33060,33061,33062,33063,33064,33065,40086,40087,40088,40089,40090,40091,41179,41180,41181,41182,41183,41184,41185,41186,41187,41188,41189";
		} else if (fleet == "Globalstar") {
			numbers = "25162,25163,25164,25165,25306,25307,25308,25309,25621,25622,25623,25624,25649,25650,25651,25652,25676,25677,25678,25679,25770,25771,25772,25773,25851,25852,25853,25854,25872,25873,25874,25875,25883,25884,25885,25886,"
					+ "25907,25908,25909,25910,25943,25944,25945,25946,25961,25962,25963,25964,26081,26082,26083,26084,31571,31573,31574,31576,32263,32264,32265,32266,37188,37189,37190,37191,37192,37193,37739,37740,37741,37742,37743,"
					+ "37744,38040,38041,38042,38043,38044,38045,39072,39073,39074,39075,39076,39077";
		} else if (fleet == "Intelsat") {
			numbers = "22871,24732,24812,24916,25371,25515,25522,26038,26390,26451,26590,26608,26766,26824,26900,26985,27380,27403,27426,27438,27445,27513,27683,27715,27854,27954,28238,28358,28626,28644,28659,28702,28790,28884,28903,29236,"
					+ "29494,29520,31307,31862,32018,32253,32388,32729,32951,33153,33376,35493,36097,36106,36131,36397,37185,37238,37392,37834,38098,38356,38740,38749,38867,39360,40271,40874,41308,41581,41747,41748";
		} else if (fleet == "Amateur Radio") {
			numbers = "07530,14781,20442,22825,22826,23439,24278,25397,25544,26931,27607,27844,27848,27939,28895,32785,32789,32791,32953,33493,33499,35932,35933,35935,36122,36799,37839,37841,37855,38340,39090,39134,39136,39153,39417,39427,"
					+ "39430,39433,39436,39440,39444,39446,39770,40012,40021,40025,40300,40900,40901,40902,40903,40904,40905,40906,40907,40908,40910,40911,40912,40926,40927,40928,40931,40958,41338,41339,41458,41459,41460,41557,41619,41783,41789,42017,42725";
		} else if (fleet == "NOAA") {
			numbers = "04793,06235,06920,07529,09057,11060,11416,12553,13923,15427,16969,19531,21263,22739,23455,25338,26536,27453,28654,33591,37849";
		} else if (fleet == "Navy") {
			numbers = "02807,02965,03133,04507,06909,10457,12458,15362,15935,15936,17070,18361,18362,19070,19071,19223,19419,19420";
		} else if (fleet == "Cube Sats") {
			numbers = "22825,27844,27848,28895,32785,32787,32788,32789,32790,32791,35932,35933,35935,36799,37855,38340,39090,39091,39092,39133,39134,39136,39151,39153,39161,39268,39269,39270,39404,39417,39423,39427,39430,39431,39433,"
					+ "39436,39440,39441,39444,39446,40020,40021,40023,40024,40025,40026,40027,40028,40029,40031,40032,40033,40034,40035,40036,40037,40038,40039,40040,40041,40042,40043,40044,40045,40046,40074,40119,40378,40379,40380,"
					+ "40719,40926,40927,40928,40932,40933,40934,40935,40936,41168,41170,41171,41313,41340,41458,41459,41460,41463,41477,41478,41479,41480,41481,41482,41483,41484,41486,41487,41563,41564,41565,41566,"
					+ "41567,41568,41569,41570,41571,41572,41573,41574,41575,41576,41577,41578,41595,41606,41608,41609,41610,41611,41612,41613,41614,41615,41616,41617,41618,41619,41732,41761,41762,41763,41764,41769,41776,41777,41782,"
					+ "41788,41789,41849,41850,41851,41852,41853,41854,41855,41871,41872,41873,41874,41895,41931,41932,41933,41935,41936,41939,41951,41952,41953,41954,41955,41956,41957,41958,41959,41960,41961,41962,41963,41964,"
					+ "41965,41966,41967,41968,41969,41970,41971,41972,41973,41974,41975,41976,41977,41978,41979,41980,41981,41982,41983,41984,41985,41986,41987,41988,41989,41990,41991,41992,41993,41994,41995,41996,"
					+ "41997,41998,41999,42000,42001,42002,42003,42004,42005,42006,42007,42008,42009,42010,42011,42012,42013,42014,42015,42016,42017,42018,42019,42020,42021,42022,42023,42024,42025,42026,42027,42028,42029,"
					+ "42030,42031,42032,42033,42034,42035,42036,42037,42038,42039,42040,42041,42042,42043,42044,42045,42046,42047,42048,42049,42050,42051,42059,42066,42067,42068,42069,42700,42701,42702,42703,42704,"
					+ "42705,42706,42707,42708,42711,42712,42713,42714,42715,42716,42717,42718,42721,42722,42723,42724,42725,42726,42727,42728,42729,42730,42731,42732,42733,42734,42735,42736,42737,42752,42753,42754,42755";
		} else if (fleet == "Military") {
			numbers = "26102,30777,33751,33752,39088";
		} else if (fleet == "Iridium active for PassIridium") {
			numbers = "24792,24793,24794,24795,24837,24839,24840,24869,24872,24904,24905,24906,24907,24945,24949,24950,24965,24966,24968,24969,25040,25104,25106,25108,25169,25170,25171,25172,25173,25263,25272,25274,25275,25276,25285,25287,25288,25289,25290,25291,25342,25343,25346,25431,25432,25468,25469,25471,25528,25530,25531,25577,25578,25777,25778,27372,27374,27375,27376,27450,27451";

		}
		// Splits the list on commas; the ids keep their leading zeros as written, for example
		// 07530 is matched as "07530".
		StringTokenizer st = new StringTokenizer(numbers, ",");
		ArrayList<String> list = new ArrayList<>();
		while (st.hasMoreElements()) {
			list.add("noradid=\"" + st.nextElement() + "\"");
		}
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {

			// Only the last term goes in without " or ", so the list "07530,14781" gives
			// noradid="07530" or noradid="14781".
			if (i == list.size() - 1) {

				s.append(list.get(i));
			} else {
				{
					s.append(list.get(i) + " or ");

				}

			}
		}
		// A label matching none of the branches leaves numbers empty, so the SQL ends in "where "
		// and rawQuery throws instead of returning an empty cursor.
		String searchQuery = "select nome, tle1, tle2 from " + TABLE_SATELLITE + " where " + s.toString();
		Cursor cursor = myDataBase.rawQuery(searchQuery, null);
		return cursor;
	}
	
	public Cursor getAllSatNome() {
		Cursor cursor = myDataBase.rawQuery("select nome from SATELLITE", null);
		return cursor;
	}
	
	/**
	 * count(nome) always yields one row; rows with a NULL name are not counted, and 0 comes back
	 * if the cursor is null or empty.
	 */
	public int getAllNumberOfSatFromSatellite () {
		int  tot = 0;
		String countQuery = "select count(nome) from SATELLITE";
		Cursor cnt = null; {
		    cnt = myDataBase.rawQuery(countQuery, null);
		    if(cnt != null) {
		    	if (cnt.getCount() > 0) {
		    		cnt.moveToFirst();
				tot = cnt.getInt(0);
		}
         cnt.close();}
		 }
		return tot;

}
	
	/**
	 * Columns come back in the order nome, tle1, tle2, selected, satriserva1, so callers read them
	 * at indexes 0 to 4.
	 */
	public Cursor getSatObjectFromSatNameFromDB(String nome) {
		String searchQuery = "select nome, tle1, tle2, selected, satriserva1" + " from " + TABLE_SATELLITE + " where nome=?";
		Cursor cursor = myDataBase.rawQuery(searchQuery, new String[]{String.valueOf(nome)});
		return cursor;
	}
	
	public Cursor getFirstSatObjectFromSatelliteTable() {
		// With no ORDER BY, which row limit 1 returns is up to SQLite.
		String searchQuery = "select nome, tle1, tle2, selected, satriserva1 from SATELLITE limit 1";
		Cursor cursor = myDataBase.rawQuery(searchQuery, null);
		return cursor;
	}
	
	public Cursor getMinNotificationDataFromDB(String date) {
		// Because of min(), this always returns one row; in SQLite the bare satname comes from the
		// row holding the minimum, and with no later pass both columns are NULL.
		String searchQuery = "select satname, min(mstimepass) from NOTIFICATION where mstimepass>?";
		Cursor cursor = myDataBase.rawQuery(searchQuery, new String[]{String.valueOf(date)});
		return cursor;
	}
	
	public Cursor getAllSatNomeTleManualFromDB() {
		// "2" is the marker that inserisciCustomTleSatInDB can write into satriserva1.
		String searchQuery = "select nome from SATELLITE where satriserva1=\"2\"";
		Cursor cursor = myDataBase.rawQuery(searchQuery, null);
		return cursor;
	}

	public Cursor getSatInfoFromSatNameFromDB(String nome) {
		String searchQuery = "select info from SATINFO where nome=?";
		Cursor cursor = myDataBase.rawQuery(searchQuery, new String[]{String.valueOf(nome)});
		return cursor;
	}
	
	public Cursor getAllSatSelectedFromDB() {
		// Lists only rows marked with selected = 1 by setSatSelectedFromNameDB.
		Cursor cursor = myDataBase.rawQuery("select nome, tle1, tle2, primacat, secondacat, selected from SATELLITE where selected=\"1\"", null);
		return cursor;
	}
	
	public Cursor getAllSatFromDB() {
		Cursor cursor = myDataBase.rawQuery("select nome, tle1, tle2, primacat, secondacat, selected from SATELLITE", null);
		return cursor;
	}
	
	public Cursor getAllSatFromDBTESTTTT() {
		Cursor cursor = myDataBase.rawQuery("select nome, tle1, tle2 from SATELLITE", null);
		return cursor;
	}
	
		public void setSatSelectedFromNameDB(String name) {
			ContentValues values = new ContentValues();
			values.put(KEY_SELECTED, 1);
			// Updates every row with that name, so the flag changes in all categories at once.
			myDataBase.update(TABLE_SATELLITE, values, KEY_NOME + " = ?", new String[]{name});
		}
		
	
		public void setSatNOTSelectedFromNameDB(String name) {
			ContentValues values = new ContentValues();
			values.put(KEY_SELECTED, 0);
			myDataBase.update(TABLE_SATELLITE, values, KEY_NOME + " = ?", new String[]{name});
		}
	
	public void inserisciNomeSatInCurrentDB(String nome) {
		// Removing the name first keeps at most one CURRENTSAT row per name however often it is
		// inserted.
		rimuoviNomeSatInCurrentDB(nome);
		ContentValues values = new ContentValues();
		values.put(KEY_NOMECURRENT, nome);
		myDataBase.insert(TABLE_CURRENTSAT, null, values);

	}
	
	public void inserisciInfoSatInDB(String nomesat, String info) {
		ContentValues values = new ContentValues();
		values.put(KEY_INFOSAT, info);
		values.put(KEY_INFONOME, nomesat);
		// No duplicate check: a second info for the same name adds another row, and
		// getSatInfoFromSatNameFromDB then returns both.
		myDataBase.insert(TABLE_SATINFO, null, values);

	}
	
	public void rimuoviNomeSatInCurrentDB (String nome) {
		ContentValues values = new ContentValues();
		values.put(KEY_NOMECURRENT, nome);
		myDataBase.delete(TABLE_CURRENTSAT, KEY_NOMECURRENT + " = ?", new String[]{nome});
		}
	
	public Cursor getAllSatNomeInCurrentDB() {
		Cursor cursor = myDataBase.rawQuery("select nome from CURRENTSAT", null);
		return cursor;
	}
	
	
	public Cursor getMagnitudeDataFromDb(String siglaAnno, String siglaNumero) {
		// Both values are bound as parameters and must both match.
		String searchQuery = "select mag,sz1,sz2,rcs from MAGNITUDE where siglaanno=?" + " and siglanumero =?";
		Cursor cursor = myDataBase.rawQuery(searchQuery, new String[]{String.valueOf(siglaAnno), String.valueOf(siglaNumero)});
		return cursor;
	}
	
	public Cursor getDownloadJdTime() {
		Cursor cursor = myDataBase.rawQuery("select jddownload from DOWNLOAD", null);
		return cursor;
	}
	
	public void inserisciJdTimeDownloadInDB(String jddownload) {
		ContentValues values = new ContentValues();
		values.put(KEY_DOWNLOAD, jddownload);
		myDataBase.insert(TABLE_DOWNLOAD, null, values);
	}

	public void removeSingleDataFromTableDownload (String jddownload) {
		// Removes every DOWNLOAD row holding exactly this value, duplicates included.
		String sql = "delete from DOWNLOAD where jddownload = '"+(jddownload)+"'"; 
		myDataBase.execSQL(sql);
		}
		
	public void deleteContenutoTabellaDownload () {
		myDataBase.execSQL("delete from DOWNLOAD");}
	
	public Cursor getAllPrimaCatInDB() {
		// One row per different primacat value; getAllSecondaCatInDB then lists the subcategories
		// inside one of them.
		Cursor cursor = myDataBase.rawQuery("select distinct primacat from SATELLITE", null);
		return cursor;
	}
	
	public Cursor getAllSecondaCatInDB(String primacat) {
		Cursor cursor = myDataBase.rawQuery("select distinct secondacat from SATELLITE where primacat=?", new String[]{String.valueOf(primacat)});
		return cursor;
	}
	
	public Cursor getAllSatObjectFromSecondaCatFromDB(String secondaCat) {
		Cursor cursor = myDataBase.rawQuery("select nome, tle1, tle2, selected from SATELLITE where secondacat=?", new String[]{String.valueOf(secondaCat)});
		return cursor;
	}
	
	public Cursor getAllSatObjectFromOneWebDB(String oneWeb) {
		// The argument is not used; the name pattern is fixed, and SQLite's LIKE ignores ASCII
		// case, so lower-case names match too.
		Cursor cursor = myDataBase.rawQuery("select nome, tle1, tle2, selected from SATELLITE where nome like \"%ONEWEB%\"", null);
		return cursor;
	}
	
	public Cursor getAllSatObjectFromStarLinkDB(String starLink) {
		Cursor cursor = myDataBase.rawQuery("select nome, tle1, tle2, selected from SATELLITE where nome like \"%STARLINK%\"", null);
		return cursor;
	}
	
	public Cursor getAllIridiumSatFromDB() {
		Cursor cursor = myDataBase.rawQuery("select nome, tle1, tle2 from SATELLITE where secondacat=\"Iridium\"", null);
		return cursor;
	}
	
	public Cursor getAllSatWithSpecificNameFromDB(String nome) {
		// The input is wrapped in % on both sides, so "SAT" also matches "XSAT-1"; a % or _ in the
		// input acts as a wildcard, and distinct merges identical rows from different categories.
		Cursor cursor = myDataBase.rawQuery("select distinct nome, tle1, tle2 from SATELLITE where nome like ?", new String[]{"%" + nome + "%"});
		return cursor;
	}
	
	public Cursor getAllNoradIdInDB() {
		Cursor cursor = myDataBase.rawQuery("select distinct noradid from SATELLITE", null);
		return cursor;
	}
	
	public Cursor getNomeSatFromNoradIdInDB(String noradId) {
		// One id can map to several names, which distinct returns once each.
		Cursor cursor = myDataBase.rawQuery("select distinct nome from SATELLITE where noradid=?", new String[]{String.valueOf(noradId)});
		return cursor;
	}
	
	
		public void eliminaSatCaricatiFromTabSatellite () {
			// Keeps the user's own "My TLE" rows; a row whose primacat is NULL is kept too,
			// because <> with NULL is not true.
			myDataBase.execSQL("delete from SATELLITE where primacat <> \"My TLE\"");
			}

		public void eliminaContenutoSatCurrent () {
			myDataBase.execSQL("delete from CURRENTSAT");
			}
		
		public void eliminaContenutoNotification () {
			myDataBase.execSQL("delete from NOTIFICATION");
			}
		
		public void inserisciNotificationDataInDB(String satname, String mstimepass, String downloadTimeService) {
			ContentValues values = new ContentValues();
			values.put("satname", satname);
			values.put("mstimepass", mstimepass);
			values.put("downloadtimeservice", downloadTimeService);
			myDataBase.insert("NOTIFICATION", null, values);
		}
		
public Cursor getAdvertiseInDb() {
			Cursor cursor = myDataBase.rawQuery("select date, contatore from AD", null);
			return cursor;
		}

public void eliminaSatMANUALIFromTabSatellite () {
	// Counterpart of eliminaSatCaricatiFromTabSatellite: removes only the "My TLE" rows.
	myDataBase.execSQL("delete from SATELLITE where primacat = \"My TLE\"");
	}

public void inserisciDatiInAdvertiseInDB(String date, String contatore) {
	// Clearing first keeps AD at a single row; the delete and insert are separate statements, so
	// if the insert fails the table stays empty.
	myDataBase.execSQL("delete from AD");
	 ContentValues values = new ContentValues();
     values.put("date",date);
     values.put("contatore",contatore);
     myDataBase.insert("AD",null,values);
     }

public Cursor getAllStarsInDB() {
    // select * returns the columns in the table's own definition order.
    Cursor cursor = myDataBase.rawQuery("select * from STARS", null);
    return cursor;
}

public Cursor getDownloadServiceNotificationJdTime() {
	// Returns one download time per notification row, in no set order.
	Cursor cursor = myDataBase.rawQuery("select downloadtimeservice from NOTIFICATION", null);
	return cursor;
}

public void deleteNotificationTabFromDb() {
	// Runs the same statement as eliminaContenutoNotification.
	myDataBase.execSQL("delete from NOTIFICATION");
}
	
}
