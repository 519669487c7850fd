/*
 * Opens the bundled satDB.db and maps.sqlite through DataBaseHelper under Robolectric. The tests
 * check the first copy, a failed copy followed by a retry, user changes that must survive later
 * starts, the shipped catalogue contents and the tiles in the map archive. Every test goes through
 * apreDB, which calls createDataBase before openDataBase. Every cursor is read and closed through
 * colonna or closed by hand, so no test leaves one open.
 */
package sil.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.modules.DatabaseFileArchive;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.util.TileSystem;
import org.osmdroid.util.TileSystemWebMercator;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import sil.SGP4.silvio.SatelliteSilvio;
import sil.satorbit.utilities.Constellations;

/** The bundled satDB.db and maps.sqlite, opened the way every screen opens them (apreDB). */
@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {

    /**
     * The order matters: createDataBase puts the files in place under getLocalPath, and
     * openDataBase then opens them.
     */
    private static DataBaseHelper apreDB() {
        DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
        db.createDataBase();
        db.openDataBase();
        return db;
    }

    /**
     * Collects column 0 of every row and always closes the cursor. An empty cursor gives an empty
     * list, which prints as "[]".
     */
    private static ArrayList<String> colonna(Cursor c) {
        ArrayList<String> valori = new ArrayList<>();
        while (c.moveToNext()) valori.add(c.getString(0));
        c.close();
        return valori;
    }

    @Test
    public void primoAvvioCopiaEApreIlCatalogo() {
        DataBaseHelper db = apreDB();
        // The shipped current list holds the ISS and nothing else.
        assertEquals("[ISS (ZARYA)]", colonna(db.getAllSatNomeInCurrentDB()).toString());
        Cursor c = db.getSatObjectFromSatNameFromDB("ISS (ZARYA)");
        assertTrue(c.moveToFirst());
        assertTrue(c.getString(1).startsWith("1 25544U 98067A   26345."));
        assertEquals("0", c.getString(4));
        c.close();
        assertTrue(colonna(db.getSatInfoFromSatNameFromDB("ISS (ZARYA)")).get(0).contains("Zarya"));
        db.close();
    }

    @Test
    public void unaCopiaFallitaArrivaAlChiamanteEIlProssimoAvvioRicopia() throws Exception {
        DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
        // Places a symbolic link into the missing folder "manca" where each file should go, so
        // writing it fails. createDataBase must then throw a RuntimeException whose cause is the
        // IOException, and fail(nome) reports which file was not reported.
        for (String nome : new String[]{"satDB.db", "maps.sqlite"}) {
            // a place the copy can't write: a link into a folder that isn't there
            Files.createSymbolicLink(Paths.get(db.getLocalPath(), nome), Paths.get(db.getLocalPath(), "manca", nome));
            try {
                db.createDataBase();
                fail(nome);
            } catch (RuntimeException e) {
                assertTrue(e.getCause() instanceof IOException);
            }
        }
        // After both failures, a normal start must still read the catalogue and must leave a
        // non-empty maps.sqlite, so the next start copies again.
        db = apreDB();
        assertEquals("[ISS (ZARYA)]", colonna(db.getAllSatNomeInCurrentDB()).toString());
        db.close();
        assertTrue(new File(db.getLocalPath(), "maps.sqlite").length() > 0);
    }

    @Test
    public void leModificheSopravvivonoAiSecondiAvvii() {
        DataBaseHelper db = apreDB();
        // Five kinds of change made in one session: a selection, a custom TLE, a download time and
        // a new current list.
        db.setSatSelectedFromNameDB("HST");
        db.inserisciCustomTleSatInDB("MIO", "1 x", "2 x", "My TLE", "", "99999", "2");
        db.inserisciJdTimeDownloadInDB("c2461385.5");
        db.eliminaContenutoSatCurrent();
        db.inserisciNomeSatInCurrentDB("HST");
        db.close();
        // the second start creates the helper's own file (onCreate), the third finds it
        apreDB().close();
        // The third start must read back every change made in the first session.
        db = apreDB();
        assertEquals("[MIO]", colonna(db.getAllSatNomeTleManualFromDB()).toString());
        assertEquals("[c2461385.5]", colonna(db.getDownloadJdTime()).toString());
        assertEquals("[HST]", colonna(db.getAllSatNomeInCurrentDB()).toString());
        Cursor c = db.getSatObjectFromSatNameFromDB("HST");
        assertTrue(c.moveToFirst());
        // Column 3 is 1 for the satellite chosen by setSatSelectedFromNameDB.
        assertEquals(1, c.getInt(3));
        c.close();
        // the old "c" row is replaced by the next download's one
        db.removeSingleDataFromTableDownload("c2461385.5");
        // After the removal the download table is empty.
        assertEquals(0, colonna(db.getDownloadJdTime()).size());
        db.close();
    }

    @Test
    public void categorieIridiumStelleEMagnitudiniSpedite() {
        DataBaseHelper db = apreDB();
        ArrayList<String> prime = colonna(db.getAllPrimaCatInDB());
        assertTrue(prime.contains("Special-Interest") && prime.contains("Navigation") && prime.contains("Scientific"));
        ArrayList<String> seconde = colonna(db.getAllSecondaCatInDB("Communications"));
        assertTrue(seconde.contains("Geostationary") && seconde.contains("Molniya") && seconde.contains("Iridium"));
        // The Iridium subcategory has 3 rows. The same 3 come back by NORAD id for Space-Track.
        assertEquals(3, colonna(db.getAllSatObjectFromSecondaCatFromDB("Iridium")).size());
        // PassIridium: names with [+] from Celestrak, the same rows by NORAD id for Space-Track
        for (String nome : colonna(db.getAllIridiumSatFromDB())) assertTrue(nome.contains("[+]"));
        assertEquals(3, colonna(db.getFleetForSpaceTrack("Iridium active for PassIridium")).size());

        // every end of every constellation segment is a star of the table, read as CompassView reads it
        Set<Long> stelle = new HashSet<>();
        Cursor c = db.getAllStarsInDB();
        while (c.moveToNext()) {
            // Column 0 is parsed as a double and cut to a long, to compare with the segment ends.
            // Columns 1 and 5 are only parsed, so a non-numeric value throws NumberFormatException
            // and fails the test.
            stelle.add((long) Double.parseDouble(c.getString(0)));
            Double.parseDouble(c.getString(1));
            Double.parseDouble(c.getString(5));
        }
        c.close();
        for (Constellations k : Constellations.values()) {
            for (Constellations.ConstellationSegment s : k.getConstellationSegments()) {
                assertTrue(k + " " + s.getStart(), stelle.contains(s.getStart()));
                assertTrue(k + " " + s.getEnd(), stelle.contains(s.getEnd()));
            }
        }

        Cursor iss = db.getSatObjectFromSatNameFromDB("ISS (ZARYA)");
        iss.moveToFirst();
        // Builds the satellite from the row's name and two TLE lines. The two parts of the
        // designation it derives are the keys of the magnitude lookup.
        String[] sigla = new SatelliteSilvio(iss.getString(0), iss.getString(1), iss.getString(2)).getIntlSiglaForMagnitude();
        iss.close();
        Cursor m = db.getMagnitudeDataFromDb(sigla[0], sigla[1]);
        assertTrue(m.moveToFirst());
        // Column 3 of the ISS magnitude row must be exactly 399.05, within 1e-9.
        assertEquals(399.05, m.getDouble(3), 1e-9);
        m.close();
        db.close();
    }

    @Test
    public void lArchivioDelleMappeHaLeTessereCheLaMappaChiede() throws Exception {
        DataBaseHelper db = apreDB();
        // The helper is closed before the same folder's maps.sqlite is opened as an osmdroid
        // archive.
        db.close();
        DatabaseFileArchive archivio = DatabaseFileArchive.getDatabaseFileArchive(new File(db.getLocalPath() + "maps.sqlite"));
        // the home map's tile source; Rome at its start zoom 4 and at the zooms it allows
        XYTileSource wikimedia = new XYTileSource("wikimedia", 0, 6, 256, ".png", new String[]{});
        TileSystem ts = new TileSystemWebMercator();
        for (int z = 3; z <= 6; z++) {
            // Web Mercator tile of Rome (12.5 E, 41.9 N). At zoom 4 the grid is 16 by 16: x =
            // floor((12.5 + 180) / 360 × 16) = 8 and y = floor(5.95) = 5, so tile 4/8/5 must be in
            // the archive.
            long tessera = MapTileIndex.getTileIndex(z, ts.getTileXFromLongitude(12.5, z), ts.getTileYFromLatitude(41.9, z));
            assertNotNull("zoom " + z, archivio.getImage(wikimedia, tessera));
        }
        archivio.close();
    }
}
