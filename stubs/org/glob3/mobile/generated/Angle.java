// Stand-in (not the real library) for glob3 mobile (G3M): an angle, kept in degrees and radians.
package org.glob3.mobile.generated;

public class Angle {

    public final double _degrees;
    public final double _radians;

    private Angle(double degrees, double radians) {
        _degrees = degrees;
        _radians = radians;
    }

    public static Angle fromDegrees(double degrees) {
        return new Angle(degrees, Math.toRadians(degrees));
    }

    public static Angle fromRadians(double radians) {
        return new Angle(Math.toDegrees(radians), radians);
    }
}
