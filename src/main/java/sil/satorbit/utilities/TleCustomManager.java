/*
 * Shows a list of the satellite names returned by the database's manual-TLE query, loaded once in
 * onCreate into tleManualArray. That list feeds SatTleManualAdapter. Tapping a row asks for
 * confirmation; a yes deletes that satellite's custom TLE in the database, removes the name from
 * the list and from the FavouriteSatListManagement list over the "IMPOSTAZIONI" preferences. The
 * delete action, reached from either the popup or the options menu, does the same for every name
 * at once. Each database access opens a helper through apreDB and closes it straight after. The
 * toolbar handlers finish the screen, some of them first starting the compass or search screen.
 */
package sil.satorbit.utilities;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import sil.database.DataBaseHelper;
import sil.satorbit.R;
import sil.satorbit.SatCompassActivity;

/* ************************************************************************************************************ */
/**
 *  manager for custom TLE
 */
/* ************************************************************************************************************ */
public class TleCustomManager extends ListActivity implements PopupMenu.OnMenuItemClickListener, Serializable

{

  /**
   * Private "IMPOSTAZIONI" preferences, assigned at the end of onCreate; the delete handlers read
   * it, and they can only run after onCreate has finished.
   */
  SharedPreferences preferences;
  ListView listView;
  /**
   * Shared by onCreate and getAllPrimaCatInDB; each overwrites it and closes it before returning.
   */
  Cursor cursor;
  /**
   * Backing list shared with the adapter; after any change, call adapter.notifyDataSetChanged so
   * the rows match.
   */
  private ArrayList<String> tleManualArray = new ArrayList<String>();
  SatTleManualAdapter adapter;
  /**
   * Overwritten by every apreDB call; callers close it when they are done.
   */
  DataBaseHelper dbHelper = null;

  private class SatTleManualAdapter extends ArrayAdapter<String> implements Filterable
  {
    private ArrayList<String> items;

    /**
     * Keeps the same list object that the activity passes in, so getCount and getItem read
     * tleManualArray directly.
     */
    public SatTleManualAdapter( Context context, int textViewResourceId, ArrayList<String> items )
    {
      super( context, textViewResourceId, items );
      this.items = items;
    }

    @Override
    public int getCount()
    {
      return items.size();
    }

    @Override
    public String getItem( int position )
    {
      return items.get( position );
    }

    @Override
    public View getView( final int position, View convertView, ViewGroup parent )
    {
      View v = null;
      // Inflates a new row on every call; convertView is not reused.
      v = getLayoutInflater().inflate( R.layout.sat_browser_item, null );
      final TextView testoItem = (TextView) v.findViewById( R.id.txtDescrizione );
      final String itemSelected = items.get( position );
      // The null check covers a row layout that has no txtDescrizione view.
      if( testoItem != null )
        testoItem.setText( itemSelected );
      // Each row handles its own clicks here, rather than through the ListView item listener.
      v.setOnClickListener( new View.OnClickListener()
      {
        @Override
        public void onClick( View arg0 )
        {
           dialogoSiNo(items.get( position ));
           // dialog.show returns at once, so this refresh runs before the user answers; the list
           // only changes in the yes handler.
           SatTleManualAdapter.this.notifyDataSetChanged();
        }
      } );
      return v;
    }

    // asks for confirmation before removing the custom TLE of the given satellite
    private void dialogoSiNo( final String satName )
    {
      final Dialog dialog = new Dialog( TleCustomManager.this );
      dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
      dialog.setContentView( R.layout.my_dialog);
      // Message is "Satellite: " followed by the name and the localized dialog_remove text.
      String tesTxt = "Satellite: "+ satName + getResources().getString( R.string.dialog_remove );
      TextView testoDialog = (TextView)dialog.findViewById( R.id.txtMyDialog );
      testoDialog.setText( tesTxt );

      final Button yes = (Button)dialog.findViewById( R.id.btnDialogOK);
      yes.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick( View arg0 )
        {
          // Deletes from the database first, then drops the first equal name from the list and
          // refreshes. Then it removes the name from the favourites list and closes the dialog.
          dbHelper=apreDB();
          dbHelper.rimuoviCustomTleFromNomeInSatellite(satName);
          dbHelper.close();
          tleManualArray.remove( satName );
          adapter.notifyDataSetChanged();
          FavouriteSatListManagement satManag = new FavouriteSatListManagement( preferences );
          satManag.rimuoveSingoloElemento( satName );
          dialog.dismiss();
        }
      });
      // Cancel only closes the dialog, leaving the database and list unchanged.
      Button no = (Button)dialog.findViewById( R.id.btnDialogAnnulla );
      no.setOnClickListener( new View.OnClickListener()
      {
        @Override
        public void onClick( View arg0 )
        {
          dialog.dismiss();
        }
      } );
      dialog.show();
    }
  }

  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    requestWindowFeature( Window.FEATURE_NO_TITLE );
    setContentView( R.layout.tle_manager_layout);
    // init list
    listView = (ListView) findViewById( android.R.id.list);
    // enable search when user start typing
    listView.setTextFilterEnabled( true );
    // Toolbar
    ImageView imgTBar = (ImageView) findViewById( R.id.imgToolbarSil);
    imgTBar.setImageDrawable( getResources().getDrawable( R.drawable.freccia ) );
    // update tleManualArray with data from db
    dbHelper=apreDB();
    // Reads column 0 of each row in order; an empty cursor adds nothing. Any exception is
    // swallowed and leaves whatever was read so far, and the finally block still closes the
    // cursor.
    try
    {
      cursor = dbHelper.getAllSatNomeTleManualFromDB();
      if (cursor.moveToFirst())
      {
        do
        {
          tleManualArray.add( cursor.getString( 0 ) );
        }
        while( cursor.moveToNext());
      }
    }
    catch( Exception ex )
    {
    }
    finally
    {
      if( cursor != null )
        cursor.close();
    }
    // Closed before the adapter is built; later deletions open their own helper through apreDB.
    dbHelper.close();
    adapter = new SatTleManualAdapter(this, R.layout.sat_browser_item, tleManualArray);
    setListAdapter(adapter);
    // Empty listener; the row views consume clicks through the listener set in getView.
    listView.setOnItemClickListener( new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick( AdapterView<?> arg0, View arg1, int position, long id )
      {
      }
    } );
    preferences = getSharedPreferences( "IMPOSTAZIONI", Context.MODE_PRIVATE );
    
    
  }
  /* ************************************************************************************************************ */
  /**
   * Handler apre pop up menu
   * 
   * @param v
   *          View
   */
  /* ************************************************************************************************************ */
  public void apreMenu(View v)
  {
    // The popup shows popup_menu_delete_mytle and sends selections to onMenuItemClick on this
    // activity.
    PopupMenu popupMenu = new PopupMenu( this, v );
    popupMenu.setOnMenuItemClickListener( this );
    final Menu m = popupMenu.getMenu();
    MenuInflater inflater = popupMenu.getMenuInflater();
    inflater.inflate( R.menu.popup_menu_delete_mytle, m );
    popupMenu.show();
  }
  /* ************************************************************************************************************ */
  /**
   * Rotation
   * 
   * @param context
   *          Context
   */
  /* ************************************************************************************************************ */
  public String getRotation( Context context )
  {
    // Maps the default display's rotation to a label, e.g. ROTATION_90 gives "landscape"; any
    // value other than 0, 90 or 180 falls to "reverse landscape".
    final int rotation = ((WindowManager) context.getSystemService( Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
    switch( rotation )
    {
      case Surface.ROTATION_0 :
        return "portrait";
      case Surface.ROTATION_90 :
        return "landscape";
      case Surface.ROTATION_180 :
        return "reverse portrait";
      default :
        return "reverse landscape";
    }
  }
  /* ************************************************************************************************************ */
  /**
   * Apre DB
   */
  /* ************************************************************************************************************ */
  public DataBaseHelper apreDB()
  {
    // Constructs the helper, creates the database, then opens it. Exceptions from construction and
    // from openDataBase are swallowed. The helper is both stored in the field and returned, and
    // the caller must close it.
    try
    {
      dbHelper = new DataBaseHelper( this );
    }
    catch( Exception ex )
    {
    }
    dbHelper.createDataBase();
    try
    {
      dbHelper.openDataBase();
    }
    catch( SQLException ex )
    {
    }
    return dbHelper;
  }
  /* ************************************************************************************************************ */
  /**
   * Recupera i satelliti dal DB
   */
  /* ************************************************************************************************************ */
  public ArrayList<String> getAllPrimaCatInDB()
  {
    // Collects column 0 of every row into a new list; with no rows it returns an empty list. The
    // cursor and helper are closed before returning.
    dbHelper=apreDB();
    cursor = dbHelper.getAllPrimaCatInDB();
    ArrayList<String> total = new ArrayList<String>();
    if (cursor.moveToFirst()) {
      do
      {
        total.add( cursor.getString( 0 ) );
      }
      while (cursor.moveToNext());
    }
    cursor.close();
    dbHelper.close();
    return total;
  }
  /* ************************************************************************************************************ */
  /**
   * Torna al Compass
   * 
   * @param v
   *          View
   */
  /* ************************************************************************************************************ */
  public void apreRadar(View v)
  {
    // Finishes this screen, then starts the compass; CLEAR_TOP removes any activities above an
    // existing compass instance in the task.
    this.finish();
    Intent intRadar = new Intent( this, SatCompassActivity.class);
    intRadar.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity( intRadar );
  }
  /* ************************************************************************************************************ */
  /**
   * Go back to searchMenu
   * 
   * @param v
   *          View
   */
  /* ************************************************************************************************************ */
  public void apreSatSearch(View v)
  {
    this.finish();
    Intent intSatmenu = new Intent( this, SatSearchActivity.class);
    // SatSearchActivity is started with SEARCH-TYPE set to BYNAME.
    intSatmenu.putExtra("SEARCH-TYPE", "BYNAME");
    intSatmenu.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity( intSatmenu );
  }
  /* ************************************************************************************************************ */
  /**
   * Apre browser
   *
   * @param v
   *          View
   */
  /* ************************************************************************************************************ */
  public void apreSatBrowser(View v)
  {
  }
  /* ************************************************************************************************************ */
  /**
   * Torna alla Home
   * 
   * @param v
   *          View
   */
  /* ************************************************************************************************************ */
  public void backHome(View v)
  {
    // Only finishes, returning to whatever screen is below in the back stack.
    this.finish();
  }
  /* ************************************************************************************************************ */
  /**
   * Eliminazione di tutti i TLE manuali
   * 
   * @param item
   *          Item
   */
  /* ************************************************************************************************************ */
  @Override
  public boolean onMenuItemClick( MenuItem item )
  {
    // Returns true only for action_delete_mytle; any other item returns false.
    boolean risultato = false;
    switch (item.getItemId())
    {
    case R.id.action_delete_mytle:
      {
        FavouriteSatListManagement satManag = new FavouriteSatListManagement( preferences );
        // The names must be taken from the list before it is cleared, because they are the only
        // source of what to remove from the favourites.
        Iterator < String > stringIterator = tleManualArray.iterator();
        while( stringIterator.hasNext())
        {
          String outString = stringIterator.next();
          satManag.rimuoveSingoloElemento( outString );
        }
        tleManualArray.clear();
        adapter.notifyDataSetChanged();
        dbHelper=apreDB();
        // The bulk database delete runs after the in-memory list is already empty, so the screen
        // updates even if this call fails.
        dbHelper.eliminaSatMANUALIFromTabSatellite();
        dbHelper.close();
        risultato = true;
        break;
      }
    }
    return risultato;
  }
  /* ************************************************************************************************************ */
  /**
   * Action
   * 
   * @param item
   *          item
   * @return boolean
   */
  /* ************************************************************************************************************ */
  @Override
  public boolean onOptionsItemSelected( MenuItem item )
  {
    // Repeats the popup delete-all steps for the same menu id; other ids go to the default
    // handling.
    switch (item.getItemId())
    {
    case R.id.action_delete_mytle:
    {
      FavouriteSatListManagement satManag = new FavouriteSatListManagement( preferences );
      Iterator < String > stringIterator = tleManualArray.iterator();
      while( stringIterator.hasNext())
      {
        String outString = stringIterator.next();
        satManag.rimuoveSingoloElemento( outString );
      }
      tleManualArray.clear();
      adapter.notifyDataSetChanged();
      dbHelper=apreDB();
      dbHelper.eliminaSatMANUALIFromTabSatellite();
      dbHelper.close();
      return true;
    }
    default :
      return super.onOptionsItemSelected( item );
    }
  }
  /* ************************************************************************************************************ */
  /**
   * Options menu
   *
   * @param menu
   *          Menu
   * @return boolean
   */
  /* ************************************************************************************************************ */
  @Override
  public boolean onCreateOptionsMenu( Menu menu )
  {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate( R.menu.popup_menu_delete_mytle, menu );
    // The same menu resource as the popup is used here, so both paths deliver action_delete_mytle.
    return super.onCreateOptionsMenu( menu );
  }

  public void aprePasses( View view )
  {
  }
}
