package sil.satorbit.utilities;

import android.content.Context;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

import sil.SGP4.silvio.SatelliteSilvio;

public class MarkerOsmSilvio extends Marker {

	/**
	 * The satellite this marker shows.
	 */
	private SatelliteSilvio sat;

	public MarkerOsmSilvio(MapView mapView, Context context) {
		super(mapView, context);
		 
	}

	public MarkerOsmSilvio(MapView mapView) {
		super(mapView);
	}

	public SatelliteSilvio getSat() {
		return sat;
	}

	public void setSat(SatelliteSilvio sat) {
		this.sat = sat;
	}

	/**
	 * Overridden only to open the window lower down. When mInfoWindow is null, nothing opens.
	 */
	@Override
	public void showInfoWindow() {
		if (mInfoWindow == null) {
			return;
		}
		
		int left = (int) (mIcon.getIntrinsicWidth() * mIWAnchorU) - (int) (mIcon
				.getIntrinsicWidth() * mAnchorU);
		int top = (int) (mIcon.getIntrinsicHeight() * mIWAnchorV)
				- (int) (mIcon.getIntrinsicHeight() * mAnchorV);
		top = top + 20; // spostamento verticale della finestra sul marker
		mInfoWindow.open(this, mPosition, left, top);
	}
}
