// Stand-in (not the real library) for glob3 mobile (G3M), as the app's custom build has it: keeps the trails on the globe.
package org.glob3.mobile.generated;

import java.util.ArrayList;

public class TrailsRenderer implements Renderer {

    private final ArrayList<Trail> _trails = new ArrayList<Trail>();

    public void addTrail(Trail trail) {
        _trails.add(trail);
    }

    public void removeTrail(Trail trail) {
        _trails.remove(trail);
    }

    public void removeAllTrail() {
        _trails.clear();
    }
}
