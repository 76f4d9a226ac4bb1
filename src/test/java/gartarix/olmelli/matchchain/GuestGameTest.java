/*
 * Plays guest games started from Home's guest button. guestGame is overridden to record each
 * activity the app creates, so recreated() returns the new game built by RICOMINCIA or CONTINUA.
 * Sound services are observed by draining the shadow application's queues of started and stopped
 * service intents; since each services() call empties its queue, some calls are made only to clear
 * it. Tests cover the welcome dialog, the clock, scoring, the final score dialog, a denied storage
 * permission and each sound service's player.
 */
package gartarix.olmelli.matchchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J2 (play as guest), J4 (a game), J7 (RICOMINCIA), J21 (sounds), played from Home as a guest. */
public class GuestGameTest extends AppTestBase {

    /** Names of the services that the app started (or stopped) since the last call. */
    private List<String> services(boolean started) {
        List<String> names = new ArrayList<>();
        // Loops until the queue returns null; the short class name begins with a dot, which
        // substring(1) drops (".SoundServiceScore" becomes "SoundServiceScore").
        for (Intent i; (i = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null; ) {
            names.add(i.getComponent().getShortClassName().substring(1));
        }
        return names;
    }

    /**
     * Written by the lifecycle callback registered in guestGame, so it always holds the activity
     * created most recently.
     */
    private Activity created;

    /** The activity that the app itself created last (a game it recreated). */
    private MainActivity recreated() {
        // The cast fails if the last created activity was not a game, for example Home.
        return (MainActivity) created;
    }

    /** A word of the dictionary that may follow the game's start word, or null. */
    private static String follower(MainActivity game) throws IOException {
        // First dictionary word that may follow the start word, using the same followers check as
        // the chain rules; null if none.
        List<String> f = followers(lines("database_parole.txt"), List.of(game.parola_iniziale));
        return f.isEmpty() ? null : f.get(0);
    }

    /** Home's guest button, the games that the app creates from now on recorded (see recreated()). */
    @Override
    protected MainActivity guestGame() {
        // Registered before super.guestGame() so the first game is recorded too; it stays
        // registered for the rest of the test.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { created = a; }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        return super.guestGame();
    }

    @Test
    public void guestButtonOpensAGameOnARandomStartWord() throws IOException {
        MainActivity game = guestGame();
        assertEquals("ospite", Home.log_con_fb);
        assertFalse(Home.ero_loggato);
        assertFalse(Home.nickname.isEmpty());
        String start = game.parola_iniziale;
        List<String> list = lines("24699gioco.txt");
        // The random start word must come from the game list at index 1 or later.
        assertTrue(start, list.indexOf(start) >= 1);
        assertEquals(start, chainRow(game, 0));
        assertEquals(start.replaceAll(".", "_"), chainRow(game, 1));
        assertEquals("RICOMINCIA", text(game, R.id.ricomincia));
        // Guests get no Jolly button.
        assertEquals(View.GONE, game.findViewById(R.id.jolly).getVisibility());
    }

    @Test
    public void aGameFromWelcomeToScore() throws IOException {
        MainActivity game = guestGame();
        AlertDialog welcome = dialog();
        assertTrue(welcome.isShowing());
        assertTrue(text(welcome.findViewById(R.id.testo_alert)).contains("Benvenuto in MatchChain"));
        // While the welcome dialog shows, the clock stays at 1:00 and no sound starts; only its
        // neutral button starts SoundService.
        idleFor(5000);
        assertEquals("1:00", text(game, R.id.tempo));
        assertEquals(List.of(), services(true));
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(List.of("SoundService"), services(true));
        String word;
        // Each restart is confirmed with the positive button and brings a new welcome dialog,
        // closed again before checking the new start word.
        while ((word = follower(game)) == null) { // 7 of the 24699 start words have none: the player starts again
            touch(game.findViewById(R.id.ricomincia));
            press(DialogInterface.BUTTON_POSITIVE);
            game = recreated();
            press(DialogInterface.BUTTON_NEUTRAL);
        }
        // Both queues are emptied so the checks below see only events from the word played.
        services(false);
        services(true);
        idleFor(10500);
        assertEquals("0:49", text(game, R.id.tempo));

        String start = game.parola_iniziale;
        type(game, word);
        long left = game.tempo_rimanente;
        int n = start.length();
        dispatch(game.findViewById(R.id.enter));
        // The bonus depends on the start word's length n: 4 gives 1000 ms, 5 or 6 gives 2000 ms,
        // longer gives none.
        assertEquals(left + (n == 4 ? 1000 : n <= 6 ? 2000 : 0), game.tempo_rimanente);
        idle();
        // Each accepted word stops and restarts SoundServiceScore.
        assertEquals(List.of("SoundServiceScore"), services(false));
        assertEquals(List.of("SoundServiceScore"), services(true));
        assertEquals(word, chainRow(game, 1));
        assertEquals(start.replaceAll(".", "_"), chainRow(game, 2));
        assertEquals(String.valueOf(n), text(game, R.id.score));

        idleFor(60000);
        AlertDialog score = dialog();
        assertEquals("OSPITE HAI TOTALIZZATO " + n + " PUNTI", ((TextView) score.findViewById(R.id.testo_alert)).getText());
        press(DialogInterface.BUTTON_POSITIVE); // CONTINUA
        MainActivity again = recreated();
        assertNotSame(game, again);
        assertEquals("0", text(again, R.id.score));
        // The new game shows only two rows: the start word and the empty row to type in.
        assertEquals(2, ((ViewGroup) again.findViewById(R.id.innerLay)).getChildCount());

        press(DialogInterface.BUTTON_NEUTRAL);
        // 61 s ends this second game, so its score dialog offers the exit button.
        idleFor(61000);
        press(DialogInterface.BUTTON_NEGATIVE); // ESCI DAL GIOCO
        next(Home.class);
    }

    @Test
    public void aStoragePermissionDeniedForGoodIsExplainedAndNotAskedForAgainAlone() {
        // Denied before the game starts, so its request for WRITE_EXTERNAL_STORAGE is answered as
        // refused.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity game = guestGame();
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // "don't ask again": Android answers at once, with no rationale to show
        game.onRequestPermissionsResult(0, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        // The same request object shows the game did not ask a second time; it explains instead
        // with a dialog.
        assertSame(asked, shadowOf(game).getLastRequestedPermission());
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Devi accettare il permesso"));
    }

    @Test
    public void dontShowAgainStartsTheNextGameAtOnce() {
        MainActivity game = guestGame();
        ((CheckBox) dialog().findViewById(R.id.checkBox)).setChecked(true);
        press(DialogInterface.BUTTON_NEUTRAL);
        services(true);
        touch(game.findViewById(R.id.ricomincia));
        press(DialogInterface.BUTTON_POSITIVE);
        MainActivity next = recreated();
        assertFalse(dialog().isShowing());
        assertTrue(services(true).contains("SoundService"));
        idleFor(3500);
        assertEquals("0:56", text(next, R.id.tempo));
    }

    @Test
    public void restartAsksFirst() {
        MainActivity game = guestGame();
        press(DialogInterface.BUTTON_NEUTRAL);
        // The start word's last two letters are a valid opening for the next row.
        String typed = game.parola_iniziale.substring(game.parola_iniziale.length() - 2);
        type(game, typed);
        idleFor(5000);
        touch(game.findViewById(R.id.ricomincia));
        AlertDialog dialog = dialog();
        assertEquals("ATTENZIONE", shadowOf(dialog).getTitle());
        assertEquals("\nSei sicuro di voler ricominciare la partita da capo ?\n", text(dialog.findViewById(R.id.text)));
        // Answering NO must leave the game running: the clock keeps counting across the dialog and
        // the typed letters remain.
        press(DialogInterface.BUTTON_NEGATIVE); // NO
        assertFalse(dialog.isShowing());
        idleFor(5000);
        assertEquals("0:49", text(game, R.id.tempo));
        assertEquals(typed, chainRow(game, 1));

        touch(game.findViewById(R.id.ricomincia));
        press(DialogInterface.BUTTON_POSITIVE); // SI
        MainActivity again = recreated();
        assertNotSame(game, again);
        assertTrue(game.isDestroyed());
        // A fresh row of underscores the length of the new start word, with its welcome dialog
        // showing.
        assertEquals(again.parola_iniziale.replaceAll(".", "_"), chainRow(again, 1));
        assertTrue(dialog().isShowing());
    }

    @Test
    public void soundsFollowTheGame() {
        MainActivity game = guestGame();
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(List.of("SoundService"), services(true));
        String start = game.parola_iniziale;
        // A two-letter entry is refused for length and starts no sound.
        type(game, start.substring(start.length() - 2) + "\n"); // too short: no sound
        assertEquals(List.of(), services(true));
        // Nothing is started up to 43 s; by 45 s SoundServiceTicToc has started for the final
        // seconds.
        idleFor(43000);
        assertEquals(List.of(), services(true));
        idleFor(2000);
        assertTrue(services(true).contains("SoundServiceTicToc"));
        idleFor(15000);
        // At the end of the 60 s, the music and the ticking stop and SoundServiceTimeOver is the
        // last service started.
        assertEquals(Arrays.asList("SoundService", "SoundServiceTicToc"), services(false));
        List<String> started = services(true);
        assertEquals("SoundServiceTimeOver", started.get(started.size() - 1));
        // Leaving the game stops all four game sounds in this order.
        press(DialogInterface.BUTTON_NEGATIVE); // ESCI DAL GIOCO
        assertEquals(Arrays.asList("SoundService", "SoundServiceScore", "SoundServiceTimeOver", "SoundServiceTicToc"), services(false));
    }

    @Test
    public void eachSoundPlaysItsMedia() {
        // Each service, created and sent a start command with flags 0 and start id 1, must leave
        // its player playing.
        assertTrue(Robolectric.buildService(SoundServiceHome.class).create().startCommand(0, 1).get().player.isPlaying());
        assertTrue(Robolectric.buildService(SoundService.class).create().startCommand(0, 1).get().player.isPlaying());
        assertTrue(Robolectric.buildService(SoundServiceScore.class).create().startCommand(0, 1).get().player.isPlaying());
        assertTrue(Robolectric.buildService(SoundServiceTicToc.class).create().startCommand(0, 1).get().player.isPlaying());
        assertTrue(Robolectric.buildService(SoundServiceTimeOver.class).create().startCommand(0, 1).get().player.isPlaying());
    }
}
