/*
 * Resolves the launcher intent from the package manager and builds the activity it names by
 * reflection. It then advances the main looper 10 s so the splash's delayed start runs, and builds
 * the activity the splash started. After laying that activity out, it draws the window's decor
 * view into a bitmap under native graphics, writes it as a PNG, and walks the view tree printing
 * every visible non-empty text.
 */
package gartarix.olmelli.matchchain;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start under Robolectric, as Android starts it (README: "Start the app"): the launcher activity named in
 * the manifest, its splash run to the end, then the activity it starts, saved to target/screen.png, its texts printed.
 * Not part of the test suite (surefire runs it only when named with -Dtest=LaunchApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every data source becomes a 500 ms clip with no preparation delay, so the app's
        // MediaPlayer calls succeed instead of failing on unknown media.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Registers the content provider Picasso relies on for its context, as an installed app
        // would.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(launch);
        // 10 s is well past the splash delay; LaunchTest shows 2.5 s is enough.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Null if the splash started nothing, which then fails on the print below.
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println(splash.getLocalClassName() + (splash.isFinishing() ? " finished, started " : " started ")
                + next.getComponent().getShortClassName());
        Activity screen = start(next);
        shadowOf(getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        // Sized from the laid-out decor view; the qualifiers give 360 by 640 dp at xhdpi, that is
        // 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        printTexts(root);
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with its whole subtree; the rest is visited
        // depth-first in child order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
