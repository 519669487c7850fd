// Stand-in (not the real library) for glob3 mobile (G3M): builds the imagery layer the app asks for (no imagery is loaded).
package org.glob3.mobile.generated;

public class LayerBuilder {

    public static WMSLayer createBlueMarbleLayerOffLine(boolean enabled) {
        // enabled is ignored here; the real builder applies it to the layer.
        return new WMSLayer("BlueMarble");
    }
}
