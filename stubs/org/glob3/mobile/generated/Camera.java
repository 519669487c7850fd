// Stand-in (not the real library) for glob3 mobile (G3M): the camera's position, pitch and heading (nothing is drawn).
package org.glob3.mobile.generated;

public class Camera {

    private Geodetic3D _position;
    private Angle _pitch = Angle.fromDegrees(0);
    private Angle _heading = Angle.fromDegrees(0);

    public Camera(Geodetic3D position) {
        _position = position;
    }

    public Geodetic3D getGeodeticPosition() {
        return _position;
    }

    public void setGeodeticPosition(Geodetic3D position) {
        _position = position;
    }

    /**
     * Pitch and heading only stored; the real camera turns.
     */
    public void setPitch(Angle pitch) {
        _pitch = pitch;
    }

    public void setHeading(Angle heading) {
        _heading = heading;
    }
}
