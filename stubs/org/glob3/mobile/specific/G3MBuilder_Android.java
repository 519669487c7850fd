// Stand-in (not the real library) for glob3 mobile (G3M) on Android: collects what the app hands
// it and builds the widget, which runs the initialization and periodical tasks (no 3D drawing).
package org.glob3.mobile.specific;

import android.content.Context;

import java.util.ArrayList;

import org.glob3.mobile.generated.Color;
import org.glob3.mobile.generated.GInitializationTask;
import org.glob3.mobile.generated.PeriodicalTask;
import org.glob3.mobile.generated.PlanetRendererBuilder;
import org.glob3.mobile.generated.Renderer;

public class G3MBuilder_Android {

    private final Context _context;
    private final PlanetRendererBuilder _planetRendererBuilder = new PlanetRendererBuilder();
    private final ArrayList<Renderer> _renderers = new ArrayList<Renderer>();
    private final ArrayList<PeriodicalTask> _periodicalTasks = new ArrayList<PeriodicalTask>();
    private GInitializationTask _initializationTask;
    private Color _backgroundColor = Color.black();

    public G3MBuilder_Android(Context context) {
        _context = context;
    }

    public PlanetRendererBuilder getPlanetRendererBuilder() {
        return _planetRendererBuilder;
    }

    public void setInitializationTask(GInitializationTask initializationTask) {
        _initializationTask = initializationTask;
    }

    public void addRenderer(Renderer renderer) {
        _renderers.add(renderer);
    }

    public void addPeriodicalTask(PeriodicalTask periodicalTask) {
        _periodicalTasks.add(periodicalTask);
    }

    public void setBackgroundColor(Color backgroundColor) {
        _backgroundColor = backgroundColor;
    }

    /**
     * Only the initialization task, periodical tasks and background colour reach the widget; the
     * real builder also hands it the renderers and planet renderer.
     */
    public G3MWidget_Android createWidget() {
        return new G3MWidget_Android(_context, _initializationTask, _periodicalTasks, _backgroundColor);
    }
}
