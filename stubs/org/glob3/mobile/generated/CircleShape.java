// Stand-in (not the real library) for glob3 mobile (G3M), as the app's custom build has it: a circle (a footprint)
// around a position, that may carry its satellite.
package org.glob3.mobile.generated;

import sil.SGP4.silvio.SatelliteSilvio;

public class CircleShape extends Shape {

    private float _radius;
    private final Color _color;
    private SatelliteSilvio _sat;

    public CircleShape(Geodetic3D position, AltitudeMode altitudeMode, float radius, Color color) {
        super(position, altitudeMode);
        _radius = radius;
        _color = color;
    }

    public void setRadius(float radius) {
        _radius = radius;
    }

    public SatelliteSilvio getSat() {
        return _sat;
    }

    public void setSat(SatelliteSilvio sat) {
        _sat = sat;
    }
}
