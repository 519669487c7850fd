/*
 * Settings screen that lets the user set the observer position from a GPS fix, from the network
 * location provider or from a typed place name, and keeps each preference's summary in step with
 * its stored value. The GPS and network buttons share one LocationListener; the first fix goes to
 * aggiornaPosizioneDaGPSoNtw, which writes it into the private "IMPOSTAZIONI" store, stops updates
 * and uses whichever progress dialog is showing to pick the source passed to chiedeNomeCitta. When
 * fine-location permission is still missing on Android 6.0+, the pending flags record which button
 * asked, and onRequestPermissionsResult replays that search once permission is granted. onResume
 * fills every summary, and the change listener it registers refreshes one key at a time until
 * onPause removes it. Changes to flare-related settings empty the static lists held by
 * CurrentSatList.
 */
package sil.satorbit;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sil.satorbit.utilities.CurrentSatList;
import sil.satorbit.utilities.LatLonAlt;

/**
 * Acts as its own preference-change listener and permission-result callback. Position data lives
 * in the private "IMPOSTAZIONI" store, while the on-screen preferences are read through the
 * preference manager's shared preferences.
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, ActivityCompat.OnRequestPermissionsResultCallback
{
    /**
     * Both fields are set in onCreate. The single listener serves the GPS and the network requests
     * alike, so one removeUpdates call stops whichever search is running.
     */
    private LocationManager locationManager = null;
    private LocationListener locationListener = null;
    /**
     * The two location preferences are looked up by key in onCreate. The progress dialogs are
     * built in onPostCreate, and whether they are showing is the only record of which search
     * produced a fix.
     */
    LocationPrefView gpsPref;
    LocationNetworkView networkPref;
    ProgressDialog gpsProgressDialog, networkProgressDialog;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    private static int UPDATE_INTERVAL = 2000;
    private static int FATEST_INTERVAL = 1000;
    private static int DISPLACEMENT = 100;
    private boolean mRequestingLocationUpdates = false;

    /**
     * Set as an exclusive pair just before a permission request, so the result callback knows
     * which search to resume. Both are cleared only after a granted result.
     */
    boolean pendingGpsRequest = false;
    boolean pendingNetworkRequest = false;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; any
     * other code is ignored there.
     */
    private static final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 1;

    /**
     * Written only by mConnection's callbacks; onStop reads serviceBound to decide whether
     * unbindService is needed.
     */
    Messenger serviceMessenger = null;
    boolean serviceBound;

    /**
     * Wraps the service's binder in a Messenger on connect and drops it on an unexpected
     * disconnect.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
            serviceMessenger = new Messenger(service);
            serviceBound = true;
        }

        // Called when the connection with the service disconnects unexpectedly
        public void onServiceDisconnected(ComponentName className) {
            serviceMessenger = null;
            serviceBound = false;
        }
    };

    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features have to be requested before any content is added, so this call comes
        // ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // The preference hierarchy must be inflated before the findPreference lookups below, or
        // they would return null.
        addPreferencesFromResource(R.xml.preferences);

        setContentView(R.layout.toolbar_settings);

        gpsPref = (LocationPrefView) findPreference("provakeyGps");
        networkPref = (LocationNetworkView) findPreference("provakeyNtw");

        // The stored source ("gps", "network" or "manuale") decides which preference shows the
        // saved place and coordinates; the other two go back to their default summary strings. An
        // empty or unknown source matches no branch, so the summaries stay as the XML defines
        // them.
        SharedPreferences settings = getSharedPreferences("IMPOSTAZIONI", Context.MODE_PRIVATE);

        if (settings.getString("posizione_da", "").equals("gps"))
        {
            // String.format uses the default locale, so a stored latitude of 45.4642 shows as
            // "45.46", or as "45,46" where the comma is the decimal separator.
            String latitudine = String.format("%.2f", settings.getFloat("mycity-lat", 0.0F));
            String longitudine = String.format("%.2f", settings.getFloat("mycity-lon", 0.0F));
            String altitudine = String.format("%.2f", settings.getFloat("mycity-alt", 0.0F));
            gpsPref.setSummary(settings.getString("mycity-name", "") + " ("+ latitudine + ", " + longitudine + ", " + altitudine + ")");
            networkPref.setSummary(getResources().getString(R.string.network_summary));

            Preference manualLocationPreference = findPreference("pref_key_manual");
            manualLocationPreference.setSummary(getResources().getString(R.string.pref_location_manual_summary));

        }
        else if (settings.getString("posizione_da", "").equals("network"))
        {
            // The network summary here shows latitude and longitude only, without altitude.
            String latitudine = String.format("%.2f", settings.getFloat("mycity-lat", 0.0F));
            String longitudine = String.format("%.2f", settings.getFloat("mycity-lon", 0.0F));
            networkPref.setSummary(settings.getString("mycity-name", "") + " ("+ latitudine + ", " + longitudine + ")");
            gpsPref.setSummary(getResources().getString(R.string.gps_summary));

            Preference manualLocationPreference = findPreference("pref_key_manual");
            manualLocationPreference.setSummary(getResources().getString(R.string.pref_location_manual_summary));
        }
        else if(settings.getString("posizione_da", "").equals("manuale"))
        {
            gpsPref.setSummary(getResources().getString(R.string.gps_summary));
            networkPref.setSummary(getResources().getString(R.string.network_summary));

            String latitudine = String.format("%.2f", settings.getFloat("mycity-lat", 0.0F));
            String longitudine = String.format("%.2f", settings.getFloat("mycity-lon", 0.0F));
            String altitudine = String.format("%.2f", settings.getFloat("mycity-alt", 0.0F));

            Preference manualLocationPreference = findPreference("pref_key_manual");
            manualLocationPreference.setSummary(settings.getString("mycity-name", "") + " ("+ latitudine + ", " + longitudine + ", " + altitudine + ")");
        }

        // The footprint colour list is enabled only while check_footprint is true. onResume and
        // the check_footprint branch of onSharedPreferenceChanged apply the same rule.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("check_footprint", false))
        {
            Preference ListFootprint = findPreference("pref_footprint_color");
            ListFootprint.setEnabled(true);
        } else
        {
            Preference ListFootprint = findPreference("pref_footprint_color");
            ListFootprint.setEnabled(false);
        }

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Every fix from either provider is sent to aggiornaPosizioneDaGPSoNtw; the status and
        // provider callbacks do nothing.
        locationListener = new LocationListener() {
            public void onLocationChanged(Location newGpsLocation) {
                aggiornaPosizioneDaGPSoNtw(newGpsLocation);
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };
    }

    /**
     * Handles the first fix of a search. The position is copied through a LatLonAlt, saved as
     * floats, and updates are removed so later fixes are ignored. The GPS dialog is checked before
     * the network dialog. If neither is showing, for example because the user cancelled the
     * spinner, the coordinates are still saved, but no name is asked for and the stored source
     * does not change.
     */
    private void aggiornaPosizioneDaGPSoNtw(android.location.Location myLocation)
    {
        LatLonAlt myPos = new LatLonAlt();

        myPos.setLat(myLocation.getLatitude());

        myPos.setLon(myLocation.getLongitude());

        myPos.setAlt(myLocation.getAltitude());

        SharedPreferences settings = getSharedPreferences("IMPOSTAZIONI", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();

        // Narrowing to float keeps about seven significant digits, so 45.4642113 is stored as
        // roughly 45.46421.
        editor.putFloat("mycity-lat", (float) myPos.getLat());

        editor.putFloat("mycity-lon", (float) myPos.getLon());

        editor.putFloat("mycity-alt", (float) myPos.getAlt());

        // apply writes to disk asynchronously but updates the in-memory values at once, so
        // chiedeNomeCitta reads the new coordinates when it builds its summary.
        editor.apply();

        // Stopping updates here makes each search one-shot: the next search needs another button
        // press.
        if (locationListener != null)
        {
            locationManager.removeUpdates(locationListener);
        }

        if (gpsProgressDialog.isShowing())
        {
            gpsProgressDialog.dismiss();

            chiedeNomeCitta("gps");
        }
        else if (networkProgressDialog.isShowing())
        {
            networkProgressDialog.dismiss();

            // The network branch writes the same fix to the same three keys again before asking
            // for a name with source "network".
            LatLonAlt myPosNetwork = new LatLonAlt();

            myPosNetwork.setLat(myLocation.getLatitude());

            myPosNetwork.setLon(myLocation.getLongitude());

            myPosNetwork.setAlt(myLocation.getAltitude());

            SharedPreferences settingsg = getSharedPreferences("IMPOSTAZIONI", Context.MODE_PRIVATE);

            SharedPreferences.Editor editorg = settingsg.edit();

            editorg.putFloat("mycity-lat", (float) myPosNetwork.getLat());

            editorg.putFloat("mycity-lon", (float) myPosNetwork.getLon());

            editorg.putFloat("mycity-alt", (float) myPosNetwork.getAlt());

            editorg.apply();

            chiedeNomeCitta("network");
        }
    }

    /**
     * Handler for the GPS button. On Android 6.0+ without fine-location permission it records a
     * pending GPS search and asks for permission. Otherwise it starts GPS updates if the GPS
     * provider is enabled, or offers the location settings screen if it is not.
     */
    public void cercaCoordinateGps(View view)
    {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED)
            {
                // Clearing the network flag keeps the pair exclusive, so the result callback
                // resumes only the last search asked for.
                pendingGpsRequest = true;

                pendingNetworkRequest = false;

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_ACCESS_FINE_LOCATION);

            }
            else
            {
                Boolean gpsStatus = getGpsStatus();

                if (gpsStatus)
                {
                    gpsPref.setSummary("In progress.....");
                    // Fixes come at least 5000 ms and 10 m apart, but only the first one is used.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, locationListener);
                    gpsProgressDialog.show();
                }
                else
                {
                    showGpsOffDialog(getResources().getString(R.string.dialogo_gps_titolo), getResources().getString(R.string.dialogo_gps_msg));
                }
            }
    }

    /**
     * Handler for the network button. It follows the same permission step as the GPS handler. It
     * then needs both a connected mobile data network, as tested by isInternetConnected, and the
     * network provider to be enabled. Wi-Fi alone does not count as connected here.
     */
    public void cercaCoordinateNetwork(View view)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
        {
            pendingGpsRequest = false;

            pendingNetworkRequest = true;

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_ACCESS_FINE_LOCATION);

        }
        else
        {
            Boolean networkInternet = isInternetConnected(this);

            if (networkInternet && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            {
                networkPref.setSummary("In progress.....");
                // Zero time and distance limits deliver the first available fix at once;
                // aggiornaPosizioneDaGPSoNtw removes the listener after it.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                networkProgressDialog.show();
            }
            else
            {
                // With the provider off, the location-settings dialog is shown, and the data
                // dialog is added on top of it when mobile data is also down. With the provider
                // on, only missing mobile data remains, so only the data dialog can appear.
                if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                {
                    showNetworkLocationDialog();

                    networkInternet = isInternetConnected(this);

                    if (!networkInternet)
                    {
                        showNetworkDialog();
                    }
                }
                else
                {
                    networkInternet = isInternetConnected(this);

                    if (!networkInternet)
                    {
                        showNetworkDialog();
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Only an exclusive flag pair selects a search. If both are false, for example
                    // after the activity was recreated with default fields, nothing starts, but
                    // the flags are still reset.
                    if (pendingGpsRequest && !pendingNetworkRequest)
                    {
                        Boolean gpsStatus = getGpsStatus();

                        if (gpsStatus)
                        {
                            gpsPref.setSummary("In progress.....");
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, locationListener);
                            gpsProgressDialog.show();
                        }
                        else
                        {
                            showGpsOffDialog(getResources().getString(R.string.dialogo_gps_titolo), getResources().getString(R.string.dialogo_gps_msg));
                        }
                    }
                    else if (!pendingGpsRequest && pendingNetworkRequest)
                    {
                        Boolean networkInternet = isInternetConnected(this);

                        if (networkInternet && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                        {
                            networkPref.setSummary("In progress.....");
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                            networkProgressDialog.show();
                        }
                        else
                        {
                            if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                            {
                                showNetworkLocationDialog();

                                networkInternet = isInternetConnected(this);

                                if (!networkInternet)
                                {
                                    showNetworkDialog();
                                }
                            }
                            else
                            {
                                networkInternet = isInternetConnected(this);

                                if (!networkInternet)
                                {
                                    showNetworkDialog();
                                }
                            }
                        }
                    }

                    // Reset after a granted result so a later, unrelated grant cannot restart this
                    // search.
                    pendingGpsRequest = false;

                    pendingNetworkRequest = false;
                }
                return;
            }
        }
    }

    /**
     * The progress dialogs are created here, after onCreate, so they do not exist while onCreate
     * runs.
     */
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        gpsProgressDialog = new ProgressDialog(this);
        gpsProgressDialog.setMessage("GPS Location update....");
        gpsProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        gpsProgressDialog.setIndeterminate(true);
        // A cancelable spinner can be dismissed with Back without stopping location updates. A fix
        // that arrives afterwards finds no dialog showing.
        gpsProgressDialog.setCancelable(true);

        networkProgressDialog = new ProgressDialog(this);
        networkProgressDialog.setMessage("Network Location update....");
        networkProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        networkProgressDialog.setIndeterminate(true);
        networkProgressDialog.setCancelable(true);
    }

    /**
     * Asks for a name for the new position and records its source. The cached visible and flare
     * lists are emptied first, so they are not reused with the previous observer position.
     */
    private void chiedeNomeCitta(final String fontePosizione)
    {
        // The list is emptied in place, and only when it exists and has entries, so other holders
        // of the same list also see it empty.
        if (CurrentSatList.getElencoListaVisibili() != null )
        {
            if(CurrentSatList.getElencoListaVisibili().size() > 0)
            {
                CurrentSatList.getElencoListaVisibili().clear();
            }
        }
        cancellaDatiFlareInMemoria();

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Current Location");

        alert.setMessage("Input your Location name, please...");

        // The typed text is stored as given, so an empty field saves an empty place name.
        final EditText nameInput = new EditText(this);

        alert.setView(nameInput);

        // OK is the only path that writes the place name and the source key. The matching summary
        // is then rebuilt from the stored coordinates, and the other two preferences are reset to
        // their default summaries.
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                String nomeCitta = nameInput.getText().toString();

                SharedPreferences settings = getSharedPreferences("IMPOSTAZIONI", Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = settings.edit();

                editor.putString("mycity-name", nomeCitta);

                editor.putString("posizione_da", fontePosizione);

                editor.apply();

                if(fontePosizione.equals("gps"))
                {
                    String latitudine = String.format("%.2f", settings.getFloat("mycity-lat", 0.0F));
                    String longitudine = String.format("%.2f", settings.getFloat("mycity-lon", 0.0F));
                    String altitudine = String.format("%.2f", settings.getFloat("mycity-alt", 0.0F));
                    gpsPref.setSummary(settings.getString("mycity-name", "") + " (" + latitudine + ", " + longitudine + ", " + altitudine + ")");

                    networkPref.setSummary(getResources().getString(R.string.network_summary));

                    Preference manualLocationPreference = findPreference("pref_key_manual");
                    manualLocationPreference.setSummary(getResources().getString(R.string.pref_location_manual_summary));
                }
                else if(fontePosizione.equals("network"))
                {
                    String latitudine = String.format("%.2f", settings.getFloat("mycity-lat", 0.0F));
                    String longitudine = String.format("%.2f", settings.getFloat("mycity-lon", 0.0F));
                    String altitudine = String.format("%.2f", settings.getFloat("mycity-alt", 0.0F));
                    networkPref.setSummary(settings.getString("mycity-name", "") + " (" + latitudine + ", " + longitudine + ", " + altitudine + ")");

                    gpsPref.setSummary(getResources().getString(R.string.gps_summary));

                    Preference manualLocationPreference = findPreference("pref_key_manual");
                    manualLocationPreference.setSummary(getResources().getString(R.string.pref_location_manual_summary));

                }
            }
        });

        // Cancel leaves the stored name and source unchanged, although aggiornaPosizioneDaGPSoNtw
        // has already overwritten the coordinates.
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Canceled.
            }
        });

        alert.show();
    }

    /**
     * Called for each changed key while registered, between onResume and onPause. Each branch
     * refreshes one summary, and the iridium-related branches also drop cached flare data.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        if (key.equals("pref_input_box"))
        {
            Preference inputBoxPreference = findPreference(key);

            // getFromLocationName runs synchronously on this thread and returns at most five
            // matches for the typed text.
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            List<android.location.Address> addresses;

            try
            {
                addresses = geocoder.getFromLocationName(sharedPreferences.getString(key, ""), 5);

                // With several matches the user picks one in a dialog that only changes the
                // summary. A single match updates both the summary and the stored latitude and
                // longitude, but not altitude or source. No match shows a fixed message, and an
                // IOException leaves the summary as it was.
                if(addresses.size() > 1)
                {
                    createListPreferenceDialog(addresses, inputBoxPreference);
                }
                else if(addresses.size() == 1)
                {
                    // For example, typing "Roma" with one match at 41.89, 12.48 gives the summary
                    // "Roma 41.89 12.48", using the full double text of each coordinate.
                    String znome = sharedPreferences.getString(key, "") + " " + addresses.get(0).getLatitude() + " " + addresses.get(0).getLongitude();

                    inputBoxPreference.setSummary(znome);

                    SharedPreferences settings = getSharedPreferences("IMPOSTAZIONI", Context.MODE_PRIVATE);

                    SharedPreferences.Editor editor = settings.edit();

                    editor.putFloat("mycity-lat", (float) addresses.get(0).getLatitude());

                    editor.putFloat("mycity-lon", (float) addresses.get(0).getLongitude());

                    editor.apply();
                }
                else if (addresses.size() == 0)
                {
                    inputBoxPreference.setSummary("Nothing found!!");
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        else if (key.equals("pref_list"))
        {
            Preference listPreference = findPreference("pref_list");
            String prefStr = sharedPreferences.getString(key, "");
            listPreference.setSummary(prefStr);
        }
        else if (key.equals("pref_list_unita_misura"))
        {
            Preference listPreferenceUnita = findPreference("pref_list_unita_misura");
            String prefStrUnita = sharedPreferences.getString(key, "");
            listPreferenceUnita.setSummary(prefStrUnita);
        }
        else if (key.equals("pref_list_radar"))
        {
            Preference listPreferenceRadar = findPreference("pref_list_radar");
            String prefStrRadar = sharedPreferences.getString(key, "");
            String elevGreater = getResources().getString(R.string.elev_greater);

            String TestoElevazione = "";
            // Only the four listed values produce text; any other stored string leaves the summary
            // empty. For example, "60 deg" becomes the elev_greater string followed by " 60 deg".
            if (prefStrRadar.equals("45 deg"))
            {
                TestoElevazione = elevGreater + " " + "45 deg";
            }
            else if (prefStrRadar.equals("60 deg"))
            {
                TestoElevazione = elevGreater + " " + "60 deg";
            }
            else if (prefStrRadar.equals("75 deg"))
            {
                TestoElevazione = elevGreater + " " + "75 deg";
            }
            else if (prefStrRadar.equals("85 deg"))
            {
                TestoElevazione = elevGreater + " " + "85 deg";
            }

            listPreferenceRadar.setSummary(TestoElevazione);
        }
        else if (key.equals("pref_pass"))
        {
            Preference listPreferencePassForecast = findPreference("pref_pass");
            String prefStrPass = sharedPreferences.getString(key, "");
            listPreferencePassForecast.setSummary(prefStrPass);
        }
        else if (key.equals("pref_3d_list"))
        {
            Preference listPreference3D = findPreference("pref_3d_list");

            // Labels and values are matched by position, so the two resource arrays must list
            // their items in the same order. The default value is the third item of the values
            // array.
            String[] colori = getResources().getStringArray(R.array.OpacityZoom3D);

            String[] coloriValues = getResources().getStringArray(R.array.OpacityZoom3DReturnValue);

            String prefStr3d = sharedPreferences.getString(key, coloriValues[2]);

            String TestoOpacità = "";
            if (prefStr3d.equals(coloriValues[0]))
            {
                TestoOpacità = colori[0];
            }
            else if (prefStr3d.equals(coloriValues[1]))
            {
                TestoOpacità = colori[1];
            }
            else if (prefStr3d.equals(coloriValues[2]))
            {
                TestoOpacità = colori[2];
            }
            else if (prefStr3d.equals(coloriValues[3]))
            {
                TestoOpacità = colori[3];
            }

            listPreference3D.setSummary(TestoOpacità);
        }
        else if(key.equals("pref_list_distance_forecast"))
        {
            String distLess = getResources().getString(R.string.dist_less);

            // The suffix comes from the current unit setting, so "800" with "Miles" shows
            // dist_less plus " 800 mi". A unit other than the two listed gets no suffix. Changing
            // only the unit refreshes its own summary; this one picks up the new suffix at the
            // next onResume.
            String DistanzaPreferita = sharedPreferences.getString("pref_list_distance_forecast","800");

            Preference listPreferenceDistEsterna = findPreference("pref_list_distance_forecast");

            String listUnitaMisura = sharedPreferences.getString("pref_list_unita_misura", "Kilometers");

            if(listUnitaMisura.equals("Kilometers"))
            {
                DistanzaPreferita = DistanzaPreferita + " km";
            }
            else if(listUnitaMisura.equals("Miles"))
            {
                DistanzaPreferita = DistanzaPreferita + " mi";
            }

            listPreferenceDistEsterna.setSummary(distLess + " " + DistanzaPreferita);
        }
        else if(key.equals("pref_list_elev_forecast"))
        {
            String elevGreater = getResources().getString(R.string.elev_greater);

            String DistanzaPreferita = sharedPreferences.getString(key,"");

            Preference listPreferenceElevForecast = findPreference("pref_list_elev_forecast");

            // The stored number is shown with " deg" appended, for example "20" becomes
            // elev_greater plus " 20 deg".
            listPreferenceElevForecast.setSummary(elevGreater + " " + DistanzaPreferita + " deg");
        }
        else if(key.equals("pref_list_magnitude_iridium"))
        {
            String distLess = getResources().getString(R.string.dist_less);

            String DistanzaPreferita = sharedPreferences.getString(key,"");

            Preference listPreferenceDistEsterna = findPreference("pref_list_magnitude_iridium");

            listPreferenceDistEsterna.setSummary(distLess + " " + DistanzaPreferita);

            // The cached iridium pass list is emptied so it is not reused under the new magnitude
            // filter.
            cancellaDatiFlareInMemoria();

        }
        else if(key.equals("pref_list_flareangle_iridium"))
        {
            String distLess = getResources().getString(R.string.dist_less);

            String DistanzaPreferita = sharedPreferences.getString(key,"");

            Preference listPreferenceMagnitude = findPreference("pref_list_flareangle_iridium");

            listPreferenceMagnitude.setSummary(distLess + " " + DistanzaPreferita);

            cancellaDatiFlareInMemoria();

        }
        else if(key.equals("pref_list_flareintervallo_iridium"))
        {
            String IntervalloPreferito = sharedPreferences.getString(key,"");

            Preference listPreferenceMagnitude = findPreference("pref_list_flareintervallo_iridium");

            // Values that already contain "hour" are shown as stored; bare numbers get an " h"
            // suffix, so "72" shows as "72 h".
            if(IntervalloPreferito.contains("hour"))
            {
                listPreferenceMagnitude.setSummary(IntervalloPreferito);
            }
            else
            {
                listPreferenceMagnitude.setSummary(IntervalloPreferito + " h");
            }

            cancellaDatiFlareInMemoria();

        }
        else if(key.equals("pref_footprint_color"))
        {
            Preference listPreferenceColori = findPreference("pref_footprint_color");

            String Colore = sharedPreferences.getString(key,"#40FFFFFF");

            // The summary shows the entry label at the stored value's position. A value missing
            // from the entry values gives index -1 and leaves the summary unchanged.
            ListPreference listPreference = (ListPreference)getPreferenceScreen().findPreference(key);

            int index = listPreference.findIndexOfValue(Colore);
            if (index != -1)
            {
                listPreferenceColori.setSummary((String) listPreference.getEntries()[index]);
            }

        }
        else if(key.equals("check_footprint"))
        {
            Preference ListFootprint = findPreference("pref_footprint_color");

            if (sharedPreferences.getBoolean("check_footprint", false))
            {
                ListFootprint.setEnabled(true);
            }
            else
            {
                ListFootprint.setEnabled(false);
            }
        }
        else if(key.equals("check_active_iridium"))
        {
            // Unlike cancellaDatiFlareInMemoria, this replaces the shared list with null rather
            // than emptying it, but only when it holds entries.
            if(CurrentSatList.getElencoPassIridium()!=null)
            {
                if(CurrentSatList.getElencoPassIridium().size()>0)
                {
                    CurrentSatList.setElencoPassIridium(null);
                }
            }
        }
    }

    /**
     * Empties the shared iridium pass list in place when it exists and is non-empty; a null list
     * is left as null.
     */
    private void cancellaDatiFlareInMemoria()
    {
        if(CurrentSatList.getElencoPassIridium()!=null)
        {
            if(CurrentSatList.getElencoPassIridium().size()>0)
            {
                CurrentSatList.getElencoPassIridium().clear();
            }
        }
    }

    /**
     * Change callbacks fire only on later edits, so every summary is rebuilt here from the stored
     * values, using the same defaults as onSharedPreferenceChanged, after the listener is
     * registered.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        String todayEntry = sharedPrefs.getString("pref_input_box", "");

        Preference inputBoxPreference = findPreference("pref_input_box");
        // Only this preference is checked for null; the later lookups assume their keys exist in
        // the XML.
        if (inputBoxPreference != null)
        {
            inputBoxPreference.setSummary(todayEntry);
        }

        String listUnita = sharedPrefs.getString("pref_list_unita_misura", "Kilometers");

        Preference listPreferenceUnita = findPreference("pref_list_unita_misura");

        listPreferenceUnita.setSummary(listUnita);

        String elevGreater = getResources().getString(R.string.elev_greater);
        getResources().getString(R.string.elev_tutti);
        String prefStrRadar = sharedPrefs.getString("pref_list_radar", "45 deg");

        Preference listPreferenceRadar = findPreference("pref_list_radar");

        String TestoElevazione = "";
        if (prefStrRadar.equals("45 deg"))
        {
            TestoElevazione = elevGreater + " " + "45 deg";
        }
        else if (prefStrRadar.equals("60 deg"))
        {
            TestoElevazione = elevGreater + " " + "60 deg";
        }
        else if (prefStrRadar.equals("75 deg"))
        {
            TestoElevazione = elevGreater + " " + "75 deg";
        }
        else if (prefStrRadar.equals("85 deg"))
        {
            TestoElevazione = elevGreater + " " + "85 deg";
        }

        listPreferenceRadar.setSummary(TestoElevazione);

        String prefStrPass = sharedPrefs.getString("pref_pass", "24 hour");

        Preference listPreferencePass = findPreference("pref_pass");

        listPreferencePass.setSummary(prefStrPass);

        String[] colori = getResources().getStringArray(R.array.OpacityZoom3D);

        // Stored values are compared with the literals "1.0", "0.6", "0.3" and "0.0", which map to
        // entries 0 to 3 by position. Any other string shows entry 0.
        String prefStr3d = sharedPrefs.getString("pref_3d_list", colori[2]);

        Preference listPreference3d = findPreference("pref_3d_list");

        String TestoOpacità = "";
        if (prefStr3d.equals("1.0"))
        {
            TestoOpacità = colori[0];
        }
        else if (prefStr3d.equals("0.6"))
        {
            TestoOpacità = colori[1];
        }
        else if (prefStr3d.equals("0.3"))
        {
            TestoOpacità = colori[2];
        }
        else if (prefStr3d.equals("0.0"))
        {
            TestoOpacità = colori[3];
        }
        else
        {
            TestoOpacità = colori[0];
        }

        listPreference3d.setSummary(TestoOpacità);

        String distLess = getResources().getString(R.string.dist_less);
        // Same derivation as the change branch: the default "800" with the default unit
        // "Kilometers" shows dist_less plus " 800 km".
        String DistanzaPreferita = sharedPrefs.getString("pref_list_distance_forecast", "800");
        Preference listPreferenceDistEsterna = findPreference("pref_list_distance_forecast");
        String listUnitaMisura = sharedPrefs.getString("pref_list_unita_misura", "Kilometers");

        if (listUnitaMisura.equals("Kilometers"))
        {
            DistanzaPreferita = DistanzaPreferita + " km";
        }
        else if(listUnitaMisura.equals("Miles"))
        {
            DistanzaPreferita = DistanzaPreferita + " mi";
        }

        listPreferenceDistEsterna.setSummary(distLess + " " + DistanzaPreferita);

        String elevGreaterForecast = getResources().getString(R.string.elev_greater);
        String ElevazionePreferita = sharedPrefs.getString("pref_list_elev_forecast", "20");
        Preference listPreferenceElevForecast = findPreference("pref_list_elev_forecast");

        listPreferenceElevForecast.setSummary(elevGreaterForecast + " " + ElevazionePreferita + " deg");

        String distLessIridium = getResources().getString(R.string.dist_less);
        String MagnitudePreferita = sharedPrefs.getString("pref_list_magnitude_iridium", "1");
        Preference listPreferenceMagnitude = findPreference("pref_list_magnitude_iridium");

        listPreferenceMagnitude.setSummary(distLessIridium + " " + MagnitudePreferita);

        String FlareAnglePreferito = sharedPrefs.getString("pref_list_flareangle_iridium", "5");
        Preference listPreferenceFlareAngle = findPreference("pref_list_flareangle_iridium");

        listPreferenceFlareAngle.setSummary(distLessIridium + " " + FlareAnglePreferito);

        // The default "72" holds no "hour", so it shows as "72 h".
        String FlareIntervalloPreferito = sharedPrefs.getString("pref_list_flareintervallo_iridium", "72");
        Preference listPreferenceFlareInterval = findPreference("pref_list_flareintervallo_iridium");

        if(FlareIntervalloPreferito.contains("hour"))
        {
            listPreferenceFlareInterval.setSummary(FlareIntervalloPreferito);
        }
        else
        {
            listPreferenceFlareInterval.setSummary(FlareIntervalloPreferito + " h");
        }

        Preference ListFootprint = findPreference("pref_footprint_color");

        if (sharedPrefs.getBoolean("check_footprint", false))
        {
            ListFootprint.setEnabled(true);
        }
        else
        {
            ListFootprint.setEnabled(false);
        }

        // A default of "1" shows a summary only if "1" is one of the list's entry values.
        String listColori = sharedPrefs.getString("pref_footprint_color", "1");
        Preference listPreferenceColori = findPreference("pref_footprint_color");
        ListPreference listPreference = (ListPreference)getPreferenceScreen().findPreference("pref_footprint_color");
        int index = listPreference.findIndexOfValue(listColori);
        if (index != -1)
        {
            listPreferenceColori.setSummary((String) listPreference.getEntries()[index]);
        }

    }

    /**
     * Unregistering here and registering in onResume keep summary updates limited to the time the
     * screen is in front. Removing updates ends any search still running, while an open spinner
     * stays open.
     */
    @Override
    public void onPause()
    {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        if (locationListener != null)
        {
            locationManager.removeUpdates(locationListener);
        }

        super.onPause();
    }

    /**
     * unbindService is called only when a connection is recorded, and the flag is cleared so a
     * second onStop does not unbind again.
     */
    protected void onStop()
    {
        super.onStop();

        // Unbind from the service
        if (serviceBound) {
            unbindService(mConnection);
            serviceBound = false;
        }
    }

    /**
     * Shows one row per geocoder match, with address line, latitude and longitude. Choosing a row
     * only sets the given preference's summary; nothing is written to storage. The items array is
     * sized to the list so toArray fills it in place.
     */
    private void createListPreferenceDialog(List<Address> list, final Preference ListPref) {
        final String[] items;

        items = new String[list.size()];

        List<String> itemList = new ArrayList<>();

        for (int i = 0; i < list.size(); i++)
        {
            itemList.add(list.get(i).getAddressLine(0) + " " + list.get(i).getLatitude() + " " + list.get(i).getLongitude());
        }

        itemList.toArray(items);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Spread the Word");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                ListPref.setSummary(items[item]);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * True when any active network is connected or still connecting.
     */
    public boolean isOnline()
    {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Reports whether the GPS provider is enabled in system settings, not whether a fix is
     * available.
     */
    private Boolean getGpsStatus()
    {
         return locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER);
    }

    /**
     * Checks only the mobile data network. A device without one gets null from getNetworkInfo and
     * is treated as not connected.
     */
    private Boolean isInternetConnected(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (mMobile != null)
        {
            return mMobile.isConnected();
        }

        return false;
    }

    /**
     * The dialog cannot be dismissed with Back; its positive button opens the system location
     * source settings, and both buttons close it.
     */
    protected void showGpsOffDialog(String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.dialogo_gps_msg))
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.dialogo_gps_titolo))
                .setPositiveButton("Gps On",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id)
                            {
                                final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                                dialog.cancel();
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id)
                            {
                                dialog.cancel();
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The positive button opens the data roaming settings screen; like the other prompts it cannot
     * be dismissed with Back.
     */
    protected void showNetworkDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.dialogo_network_msg))
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.dialogo_network_titolo))
                .setPositiveButton("Network On",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                final Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                                startActivity(intent);
                                dialog.cancel();
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shown when the network location provider is off; the positive button opens the location
     * source settings.
     */
    protected void showNetworkLocationDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.dialogo_network_location_msg))
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.dialogo_network_location_titolo))
                .setPositiveButton("Location On",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                                dialog.cancel();
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Back does not call super. It starts OsmActivity with CLEAR_TOP, so an existing instance in
     * the task is brought forward with the activities above it removed, then it sets RESULT_OK and
     * finishes.
     */
    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent(this, OsmActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        setResult(RESULT_OK, intent);

        startActivity(intent);

        finish();

    }

    /**
     * Toolbar handler that leaves the screen exactly as the Back key does.
     */
    public void backHome(View view)
    {
        Intent intent = new Intent(this, OsmActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        setResult(RESULT_OK, intent);

        startActivity(intent);

        finish();
    }
}
