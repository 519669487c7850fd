/*
 * Shows the first-level categories read from the database as a list and opens the next browsing
 * screen for the one the user taps. onCreate loads the names through getAllPrimaCatInDB, which
 * opens the database with apreDB, copies the first column of every cursor row and closes both,
 * then hands that list to SatCategoryAdapter. A tap on "My TLE" skips the second level and starts
 * SatBrowserThirdCatActivity with an empty SECONDACAT; any other tap starts
 * SatBrowserSecondCatActivity with the name as PRIMACAT. apreSatSearch, backHome and apreRadar
 * finish this screen and start another with FLAG_ACTIVITY_CLEAR_TOP.
 */
package sil.satorbit.utilities;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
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
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;

import sil.database.DataBaseHelper;
import sil.satorbit.OsmActivity;
import sil.satorbit.R;
import sil.satorbit.SatCompassActivity;

public class SatBrowserFirstCatActivity extends ListActivity implements Serializable {

	/**
	 * Kept in fields but used only inside getAllPrimaCatInDB, which closes both before returning.
	 */
	Cursor cursor;
	ListView listView;
	private ArrayList<String> itemSatCat = new ArrayList<String>();
	DataBaseHelper dbHelper = null;
		
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sat_browser_category);

		// ListActivity expects its layout to hold a ListView with id android.R.id.list. Enabling
		// the text filter lets typed keys go to the adapter's filter.
		listView = (ListView) findViewById(android.R.id.list);
		listView.setTextFilterEnabled(true);

		ImageView image = (ImageView) findViewById(R.id.imgToolbarSil);
		image.setImageDrawable(getResources().getDrawable(R.drawable.freccia));

		
		itemSatCat = getAllPrimaCatInDB();

		setListAdapter(new SatCategoryAdapter(this, R.layout.sat_browser_item, itemSatCat));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

				String primaCat = "";
				Bundle myBundlePrimaCat = new Bundle();

				// The clicked text comes from the adapter, while the else branch reads itemSatCat
				// at the same position; both name one entry because the adapter wraps that same
				// list.
				primaCat = adapter.getAdapter().getItem(position).toString();
				if (primaCat.equals("My TLE")) {
					myBundlePrimaCat.putString("SECONDACAT", "");
					Intent intent = new Intent(SatBrowserFirstCatActivity.this,
							SatBrowserThirdCatActivity.class);
					// FLAG_ACTIVITY_NO_HISTORY keeps the started screen out of the back stack once
					// the user leaves it.
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					intent.putExtras(myBundlePrimaCat);
					startActivity(intent);
					
				} else {
					myBundlePrimaCat.putString("PRIMACAT", itemSatCat.get(position));
					Intent intent = new Intent(SatBrowserFirstCatActivity.this,
							SatBrowserSecondCatActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					intent.putExtras(myBundlePrimaCat);
					startActivity(intent);
				}
			}

		});
		
		
		
	}

	public String getRotation(Context context) {
		// Maps the default display's rotation to a label; any value other than 0, 90 or 180
		// degrees, such as ROTATION_270, falls to "reverse landscape".
		final int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
		switch (rotation) {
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
	
	

	/**
	 * Builds the helper, makes sure the database exists with createDataBase, then opens it; the
	 * caller gets the helper back and must close it.
	 */
	public DataBaseHelper apreDB() {

		try {
			dbHelper = new DataBaseHelper(this);
		} catch (Exception ioe) {
		}

		dbHelper.createDataBase();
		try {
			dbHelper.openDataBase();
		} catch (SQLException sqle) {
		}

		return dbHelper;

	}

	/**
	 * Returns the names in cursor order. An empty result gives an empty list, not null, and the
	 * screen then shows no rows.
	 */
	public ArrayList<String> getAllPrimaCatInDB() {
		String primaCat = "";
		dbHelper = apreDB();

		cursor = dbHelper.getAllPrimaCatInDB();
		ArrayList<String> prCat = new ArrayList<String>();
		// moveToFirst returns false on an empty result, which skips the do-while that would
		// otherwise read a row that is not there.
		if (cursor.moveToFirst()) {
			do {
				primaCat = cursor.getString(0);
				prCat.add(primaCat);
			} while (cursor.moveToNext());
		}
		cursor.close();
		dbHelper.close();
		return prCat;
	}

	public void apreSatSearch(View view) {

		// finish runs before startActivity, so this screen leaves the stack. CLEAR_TOP closes any
		// screens above an existing SatSearchActivity, and the SEARCH-TYPE extra is BYNAME.
		finish();
		Intent i = new Intent(this, SatSearchActivity.class);
		i.putExtra("SEARCH-TYPE", "BYNAME");
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	public void backHome(View view) {

		finish();
		Intent i = new Intent(this, OsmActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(i);
	}

	public void apreRadar(View view) {
		finish();
		Intent i = new Intent(this, SatCompassActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(i);
	}

	public void aprePasses(View view)
	{

	}

	public void apreSatBrowser(View view)
	{

	}

	/**
	 * getCount and getItem read the list passed to the constructor directly.
	 */
	private class SatCategoryAdapter extends ArrayAdapter<String> implements Filterable {

		private ArrayList<String> items;

		public SatCategoryAdapter(Context context, int textViewResourceId,
				ArrayList<String> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public String getItem(int index) {
			return items.get(index);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates sat_browser_item afresh and sets its txtDescrizione text to the
			// item at position; if the layout lacks that view the row is returned blank.
			View view = getLayoutInflater().inflate(R.layout.sat_browser_item, null);

			TextView title = (TextView) view.findViewById(R.id.txtDescrizione);

			String s = items.get(position);
			if (title != null) {
				title.setText(s);
			}
			return view;
		}
	}

}
