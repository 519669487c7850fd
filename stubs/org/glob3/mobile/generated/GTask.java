// Stand-in (not the real library) for glob3 mobile (G3M): a task the globe runs on its renderer thread.
package org.glob3.mobile.generated;

public abstract class GTask {

    public abstract void run(G3MContext context);
}
