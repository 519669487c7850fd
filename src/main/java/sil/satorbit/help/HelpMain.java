/*
 * Shows a full-screen help and info list: onCreate loads twelve HTML string resources in a fixed
 * order into helpTexts, and the inner InfoAdapter turns each one into a row with an icon chosen by
 * its position. Row text is parsed as HTML with clickable links. The order of the add calls and
 * the position branches in getView must stay in step, because the icon depends only on the index
 * and never on the text. backHome closes the screen, and the options menu is inflated but its
 * settings item does nothing.
 */
package sil.satorbit.help;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import sil.satorbit.R;

public class HelpMain extends ListActivity implements Serializable	
{

	/**
	 * Raw HTML strings; the adapter keeps this same list reference, so index i here is row i.
	 */
	ArrayList<String> helpTexts = null;
	InfoAdapter infoAdapter = null;
	ListView listView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window feature requests once
		// content is set; the layout's toolbar text takes the place of the system title.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help_main);
		
		TextView txt1=(TextView)findViewById(R.id.txtToolbarAltre);
        txt1.setText("Help and Info");
		
		listView=(ListView)findViewById(android.R.id.list);
		listView.setEnabled(true);
		listView.setTextFilterEnabled(true);
		
		// The add order fixes each entry's row position and so its icon: the fourth entry,
		// html_icons, is position 3 and gets ic_help_red.
		helpTexts = new ArrayList<String>();
		helpTexts.add(getResources().getString(R.string.html_celestrack));
		helpTexts.add(getResources().getString(R.string.html_author));
		helpTexts.add(getResources().getString(R.string.html_googleplay));
		helpTexts.add(getResources().getString(R.string.html_icons));
		helpTexts.add(getResources().getString(R.string.html_interest));
		helpTexts.add(getResources().getString(R.string.g3m_license));
		helpTexts.add(getResources().getString(R.string.graphview_license));
		helpTexts.add(getResources().getString(R.string.skymap_license));
		helpTexts.add(getResources().getString(R.string.link_observing_help));
		helpTexts.add(getResources().getString(R.string.html_osm_map));
		helpTexts.add(getResources().getString(R.string.osmdroid_license));
		helpTexts.add(getResources().getString(R.string.filepicker_license));
		// getView inflates the row and binds the text itself, so the base ArrayAdapter never does
		// its own default binding with this layout id.
		infoAdapter = new InfoAdapter(HelpMain.this, R.layout.activity_help_item, helpTexts);
        this.setListAdapter(infoAdapter);
	}

	/**
	 * Takes a View so a layout can use it as a click handler; finish removes this activity and
	 * shows the one beneath it.
	 */
	public void backHome(View v)
	{
		finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_help_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// The settings item is consumed by returning true with no other action; any other id goes
		// to the default handling.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * getCount and getItem read the list kept by the constructor, and getView builds every row
	 * from it.
	 */
	private class InfoAdapter extends ArrayAdapter<String>	implements Filterable 
	{
		private List<String> items;

		public InfoAdapter(Context context, int textViewResourceId, List<String> objects)
		{
			super(context, textViewResourceId, objects);
			// Stores the caller's list itself, not a copy, so later changes to helpTexts show up
			// in getCount and getItem.
			this.items = objects;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public String getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Each call inflates a fresh row; convertView is not used.
			View view = getLayoutInflater().inflate(R.layout.activity_help_item, null);
			TextView txt=null;
			ImageView img = null;
			String  valoreStringa = "";

			ImageView l_viewImg=(ImageView)view.findViewById(R.id.imgHelpItem);
			TextView l_viewTxt=(TextView)view.findViewById(R.id.txtHelpInfoCelestrack);
			txt=l_viewTxt;
			img = l_viewImg;

			valoreStringa=items.get(position);
			String itemText = valoreStringa.toString();

			// Icons by position: 0, 2, 5 and 9 get ic_help_green; 1, 6 and 10 ic_help_orange; 3, 7
			// and 11 ic_help_red; 4 and 8 ic_help_blu. Position 12 or higher matches no branch and
			// keeps the layout's default image and text. The null checks leave an unfilled row,
			// not a crash, if the layout lacks either id.
			if (position == 0) {
				if (txt != null && img != null)
				{
					img.setImageDrawable(getResources().getDrawable(R.drawable.ic_help_green));
					// Without LinkMovementMethod, anchors from the parsed HTML would show but not
					// respond to taps.
					txt.setMovementMethod(LinkMovementMethod.getInstance());
					txt.setText(Html.fromHtml(itemText));
				}
			}
			else
			if (position == 1) {
				if (txt != null && img != null)
				{
					img.setImageDrawable(getResources().getDrawable(R.drawable.ic_help_orange));
					txt.setMovementMethod(LinkMovementMethod.getInstance());
					txt.setText(Html.fromHtml(itemText));
				}
			}
			else
			if (position == 2) {
				if (txt != null && img != null)
				{
					img.setImageDrawable(getResources().getDrawable(R.drawable.ic_help_green));
					txt.setMovementMethod(LinkMovementMethod.getInstance());
					txt.setText(Html.fromHtml(itemText));
				}
			}
			else
			if (position == 3) {
				if (txt != null && img != null)
				{
					img.setImageDrawable(getResources().getDrawable(R.drawable.ic_help_red));
					txt.setMovementMethod(LinkMovementMethod.getInstance());
					txt.setText(Html.fromHtml(itemText));
				}
			}
			else {
				if (position == 4) {
					if (txt != null && img != null)
					{
						img.setImageDrawable(getResources().getDrawable(R.drawable.ic_help_blu));
						txt.setMovementMethod(LinkMovementMethod.getInstance());
						txt.setText(Html.fromHtml(itemText));
					}
				}
				else
				if (position == 5) {
					if (txt != null && img != null)
					{
						img.setImageDrawable(getResources().getDrawable(R.drawable.ic_help_green));
						txt.setMovementMethod(LinkMovementMethod.getInstance());
						txt.setText(Html.fromHtml(itemText));
					}
				}
				else
				if (position == 6) {
					if (txt != null && img != null)
					{
						img.setImageDrawable(getResources().getDrawable(R.drawable.ic_help_orange));
						txt.setMovementMethod(LinkMovementMethod.getInstance());
						txt.setText(Html.fromHtml(itemText));
					}
				}
				else
				if (position == 7) {
					if (txt != null && img != null)
					{
						img.setImageDrawable(getResources().getDrawable(R.drawable.ic_help_red));
						txt.setMovementMethod(LinkMovementMethod.getInstance());
						txt.setText(Html.fromHtml(itemText));
					}
				}
				else {
					if (position == 8) {
						if (txt != null && img != null)
						{
							img.setImageDrawable(getResources().getDrawable(R.drawable.ic_help_blu));
							txt.setMovementMethod(LinkMovementMethod.getInstance());
							txt.setText(Html.fromHtml(itemText));
						}
					}
					else
						if (position == 9) {
							if (txt != null && img != null)
							{
								img.setImageDrawable(getResources().getDrawable(R.drawable.ic_help_green));
								txt.setMovementMethod(LinkMovementMethod.getInstance());
								txt.setText(Html.fromHtml(itemText));
							}
						}
						else
							if (position == 10) {
								if (txt != null && img != null)
								{
									img.setImageDrawable(getResources().getDrawable(R.drawable.ic_help_orange));
									txt.setMovementMethod(LinkMovementMethod.getInstance());
									txt.setText(Html.fromHtml(itemText));
								}
							}
							else
								if (position == 11) {
									if (txt != null && img != null)
									{
										img.setImageDrawable(getResources().getDrawable(R.drawable.ic_help_red));
										txt.setMovementMethod(LinkMovementMethod.getInstance());
										txt.setText(Html.fromHtml(itemText));
									}
								}
				}
			}
			return view;
		}
	}
}
