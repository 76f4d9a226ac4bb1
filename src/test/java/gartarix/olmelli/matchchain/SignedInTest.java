/*
 * Robolectric tests of the signed-in app: every test but one signs in through logIn with a player
 * id, sometimes after seeding database entries with dbPut, then drives the dashboard or a game and
 * checks stored database values, on-screen text and toasts. The three play overloads open a game
 * from the dashboard's start button, from it while re-rolling the start word until a predicate on
 * the chain holds, or from a challenge intent with a fixed start word. Word lists read with lines,
 * filtered by followers, give the words each test types or expects, so no word is written into the
 * tests.
 */
package gartarix.olmelli.matchchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/** J3 (log in), J5 (end of a signed-in game), J6 (jolly), J20 (Home key), signed in with the Facebook stand-in. */
public class SignedInTest extends AppTestBase {

    /** The dashboard's START: the game, past its welcome dialog. */
    MainActivity play(Dati dati) {
        tap(dati, R.id.start);
        return welcome(next(MainActivity.class));
    }

    /** The dashboard's START; while the start word fails `ok`, RICOMINCIA and SI give a new one (up to 50 times). */
    MainActivity play(Dati dati, Predicate<MainActivity> ok) {
        tap(dati, R.id.start);
        // Building the activity here keeps its controller, so the loop below can read the activity
        // again through game.get() after each restart.
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        MainActivity main = welcome(game.get());
        // At most 50 restarts; if none gives a start word that satisfies ok, the assertTrue below
        // fails the test instead of looping on.
        for (int i = 0; i < 50 && !ok.test(main); i++) {
            touch(main.findViewById(R.id.ricomincia));
            // RICOMINCIA asks for confirmation, and answering the dialog's positive button draws
            // the new start word.
            press(DialogInterface.BUTTON_POSITIVE);
            main = welcome(game.get());
        }
        assertTrue(ok.test(main));
        return main;
    }

    /** A game on a given start word, as a received challenge opens it. */
    MainActivity play(String start) {
        // These extras make the game open on the given start word as a received challenge does,
        // skipping the dashboard.
        Intent i = new Intent(app, MainActivity.class).putExtra("ruolo", "difesa").putExtra("parola_iniziale", start)
                .putExtra("id_sfidante", "x").putExtra("id_code", "c");
        return welcome(Robolectric.buildActivity(MainActivity.class, i).setup().get());
    }

    /** A word that may follow the start word and be followed in turn, or null. */
    static String twoOn(List<String> words, List<String> chain) {
        // Only chain.get(0) is used: the first follower w of the start word for which [start, w]
        // has a follower of its own is returned, so a test can type two accepted words in a row.
        for (String w : followers(words, chain)) if (!followers(words, Arrays.asList(chain.get(0), w)).isEmpty()) return w;
        return null;
    }

    // ---- J3

    @Test
    public void facebookButtonSignsInAndShowsANewPlayer() {
        Dati dati = logIn("10");
        // Nothing was stored under utenti/10, so these checks show a new player's starting values
        // and that the messaging token is saved for the player.
        assertEquals(Arrays.asList("fb", true, "10", "Mario R.", "https://graph.facebook.com/10/picture?type=large"),
                Arrays.asList(Home.log_con_fb, Home.ero_loggato, Home.id_profile, Home.nickname, Home.link_image));
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("Jolly : 3", text(dati, R.id.jolly_totale));
        assertEquals("1", text(dati, R.id.livello_text));
        assertEquals("350", text(dati, R.id.monete));
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), dbText("utenti/10/tkn"));
        assertTrue(ShadowLog.getLogsForTag("AccessTokenManager").stream().anyMatch(l -> l.msg.equals("Sottoscrizione avvenuta")));
    }

    @Test
    public void storedPlayerIsReadAlsoWhenFirebaseIsSignedInAlready() {
        // Signing in as player 9 first leaves Firebase signed in, so signing in as 11 checks that
        // the stored player is still read in that state.
        logIn("9");
        dbPut("utenti/11", Map.of("jolly", 5, "coins", 420, "parole", 250));
        Dati dati = logIn("11");
        assertEquals("Jolly : 5", text(dati, R.id.jolly_totale));
        // With 250 words stored the dashboard shows level 3, against level 1 for the new player in
        // the test above.
        assertEquals("3", text(dati, R.id.livello_text));
        assertEquals("420", text(dati, R.id.monete));
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), dbText("utenti/11/tkn"));
    }

    @Test
    public void withoutAnAccountTheLogInIsCancelledAndHomeStays() {
        // No logIn here, so no Facebook account is set and the Facebook button's sign-in ends
        // cancelled.
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        tap(home, R.id.accedi_fb);
        assertEquals("Accesso con Facebook annullato", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(home.isFinishing());
        assertEquals("", Home.log_con_fb);
    }

    // ---- J5

    @Test
    public void signedInGameStoresCoinsWordsBestScoreThenShowsIt() throws IOException {
        List<String> words = lines("database_parole.txt");
        // Restarts until the start word has a follower that is followed in turn, so both words
        // typed below are accepted.
        MainActivity main = play(logIn("12"), m -> twoOn(words, m.chain) != null);
        String w1 = twoOn(words, main.chain);
        type(main, w1 + "\n");
        type(main, followers(words, main.chain).get(0) + "\n");
        // Expected score is twice w1's length, e.g. 12 for a six-letter w1; the second typed
        // word's length does not enter it.
        int points = 2 * w1.length();
        // Advances the looper by 120 000 ms so the game reaches its end and writes the results
        // checked below.
        idleFor(120_000);
        // A new player starts with 350 coins, as the J3 test shows, so 352 means one coin per
        // typed word; parole counts the same two words.
        assertEquals("352", dbText("utenti/12/coins"));
        assertEquals("2", dbText("utenti/12/parole"));
        assertEquals("" + points, dbText("utenti/12/score"));
        assertEquals("Mario R.", dbText("utenti/12/nickname"));
        assertEquals(Home.link_image, dbText("utenti/12/link_image"));
        assertEquals("MARIO R. HAI TOTALIZZATO " + points + " PUNTI",
                text(dialog().findViewById(R.id.testo_alert)));
    }

    @Test
    public void aLowerScoreKeepsTheStoredBest() throws IOException {
        // The stored best of 999 is above what one word scores here, so it must stay, while coins
        // 420→421 and parole 250→251 show the word was still counted.
        dbPut("utenti/13", Map.of("coins", 420, "parole", 250, "score", 999));
        List<String> words = lines("database_parole.txt");
        MainActivity main = play(logIn("13"), m -> !followers(words, m.chain).isEmpty());
        type(main, followers(words, main.chain).get(0) + "\n");
        idleFor(120_000);
        assertEquals("421", dbText("utenti/13/coins"));
        assertEquals("251", dbText("utenti/13/parole"));
        assertEquals("999", dbText("utenti/13/score"));
    }

    // ---- J6

    @Test
    public void jollyAddsTheNextWordScoresItAndSpendsOne() throws IOException {
        // The jolly's next word may come from either list, so the start word is re-rolled until
        // one of them has a follower.
        List<String> first = lines("24699gioco.txt"), second = lines("7119gioco.txt");
        MainActivity main = play(logIn("14"), m -> !followers(first, m.chain).isEmpty() || !followers(second, m.chain).isEmpty());
        List<String> f = followers(first, main.chain);
        // Same order as the jolly: the second list is used only when the first has no follower, an
        // order the next test checks.
        if (f.isEmpty()) f = followers(second, main.chain);
        List<String> chain = new ArrayList<>(main.chain);
        chain.add(f.get(0));
        // the file that the jolly writes in the public Downloads folder can't be opened (a folder holds its name)
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "elenco_nuovo.txt").mkdirs();
        touch(main.findViewById(R.id.jolly));
        assertEquals(chain, main.chain);
        // The score equals the start word's length, not the added word's: e.g. a seven-letter
        // start word gives 7.
        assertEquals("" + chain.get(0).length(), text(main, R.id.score));
        // One jolly spent from a new player's 3 leaves 2, both in the database and on screen.
        assertEquals("2", dbText("utenti/14/jolly"));
        assertEquals("Jolly : 2", text(main, R.id.jolly_totale));
    }

    @Test
    public void jollySkipsUsedWordsFallsBackToTheSecondListAndAllowsThreeAGame() throws IOException {
        List<String> first = lines("24699gioco.txt"), second = lines("7119gioco.txt");
        // A key is a word's first two letters plus its length, e.g. "ca6" for a six-letter word
        // starting "ca"; a word is followed by those whose key is its own last two letters plus
        // its length.
        Map<String, String> firstOf = new HashMap<>(); // two letters + length -> first word of the first list
        for (String w : first) firstOf.putIfAbsent(w.substring(0, 2) + w.length(), w);
        Set<String> secondKeys = new HashSet<>();
        for (String w : second) secondKeys.add(w.substring(0, 2) + w.length());
        String own = null, dead = null, rare = null; // followed first by itself; by nothing; by the second list only
        for (String w : first) {
            String k = w.substring(w.length() - 2) + w.length();
            // own is the first word of its own follow key, so it would be its own first follower;
            // the expected second word is what the jolly must pick once it passes over the word
            // already in the chain.
            if (own == null && w.equals(firstOf.get(k))) own = w;
            // dead has no follower in either list, so the jolly can only refuse.
            if (dead == null && !firstOf.containsKey(k) && !secondKeys.contains(k)) dead = w;
            // rare has followers in the second list only, which forces the fallback.
            if (rare == null && !firstOf.containsKey(k) && secondKeys.contains(k)) rare = w;
        }
        // Six jolly, so running out, tested separately below, can't be why a tap here is refused.
        dbPut("utenti/15/jolly", 6);
        logIn("15");
        MainActivity main = play(own);
        touch(main.findViewById(R.id.jolly));
        assertEquals(followers(first, Collections.singletonList(own)).get(0), main.chain.get(1));
        main = play(dead);
        touch(main.findViewById(R.id.jolly));
        assertEquals("Non esistono parole possibili", ShadowToast.getTextOfLatestToast());
        assertEquals(1, main.chain.size());
        main = play(rare);
        touch(main.findViewById(R.id.jolly));
        assertEquals(followers(second, Collections.singletonList(rare)).get(0), main.chain.get(1));
        // Two more taps make three jolly in this game; the fourth is refused and leaves the chain
        // unchanged.
        touch(main.findViewById(R.id.jolly));
        touch(main.findViewById(R.id.jolly));
        int words = main.chain.size();
        touch(main.findViewById(R.id.jolly));
        assertEquals("Non puoi utilizzare più di 3 Jolly a partita.", ShadowToast.getTextOfLatestToast());
        assertEquals(words, main.chain.size());
    }

    @Test
    public void withoutJollyTheIconOnlySaysSo() {
        // With zero jolly the tap only shows a toast, the chain keeps its single start word and
        // the stored count stays 0 rather than going below it.
        dbPut("utenti/17/jolly", 0);
        MainActivity main = play(logIn("17"));
        touch(main.findViewById(R.id.jolly));
        assertEquals("Jolly terminati.\nPuoi riscattare altri Jolly con le monete", ShadowToast.getTextOfLatestToast());
        assertEquals(1, main.chain.size());
        assertEquals("0", dbText("utenti/17/jolly"));
    }

    // ---- J20

    @Test
    public void homeKeyOnTheDashboardTakesTheDatabaseOfflineAndSignsOut() {
        // Starts a game, so the first Home key broadcast arrives while the game, not the
        // dashboard, is shown.
        play(logIn("16"));
        Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
        app.sendBroadcast(home); // during a game: nothing
        idle();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        // Signing in again brings the dashboard back, where the broadcasts below are handled.
        logIn("16");
        // A recentapps reason is not the Home key, so the database stays connected and the user
        // signed in; only homekey takes it offline and signs out.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        idle();
        assertEquals("true", dbText(".info/connected"));
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        app.sendBroadcast(home);
        idle();
        assertEquals("false", dbText(".info/connected"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
