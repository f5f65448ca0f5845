/*
 * Opens an activity from an intent in two steps. launcherIntent asks the package manager which
 * activity launches this package, and start runs that activity through its lifecycle with
 * AsyncTasks executed inline, then drains the main looper. AppTest opens every screen through
 * these helpers. The start test draws the launched window into a bitmap and saves it.
 */
package com.evvetor.modellimeteogfs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app on its host, Robolectric: opens the launcher activity that the manifest names, lets
 * its first download finish and writes what the screen shows to target/screen.png.
 * Run with: mvn test -Dtest=StartApp -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** The launcher's intent for this package, as the manifest gives it. */
    static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** Opens the activity that the intent names, with downloads run at once, and lets it settle. */
    static Activity start(Intent intent) throws ClassNotFoundException {
        // Runnable::run makes every AsyncTask's background work run on the calling thread at
        // execute, so the first download finishes during setup. The override applies to all tasks,
        // not just this activity's.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Class<? extends Activity> activity =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup creates, starts, resumes and shows the activity, so its views are laid out with
        // real sizes.
        Activity started = Robolectric.buildActivity(activity, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    @Test
    public void start() throws Exception {
        View screen = start(launcherIntent()).getWindow().getDecorView();
        // The decor view must already be laid out, because createBitmap rejects a width or height
        // of 0.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }
}
