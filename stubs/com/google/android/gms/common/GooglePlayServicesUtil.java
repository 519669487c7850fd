// Stand-in (not the real library) for Google Play services' GooglePlayServicesUtil.
// No error can be recovered by installing the Play services app here, so no dialog is shown.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.DialogInterface;

public class GooglePlayServicesUtil {

    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    public static boolean showErrorDialogFragment(int errorCode, Activity activity, int requestCode,
            DialogInterface.OnCancelListener cancelListener) {
        return false;
    }
}
