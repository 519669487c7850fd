// Stand-in (not the real library) for glob3 mobile (G3M): keeps the marks on the globe.
package org.glob3.mobile.generated;

import java.util.ArrayList;

public class MarksRenderer implements Renderer {

    private final ArrayList<Mark> _marks = new ArrayList<Mark>();
    private MarkTouchListener _markTouchListener;

    /**
     * readyWhenMarksReady is ignored; the real renderer can hold back readiness until its marks
     * have loaded.
     */
    public MarksRenderer(boolean readyWhenMarksReady) {
    }

    public void addMark(Mark mark) {
        _marks.add(mark);
    }

    public void removeMark(Mark mark) {
        _marks.remove(mark);
    }

    public void removeAllMarks() {
        _marks.clear();
    }

    public ArrayList<Mark> get_marks() {
        return _marks;
    }

    public void setMarkTouchListener(MarkTouchListener markTouchListener, boolean autoDelete) {
        _markTouchListener = markTouchListener;
    }

    // What the user's touch on a mark of this renderer does (there is no 3D picking here): the
    // mark's own listener first, then the renderer's.
    public boolean touchMark(Mark mark) {
        if (mark.touched()) {
            return true;
        }
        return _markTouchListener != null && _markTouchListener.touchedMark(mark);
    }
}
