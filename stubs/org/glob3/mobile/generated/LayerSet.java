// Stand-in (not the real library) for glob3 mobile (G3M): the layers added to the globe.
package org.glob3.mobile.generated;

import java.util.ArrayList;

public class LayerSet {

    private final ArrayList<Layer> _layers = new ArrayList<Layer>();

    public void addLayer(Layer layer) {
        _layers.add(layer);
    }
}
