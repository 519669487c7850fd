/*
 * Collects a named location typed by the user and checks that latitude and longitude fall within
 * valid degree ranges. It stores the location in the IMPOSTAZIONI shared preferences, marked as a
 * manual source, and returns to OsmActivity. The cached visible-satellite and flare lists in
 * CurrentSatList are emptied first, so later screens recompute them for the new place.
 */
package sil.satorbit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import sil.satorbit.utilities.CurrentSatList;

public class ManualLocationActivity extends Activity {

    EditText nameEditText;
    EditText latEditText;
    EditText lonEditText;
    EditText altEditText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_location);
        nameEditText = findViewById(R.id.editTextName);
        latEditText = findViewById(R.id.editTextLat);
        lonEditText = findViewById(R.id.editTextLon);
        altEditText = findViewById(R.id.editTextAlt);


    }

    /**
     * All four fields must be non-empty; whitespace-only text counts as filled. Latitude,
     * longitude and altitude must hold text Float.parseFloat accepts, else the fill-in message
     * is shown.
     */
    public void salva(View view){
        if(!nameEditText.getText().toString().equals("") && !latEditText.getText().toString().equals("")
                && !lonEditText.getText().toString().equals("") && !altEditText.getText().toString().equals("") ){
            try {
            // Bounds are inclusive, so 90 and -180 pass, while 90.5 or -180.1 do not. The || chain
            // stops at the first failing test, so longitude is not parsed once latitude is out of
            // range. Altitude is never range-checked.
            if(Float.parseFloat(latEditText.getText().toString()) > 90
                    || Float.parseFloat(latEditText.getText().toString()) < -90
                    || Float.parseFloat(lonEditText.getText().toString()) > 180
                    || Float.parseFloat(lonEditText.getText().toString()) < -180
            ) {
                Toast.makeText(this, getResources().getString(R.string.manual_location_alert_latlon_outside), Toast.LENGTH_SHORT).show();
            } else {
                // The cached visible and flare lists are emptied before the new location is
                // stored, so entries from the old location are not reused.
                if(CurrentSatList.getElencoListaVisibili() != null && CurrentSatList.getElencoListaVisibili().size() >0){
                    CurrentSatList.getElencoListaVisibili().clear();
                }
                if(CurrentSatList.getElencoPassIridium() != null && CurrentSatList.getElencoPassIridium().size() >0){
                    CurrentSatList.getElencoPassIridium().clear();
                }

            //salvo le coordinate in sharedpreferences
            SharedPreferences prefs = getSharedPreferences("IMPOSTAZIONI", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Values are parsed again from the text. Latitude and longitude cannot fail here,
            // because the check above already parsed them.
            editor.putFloat("mycity-lat", Float.parseFloat( latEditText.getText().toString()));
            editor.putFloat("mycity-lon", Float.parseFloat( lonEditText.getText().toString()));
            editor.putFloat("mycity-alt", Float.parseFloat(altEditText.getText().toString()));
            editor.putString("mycity-name", nameEditText.getText().toString());
            // Records that the stored position came from manual entry.
            editor.putString("posizione_da", "manuale");
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the next activity can read the values even before the write finishes.
            editor.apply();
            finish();

            Intent intent = new Intent(this, OsmActivity.class);
            // CLEAR_TOP removes every activity above an existing OsmActivity in the task, so
            // returning there does not stack a second map screen on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
            } catch (NumberFormatException e) {
                // e.g. a lone minus sign, a lone dot or only spaces
                Toast.makeText(this, getResources().getString(R.string.manual_location_alert), Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(this, getResources().getString(R.string.manual_location_alert), Toast.LENGTH_SHORT).show();
        }
    }
}
