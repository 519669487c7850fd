// Stand-in (not the real library) for glob3 mobile (G3M): an imagery layer, known here only by its name.
package org.glob3.mobile.generated;

public class WMSLayer extends Layer {

    private final String _name;

    public WMSLayer(String name) {
        _name = name;
    }
}
