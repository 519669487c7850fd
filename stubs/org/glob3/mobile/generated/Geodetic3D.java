// Stand-in (not the real library) for glob3 mobile (G3M): a position by latitude, longitude and height in metres.
package org.glob3.mobile.generated;

public class Geodetic3D {

    public final Angle _latitude;
    public final Angle _longitude;
    public final double _height;

    public Geodetic3D(Angle latitude, Angle longitude, double height) {
        _latitude = latitude;
        _longitude = longitude;
        _height = height;
    }
}
