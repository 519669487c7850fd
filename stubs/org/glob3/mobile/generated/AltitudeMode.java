// Stand-in (not the real library) for glob3 mobile (G3M): how a position's height is read.
package org.glob3.mobile.generated;

public enum AltitudeMode {
    ABSOLUTE
}
