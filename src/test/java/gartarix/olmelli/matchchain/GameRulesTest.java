/*
 * Opens MainActivity directly as a guest with a fixed start word in the "parola_iniziale" extra,
 * then dismisses its welcome dialog. After that it types keys and reads back the toasts, the chain
 * rows, the score and tempo_rimanente. The rules checked: the first letter must match the previous
 * word's second-to-last letter and the second letter its last; the word needs the right length,
 * must be in the dictionary and must not already be in the chain. Each accepted word adds its
 * length to the score and adds time.
 */
package gartarix.olmelli.matchchain;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The rules of J4 on chosen start words (MainActivity takes one from its intent, as a challenge hands it on). */
public class GameRulesTest extends AppTestBase {

    private MainActivity game(String start) {
        // Home's static fields are set before the activity is built because the game reads them to
        // run as a guest.
        Home.log_con_fb = "ospite";
        Home.nickname = "Ospite";
        MainActivity game = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("parola_iniziale", start)).setup().get();
        return welcome(game); // HO CAPITO
    }

    private static void refused(MainActivity game, String keys, String toast, int rowIndex, String row) {
        // Reset so the toast compared is the one caused by these keys, not an earlier one.
        ShadowToast.reset();
        type(game, keys);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(row, chainRow(game, rowIndex));
    }

    @Test
    public void lettersFollowTheLastWordOfTheChain() {
        MainActivity game = game("casa");
        String first = "La 1' lettera deve essere uguale alla penultima della parola precedente";
        String second = "La 2' lettera deve essere uguale all'ultima della parola precedente";
        refused(game, "a", first, 1, "____");
        refused(game, "sx", second, 1, "s");
        // Row is "s" here; "an" makes "san", and four "<" delete three letters plus one on an
        // empty row, leaving "".
        type(game, "an<<<<");
        assertEquals("", chainRow(game, 1));
        refused(game, "san\n", "LUNGHEZZA NON VALIDA", 1, "san");
        // "sanz" has the right length but is refused as a word, and it stays in the row until
        // deleted.
        refused(game, "zx\n", "PAROLA NON VALIDA", 1, "sanz");
        type(game, "<o\n");
        assertEquals("sano", chainRow(game, 1));
        assertEquals("____", chainRow(game, 2));
        assertEquals("4", text(game, R.id.score));
        // With "sano" last, the first letter must be 'n', so 's' is refused; "na" is refused on
        // the 'a' because the last letter is 'o'.
        refused(game, "s", first, 2, "____"); // the rules follow the last word, not the start word
        refused(game, "na", second, 2, "n");
        type(game, "ota\n");
        assertEquals("nota", chainRow(game, 2));
        assertEquals("8", text(game, R.id.score));

        // 70 s runs past the one-minute clock, after which typed letters no longer reach the empty
        // third row.
        idleFor(70000); // time over: the keys do nothing
        type(game, "to");
        assertEquals("____", chainRow(game, 3));
    }

    @Test
    public void aWordAlreadyInTheChainIsRefused() {
        MainActivity game = game("salsa");
        // The start word itself counts as used.
        refused(game, "salsa\n", "PAROLA GIA UTILIZZATA", 1, "salsa");
        assertEquals("0", text(game, R.id.score));
        // Three deletions leave "sa", and "sso" completes "sasso", which is accepted for 5 points.
        type(game, "<<<sso\n");
        assertEquals("5", text(game, R.id.score));
    }

    @Test
    public void aWordAddsItsLengthAndTimeByLength() {
        // Each entry is start word, answer and expected time bonus in milliseconds: 1000 for
        // length 4, 2000 for lengths 5 and 6, none for 7.
        String[][] plays = {{"casa", "sala", "1000"}, {"pasta", "tanto", "2000"}, {"sapone", "nebbia", "2000"},
                {"cantare", "recante", "0"}};
        for (String[] play : plays) {
            MainActivity game = game(play[0]);
            // The clock is run for 3 s first, and the remaining time is read just before Enter, so
            // the difference measures only the bonus.
            idleFor(3000);
            type(game, play[1]);
            long left = game.tempo_rimanente;
            dispatch(game.findViewById(R.id.enter));
            assertEquals(play[0], left + Long.parseLong(play[2]), game.tempo_rimanente);
            idle();
            assertEquals(String.valueOf(play[1].length()), text(game, R.id.score));
            assertEquals(play[1], chainRow(game, 1));
        }
    }
}
