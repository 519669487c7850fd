/*
 * Shows the second-level categories stored in the database under the first-level category passed
 * in the "PRIMACAT" extra, and opens SatBrowserThirdCatActivity with the tapped name as
 * "SECONDACAT". onCreate reads the extra and fills itemSatSecCat through getAllSecondaCatInDB,
 * which opens the database with apreDB, copies one column per row and closes cursor and helper
 * before returning. That same list backs the adapter and the click handler, so a tapped position
 * maps straight to the shown name. The toolbar handlers finish this screen and then start the
 * compass, the first-category browser or the name search.
 */
package sil.satorbit.utilities;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;

import sil.database.DataBaseHelper;
import sil.satorbit.R;
import sil.satorbit.SatCompassActivity;

public class SatBrowserSecondCatActivity extends ListActivity implements Serializable {

    private ArrayList<String> itemSatSecCat = new ArrayList<String>();
    Cursor cursor;
    DataBaseHelper dataBaseHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, because Android refuses
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sat_browser_category);

        // The starting intent must carry extras with a "PRIMACAT" string, because b is
        // dereferenced with no check.
        Bundle b = getIntent().getExtras();
        final String primaCategoria = b.getString("PRIMACAT");

        TextView txtPrimaCat = (TextView) findViewById(R.id.txtToolbarAltre);
        txtPrimaCat.setText(primaCategoria);

        final ListView listView = (ListView) findViewById(android.R.id.list);

        itemSatSecCat.clear();
        // The field now points at the freshly loaded list, and both the adapter and the click
        // listener read it, so it must be set before the adapter is built.
        itemSatSecCat = getAllSecondaCatInDB(primaCategoria);
        setListAdapter(new SatCategoryAdapter(this, R.layout.sat_browser_item, itemSatSecCat));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle1 = new Bundle();
                // position indexes the same list the adapter draws from, so the name passed on is
                // the one shown in the tapped row.
                bundle1.putString("SECONDACAT", itemSatSecCat.get(position));
                Intent iSatTerzaCat = new Intent(SatBrowserSecondCatActivity.this, SatBrowserThirdCatActivity.class);
                // NO_HISTORY keeps the third-level screen off the back stack once the user leaves
                // it.
                iSatTerzaCat.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                iSatTerzaCat.putExtras(bundle1);
                startActivity(iSatTerzaCat);
            }
        });
    }   // Ends onCreate method

    public void aprePasses(View view) {

    }

    /**
     * Builds a helper for this activity, runs createDataBase and then openDataBase, and stores the
     * result in the dataBaseHelper field as well as returning it; the caller is expected to close
     * it.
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
     * Returns column 0 of every row in cursor order; when the query has no rows, moveToFirst is
     * false and the list comes back empty. Example: three matching rows give a three-element list.
     */
    public ArrayList<String> getAllSecondaCatInDB(String nomeCat) {
        dataBaseHelper = apreDB();

        cursor = dataBaseHelper.getAllSecondaCatInDB(nomeCat);

        ArrayList<String> allSatCategories = new ArrayList<String>();
        if (cursor.moveToFirst()) {
            do {
                String categoria = cursor.getString(0);
                allSatCategories.add(categoria);
            } while (cursor.moveToNext());
        }

        // The cursor is closed before the helper so that no open cursor outlives its database.
        cursor.close();
        dataBaseHelper.close();
        return allSatCategories;
    }

    public void apreRadar(View view) {

        // finish runs first so this screen is removed, and CLEAR_TOP brings an existing compass
        // instance forward by dropping the activities above it.
        finish();

        Intent i = new Intent(SatBrowserSecondCatActivity.this, SatCompassActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

    }

    public void apreSatBrowser(View view) {

        finish();

        Intent i = new Intent(SatBrowserSecondCatActivity.this, SatBrowserFirstCatActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

    }

    public void apreSatSearch(View view) {

        finish();

        Intent i = new Intent(SatBrowserSecondCatActivity.this, SatSearchActivity.class);
        i.putExtra("SEARCH-TYPE", "BYNAME");
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

    }

    /**
     * Only closes this screen and returns to whatever lies below it on the stack.
     */
    public void backHome(View view) {

        finish();
    }

    /**
     * Each call inflates a new row rather than reusing convertView, and the label is only set when
     * the layout contains txtDescrizione.
     */
    private class SatCategoryAdapter extends ArrayAdapter<String> implements Filterable {
        private ArrayList<String> items;

        public SatCategoryAdapter(Context context, int textViewResourceId, ArrayList<String> allSats) {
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
    protected void onDestroy() {
        super.onDestroy();
        // Emptying the list releases the loaded names together with the screen.
        itemSatSecCat.clear();
    }
}
