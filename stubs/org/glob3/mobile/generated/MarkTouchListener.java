// Stand-in (not the real library) for glob3 mobile (G3M): told when the user touches a mark.
package org.glob3.mobile.generated;

public abstract class MarkTouchListener {

    public abstract boolean touchedMark(Mark mark);
}
