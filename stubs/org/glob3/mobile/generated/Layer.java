// Stand-in (not the real library) for glob3 mobile (G3M): a layer of imagery on the globe.
package org.glob3.mobile.generated;

public abstract class Layer {
}
