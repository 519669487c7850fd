package sil.satorbit;

import android.app.Activity;
import android.database.Cursor;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.google.android.gms.security.ProviderInstaller;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import org.glob3.mobile.specific.G3MWidget_Android;
import sil.SGP4.silvio.SatelliteSilvio;
import sil.database.DataBaseHelper;

/**
 * Activity that shows one satellite fleet at a time on the globe. Each loader below replaces the
 * whole fleet, re-plots it and updates the title.
 */
public class MainActivity3D extends Activity
implements
PopupMenu.OnMenuItemClickListener,
ProviderInstaller.ProviderInstallListener {
    
    /**
     * Every loader queues its drawing work through this widget's renderer thread rather than
     * drawing from the calling thread.
     */
    G3MWidget_Android globeWidget;
    
    /**
     * Emptied and refilled by every loader. Only the emptying step in this file holds the activity
     * lock.
     */
    Set<SatelliteSilvio> satellites;

    private TextView txtTitolo;
    
    /**
     * Reassigned by each loader through apreDB() and closed once a fleet has been read, so it
     * should not be reused after a load.
     */
    DataBaseHelper dbHelper=null;    
    
    /**
     * Cleared by every row a loader reads, so any fleet with at least one row leaves it false.
     */
    boolean firstInstallation=false;
    
    /**
     * Set to true only after a fleet with at least one row has been read and plotted. Nothing in
     * this file sets it back to false.
     */
    boolean fleetLoaded2=false;
    
    /**
     * True when the last query returned fewer than 16 rows. For example, 15 rows gives true and 16
     * rows gives false.
     */
    boolean smallFleet=false;
    
    /**
     * Loads the fleet that matches fleetName through the Spacetrack query and uses the same string
     * in the title. All the loaders below follow these same steps. Only the query, the plotting
     * call and the title text change.
     */
    private void getFLEET4Spacetrack(final String fleetName){
        
        impostaTabellaSenzaSpeed();
        
        
        // The current track and mark are removed on the renderer thread before the set is emptied,
        // so the old selection is not left on the globe.
        globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(cancellaSatTrackAndMarkCorrente(), true);
        
        
        Iterator<SatelliteSilvio> iterator;
        // The set is emptied while holding the activity lock, so code that also locks on this
        // activity sees either the old fleet or an empty set. It never sees a half-cleared one.
        synchronized (this)
        {
            iterator = satellites.iterator();
            while (iterator.hasNext()) {
                SatelliteSilvio satiesimo = iterator.next();             
                iterator.remove();
            }
        }
        //ORA DEVO RICARICRE I SATELLITI

        dbHelper=apreDB();
        // Each row must hold the name in column 0 and the two TLE lines in columns 1 and 2. The
        // loop below reads them by position.
        Cursor c = dbHelper.getFleetForSpaceTrack(fleetName);
        // The size threshold is decided from the row count before any row is read, and it is reset
        // on every load.
        if (c.getCount()<16) smallFleet=true;else smallFleet=false;
        // On an empty result nothing is added or drawn. The title and fleetLoaded2 also keep their
        // previous values, although the set has already been emptied.
        if (c.moveToFirst()) {
            do {
                firstInstallation=false;

                String NAME=c.getString(0);
                String TLE1=c.getString(1);
                String TLE2=c.getString(2);

                SatelliteSilvio aku1_ = new SatelliteSilvio (NAME,TLE1,TLE2);
                // Each satellite is stamped with the Julian date of the moment it was created. A
                // new Date is taken per row, so satellites in one fleet can differ by the time the
                // loop takes.
                aku1_.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(new Date()));
                add_elencoSat(aku1_);

            } while(c.moveToNext()); // Spostiamoci sul nex
            // The cursor and helper are closed only after the last row has been turned into a
            // satellite, because the loop reads from both.
            c.close();
            dbHelper.close();

            //ORA DEVO DISEGNARLI TUTTI

            globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(addMarksFleet (), true);

            // This flag is raised before the title is queued for the UI thread.
            fleetLoaded2=true;

            // Changes to the UI can only be performed in the main thread
            // unless you call this: Runs the specified action on the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The size is read when the UI thread runs this, not when it is queued.
                    txtTitolo.setText("(" + satellites.size()+" Sat) "+fleetName);
                }
            });                

        }
    }    
    
    /**
     * Loads the "Iridium NEXT" category. It is the only title that puts the fleet name before the
     * count.
     */
    private void getIRIDIUMNextFleet(){
        
        impostaTabellaSenzaSpeed();
        
        
        globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(cancellaSatTrackAndMarkCorrente(), true);
        
        
        Iterator<SatelliteSilvio> iterator;
        synchronized (this)
        {
            iterator = satellites.iterator();
            while (iterator.hasNext()) {
                SatelliteSilvio satiesimo = iterator.next();             
                iterator.remove();
            }
        }
        //ORA DEVO RICARICRE I SATELLITI

        dbHelper=apreDB();
        // The category string must match the stored category exactly, since it is the only filter.
        Cursor c = dbHelper.getAllSatObjectFromSecondaCatFromDB("Iridium NEXT");
        if (c.getCount()<16) smallFleet=true;else smallFleet=false;
        if (c.moveToFirst()) {
            do {
                firstInstallation=false;

                String NAME=c.getString(0);
                String TLE1=c.getString(1);
                String TLE2=c.getString(2);

                SatelliteSilvio aku1_ = new SatelliteSilvio (NAME,TLE1,TLE2);
                aku1_.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(new Date()));
                add_elencoSat(aku1_);

            } while(c.moveToNext()); // Spostiamoci sul nex
            c.close();
            dbHelper.close();

            //ORA DEVO DISEGNARLI TUTTI

            globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(addMarksFleet (), true);

            fleetLoaded2=true;

            // Changes to the UI can only be performed in the main thread
            // unless you call this: Runs the specified action on the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    txtTitolo.setText("Iridium NEXT (" + satellites.size()+" Sat)");
                }
            });                

        }
    }    
        
    /**
     * Loads the "Globalstar" category, following the same steps as getFLEET4Spacetrack.
     */
    private void getGLOBALSTARFleet(){
        
        impostaTabellaSenzaSpeed();
        
        
        globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(cancellaSatTrackAndMarkCorrente(), true);
        
        
        Iterator<SatelliteSilvio> iterator;
        synchronized (this)
        {
            iterator = satellites.iterator();
            while (iterator.hasNext()) {
                SatelliteSilvio satiesimo = iterator.next();             
                iterator.remove();
            }
        }
        //ORA DEVO RICARICRE I SATELLITI

        dbHelper=apreDB();
        // The category name is passed verbatim to the secondary-category query.
        Cursor c = dbHelper.getAllSatObjectFromSecondaCatFromDB("Globalstar");
        if (c.getCount()<16) smallFleet=true;else smallFleet=false;
        if (c.moveToFirst()) {
            do {
                firstInstallation=false;

                String NAME=c.getString(0);
                String TLE1=c.getString(1);
                String TLE2=c.getString(2);

                SatelliteSilvio aku1_ = new SatelliteSilvio (NAME,TLE1,TLE2);
                aku1_.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(new Date()));
                add_elencoSat(aku1_);

            } while(c.moveToNext()); // Spostiamoci sul nex
            c.close();
            dbHelper.close();

            //ORA DEVO DISEGNARLI TUTTI

            globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(addMarksFleet (), true);

            fleetLoaded2=true;

            // Changes to the UI can only be performed in the main thread
            // unless you call this: Runs the specified action on the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    txtTitolo.setText("(" + satellites.size()+" Sat) Globalstar");
                }
            });                

        }
    }    
    
    /**
     * Loads the "Amateur Radio" category, following the same steps as getFLEET4Spacetrack.
     */
    private void getAMATEURRADIOFleet(){
        
        impostaTabellaSenzaSpeed();
        
        
        globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(cancellaSatTrackAndMarkCorrente(), true);
        
        
        Iterator<SatelliteSilvio> iterator;
        synchronized (this)
        {
            iterator = satellites.iterator();
            while (iterator.hasNext()) {
                SatelliteSilvio satiesimo = iterator.next();             
                iterator.remove();
            }
        }
        //ORA DEVO RICARICRE I SATELLITI

        dbHelper=apreDB();
        // The category name is passed verbatim to the secondary-category query.
        Cursor c = dbHelper.getAllSatObjectFromSecondaCatFromDB("Amateur Radio");
        if (c.getCount()<16) smallFleet=true;else smallFleet=false;
        if (c.moveToFirst()) {
            do {
                firstInstallation=false;

                String NAME=c.getString(0);
                String TLE1=c.getString(1);
                String TLE2=c.getString(2);

                SatelliteSilvio aku1_ = new SatelliteSilvio (NAME,TLE1,TLE2);
                aku1_.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(new Date()));
                add_elencoSat(aku1_);

            } while(c.moveToNext()); // Spostiamoci sul nex
            c.close();
            dbHelper.close();

            //ORA DEVO DISEGNARLI TUTTI

            globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(addMarksFleet (), true);


            fleetLoaded2=true;

            // Changes to the UI can only be performed in the main thread
            // unless you call this: Runs the specified action on the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    txtTitolo.setText("(" + satellites.size()+" Sat) Amateur Radio");
                }
            });                

        }
    }    

    /**
     * Loads the "NOAA" category. The title shows "Noaa" rather than the query string.
     */
    private void getNOAAFleet(){
        
        impostaTabellaSenzaSpeed();
        
        
        globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(cancellaSatTrackAndMarkCorrente(), true);
        
        
        Iterator<SatelliteSilvio> iterator;
        synchronized (this)
        {
            iterator = satellites.iterator();
            while (iterator.hasNext()) {
                SatelliteSilvio satiesimo = iterator.next();             
                iterator.remove();
            }
        }
        //ORA DEVO RICARICRE I SATELLITI

        dbHelper=apreDB();
        // The category name is passed verbatim to the secondary-category query.
        Cursor c = dbHelper.getAllSatObjectFromSecondaCatFromDB("NOAA");
        if (c.getCount()<16) smallFleet=true;else smallFleet=false;
        if (c.moveToFirst()) {
            do {
                firstInstallation=false;

                String NAME=c.getString(0);
                String TLE1=c.getString(1);
                String TLE2=c.getString(2);

                SatelliteSilvio aku1_ = new SatelliteSilvio (NAME,TLE1,TLE2);
                aku1_.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(new Date()));
                add_elencoSat(aku1_);

            } while(c.moveToNext()); // Spostiamoci sul nex
            c.close();
            dbHelper.close();

            //ORA DEVO DISEGNARLI TUTTI

            globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(addMarksFleet (), true);

            fleetLoaded2=true;

            // Changes to the UI can only be performed in the main thread
            // unless you call this: Runs the specified action on the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    txtTitolo.setText("(" + satellites.size()+" Sat) Noaa");
                }
            });                

        }
    }    
        
    /**
     * Loads the Navy navigation category. The title shortens it to "Navy".
     */
    private void getNAVYFleet(){
        
        impostaTabellaSenzaSpeed();
        
        
        globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(cancellaSatTrackAndMarkCorrente(), true);
        
        
        Iterator<SatelliteSilvio> iterator;
        synchronized (this)
        {
            iterator = satellites.iterator();
            while (iterator.hasNext()) {
                SatelliteSilvio satiesimo = iterator.next();             
                iterator.remove();
            }
        }
        //ORA DEVO RICARICRE I SATELLITI

        dbHelper=apreDB();
        // The full category text, with the parenthesised abbreviation, is the filter, so it must
        // match character for character.
        Cursor c = dbHelper.getAllSatObjectFromSecondaCatFromDB("Navy Navigation Satellite System (NNSS)");
        if (c.getCount()<16) smallFleet=true;else smallFleet=false;
        if (c.moveToFirst()) {
            do {
                firstInstallation=false;

                String NAME=c.getString(0);
                String TLE1=c.getString(1);
                String TLE2=c.getString(2);

                SatelliteSilvio aku1_ = new SatelliteSilvio (NAME,TLE1,TLE2);
                aku1_.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(new Date()));
                add_elencoSat(aku1_);

            } while(c.moveToNext()); // Spostiamoci sul nex
            c.close();
            dbHelper.close();

            //ORA DEVO DISEGNARLI TUTTI

            globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(addMarksFleet (), true);
            fleetLoaded2=true;

            // Changes to the UI can only be performed in the main thread
            // unless you call this: Runs the specified action on the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    txtTitolo.setText("(" + satellites.size()+" Sat) Navy");
                }
            });                

        }
    }    
        
    /**
     * Loads the "CubeSats" category, following the same steps as getFLEET4Spacetrack.
     */
    private void getCUBESATSFleet(){
        
        impostaTabellaSenzaSpeed();
        

        globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(cancellaSatTrackAndMarkCorrente(), true);


        Iterator<SatelliteSilvio> iterator;
        synchronized (this)
        {
            iterator = satellites.iterator();
            while (iterator.hasNext()) {
                SatelliteSilvio satiesimo = iterator.next();             
                iterator.remove();
            }
        }
        //ORA DEVO RICARICRE I SATELLITI

        dbHelper=apreDB();
        // The category name is passed verbatim to the secondary-category query.
        Cursor c = dbHelper.getAllSatObjectFromSecondaCatFromDB("CubeSats");
        if (c.getCount()<16) smallFleet=true;else smallFleet=false;
        if (c.moveToFirst()) {
            do {
                firstInstallation=false;

                String NAME=c.getString(0);
                String TLE1=c.getString(1);
                String TLE2=c.getString(2);

                SatelliteSilvio aku1_ = new SatelliteSilvio (NAME,TLE1,TLE2);
                aku1_.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(new Date()));
                add_elencoSat(aku1_);

            } while(c.moveToNext()); // Spostiamoci sul nex
            c.close();
            dbHelper.close();
            
            //ORA DEVO DISEGNARLI TUTTI
            globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(addMarksFleet (), true);
            fleetLoaded2=true;

            // Changes to the UI can only be performed in the main thread
            // unless you call this: Runs the specified action on the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    txtTitolo.setText("(" + satellites.size()+" Sat) CubeSats");
                }
            });                
            
        }
    } 
        
    
    /**
     * Loads the OneWeb fleet. Its own query method is used, and "Other Active Satellites" is
     * passed as its argument.
     */
    private void getONEWEBFleet(){
        
        impostaTabellaSenzaSpeed();
        
        globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(cancellaSatTrackAndMarkCorrente(), true);
        
        
        Iterator<SatelliteSilvio> iterator;
        synchronized (this)
        {
            iterator = satellites.iterator();
            while (iterator.hasNext()) {
                SatelliteSilvio satiesimo = iterator.next();             
                iterator.remove();
            }
        }
        //ORA DEVO RICARICRE I SATELLITI

        dbHelper=apreDB();
        // The selection depends on getAllSatObjectFromOneWebDB, not on the category string alone.
        // The Starlink loader passes the same string.
        Cursor c = dbHelper.getAllSatObjectFromOneWebDB("Other Active Satellites");
        if (c.getCount()<16) smallFleet=true;else smallFleet=false;
        if (c.moveToFirst()) {
            do {
                firstInstallation=false;

                String NAME=c.getString(0);
                String TLE1=c.getString(1);
                String TLE2=c.getString(2);

                SatelliteSilvio aku1_ = new SatelliteSilvio (NAME,TLE1,TLE2);
                aku1_.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(new Date()));
                add_elencoSat(aku1_);

            } while(c.moveToNext()); // Spostiamoci sul nex
            c.close();
            dbHelper.close();

            //ORA DEVO DISEGNARLI TUTTI
            globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(addMarksFleet (), true);
            fleetLoaded2=true;

            // Changes to the UI can only be performed in the main thread
            // unless you call this: Runs the specified action on the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    txtTitolo.setText("(" + satellites.size()+" Sat) OneWeb");
                }
            });                

        }
    }    
    
    /**
     * Loads the Starlink fleet through its own query method, following the same steps as the
     * others.
     */
    private void getSTARLINKFleet(){
        
        impostaTabellaSenzaSpeed();
        
        
        globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(cancellaSatTrackAndMarkCorrente(), true);

        Iterator<SatelliteSilvio> iterator;
        synchronized (this)
        {
            iterator = satellites.iterator();
            while (iterator.hasNext()) {
                SatelliteSilvio satiesimo = iterator.next();             
                iterator.remove();
            }
        }
        //ORA DEVO RICARICRE I SATELLITI

        dbHelper=apreDB();
            // The same category string as OneWeb, so the Starlink query method decides which
            // satellites come back.
            Cursor c = dbHelper.getAllSatObjectFromStarLinkDB("Other Active Satellites");
            if (c.getCount()<16) smallFleet=true;else smallFleet=false;
            if (c.moveToFirst()) {
                do {
                    firstInstallation=false;

                    String NAME=c.getString(0);
                    String TLE1=c.getString(1);
                    String TLE2=c.getString(2);

                    SatelliteSilvio aku1_ = new SatelliteSilvio (NAME,TLE1,TLE2);
                    aku1_.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(new Date()));
                    add_elencoSat(aku1_);

                } while(c.moveToNext()); // Spostiamoci sul nex
                c.close();
                dbHelper.close();

                //ORA DEVO DISEGNARLI TUTTI
                globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(addMarksFleet (), true);

                fleetLoaded2=true;

                // Changes to the UI can only be performed in the main thread
                // unless you call this: Runs the specified action on the UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        txtTitolo.setText("(" + satellites.size()+" Sat) StarLink");
                    }
                });                

            }

   }    

    
    /**
     * Loads the "Miscellaneous Military" category.
     */
    private void getMILITARYFleet(){
        
        impostaTabellaSenzaSpeed();
        
        globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(cancellaSatTrackAndMarkCorrente(), true);

        Iterator<SatelliteSilvio> iterator;
        synchronized (this)
        {
            iterator = satellites.iterator();
            while (iterator.hasNext()) {
                SatelliteSilvio satiesimo = iterator.next();             
                iterator.remove();
            }
        }
        //ORA DEVO RICARICRE I SATELLITI

        dbHelper=apreDB();
        Cursor c = dbHelper.getAllSatObjectFromSecondaCatFromDB("Miscellaneous Military");
        if (c.getCount()<16) smallFleet=true;else smallFleet=false;
        if (c.moveToFirst()) {
            do {
                firstInstallation=false;

                String NAME=c.getString(0);
                String TLE1=c.getString(1);
                String TLE2=c.getString(2);

                SatelliteSilvio aku1_ = new SatelliteSilvio (NAME,TLE1,TLE2);
                aku1_.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(new Date()));
                // Unlike the other loaders, rows go straight into the set here rather than through
                // add_elencoSat.
                satellites.add(aku1_);

            } while(c.moveToNext()); // Spostiamoci sul nex
            c.close();
            dbHelper.close();

            //ORA DEVO DISEGNARLI TUTTI
            globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(addMarksFleet (), true);

            fleetLoaded2=true;

            // Changes to the UI can only be performed in the main thread
            // unless you call this: Runs the specified action on the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    txtTitolo.setText("(" + satellites.size() + " Sat) Military");
                }
            });                

        }
    }    
    
    /**
     * Loads every satellite whose name matches "SENTINEL" through the name-based query.
     */
    private void getSENTINELFleet(){
        
        impostaTabellaSenzaSpeed();
        globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(cancellaSatTrackAndMarkCorrente(), true);
        
        Iterator<SatelliteSilvio> iterator;
        synchronized (this)
        {
            iterator = satellites.iterator();
            while (iterator.hasNext()) {
                SatelliteSilvio satiesimo = iterator.next();             
                iterator.remove();
            }
        }
        //ORA DEVO RICARICRE I SATELLITI

        dbHelper=apreDB();
        // The filter is by satellite name, not by category, so the result depends on how names are
        // stored.
        Cursor c = dbHelper.getAllSatWithSpecificNameFromDB("SENTINEL");
        if (c.getCount()<16) smallFleet=true;else smallFleet=false;
        if (c.moveToFirst()) {
            do {
                firstInstallation=false;

                String NAME=c.getString(0);
                String TLE1=c.getString(1);
                String TLE2=c.getString(2);

                SatelliteSilvio aku1_ = new SatelliteSilvio (NAME,TLE1,TLE2);
                aku1_.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(new Date()));
                add_elencoSat(aku1_);

            } while(c.moveToNext()); // Spostiamoci sul nex
            c.close();
            dbHelper.close();

            //ORA DEVO DISEGNARLI TUTTI
            globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(addMarksFleet (), true);
            fleetLoaded2=true;
            // Changes to the UI can only be performed in the main thread
            // unless you call this: Runs the specified action on the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    txtTitolo.setText("(" + satellites.size()+" Sat) Sentinel");
                }
            });                

        }
    }    
    
    
    
    /**
     * Loads every satellite whose name matches "PROBA" through the name-based query.
     */
    private void getPROBAFleet(){
        
        impostaTabellaSenzaSpeed();
        globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(cancellaSatTrackAndMarkCorrente(), true);
        
        
        Iterator<SatelliteSilvio> iterator;
        synchronized (this)
        {
            iterator = satellites.iterator();
            while (iterator.hasNext()) {
                SatelliteSilvio satiesimo = iterator.next();             
                iterator.remove();
            }
        }
        //ORA DEVO RICARICRE I SATELLITI

        dbHelper=apreDB();
        // The filter is by satellite name, not by category.
        Cursor c = dbHelper.getAllSatWithSpecificNameFromDB("PROBA");
        if (c.getCount()<16) smallFleet=true;else smallFleet=false;
        if (c.moveToFirst()) {
            do {
                firstInstallation=false;

                String NAME=c.getString(0);
                String TLE1=c.getString(1);
                String TLE2=c.getString(2);

                SatelliteSilvio aku1_ = new SatelliteSilvio (NAME,TLE1,TLE2);
                aku1_.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(new Date()));
                add_elencoSat(aku1_);

            } while(c.moveToNext()); // Spostiamoci sul nex
            c.close();
            dbHelper.close();

            //ORA DEVO DISEGNARLI TUTTI
            globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(addMarksFleet (), true);
            fleetLoaded2=true;
            // Changes to the UI can only be performed in the main thread
            // unless you call this: Runs the specified action on the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    txtTitolo.setText("(" + satellites.size()+" Sat) Proba");
                }
            });                

        }
    }    
    
    
    
    /**
     * Loads every satellite whose name matches "COSMO-SKYMED" through the name-based query.
     */
    private void getSKYMEDFleet(){
        
        impostaTabellaSenzaSpeed();
        globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(cancellaSatTrackAndMarkCorrente(), true);
        
        Iterator<SatelliteSilvio> iterator;
        synchronized (this)
        {
            iterator = satellites.iterator();
            while (iterator.hasNext()) {
                SatelliteSilvio satiesimo = iterator.next();             
                iterator.remove();
            }
        }
        //ORA DEVO RICARICRE I SATELLITI

        dbHelper=apreDB();
        // The filter is by satellite name, so the hyphen in "COSMO-SKYMED" has to match the stored
        // names.
        Cursor c = dbHelper.getAllSatWithSpecificNameFromDB("COSMO-SKYMED");
        if (c.getCount()<16) smallFleet=true;else smallFleet=false;
        if (c.moveToFirst()) {
            do {
                firstInstallation=false;

                String NAME=c.getString(0);
                String TLE1=c.getString(1);
                String TLE2=c.getString(2);

                SatelliteSilvio aku1_ = new SatelliteSilvio (NAME,TLE1,TLE2);
                aku1_.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(new Date()));
                add_elencoSat(aku1_);

            } while(c.moveToNext()); // Spostiamoci sul nex
            c.close();
            dbHelper.close();

            //ORA DEVO DISEGNARLI TUTTI
            globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(addMarksFleet (), true);
            fleetLoaded2=true;
            // Changes to the UI can only be performed in the main thread
            // unless you call this: Runs the specified action on the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    txtTitolo.setText("(" + satellites.size()+" Sat) Cosmo-SkyMed");
                }
            });                

        }

     
    } 
    
    
}
