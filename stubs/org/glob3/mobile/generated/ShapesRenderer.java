// Stand-in (not the real library) for glob3 mobile (G3M): keeps the shapes on the globe. Removing null does nothing.
package org.glob3.mobile.generated;

import java.util.ArrayList;

public class ShapesRenderer implements Renderer {

    private final ArrayList<Shape> _shapes = new ArrayList<Shape>();

    public void addShape(Shape shape) {
        _shapes.add(shape);
    }

    public void removeShape(Shape shape) {
        _shapes.remove(shape);
    }

    public void removeAllShapes() {
        _shapes.clear();
    }
}
