// Stand-in (not the real library) for glob3 mobile (G3M), as the app's custom build has it: a labelled icon at a
// position. getLabel returns the very String it was given (the app compares labels with ==).
package org.glob3.mobile.generated;

import sil.SGP4.silvio.SatelliteSilvio;

public class Mark {

    private final String _label;
    private final URL _iconURL;
    private Geodetic3D _position;
    private final AltitudeMode _altitudeMode;
    private double _minDistanceToCamera;
    private final MarkTouchListener _listener;
    private float _anchorU = 0.5f;
    private float _anchorV = 0.5f;
    private Trail _markTrail;
    private SatelliteSilvio _satcliccato;

    /**
     * labelFontSize is dropped; the real mark draws its label at that size, and here nothing is
     * drawn.
     */
    public Mark(String label, float labelFontSize, URL iconURL, Geodetic3D position, AltitudeMode altitudeMode,
            MarkTouchListener listener, double minDistanceToCamera) {
        _label = label;
        _iconURL = iconURL;
        _position = position;
        _altitudeMode = altitudeMode;
        _listener = listener;
        _minDistanceToCamera = minDistanceToCamera;
    }

    public Mark(String label, float labelFontSize, URL iconURL, Geodetic3D position, AltitudeMode altitudeMode,
            double minDistanceToCamera) {
        this(label, labelFontSize, iconURL, position, altitudeMode, null, minDistanceToCamera);
    }

    public Mark(String label, URL iconURL, Geodetic3D position, AltitudeMode altitudeMode, double minDistanceToCamera) {
        this(label, 0, iconURL, position, altitudeMode, null, minDistanceToCamera);
    }

    // Icon only: the label is empty.
    public Mark(URL iconURL, Geodetic3D position, AltitudeMode altitudeMode, double minDistanceToCamera) {
        this("", 0, iconURL, position, altitudeMode, null, minDistanceToCamera);
    }

    public String getLabel() {
        return _label;
    }

    public Geodetic3D getPosition() {
        return _position;
    }

    public void setPosition(Geodetic3D position) {
        _position = position;
    }

    public void setMinDistanceToCamera(double minDistanceToCamera) {
        _minDistanceToCamera = minDistanceToCamera;
    }

    public void setMarkAnchor(float anchorU, float anchorV) {
        _anchorU = anchorU;
        _anchorV = anchorV;
    }

    public Trail getMarkTrail() {
        return _markTrail;
    }

    public void setMarkTrail(Trail trail) {
        _markTrail = trail;
    }

    public SatelliteSilvio getSatcliccato() {
        return _satcliccato;
    }

    public void setSatcliccato(SatelliteSilvio sat) {
        _satcliccato = sat;
    }

    // What a touch on this mark does: its own listener, if it has one.
    public boolean touched() {
        return _listener != null && _listener.touchedMark(this);
    }

    /**
     * Empty here; the real mark releases what it holds, such as its textures.
     */
    public void dispose() {
    }
}
