/*
 * Starts the app once and saves a screenshot, and also provides the waiting helpers that
 * MainActivityTest uses. main runs the class through JUnit outside the build, prints each
 * failure's trace, and exits with 0 on success and 1 otherwise. waitFor pumps the main looper
 * while background loads finish, and shown is the usual condition it waits on.
 */
package org.jm.wangyibowallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as its host does: Robolectric creates GlobalClass from the manifest and launches
 * MainActivity from the launcher intent, then the settled screen is saved as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Runs the main looper, where Glide and SetWallPaper post back, until done holds or ten seconds pass. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Ten-second deadline; waitFor returns quietly when it passes, leaving the callers'
        // asserts to fail.
        long end = System.currentTimeMillis() + 10000;
        // One idle before the first check runs work that is already posted, so a ready screen
        // returns without sleeping.
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Sleeping lets off-thread loads finish and post before the next idle.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The big preview and every thumbnail show their pictures. */
    static boolean shown(MainActivity activity) {
        for (int i = 0; i < activity.previewLayout.getChildCount(); i++) {
            // Any tile without a drawable means loading is still going on.
            if (((ImageView) activity.previewLayout.getChildAt(i)).getDrawable() == null) return false;
        }
        // With no tiles, the result rests on the preview alone.
        return activity.previewImage.getDrawable() != null;
    }

    @Test
    public void start() throws Exception {
        // The package manager's launch intent is the one a home screen would send.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        waitFor(() -> shown(activity));
        View screen = activity.getWindow().getDecorView();
        // setup has laid out the window, so the decor view has its on-screen size.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory; target must already exist, or the stream
        // throws FileNotFoundException.
        File file = new File("target/screen.png");
        try (FileOutputStream output = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        System.out.println("Screen saved as " + file.getAbsolutePath());
    }
}
