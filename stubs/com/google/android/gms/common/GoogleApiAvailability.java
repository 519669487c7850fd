// Stand-in (not the real library) for Google Play services' GoogleApiAvailability.
// Nothing here needs the Play services app, so it always reports SUCCESS.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability ISTANZA = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return ISTANZA;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS, whatever the device, while Play services checks the installed app.
        return ConnectionResult.SUCCESS;
    }

    public boolean isUserResolvableError(int errorCode) {
        // Always false, while Play services treats missing or outdated services as resolvable.
        return false;
    }

    // Only a message: there is no Play services app to install or update.
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services: " + errorCode).create();
    }
}
