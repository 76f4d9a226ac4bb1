/*
 * Tests for the signed-in dashboard Dati, each logging in its own player id from 20 to 26. Each
 * test taps a view or presses a dialog button, then checks three things together: the toast or
 * dialog shown, the value stored under "utenti/<id>/...", and the text on screen. Billing is
 * driven by calling onPurchasesUpdated directly with hand-built Purchase objects. The leaderboard
 * and challenge tests first write player records with dbPut, then log in, so Dati reads them at
 * start.
 */
package gartarix.olmelli.matchchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** J8-J12 and J17: the signed-in player's dashboard (Dati). */
public class DashboardTest extends AppTestBase {

    /**
     * Text of the most recent toast; the long explanations are compared with startsWith, so only
     * their opening has to match.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void levelCoinsAndJollyIconsExplainThemselves() {
        Dati dati = logIn("20");
        tap(dati, R.id.livello_img);
        assertTrue(toast().startsWith("Questo è livello di esperienza di gioco.\nOgni 100 parole valide"));
        tap(dati, R.id.coins);
        assertTrue(toast().startsWith("Ogni parola valida inserita in fase di gioco dà diritto ad una moneta."));
        tap(dati, R.id.jolly);
        assertTrue(toast().startsWith("I Jolly suggeriscono le parole in caso di difficoltà."));
    }

    @Test
    public void giftVideoEarnsTenCoins() {
        Dati dati = logIn("21");
        tap(dati, R.id.regalo);
        // The gift dialog is identified by its title; its neutral button plays the video.
        assertEquals("GUADAGNA 10 MONETE", shadowOf(dialog()).getTitle().toString());
        press(DialogInterface.BUTTON_NEUTRAL); // GUARDA VIDEO
        assertEquals("Hai guadagnato 10 monete", toast());
        // The player is expected to reach 360, so 350 is the balance it starts from, plus the 10
        // earned.
        assertEquals("360", dbText("utenti/21/coins"));
        assertEquals("360", text(dati, R.id.monete));
    }

    @Test
    public void redeemTradesOneHundredFiftyCoinsForAJollyWhileThereAreEnough() {
        // Set before logIn so Dati loads 300 coins rather than the starting balance.
        dbPut("utenti/22/coins", 300);
        Dati dati = logIn("22");
        // Each pass costs 150 coins and adds one Jolly: 300 becomes 150 and Jolly 4, then 0 and
        // Jolly 5. This implies 3 Jolly at the start.
        for (int i = 1; i <= 2; i++) {
            tap(dati, R.id.riscatta_jolly);
            press(DialogInterface.BUTTON_NEUTRAL); // HO CAPITO
            assertEquals("" + (300 - 150 * i), dbText("utenti/22/coins"));
            assertEquals("" + (3 + i), dbText("utenti/22/jolly"));
            assertEquals("" + (300 - 150 * i), text(dati, R.id.monete));
            assertEquals("Jolly : " + (3 + i), text(dati, R.id.jolly_totale));
        }
        // With 0 coins left, the third tap must show only a toast; dialog() still returning this
        // same dialog proves no new one opened.
        AlertDialog last = dialog();
        tap(dati, R.id.riscatta_jolly);
        assertTrue(toast().startsWith("Per riscattare un Jolly servono almeno 150 monete.\n"));
        assertEquals(last, dialog());
        assertEquals("0", dbText("utenti/22/coins"));
        assertEquals("5", dbText("utenti/22/jolly"));
    }

    @Test
    public void buyFindsNoProductAndOnlyADeliveredPurchaseAddsCoins() throws Exception {
        Dati dati = logIn("23");
        // No product is found here, so the button stays enabled and no coin value is written at
        // all.
        tap(dati, R.id.acquista_monete);
        assertEquals("Non ci sono prodotti", toast());
        assertTrue(dati.findViewById(R.id.acquista_monete).isEnabled());
        assertNull(dbText("utenti/23/coins"));
        // Response code 0 is BillingClient's OK; the JSON lacks its purchaseState value, which
        // each call appends, and the signature is empty.
        BillingResult ok = BillingResult.newBuilder().setResponseCode(0).build();
        String json = "{\"productId\":\"750_monete\",\"purchaseToken\":\"t23\",\"purchaseState\":";
        dati.onPurchasesUpdated(ok, Collections.singletonList(new Purchase(json + "4}", ""))); // pending
        idle();
        assertNull(dbText("utenti/23/coins"));
        // Cleared so that the first log entry under the tag below can only come from the delivered
        // purchase.
        ShadowLog.clear();
        dati.onPurchasesUpdated(ok, Collections.singletonList(new Purchase(json + "0}", "")));
        idle();
        // 1100 is the 750 of the product added to the starting 350, even though nothing was stored
        // before.
        assertEquals("1100", dbText("utenti/23/coins"));
        assertEquals("1100", text(dati, R.id.monete));
        assertEquals("Consumed", ShadowLog.getLogsForTag("AccessTokenManager").get(0).msg);
    }

    @Test
    public void leaderboardShowsTheBestHundredScoresHighestFirst() {
        // Because 101 is prime and 7 is not a multiple of it, i * 7 % 101 takes every score from 0
        // to 100 exactly once (i = 15 gives 105 % 101 = 4). Scores are therefore distinct, and
        // only score 0 falls outside the top 100.
        for (int i = 0; i <= 100; i++) { // keys in another order than the scores
            int score = i * 7 % 101;
            dbPut("utenti/p" + i, java.util.Map.of("score", score, "nickname", "N" + score, "parole", score * 10));
        }
        // A player with a nickname but no score; the ordered rows below leave no place for it.
        dbPut("utenti/q/nickname", "senza punteggio");
        Dati dati = logIn("24");
        tap(dati, R.id.classifica);
        assertEquals("CLASSIFICA TOP 100", shadowOf(dialog()).getTitle().toString());
        ListView list = dialog().findViewById(R.id.listview);
        assertEquals(100, list.getAdapter().getCount());
        assertEquals(0, changesWhileScrolled(list));
        // Row i must hold score 100 - i, and its level is score / 10 + 1: row 0 shows 100 and
        // "Livello :11", row 95 shows 5 and "Livello :1".
        for (int i = 0; i < 100; i++) {
            View row = list.getAdapter().getView(i, null, list);
            int score = 100 - i;
            assertEquals("N" + score + "|" + score + " punti|Livello :" + (score / 10 + 1),
                    text(row.findViewById(R.id.nickname)) + "|" + text(row.findViewById(R.id.punti)) + "|" + text(row.findViewById(R.id.livello)));
        }
    }

    @Test
    public void sfidaAmiciIsMarkedWhileAReceivedChallengeIsUnplayed() {
        // Player 25 has one challenge with the victim's score and one holding only a start value;
        // neither marks the icon.
        dbPut("utenti/25/sfide_subite/x/c1/punteggio_vittima", 12);
        dbPut("utenti/25/sfide_subite/y/c2/start", "1");
        ImageView icon = logIn("25").findViewById(R.id.sfida_amici);
        assertEquals(R.drawable.sfida, shadowOf(icon.getDrawable()).getCreatedFromResId());
        dbPut("utenti/26/sfide_subite/x/c1/punteggio_vittima", 12);
        // A challenge with a challenger's name and no victim score switches the icon to the
        // sfidato drawable.
        dbPut("utenti/26/sfide_subite/z/c3/nome_sfidante", "Luca B.");
        icon = logIn("26").findViewById(R.id.sfida_amici);
        assertEquals(R.drawable.sfidato, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
