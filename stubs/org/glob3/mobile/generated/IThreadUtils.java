// Stand-in (not the real library) for glob3 mobile (G3M): runs tasks on the globe's renderer thread.
package org.glob3.mobile.generated;

public interface IThreadUtils {

    void invokeInRendererThread(GTask task, boolean autoDelete);
}
