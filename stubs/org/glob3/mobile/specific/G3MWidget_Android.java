// Stand-in (not the real library) for glob3 mobile (G3M) on Android: a plain View filled with the
// background colour; nothing is drawn in 3D. Like the real widget it starts when it is attached to
// a window: it runs the initialization task once, then the tasks queued for the renderer thread
// until then, and then each periodical task at its interval. The "renderer thread" is the main
// looper, so the screens' timers run under Robolectric's main looper. Camera moves are immediate.
package org.glob3.mobile.specific;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.glob3.mobile.generated.Angle;
import org.glob3.mobile.generated.Camera;
import org.glob3.mobile.generated.Color;
import org.glob3.mobile.generated.G3MContext;
import org.glob3.mobile.generated.GInitializationTask;
import org.glob3.mobile.generated.GTask;
import org.glob3.mobile.generated.Geodetic3D;
import org.glob3.mobile.generated.IThreadUtils;
import org.glob3.mobile.generated.PeriodicalTask;
import org.glob3.mobile.generated.TimeInterval;

public class G3MWidget_Android extends View {

    private final Handler _handler = new Handler(Looper.getMainLooper());
    private final GInitializationTask _initializationTask;
    private final List<PeriodicalTask> _periodicalTasks;
    private final List<Runnable> _periodicalRunnables = new ArrayList<Runnable>();
    private final ArrayList<GTask> _pendingTasks = new ArrayList<GTask>();
    private final Camera _camera = new Camera(
            new Geodetic3D(Angle.fromDegrees(0), Angle.fromDegrees(0), 20000000));
    private boolean _started;
    private boolean _running;

    private final G3MContext _context = new G3MContext(new IThreadUtils() {
        @Override
        public void invokeInRendererThread(final GTask task, boolean autoDelete) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    if (_started) {
                        task.run(_context);
                    } else {
                        _pendingTasks.add(task);
                    }
                }
            });
        }
    });

    G3MWidget_Android(Context context, GInitializationTask initializationTask,
            List<PeriodicalTask> periodicalTasks, Color backgroundColor) {
        super(context);
        _initializationTask = initializationTask;
        _periodicalTasks = new ArrayList<PeriodicalTask>(periodicalTasks);
        // The 0–1 components become 0–255 by rounding (0.5 gives 128) for the View's background;
        // the real widget clears its OpenGL surface with this colour.
        setBackgroundColor(android.graphics.Color.argb(Math.round(backgroundColor._alpha * 255),
                Math.round(backgroundColor._red * 255), Math.round(backgroundColor._green * 255),
                Math.round(backgroundColor._blue * 255)));
    }

    public G3MContext getG3MContext() {
        return _context;
    }

    public Camera getNextCamera() {
        return _camera;
    }

    /**
     * interval is ignored and the camera moves at once; the real widget animates the flight over
     * that time.
     */
    public void setAnimatedCameraPosition(Geodetic3D position, TimeInterval interval) {
        _camera.setGeodeticPosition(position);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        _running = true;
        _handler.post(new Runnable() {
            @Override
            public void run() {
                if (!_running) {
                    return;
                }
                if (!_started) {
                    avvia();
                }
                for (PeriodicalTask periodicalTask : _periodicalTasks) {
                    schedula(periodicalTask);
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        _running = false;
        for (Runnable r : _periodicalRunnables) {
            _handler.removeCallbacks(r);
        }
        _periodicalRunnables.clear();
        super.onDetachedFromWindow();
    }

    private void avvia() {
        if (_initializationTask != null) {
            _initializationTask.run(_context);
        }
        _started = true;
        for (GTask task : _pendingTasks) {
            task.run(_context);
        }
        _pendingTasks.clear();
    }

    private void schedula(PeriodicalTask periodicalTask) {
        final GTask task = periodicalTask.getTask();
        final long intervallo = periodicalTask.getInterval().milliseconds();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                task.run(_context);
                _handler.postDelayed(this, intervallo);
            }
        };
        _periodicalRunnables.add(r);
        _handler.post(r);
    }
}
