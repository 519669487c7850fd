// Stand-in (not the real library) for glob3 mobile (G3M): a line of positions behind a satellite.
package org.glob3.mobile.generated;

import java.util.ArrayList;

public class Trail {

    private final Color _color;
    private final float _ribbonWidth;
    private final double _heightDelta;
    private final ArrayList<Geodetic3D> _positions = new ArrayList<Geodetic3D>();

    public Trail(Color color, float ribbonWidth, double heightDelta) {
        _color = color;
        _ribbonWidth = ribbonWidth;
        _heightDelta = heightDelta;
    }

    public void addPosition(Geodetic3D position) {
        _positions.add(position);
    }

    public void clear() {
        _positions.clear();
    }
}
