// Stand-in (not the real library) for glob3 mobile (G3M): the address of a mark's icon.
package org.glob3.mobile.generated;

public class URL {

    private final String _path;

    public URL(String path) {
        _path = path;
    }
}
