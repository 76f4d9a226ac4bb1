/*
 * Checks that the manifest's launcher is SplashScreen, builds it, and inspects its layout root:
 * background colour, logo drawable and title. It then advances the looper 2.5 s and expects the
 * splash to be finishing and Home started.
 */
package gartarix.olmelli.matchchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J1: the launcher activity shows the splash, then opens Home and finishes. */
public class LaunchTest extends AppTestBase {

    @Test
    public void splashShowsLogoAndTitleThenOpensHome() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();

        // The first child of android.R.id.content is the root of the splash's own layout; the logo
        // is its first child and the title its second.
        ViewGroup root = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getColor(R.color.bg_splash), ((ColorDrawable) root.getBackground()).getColor());
        assertNotNull(((ImageView) root.getChildAt(0)).getDrawable());
        assertEquals("Match Chain", text(root.getChildAt(1)));

        assertFalse(splash.isFinishing());
        // 2.5 s of looper time must reach the splash's delayed start of Home; before that it is
        // not finishing.
        idleFor(2500);
        assertTrue(splash.isFinishing());
        Home home = next(Home.class);
        assertNotNull(home.findViewById(R.id.accedi_fb));
    }
}
