package sil.satorbit.utilities;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import sil.SGP4.silvio.GlobalSilvio;
import sil.database.DataBaseHelper;

public class SoDownloadCelestrack {

    private String localPath = "";
    DataBaseHelper dbHelper = null;
    /**
     * Shared by timePolicyIsOk and setDownloadDataOnDB; each closes it in its finally block.
     */
    Cursor cursor;
    Context context = null;

    /**
     * File names are appended directly to this value, so the trailing slash is needed.
     */
    String baseUrl = "https://celestrak.com/NORAD/elements/";

    /**
     * Names of satellites stored by the non-active.txt branch of downloadTleFromServerInMemory,
     * each followed by a new line, after a leading one, so a lookup matches whole names only.
     */
    StringBuilder downloadedNames;

    /** True once the first file has answered and the loaded satellites have been deleted. */
    boolean catalogoSvuotato = false;

    public SoDownloadCelestrack(Context context) {
        downloadedNames = new StringBuilder("\n");
        // checkLocalPath creates this folder when it is missing.
        localPath = Environment.getExternalStorageDirectory() + "/SatOrbit/data/tle/";
        this.context = context;
        // The database must be open before any download, because the parsing loops insert through
        // dbHelper without opening it.
        dbHelper = apreDB();
    }

    /**
     * True when no "c" record exists or when it is more than 0.25 day, six hours, older than now.
     * Example: a stored 100.0 with now at 100.3 gives 0.3 > 0.25, so true; with now at 100.2 it
     * gives false.
     */
    public boolean timePolicyIsOk() {
        boolean retValue = false;
        double nowJd = GlobalSilvio.getJDofDateObjectInCurrentLocale(new Date());
        String testC = "";
        try {
            cursor = dbHelper.getDownloadJdTime();
            if (cursor.moveToFirst()) {
                do {
                    // The last row starting with "c" wins; an empty string makes substring throw,
                    // and the empty catch then ends the scan, keeping any value found before it.
                    if (cursor.getString(0).substring(0, 1).equals("c")) {
                        testC = cursor.getString(0).substring(1);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) cursor.close();
        }
        if (!testC.equals("")) {
            // A suffix that is not a number makes parseDouble throw NumberFormatException to the
            // caller.
            double downloadCelestrackJd = Double.parseDouble(testC);

            if (nowJd - downloadCelestrackJd > 0.25) retValue = true;
            else retValue = false;
        } else retValue = true;

        return retValue;
    }

    /**
     * Reopens the database through apreDB, deletes the last row starting with "c" by its full
     * value and writes a new one from the current Julian day, which timePolicyIsOk reads next
     * time.
     */
    public void setDownloadDataOnDB() {
        double nowJd = GlobalSilvio.getJDofDateObjectInCurrentLocale(new Date());
        // "spacetrack" marks that no "c" row was found, so nothing is deleted.
        String dbNumber = "spacetrack";
        try {
            dbHelper = apreDB();
            cursor = dbHelper.getDownloadJdTime();
            if (cursor.moveToFirst()) {
                do {
                    String test= cursor.getString(0);
                    if (test.startsWith("c")) {
                        dbNumber = test;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) cursor.close();
        }
        if (!dbNumber.equals("spacetrack")) {
            dbHelper.removeSingleDataFromTableDownload(dbNumber);
        }
        // timePolicyIsOk strips the "c" and reads the rest back with parseDouble.
        dbHelper.inserisciJdTimeDownloadInDB("c" + Double.toString(nowJd));
    }

    //Verifica l'esistenza del path locale in memoria
    private boolean checkLocalPath() {
        boolean flag = true;
        if (!new File(this.getLocalPath()).exists()) {
            flag = new File(this.getLocalPath()).mkdirs();
            if (!flag)
                return flag;
        }
        return flag;
    }

    /**
     * Streams the file at baseUrl plus its name, writes every row to a file of the same name under
     * localPath and inserts each complete group of three rows with both categories of cT. Returns
     * false on any exception, keeping the rows inserted before it.
     */
    public boolean downloadTleFromServer(FileTLECelestrack.CatTle cT) {

        InputStreamReader sr;
        BufferedReader br;
        BufferedWriter rsValori;
        try {

            URL url = new URL(baseUrl + cT.getFileName());

            URLConnection connection = url.openConnection();

            sr = new InputStreamReader(connection.getInputStream());

            br = new BufferedReader(sr);
            File rsDwonload = new File(localPath + cT.getFileName());
            // FileWriter replaces an existing copy; it throws, and the method returns false, when
            // the folder is missing.
            rsValori = new BufferedWriter(new FileWriter(rsDwonload));

            String row, primacat, secondacat, numbersat = "", line1 = "", line2 = "", name = "";
            int count = 1;
            primacat = cT.getFirstCat();
            secondacat = cT.getSecondCat();
            if (secondacat.contains("Space")) {
            }
            while ((row = br.readLine()) != null) {
                rsValori.write(row);
                rsValori.newLine();
                if (count == 1) {
                    name = row.trim();
                    count++;
                } else if (count == 2) {
                    // Characters 2 to 6 hold the catalog number, so "1 23455U ..." gives "23455";
                    // a row shorter than seven characters throws and ends the download.
                    numbersat = row.substring(2, 7);
                    line1 = row;
                    count++;
                } else if (count == 3) {
                    line2 = row;
                    count++;
                }
                if (count == 4) {
                    //insert to database
                    dbHelper.inserisciSatInDB(name, line1, line2, primacat, secondacat, numbersat);
                    count = 1;
                }

            }
            br.close();
            rsValori.close();

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Streams the file into the database without a local copy. For every file except active.txt it
     * empties the loaded satellites on the first answered request and records each name; for
     * active.txt it inserts only groups whose names are not recorded. Returns false on any
     * exception.
     */
    public boolean downloadTleFromServerInMemory(FileTLECelestrack.CatTle cT) {

        if (!cT.getFileName().equals("active.txt")) {
            InputStreamReader sr;
            BufferedReader br;
            try {

                URL url = new URL(baseUrl + cT.getFileName());

                URLConnection connection = url.openConnection();

                // getInputStream is where the request is made, so a server that does not answer
                // throws before anything is deleted.
                sr = new InputStreamReader(connection.getInputStream());
                // The loaded satellites go only once the server has answered
                if (!catalogoSvuotato) {
                    dbHelper.eliminaSatCaricatiFromTabSatellite();
                    // Later files of the same instance then keep the satellites inserted by
                    // earlier ones.
                    catalogoSvuotato = true;
                }

                br = new BufferedReader(sr);

                String row, primacat, secondacat, numbersat = "", line1 = "", line2 = "", name = "";
                int count = 1;
                primacat = cT.getFirstCat();
                secondacat = cT.getSecondCat();
                if (secondacat.contains("Space")) {
                }
                while ((row = br.readLine()) != null) {
                    if (count == 1) {
                        name = row.trim();
                        count++;
                    } else if (count == 2) {
                        numbersat = row.substring(2, 7);
                        line1 = row;
                        count++;
                    } else if (count == 3) {
                        line2 = row;
                        count++;
                    }
                    if (count == 4) {
                        //insert to database
                        dbHelper.inserisciSatInDB(name, line1, line2, primacat, secondacat, numbersat);
                        // A new line closes each name.
                        downloadedNames.append(name).append("\n");
                        count = 1;
                    }

                }
                br.close();
                // Returning here leaves the code below to active.txt only.
                return true;

            } catch (Exception e) {
                return false;
            }
        }


        // This branch neither deletes satellites nor records names, so with no earlier file in
        // this instance every group is inserted.
        InputStreamReader sr;
        BufferedReader br;
        try {

            URL url = new URL(baseUrl + cT.getFileName());

            URLConnection connection = url.openConnection();

            sr = new InputStreamReader(connection.getInputStream());

            br = new BufferedReader(sr);

            String row, primacat, secondacat, numbersat = "", line1 = "", line2 = "", name = "";
            int count = 1;
            primacat = cT.getFirstCat();
            secondacat = cT.getSecondCat();
            while ((row = br.readLine()) != null) {
                if (count == 1) {
                    name = row.trim();
                    // Example: when an earlier file stored "SAT A", the two following rows are
                    // read and dropped, and count goes to 0 then 1, so the next row is taken as a
                    // name.
                    if (checkIfContains(name)) {
                        // skip the two TLE lines of an already stored satellite
                        br.readLine();
                        br.readLine();
                        count = 0;
                    }
                    count++;
                } else if (count == 2) {
                    numbersat = row.substring(2, 7);
                    line1 = row;
                    count++;
                } else if (count == 3) {
                    line2 = row;
                    count++;
                }
                if (count == 4) {
                    //insert to database
                    dbHelper.inserisciSatInDB(name, line1, line2, primacat, secondacat, numbersat);
                    count = 1;
                }

            }
            br.close();

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * True if name is one of the whole names in downloadedNames.
     */
    private boolean checkIfContains(String name) {
        boolean flag = false;
        // With "\nSAT A\n" stored, "SAT" searches for "\nSAT\n" and finds nothing.
        int index = downloadedNames.indexOf("\n" + name + "\n");
        if (index != -1) flag = true;
        return flag;
    }

    /**
     * Builds a helper on context, creates the database and opens it, returning the helper that is
     * also stored in dbHelper. A failing constructor leaves dbHelper as it was, null on the first
     * call, so createDataBase then throws; a failing open is ignored.
     */
    public DataBaseHelper apreDB() {
        try {
            dbHelper = new DataBaseHelper(context);
        } catch (Exception e) {

        }

        dbHelper.createDataBase();

        try {
            dbHelper.openDataBase();
        } catch (SQLException e) {

        }
        return dbHelper;
    }

    public String getLocalPath() {
        return localPath;
    }

    /**
     * After this the helper has to be opened again through apreDB before further downloads.
     */
    public void chiudeDB() {
        dbHelper.close();
    }


}
