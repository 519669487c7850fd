/*
 * Shows the available search modes and opens SatSearchActivity with a "SEARCH-TYPE" value chosen
 * from the tapped row's position. The modes are by name, by catalogue number and, only when the
 * "SOURCE" preference in "IMPOSTAZIONI" is 0, by recent searches. If the launching intent has a
 * "from" extra, the choice is forwarded with FORWARD_RESULT and this screen finishes; otherwise
 * search starts with CLEAR_TOP and this screen stays. The popup menu and the options menu both
 * inflate popup_menu_search_option and handle action_clear_recent_sat the same way, by clearing
 * stored recent searches through FavouriteSatListManagement. The other toolbar handlers move to
 * the compass, the name search or the map.
 */
package sil.satorbit.utilities;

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
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;

import sil.database.DataBaseHelper;
import sil.satorbit.OsmActivity;
import sil.satorbit.R;
import sil.satorbit.SatCompassActivity;

public class SatSearchOptionActivity extends ListActivity implements PopupMenu.OnMenuItemClickListener, Serializable {

    private ArrayList<String> itemSatCat = new ArrayList<String>();
    Cursor cursor;
    DataBaseHelper dataBaseHelper = null;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sat_search_option);

        listView = (ListView) findViewById(android.R.id.list);
        // Enables filtering the list by typed text through the adapter's filter.
        listView.setTextFilterEnabled(true);

        ImageView imageMenu = (ImageView) findViewById(R.id.imgToolbarSil);
        // Replaces the toolbar image with the arrow drawable on this screen.
        imageMenu.setImageDrawable(getResources().getDrawable(R.drawable.freccia));

        itemSatCat.add(getResources().getString(R.string.text_noradid_name));
        itemSatCat.add(getResources().getString(R.string.text_noradid_numcat));
        final SharedPreferences preferences = getSharedPreferences(
                "IMPOSTAZIONI", MODE_PRIVATE);
        // Row positions follow insertion order: 0 is name, 1 is catalogue number, and 2 is recent
        // only when SOURCE is 0 (also 0 when the key is missing). With SOURCE set to 1, only two
        // rows exist and position 2 cannot be tapped.
        if (preferences.getInt("SOURCE", 0) == 0) {
            itemSatCat.add(getString(R.string.text_recent_item));
        }

        setListAdapter(new SatCategoryAdapter(this, R.layout.sat_browser_item, itemSatCat));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Bundle bundle1 = new Bundle();
                // Maps the row position to the search type: 0 gives BYNAME, 1 gives BYCATNUMBER, 2
                // gives BYRECENT.
                if (position == 0) {
                    bundle1.putString("SEARCH-TYPE", "BYNAME");
                } else if (position == 1) {
                    bundle1.putString("SEARCH-TYPE", "BYCATNUMBER");
                } else if (position == 2) {
                    bundle1.putString("SEARCH-TYPE", "BYRECENT");
                }

                // Only the presence of "from" is checked; whatever its value, the search screen
                // receives "fromNotificationList".
                if (getIntent().hasExtra("from")) {
                    bundle1.putString("from", "fromNotificationList");
                    Intent intentNotifyToSearch = new Intent(SatSearchOptionActivity.this,
                            SatSearchActivity.class);
                    intentNotifyToSearch.putExtras(bundle1);
                    // FORWARD_RESULT passes the result slot of this activity's caller to the
                    // search screen, and finish removes this screen so the result goes back past
                    // it.
                    intentNotifyToSearch.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    startActivity(intentNotifyToSearch);
                    finish();
                } else {
                    Intent iSatSearch = new Intent(SatSearchOptionActivity.this, SatSearchActivity.class);
                    iSatSearch.putExtras(bundle1);
                    // CLEAR_TOP reuses an existing search instance and drops the activities above
                    // it, while this screen remains below.
                    iSatSearch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(iSatSearch);
                }
            }
        });
    }

    // LISTA POPUP MENU : Vedere strings.xml per i nomi en vari particolari.
    public void apreMenu(View v) {

        // The popup is anchored to the tapped view, and this activity is registered as its
        // listener, so item clicks reach onMenuItemClick.
        PopupMenu popup = new PopupMenu(SatSearchOptionActivity.this, v);
        popup.setOnMenuItemClickListener(SatSearchOptionActivity.this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu_search_option, popup.getMenu());
        popup.show();
    }

    /**
     * Maps the display rotation to a label, so ROTATION_90 gives "landscape"; ROTATION_270 and any
     * other value fall to the default "reverse landscape".
     */
    public String getRotation(final Context context) {
        final WindowManager windowService = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        switch (windowService.getDefaultDisplay().getOrientation()) {
            case Surface.ROTATION_0:

                return "portrait";
            case Surface.ROTATION_90:

                return "landscape";
            case Surface.ROTATION_180:

                return "reverse portrait";
            default:
                return "reverse landscape";
        }
    }

    public void aprePasses(View view) {
    }

    public void apreSatBrowser(View view) {
    }

    /**
     * Constructs the helper, runs createDataBase and then openDataBase, and keeps the result in
     * the field as well as returning it; the caller closes it.
     */
    public DataBaseHelper apreDB() {
        try {
            dataBaseHelper = new DataBaseHelper(this);
        } catch (Exception e) {
        }

        dataBaseHelper.createDataBase();

        try {
            dataBaseHelper.openDataBase();
        } catch (SQLException sqle) {
        }
        return dataBaseHelper;
    }

    /**
     * Returns column 0 of each first-level category row in cursor order, or an empty list when the
     * query has no rows, and closes both cursor and helper.
     */
    public ArrayList<String> getAllPrimaCatInDB() {
        dataBaseHelper = apreDB();

        cursor = dataBaseHelper.getAllPrimaCatInDB();

        ArrayList<String> allSatCategories = new ArrayList<String>();
        if (cursor.moveToFirst()) {
            do {
                String categoria = cursor.getString(0);
                allSatCategories.add(categoria);
            } while (cursor.moveToNext());
        }

        cursor.close();
        dataBaseHelper.close();
        return allSatCategories;
    }

    public void apreRadar(View view) {
        // finish runs first, then CLEAR_TOP brings an existing compass instance forward by
        // removing the activities above it.
        finish();

        Intent i = new Intent(SatSearchOptionActivity.this, SatCompassActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    public void apreSatSearch(View view) {
        finish();

        Intent i = new Intent(SatSearchOptionActivity.this, SatSearchActivity.class);
        i.putExtra("SEARCH-TYPE", "BYNAME");
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * After closing this screen it starts the map with SINGLE_TOP, so a map already on top is
     * reused through onNewIntent instead of being created again.
     */
    public void backHome(View view) {

        finish();
        Intent intent = new Intent(this, OsmActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Each call inflates a fresh row and sets txtDescrizione when the layout has it; convertView
     * is not reused.
     */
    private class SatCategoryAdapter extends ArrayAdapter<String> implements Filterable {
        private ArrayList<String> items;

        public SatCategoryAdapter(Context context, int textViewResourceId,
                                  ArrayList<String> allSats) {
            super(context, textViewResourceId, allSats);
            this.items = allSats;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public String getItem(int pos) {
            return items.get(pos);
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            final View rowView = getLayoutInflater().inflate(R.layout.sat_browser_item, null);
            final TextView label = (TextView) rowView.findViewById(R.id.txtDescrizione);

            final String lbl = items.get(pos);
            if (label != null) {
                label.setText(lbl);
            }

            return rowView;
        }

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int i = item.getItemId();
        // Clearing recent searches consumes the click by returning true; every other item id
        // returns false.
        if (i == R.id.action_clear_recent_sat) {
            final SharedPreferences preferences = getSharedPreferences(
                    "IMPOSTAZIONI", MODE_PRIVATE);
            FavouriteSatListManagement satFavouriteList =
                    new FavouriteSatListManagement(preferences);
            satFavouriteList.pulisceListaRicerche();
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // Same clearing as the popup handler; other ids go to the default handling in super.
        if (i == R.id.action_clear_recent_sat) {
            final SharedPreferences preferences = getSharedPreferences(
                    "IMPOSTAZIONI", MODE_PRIVATE);
            FavouriteSatListManagement satFavouriteList = new FavouriteSatListManagement(preferences);
            satFavouriteList.pulisceListaRicerche();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.popup_menu_search_option, menu);
        // Returns the superclass result, which decides whether the inflated menu is shown.
        return super.onCreateOptionsMenu(menu);
    }
}
