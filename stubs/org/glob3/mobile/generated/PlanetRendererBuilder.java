// Stand-in (not the real library) for glob3 mobile (G3M): takes the layer set for the planet.
package org.glob3.mobile.generated;

public class PlanetRendererBuilder {

    private LayerSet _layerSet;

    public void setLayerSet(LayerSet layerSet) {
        _layerSet = layerSet;
    }
}
