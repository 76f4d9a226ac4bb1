package gartarix.olmelli.matchchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J2 (play as guest), J4 (a game), J7 (RICOMINCIA), J21 (sounds), played from Home as a guest. */
public class GuestGameTest extends AppTestBase {

    /** A player's touch on a key: the keys listen to touches, so it goes through the window (DOWN, then UP). */
    static void touch(View view) {
        dispatch(view);
        idle();
    }

    /** The touch alone, before the app's posted work (and its animations, which Robolectric runs on its clock). */
    static void dispatch(View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        float x = xy[0] + view.getWidth() / 2f, y = xy[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Types the letters on the game's keyboard, then ENTER if the word ends with '\n'. */
    static void type(MainActivity game, String keys) {
        for (char c : keys.toCharArray()) {
            touch(game.findViewById(c == '\n' ? R.id.enter : c == '<' ? R.id.cancel
                    : game.getResources().getIdentifier(String.valueOf(c), "id", game.getPackageName())));
        }
    }

    /** The tiles of a chain row as letters, '_' for an empty block. */
    static String row(MainActivity game, int index) {
        ViewGroup row = (ViewGroup) ((ViewGroup) game.findViewById(R.id.innerLay)).getChildAt(index);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            String name = game.getResources().getResourceEntryName(
                    shadowOf(((ImageView) row.getChildAt(i)).getDrawable()).getCreatedFromResId());
            s.append(name.length() == 1 ? name : "_");
        }
        return s.toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    static List<String> lines(Activity a, String asset) throws IOException {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(a.getAssets().open(asset)))) {
            List<String> all = new ArrayList<>();
            for (String line; (line = r.readLine()) != null; ) all.add(line);
            return all;
        }
    }

    /** Names of the services that the app started (or stopped) since the last call. */
    private List<String> services(boolean started) {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null; ) {
            names.add(i.getComponent().getShortClassName().substring(1));
        }
        return names;
    }

    private Activity created;

    /** The activity that the app itself created last (a game it recreated). */
    private MainActivity recreated() {
        return (MainActivity) created;
    }

    /** A word of the dictionary that may follow the game's start word. */
    private static String follower(MainActivity game) throws IOException {
        String start = game.parola_iniziale;
        for (String w : lines(game, "database_parole.txt")) {
            if (w.length() == start.length() && w.startsWith(start.substring(start.length() - 2)) && !w.equals(start)) {
                return w;
            }
        }
        return null;
    }

    private MainActivity guestGame() {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { created = a; }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        tap(Robolectric.buildActivity(Home.class).setup().get(), R.id.ospite);
        return next(MainActivity.class);
    }

    @Test
    public void guestButtonOpensAGameOnARandomStartWord() throws IOException {
        MainActivity game = guestGame();
        assertEquals("ospite", Home.log_con_fb);
        assertFalse(Home.ero_loggato);
        assertFalse(Home.nickname.isEmpty());
        String start = game.parola_iniziale;
        List<String> list = lines(game, "24699gioco.txt");
        assertTrue(start, list.indexOf(start) >= 1);
        assertEquals(start, row(game, 0));
        assertEquals(start.replaceAll(".", "_"), row(game, 1));
        assertEquals("RICOMINCIA", text(game, R.id.ricomincia));
        assertEquals(View.GONE, game.findViewById(R.id.jolly).getVisibility());
    }

    @Test
    public void aGameFromWelcomeToScore() throws IOException {
        MainActivity game = guestGame();
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(welcome.isShowing());
        assertTrue(((TextView) welcome.findViewById(R.id.testo_alert)).getText().toString().contains("Benvenuto in MatchChain"));
        idleFor(5000);
        assertEquals("1:00", text(game, R.id.tempo));
        assertEquals(List.of(), services(true));
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(List.of("SoundService"), services(true));
        String word;
        while ((word = follower(game)) == null) { // 7 of the 24699 start words have none: the player starts again
            touch(game.findViewById(R.id.ricomincia));
            press(DialogInterface.BUTTON_POSITIVE);
            game = recreated();
            press(DialogInterface.BUTTON_NEUTRAL);
        }
        services(false);
        services(true);
        idleFor(10500);
        assertEquals("0:49", text(game, R.id.tempo));

        String start = game.parola_iniziale;
        type(game, word);
        long left = game.tempo_rimanente;
        int n = start.length();
        dispatch(game.findViewById(R.id.enter));
        assertEquals(left + (n == 4 ? 1000 : n <= 6 ? 2000 : 0), game.tempo_rimanente);
        idle();
        assertEquals(List.of("SoundServiceScore"), services(false));
        assertEquals(List.of("SoundServiceScore"), services(true));
        assertEquals(word, row(game, 1));
        assertEquals(start.replaceAll(".", "_"), row(game, 2));
        assertEquals(String.valueOf(n), text(game, R.id.score));

        idleFor(60000);
        AlertDialog score = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("OSPITE HAI TOTALIZZATO " + n + " PUNTI", ((TextView) score.findViewById(R.id.testo_alert)).getText());
        press(DialogInterface.BUTTON_POSITIVE); // CONTINUA
        MainActivity again = recreated();
        assertNotSame(game, again);
        assertEquals("0", text(again, R.id.score));
        assertEquals(2, ((ViewGroup) again.findViewById(R.id.innerLay)).getChildCount());

        press(DialogInterface.BUTTON_NEUTRAL);
        idleFor(61000);
        press(DialogInterface.BUTTON_NEGATIVE); // ESCI DAL GIOCO
        next(Home.class);
    }

    @Test
    public void dontShowAgainStartsTheNextGameAtOnce() {
        MainActivity game = guestGame();
        ((CheckBox) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.checkBox)).setChecked(true);
        press(DialogInterface.BUTTON_NEUTRAL);
        services(true);
        touch(game.findViewById(R.id.ricomincia));
        press(DialogInterface.BUTTON_POSITIVE);
        MainActivity next = recreated();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(services(true).contains("SoundService"));
        idleFor(3500);
        assertEquals("0:56", text(next, R.id.tempo));
    }

    @Test
    public void restartAsksFirst() {
        MainActivity game = guestGame();
        press(DialogInterface.BUTTON_NEUTRAL);
        String typed = game.parola_iniziale.substring(game.parola_iniziale.length() - 2);
        type(game, typed);
        idleFor(5000);
        touch(game.findViewById(R.id.ricomincia));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ATTENZIONE", shadowOf(dialog).getTitle());
        assertEquals("\nSei sicuro di voler ricominciare la partita da capo ?\n", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        press(DialogInterface.BUTTON_NEGATIVE); // NO
        assertFalse(dialog.isShowing());
        idleFor(5000);
        assertEquals("0:49", text(game, R.id.tempo));
        assertEquals(typed, row(game, 1));

        touch(game.findViewById(R.id.ricomincia));
        press(DialogInterface.BUTTON_POSITIVE); // SI
        MainActivity again = recreated();
        assertNotSame(game, again);
        assertTrue(game.isDestroyed());
        assertEquals(again.parola_iniziale.replaceAll(".", "_"), row(again, 1));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void soundsFollowTheGame() {
        MainActivity game = guestGame();
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(List.of("SoundService"), services(true));
        String start = game.parola_iniziale;
        type(game, start.substring(start.length() - 2) + "\n"); // too short: no sound
        assertEquals(List.of(), services(true));
        idleFor(43000);
        assertEquals(List.of(), services(true));
        idleFor(2000);
        assertTrue(services(true).contains("SoundServiceTicToc"));
        idleFor(15000);
        assertEquals(Arrays.asList("SoundService", "SoundServiceTicToc"), services(false));
        List<String> started = services(true);
        assertEquals("SoundServiceTimeOver", started.get(started.size() - 1));
        press(DialogInterface.BUTTON_NEGATIVE); // ESCI DAL GIOCO
        assertEquals(Arrays.asList("SoundService", "SoundServiceScore", "SoundServiceTimeOver", "SoundServiceTicToc"), services(false));
    }

    @Test
    public void eachSoundPlaysItsMedia() {
        assertTrue(Robolectric.buildService(SoundServiceHome.class).create().startCommand(0, 1).get().player.isPlaying());
        assertTrue(Robolectric.buildService(SoundService.class).create().startCommand(0, 1).get().player.isPlaying());
        assertTrue(Robolectric.buildService(SoundServiceScore.class).create().startCommand(0, 1).get().player.isPlaying());
        assertTrue(Robolectric.buildService(SoundServiceTicToc.class).create().startCommand(0, 1).get().player.isPlaying());
        assertTrue(Robolectric.buildService(SoundServiceTimeOver.class).create().startCommand(0, 1).get().player.isPlaying());
    }
}
