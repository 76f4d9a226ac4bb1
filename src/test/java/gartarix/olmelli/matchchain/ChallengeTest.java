/*
 * Drives several Facebook accounts through Home, Dati's challenges dialog and MainActivity, with
 * the Firebase database as their shared state. Each challenge lives twice, under the challenger's
 * sfide_lanciate/<victim>/<code> and the victim's sfide_subite/<challenger>/<code>, and the tests
 * check both copies. Players sign in one after another with logIn, so whoever must appear in a
 * friend's list signs in first. Games are played by closing the welcome dialog and letting the
 * clock run out, which leaves a score of 0. Rows, result images and database reads go through the
 * private helpers at the end.
 */
package gartarix.olmelli.matchchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * J13-J16 and J7's abandon: challenges between two Facebook friends, A and B, each signed in on the stand-in with
 * the id in the last name (Rossi-a13): a full name of one's own, while the nickname stays "First L.".
 */
public class ChallengeTest extends AppTestBase {

    // ---- J13: the challenges screen

    @Test
    public void challengesScreenListsFriendsByNameAndSaysWhenEmpty() throws Exception {
        // Profile's private static users map outlives earlier tests, so it is cleared by
        // reflection before A signs in.
        java.lang.reflect.Field users = Profile.class.getDeclaredField("users");
        users.setAccessible(true);
        ((Map<?, ?>) users.get(null)).clear(); // no one else has used the app yet
        Dati a = logIn("a13", "Anna", "Rossi-a13");
        tap(a, R.id.sfida_amici);
        assertTrue(Dati.myAlertDialog.isShowing());
        // Each of the three holders, for friends, received and sent, shows its placeholder as its
        // first child.
        assertEquals("Nessun amico Fb utilizza ancora l'App.\nInvitali a provarla e a sfidarti.", empty(R.id.linear_amici));
        assertEquals("Lista vuota\n", empty(R.id.vuoto_sub));
        assertEquals("Lista vuota\n", empty(R.id.vuoto_eff));

        // B signs in after A, so B's friend list holds A under the full name and never B.
        Dati b = logIn("b13", "Bruno", "Verdi-b13");
        tap(b, R.id.sfida_amici);
        assertNotNull(row(R.id.listview, R.id.nickname, "Anna Rossi-a13"));
        assertNull(row(R.id.listview, R.id.nickname, "Bruno Verdi-b13"));
        // Zero means the friends adapter announces no change while the list scrolls to its end.
        assertEquals(0, changesWhileScrolled(Dati.myAlertDialog.findViewById(R.id.listview)));
        Dati.myAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // CHIUDI
        idle();
        assertFalse(Dati.myAlertDialog.isShowing());
        // CHIUDI hides the dialog and leaves the button enabled for another tap.
        assertTrue(b.findViewById(R.id.sfida_amici).isEnabled());

        // Without a token the dialog still opens, with the same empty-friends placeholder.
        AccessToken.setCurrentAccessToken(null); // B's Facebook token is gone: the friends request fails
        tap(b, R.id.sfida_amici);
        assertTrue(Dati.myAlertDialog.isShowing());
        assertEquals("Nessun amico Fb utilizza ancora l'App.\nInvitali a provarla e a sfidarti.", empty(R.id.linear_amici));
    }

    @Test
    public void staleChallengesAreMarkedRetiredForTheOpponentAndRemoved() {
        // received: from x1 started and never finished; from x2 still to play
        dbPutAll("utenti/m13/sfide_subite/x1/n1", "nome_sfidante", "Xa", "punteggio_sfidante", 5, "start", "1");
        // x1's copy has no ritirato yet; Dati is expected to add it when the challenges screen
        // opens.
        dbPutAll("utenti/x1/sfide_lanciate/m13/n1", "nome_vittima", "Me", "punteggio_sfidante", 5);
        // x2 has no start, so it counts as still to play and is kept.
        dbPutAll("utenti/m13/sfide_subite/x2/n2", "nome_sfidante", "Xb", "punteggio_sfidante", 7, "parola_iniziale", "casa");
        // sent: to y1 never finished by me; to y2 finished by me
        dbPutAll("utenti/m13/sfide_lanciate/y1/n3", "nome_vittima", "Ya", "img_vittima", "u");
        dbPutAll("utenti/y1/sfide_subite/m13/n3", "nome_sfidante", "Me");
        dbPutAll("utenti/m13/sfide_lanciate/y2/n4", "nome_vittima", "Yb", "punteggio_sfidante", 4);
        Dati me = logIn("m13", "Mara", "Neri-m13");
        tap(me, R.id.sfida_amici);

        // Only kept challenges are listed: Xb shows TUO TURNO and Xa is gone.
        assertEquals("TUO TURNO", text(row(R.id.listview_subiti, R.id.nickname, "Xb"), R.id.punti2));
        assertNull(row(R.id.listview_subiti, R.id.nickname, "Xa"));
        // Yb has my score but no reply, so it shows SUO TURNO; Ya is gone.
        assertEquals("SUO TURNO", text(row(R.id.listview_effettuati, R.id.nickname2, "Yb"), R.id.punti2));
        assertNull(row(R.id.listview_effettuati, R.id.nickname2, "Ya"));
        assertEquals(0, changesWhileScrolled(Dati.myAlertDialog.findViewById(R.id.listview_subiti),
                Dati.myAlertDialog.findViewById(R.id.listview_effettuati)));
        // Retiring writes the string vero on the opponent's copy and deletes my whole subtree
        // under that opponent.
        assertEquals("vero", dbValue("utenti/x1/sfide_lanciate/m13/n1/ritirato"));
        assertNull(dbValue("utenti/m13/sfide_subite/x1"));
        // dbValue gives numbers as Long, so toString is compared with "7".
        assertEquals("7", dbValue("utenti/m13/sfide_subite/x2/n2/punteggio_sfidante").toString());
        assertEquals("vero", dbValue("utenti/y1/sfide_subite/m13/n3/ritirato"));
        assertNull(dbValue("utenti/m13/sfide_lanciate/y1"));
        assertEquals("4", dbValue("utenti/m13/sfide_lanciate/y2/n4/punteggio_sfidante").toString());
    }

    // ---- J14: A challenges B

    @Test
    public void challengingAFriendWritesBothNodesPlaysAsAttackAndStoresTheScore() throws InterruptedException {
        // B must sign in before A so that A's friend list can hold B.
        logIn("b14", "Bruno", "Verdi-b14");
        Dati a = logIn("a14", "Anna", "Rossi-a14");
        // Cleared so that pushed() only sees the log written for this challenge.
        ShadowLog.clear();
        tap(a, R.id.sfida_amici);
        row(R.id.listview, R.id.nickname, "Bruno Verdi-b14").performClick();
        idle();
        assertFalse(Dati.myAlertDialog.isShowing());
        // onlyKey asserts a single challenge under B's node; the paths below assume that the same
        // code keys A's copy.
        String code = onlyKey("utenti/b14/sfide_subite/a14");
        String received = "utenti/b14/sfide_subite/a14/" + code + "/";
        String sent = "utenti/a14/sfide_lanciate/b14/" + code + "/";
        assertEquals("a14", dbValue(received + "id_sfidante"));
        // The stored names are nicknames, "First L.", while the friend list showed full names.
        assertEquals("Anna R.", dbValue(received + "nome_sfidante"));
        assertEquals("https://graph.facebook.com/a14/picture?type=large", dbValue(received + "img_sfidante"));
        assertEquals("b14", dbValue(sent + "id_vittima"));
        assertEquals("Bruno V.", dbValue(sent + "nome_vittima"));
        assertEquals("https://graph.facebook.com/b14/picture?type=large", dbValue(sent + "img_vittima"));
        assertTrue(pushed());

        MainActivity game = next(MainActivity.class);
        // The attacker's game gets ruolo attacco, and its ricomincia key reads ABBANDONA.
        assertEquals("attacco", game.getIntent().getStringExtra("ruolo"));
        assertEquals("ABBANDONA", text(game.findViewById(R.id.ricomincia)));
        // The first chain row, read as letters, is the word stored for B to start from.
        assertEquals(chainRow(game, 0), dbValue(received + "parola_iniziale"));
        AlertDialog end = playToEnd();
        // Nothing was typed, so the score is 0, written as a Long to both copies.
        assertEquals(0L, dbValue(received + "punteggio_sfidante"));
        assertEquals(0L, dbValue(sent + "punteggio_sfidante"));
        // The attacker's end dialog offers to wait for the result, and its click returns to Dati.
        assertEquals("ATTENDI TERMINE SFIDA", end.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        end.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        next(Dati.class);
    }

    // ---- J15: B answers

    @Test
    public void answeringAChallengePlaysAsDefenceOnTheSameWordAndStoresTheScore() throws InterruptedException {
        String code = challengeAndPlay("a15", "b15");
        String received = "utenti/b15/sfide_subite/a15/" + code + "/";
        Dati b = logIn("b15", "Bruno", "Verdi-b15");
        // Dati's challenge button shows the sfidato image while a received challenge waits.
        assertEquals(R.drawable.sfidato, shadowOf(((ImageView) b.findViewById(R.id.sfida_amici)).getDrawable()).getCreatedFromResId());
        tap(b, R.id.sfida_amici);
        View challenge = row(R.id.listview_subiti, R.id.nickname, "Anna R.");
        // Before B plays, the row shows Anna's 0 points together with TUO TURNO.
        assertEquals("0 punti", text(challenge, R.id.punti));
        assertEquals("TUO TURNO", text(challenge, R.id.punti2));
        challenge.performClick();
        idle();

        MainActivity game = next(MainActivity.class);
        assertEquals("difesa", game.getIntent().getStringExtra("ruolo"));
        assertEquals("ABBANDONA", text(game.findViewById(R.id.ricomincia)));
        // The defence starts from the same word that Anna got.
        assertEquals(dbValue(received + "parola_iniziale"), chainRow(game, 0));
        // Opening the game stores start as "1", which marks the challenge as begun.
        assertEquals("1", dbValue(received + "start"));
        ShadowLog.clear();
        AlertDialog end = playToEnd();
        // B's score goes into punteggio_vittima on both copies.
        assertEquals(0L, dbValue(received + "punteggio_vittima"));
        assertEquals(0L, dbValue("utenti/a15/sfide_lanciate/b15/" + code + "/punteggio_vittima"));
        assertTrue(pushed());
        // The defender's end dialog reads VERIFICA ESITO and also returns to Dati.
        assertEquals("VERIFICA ESITO", end.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        end.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        next(Dati.class);
    }

    // ---- J16: results

    @Test
    public void playedChallengeShowsTheDrawToBothAndEliminaRisultatoRemovesIt() {
        // Both players score 0, so each side must show the draw image pareggio.
        String code = challengeAndPlay("a16", "b16");
        answer("b16");
        playToEnd().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        Dati b = next(Dati.class);
        tap(b, R.id.sfida_amici);
        View received = row(R.id.listview_subiti, R.id.nickname, "Anna R.");
        assertEquals("0 punti", text(received, R.id.punti2));
        assertEquals(R.drawable.pareggio, result(received));
        // The result dialog's positive button deletes B's copy; with only one challenge,
        // sfide_subite itself disappears.
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(dbValue("utenti/b16/sfide_subite"));
        assertFalse(Dati.myAlertDialog.isShowing());

        Dati a = logIn("a16", "Anna", "Rossi-a16");
        tap(a, R.id.sfida_amici);
        View sent = row(R.id.listview_effettuati, R.id.nickname2, "Bruno V.");
        assertEquals("0 punti", text(sent, R.id.punti2));
        assertEquals(R.drawable.pareggio, result(sent));
        press(DialogInterface.BUTTON_POSITIVE);
        // A's own copy is deleted in turn, and the dialog closes again.
        assertNull(dbValue("utenti/a16/sfide_lanciate/b16/" + code));
        assertFalse(Dati.myAlertDialog.isShowing());
    }

    @Test
    public void resultImageFollowsThePointsAndAPendingChallengeCanBeWaitedOrDeleted() {
        // Received rows compare my points as victim with the challenger's: 9 against 5 gives
        // winner, and 9 against 12 gives lose.
        dbPutAll("utenti/m16/sfide_subite/w1/n1", "nome_sfidante", "Win", "punteggio_sfidante", 5, "punteggio_vittima", 9, "start", "1");
        dbPutAll("utenti/m16/sfide_subite/w2/n2", "nome_sfidante", "Lose", "punteggio_sfidante", 12, "punteggio_vittima", 9, "start", "1");
        // There is no challenger score yet, so the row reports the match as still running.
        dbPutAll("utenti/m16/sfide_subite/w3/n3", "nome_sfidante", "Wait", "punteggio_vittima", 9, "start", "1");
        // Sent rows compare my points as challenger with the victim's: 12 against 9 gives
        // winner_vit, and 5 against 9 gives lose.
        dbPutAll("utenti/m16/sfide_lanciate/v1/n4", "nome_vittima", "VWin", "punteggio_sfidante", 12, "punteggio_vittima", 9);
        dbPutAll("utenti/m16/sfide_lanciate/v2/n5", "nome_vittima", "VLose", "punteggio_sfidante", 5, "punteggio_vittima", 9);
        dbPutAll("utenti/m16/sfide_lanciate/v3/n6", "nome_vittima", "VPend", "punteggio_sfidante", 5);
        Dati me = logIn("m16", "Mara", "Neri-m16");
        tap(me, R.id.sfida_amici);

        assertEquals(R.drawable.winner, result(row(R.id.listview_subiti, R.id.nickname, "Win")));
        assertEquals(R.drawable.lose, result(row(R.id.listview_subiti, R.id.nickname, "Lose")));
        View waiting = row(R.id.listview_subiti, R.id.nickname, "Wait");
        assertEquals("sfida in corso . . .", text(waiting, R.id.punti));
        waiting.performClick();
        // The toast is read without idling, so it appears within the click itself.
        assertEquals("Attendi che il tuo avversario termini la sfida", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.winner_vit, result(row(R.id.listview_effettuati, R.id.nickname2, "VWin")));
        assertEquals(R.drawable.lose, result(row(R.id.listview_effettuati, R.id.nickname2, "VLose")));

        View pending = row(R.id.listview_effettuati, R.id.nickname2, "VPend");
        pending.performClick();
        AlertDialog ask = dialog();
        // A sent challenge without a reply asks first, and ATTENDO keeps it in the database.
        assertEquals("ATTENDO", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(dbValue("utenti/m16/sfide_lanciate/v3/n6"));
        pending.performClick();
        ask = dialog();
        assertEquals("ELIMINA LA SFIDA", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // ELIMINA LA SFIDA removes the whole subtree under v3 and closes the challenges dialog.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(dbValue("utenti/m16/sfide_lanciate/v3"));
        assertFalse(Dati.myAlertDialog.isShowing());
    }

    // ---- J7: abandon

    @Test
    public void abandonByTheChallengerMarksRetiredForTheFriendAndOpensHome() {
        logIn("b7", "Bruno", "Verdi-b7");
        Dati a = logIn("a7", "Anna", "Rossi-a7");
        tap(a, R.id.sfida_amici);
        row(R.id.listview, R.id.nickname, "Bruno Verdi-b7").performClick();
        idle();
        MainActivity game = next(MainActivity.class);
        String code = onlyKey("utenti/b7/sfide_subite/a7");
        // Closes the welcome dialog, with no idle before the touch.
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Only an ACTION_DOWN is sent, straight to the key, and it opens the confirm dialog.
        game.findViewById(R.id.ricomincia).dispatchTouchEvent(
                MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        AlertDialog ask = dialog();
        assertEquals("Se sicuro di voler abbandonare la sfida ?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // SI
        idle();
        // The challenger's retreat marks B's copy, deletes A's copy along with the now empty
        // sfide_lanciate, and then opens Home.
        assertEquals("vero", dbValue("utenti/b7/sfide_subite/a7/" + code + "/ritirato"));
        assertNull(dbValue("utenti/a7/sfide_lanciate"));
        next(Home.class);

        Dati b = logIn("b7", "Bruno", "Verdi-b7");
        tap(b, R.id.sfida_amici);
        View received = row(R.id.listview_subiti, R.id.nickname, "Anna R.");
        // B sees the retreat both in the row and in the dialog that tapping the row opens.
        assertEquals("SI E' RITIRATO", text(received, R.id.punti));
        received.performClick();
        assertEquals("SI E' RITIRATO", text(dialog().findViewById(R.id.punti)));
        // Opening it also stores B's score as the string "0", not as a number.
        assertEquals("0", dbValue("utenti/b7/sfide_subite/a7/" + code + "/punteggio_vittima"));
    }

    @Test
    public void backInTheDefenceAsksFirstThenRetiresForTheChallenger() {
        String code = challengeAndPlay("a7d", "b7d");
        MainActivity game = answer("b7d");
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        game.onBackPressed();
        // Back asks first, and NO keeps the game open and the challenge in place.
        press(DialogInterface.BUTTON_POSITIVE); // NO
        assertFalse(game.isFinishing());
        assertNotNull(dbValue("utenti/b7d/sfide_subite/a7d/" + code));
        game.onBackPressed();
        press(DialogInterface.BUTTON_NEGATIVE); // SI
        // SI marks A's copy as retired, deletes B's received challenges and opens Home.
        assertEquals("vero", dbValue("utenti/a7d/sfide_lanciate/b7d/" + code + "/ritirato"));
        assertNull(dbValue("utenti/b7d/sfide_subite"));
        next(Home.class);

        Dati a = logIn("a7d", "Anna", "Rossi-a7d");
        tap(a, R.id.sfida_amici);
        // A's sent row shows the retreat in punti2, where received rows use punti.
        assertEquals("SI E' RITIRATO", text(row(R.id.listview_effettuati, R.id.nickname2, "Bruno V."), R.id.punti2));
    }

    // ---- the players' moves

    /** B signs in once (so A sees B), then A challenges B and plays the turn to the end; gives the challenge's code. */
    private String challengeAndPlay(String a, String b) {
        // B signs in first so that A's friend list holds B.
        logIn(b, "Bruno", "Verdi-" + b);
        Dati dati = logIn(a, "Anna", "Rossi-" + a);
        tap(dati, R.id.sfida_amici);
        row(R.id.listview, R.id.nickname, "Bruno Verdi-" + b).performClick();
        idle();
        next(MainActivity.class);
        // After the attack the negative button leads back to Dati, which is opened next.
        playToEnd().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        next(Dati.class);
        // The challenge code is the only key under B's received node for A.
        return onlyKey("utenti/" + b + "/sfide_subite/" + a);
    }

    /** B signs in and taps Anna's challenge in the received list; the game it opens. */
    private MainActivity answer(String b) {
        tap(logIn(b, "Bruno", "Verdi-" + b), R.id.sfida_amici);
        row(R.id.listview_subiti, R.id.nickname, "Anna R.").performClick();
        idle();
        return next(MainActivity.class);
    }

    /** Closes the welcome dialog and lets the 60 s clock run out; gives the score dialog. */
    private static AlertDialog playToEnd() {
        // NEUTRAL is HO CAPITO; 61000 ms runs past the 60 s clock, so the score dialog is the
        // latest one.
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idleFor(61000);
        return dialog();
    }

    /** The row of a list in the challenges screen whose name view shows name, or null. */
    private static View row(int listId, int nameId, String name) {
        ListView list = Dati.myAlertDialog.findViewById(listId);
        // Each row is built fresh with getView, so rows off screen are found too; a list without
        // an adapter gives null.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(text(row, nameId))) {
                return row;
            }
        }
        return null;
    }

    /** Taps a challenge row and gives the image of the result dialog it opens. */
    private static int result(View row) {
        row.performClick();
        idle();
        ImageView image = dialog().findViewById(R.id.dialog_imageview);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static String empty(int holderId) {
        // The placeholder is the holder's first child.
        return text(((ViewGroup) Dati.myAlertDialog.findViewById(holderId)).getChildAt(0));
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    /** The push went to Volley: FCM can't be reached here, so its error listener logs. */
    private static boolean pushed() throws InterruptedException {
        // Waits for up to 100 rounds of 100 ms, about 10 s; the idle between sleeps lets
        // main-thread callbacks run.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("MUR").isEmpty(); i++) {
            Thread.sleep(100); // Volley works on its own threads, in real time
            idle();
        }
        return !ShadowLog.getLogsForTag("MUR").isEmpty();
    }

    private static String onlyKey(String path) {
        Map<?, ?> node = (Map<?, ?>) dbValue(path);
        // Fails the test unless exactly one child is there.
        assertEquals(1, node.size());
        return (String) node.keySet().iterator().next();
    }

    /** Writes the keys and values at once under a path of the database. */
    private static void dbPutAll(String path, Object... keysAndValues) {
        Map<String, Object> values = new HashMap<>();
        // Arguments alternate key and value, and the even positions must be Strings.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // updateChildren merges, so the other children already under path stay.
        FirebaseDatabase.getInstance().getReference().child(path).updateChildren(values);
    }
}
