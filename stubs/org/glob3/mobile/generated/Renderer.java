// Stand-in (not the real library) for glob3 mobile (G3M): what can be added to the globe builder.
package org.glob3.mobile.generated;

public interface Renderer {
}
