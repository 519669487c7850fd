/*
 * Runs the app under Robolectric for a person to look at. It starts the local TLE server, builds
 * and sets up the chosen activity and draws its window while advancing the looper. It then prints
 * every visible text and saves the last drawing as a PNG. The server has to be up before the
 * activity starts, because the screens download from it.
 */
package sil.satorbit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start of the app under Robolectric, its host here (not a test: surefire leaves it out).
 * Starts the manifest's launcher activity, or the one named by -Dactivity=, lets its timers tick,
 * prints the texts on screen and writes a PNG screenshot of the window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Avvio {

    @Test
    public void avvia() throws Exception {
        // the Celestrak and Space-Track replacement (stubs/server), with the account -Dspacetrack.utente/-Dspacetrack.password
        server.ServerTle.avvia(new File("stubs/server"), System.getProperty("spacetrack.utente", "satorbit"), System.getProperty("spacetrack.password", "satorbit"));
        Context ctx = RuntimeEnvironment.getApplication();
        String nome = System.getProperty("activity", "");
        Intent intent;
        // With no -Dactivity= property, or an empty one, the launcher intent from the manifest is
        // used.
        if (nome.isEmpty()) {
            intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        } else {
            // A leading dot is relative to the app package: ".OsmActivity" becomes
            // "sil.satorbit.OsmActivity". Any other value is used as a full class name.
            intent = new Intent().setClassName(ctx, nome.startsWith(".") ? "sil.satorbit" + nome : nome);
        }
        // The class comes from the intent's component, so Robolectric builds exactly the activity
        // the intent names. asSubclass throws if that class is not an Activity.
        Class<? extends Activity> classe = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(classe, intent).setup().get();
        View radice = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size after setup has laid it out under the @Config
        // qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(radice.getWidth(), radice.getHeight(), Bitmap.Config.ARGB_8888);
        // Five rounds. Each one draws the window, then sleeps 300 ms of real time for work on
        // other threads, then moves the main looper's fake clock on by 1 s for the timers. Five
        // seconds of app time pass in all.
        for (int i = 0; i < 5; i++) {
            // the window is drawn each tick, as on a screen: a view asks for what it shows (map tiles) when drawn
            radice.draw(new Canvas(bitmap));
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        System.out.println("Screen " + classe.getName() + ":");
        stampaTesti(radice);
        // Drawn once more after the texts are printed, so the PNG shows the final state.
        radice.draw(new Canvas(bitmap));
        File cartella = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        // An existing folder is fine here, because the mkdirs result is not checked.
        cartella.mkdirs();
        File png = new File(cartella, classe.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void stampaTesti(View v) {
        // A view that is not VISIBLE is skipped together with all its children. The rest is walked
        // depth first, in child order.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                stampaTesti(g.getChildAt(i));
            }
        }
    }
}
