// Stand-in (not the real library) for Google Play services' maps UiSettings.
package com.google.android.gms.maps;

public class UiSettings {

    private boolean zoomControlsEnabled;

    /**
     * Only stored; the real setting shows or hides the zoom buttons.
     */
    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
