/*
 * Preference row whose appearance comes entirely from the preferences_location_gps layout instead
 * of the standard preference view. Its click listener method leaves every click unconsumed.
 */
package sil.satorbit;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LocationPrefView extends Preference implements
        Preference.OnPreferenceClickListener  {

    public LocationPrefView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LocationPrefView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocationPrefView(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The superclass view is created but not used, and only the inflated layout is returned.
        // The false argument means the list, not this call, adds it to parent.
        super.onCreateView(parent);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.preferences_location_gps, parent, false);
    }


    /**
     * Called when this Preference has been attached to a Preference Activity.
     */
    @Override
    protected void onAttachedToActivity() {
        super.onAttachedToActivity();

    }

    /**
     * Called when the Preference is clicked
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {

        // False signals that this listener did not handle the click, letting the normal preference
        // behaviour run.
        return false;
    }

}
