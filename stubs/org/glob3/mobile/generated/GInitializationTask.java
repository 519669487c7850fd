// Stand-in (not the real library) for glob3 mobile (G3M): the task the globe runs once when it starts.
package org.glob3.mobile.generated;

public abstract class GInitializationTask {

    public abstract void run(G3MContext context);

    public abstract boolean isDone(G3MContext context);
}
