// Stand-in (not the real library) for glob3 mobile (G3M): what the globe hands its tasks.
package org.glob3.mobile.generated;

public class G3MContext {

    private final IThreadUtils _threadUtils;

    public G3MContext(IThreadUtils threadUtils) {
        _threadUtils = threadUtils;
    }

    public IThreadUtils getThreadUtils() {
        return _threadUtils;
    }
}
