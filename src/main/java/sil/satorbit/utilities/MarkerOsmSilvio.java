package sil.satorbit.utilities;

import android.content.Context;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

public class MarkerOsmSilvio extends Marker {

	public MarkerOsmSilvio(MapView mapView, Context context) {
		super(mapView, context);
		 
	}

	public MarkerOsmSilvio(MapView mapView) {
		super(mapView);
	}

	/**
	 * Overridden only to open the window lower down. When E is null, nothing opens.
	 */
	@Override
	public void showInfoWindow() {
		if (E == null) {
			return;
		}
		
		int left = (int) (e.getIntrinsicWidth() * j) - (int) (e
				.getIntrinsicWidth() * h);
		int top = (int) (e.getIntrinsicHeight() * k)
				- (int) (e.getIntrinsicHeight() * i);
		top = top + 20; // spostamento verticale della finestra sul marker
		E.open(this, f, left, top);
	}
}
