package gartarix.olmelli.matchchain;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import org.junit.Test;

/** J19: MyApplication's interstitial and the remove_ads flag, seen at the end of a game (ESCI DAL GIOCO). */
public class AdsTest extends AppTestBase {

    /** A guest game to its score dialog, then ESCI DAL GIOCO: its click runs, nothing after it yet. */
    private void exitAfterAGame() {
        welcome(guestGame());
        idleFor(61_000);
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).runOneTask();
    }

    @Test
    public void withoutRemoveAdsTheInterstitialLoadsAndShowsBeforeHome() {
        idle(); // billing answers: no remove_ads purchase
        assertFalse(app.getSharedPreferences("ads", 0).contains("isRemoved"));
        assertTrue(MyApplication.interstitial.isLoaded());
        exitAfterAGame();
        assertFalse(MyApplication.interstitial.isLoaded()); // shown
        assertNull(shadowOf(app).peekNextStartedActivity());
        idle(); // closed
        assertEquals(Home.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(MyApplication.interstitial.isLoaded());
    }

    @Test
    public void withAdsRemovedTheExitIsDirect() {
        app.getSharedPreferences("ads", 0).edit().putBoolean("isRemoved", true).commit();
        exitAfterAGame();
        assertEquals(Home.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(MyApplication.interstitial.isLoaded()); // never shown
    }
}
