package sil.satorbit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.google.android.gms.security.ProviderInstaller;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.glob3.mobile.generated.URL;
import org.glob3.mobile.specific.G3MWidget_Android;
import sil.SGP4.silvio.SatelliteSilvio;
import sil.database.DataBaseHelper;

public class MainActivity3D extends Activity
   implements PopupMenu.OnMenuItemClickListener, ProviderInstaller.ProviderInstallListener {

  G3MWidget_Android globeWidget;

  ListView deleteList;

  TextView infoText;
  private TextView txtTitolo;

  Cursor cursor;

  DataBaseHelper dbHelper = null;

  boolean firstInstallation = false;

  Set<SatelliteSilvio> satellites;

  final URL homeIconUrl = new URL("file:///ic_casa_red_small.png");

  boolean fleetLoaded2 = false;

  boolean smallFleet = false;


  @SuppressWarnings("unused")
  private void getFleetFrom2ndCat(final String category) {
    /**
       Carica una determinata categoria di satelliti.
     
     */

    impostaTabellaSenzaSpeed();

    // The current track and mark are cleared on the renderer thread before the set is emptied and
    // refilled.
    globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(cancellaSatTrackAndMarkCorrente(), true);
    
    // Holds the lock on this activity while emptying the set, removing each entry through the
    // iterator so the loop does not fail with a concurrent modification.
    synchronized (this) {
      for (Iterator<SatelliteSilvio> iterator = satellites.iterator(); iterator.hasNext(); ) {
        SatelliteSilvio sat = iterator.next();
        iterator.remove();
      }
    }

        dbHelper = apreDB();
        
        Cursor cursor2 = dbHelper.getAllSatObjectFromSecondaCatFromDB(category);
        
        // Fewer than 16 rows counts as a small fleet: 15 rows gives true, 16 gives false.
        if (cursor2.getCount()<16) smallFleet = true;
        else smallFleet = false;
        
        // On an empty category nothing below runs, so the title and fleetLoaded2 keep their
        // previous values.
        if (cursor2.moveToFirst()) {
          do {
            firstInstallation = false;
            SatelliteSilvio sat = new SatelliteSilvio(
               cursor2.getString(0),
               cursor2.getString(1),
               cursor2.getString(2));
            sat.setTimeOnBoardInJD(SatelliteSilvio.getJDofDateObject(new Date()));

            add_elencoSat(sat);
          } while (cursor2.moveToNext());

          cursor2.close();
          dbHelper.close();
          
          // Marks are added only after the loop has filled the whole set.
          globeWidget.getG3MContext().getThreadUtils().invokeInRendererThread(addMarksFleet(), true);
          
          fleetLoaded2 = true;
    
          // The title is set on the UI thread, formatted as "(N Sat) " followed by the category
          // name.
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              txtTitolo.setText("("+satellites.size()+" Sat) " + category);
            }
          });

        }
      
      
    
  }

  public ArrayList<String> getAllSatNomeFromDB() {
    // Opens a cursor with the names of all satellites in the db
    dbHelper = apreDB();
    cursor = dbHelper.getAllSatNome();
    ArrayList<String> satNomi = new ArrayList<String>();

    // We use the cursor (we call it cursor) to access our database
    if (cursor.moveToFirst()) {

      do {
        String item_temp = cursor.getString(0);
        // We skip entries if there are repeated names
        if (!satNomi.contains(item_temp)) {
          satNomi.add(item_temp);
        }
      } while (cursor.moveToNext());
    }

    cursor.close();
    dbHelper.close();

    return satNomi;
  }
  
  

  private class SatDeleteAdapter extends ArrayAdapter<SatelliteSilvio>
     implements Filterable {

    private List<SatelliteSilvio> items;

    public SatDeleteAdapter(Context context, int textViewResourceId,
                            List<SatelliteSilvio> objects) {
      super(context, textViewResourceId, objects);
      // The adapter reads the list it was given, so later changes to that list appear in it.
      items = objects;
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public SatelliteSilvio getItem(int i) {
      return items.get(i);
    }


    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      if (items.size()==0) {
        deleteList.setVisibility(View.INVISIBLE);
      }
      else {
        deleteList.setVisibility(View.VISIBLE);
      }
      
      // A new row is inflated on every call, and convertView is never reused.
      convertView = getLayoutInflater().inflate(
         R.layout.delete_3d_item, null);

      TextView txtSatDescrizione = (TextView) convertView.findViewById(R.id.txtSatDescrizione);
      String callSign = items.get(position).getNome();
      txtSatDescrizione.setText(callSign);

      return convertView;
    }

  }

  public enum TleSource {
    CELESTRACK, SPACETRACK
  }

  @Override
  public void onProviderInstalled() {

  }

}
