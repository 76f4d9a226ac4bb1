/*
 * Sends data messages with "body" and "url" straight to
 * MyFirebaseMessagingService.onMessageReceived, reads the notification posted with id 0, and
 * builds the activity named by its content intent. A url of "sfida" leads to notifica_sfida; an
 * empty or other url leads to notifica, which loads an image with Picasso when given one.
 * Interstitial handling is observed through MyApplication's static adRequest and interstitial: a
 * new AdRequest object there means an ad was shown, closed and loaded again.
 */
package gartarix.olmelli.matchchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

/** J18: a push received by MyFirebaseMessagingService posts a notification whose intent opens notifica / notifica_sfida. */
public class PushTest extends AppTestBase {

    /** The push service hands a data message to the app's service; the notification it posts is returned. */
    private Notification push(String body, String url) {
        Bundle data = new Bundle();
        data.putString("body", body);
        data.putString("url", url);
        // The RemoteMessage is built from the Bundle directly, so its data map carries exactly the
        // two keys.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        // Only the notification with id 0 is read, so each push is expected to be posted under
        // that id.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    /** The player taps the notification: its content intent's activity opens. */
    private <T extends Activity> T open(Notification n, Class<T> type) {
        // The pending intent's saved intent must name the expected class before it is used to
        // build the screen.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        // Runs the work the screen posted on start, such as showing its dialog.
        idle();
        return screen;
    }

    /** The text of the latest dialog's TextView with this id. */
    private static String text(int id) {
        return text(dialog().findViewById(id));
    }

    /** Picasso works on its own threads and delivers only while the clock moves. */
    private static ImageView loadedImage() throws InterruptedException {
        ImageView img = dialog().findViewById(R.id.imgpush);
        // Up to 250 rounds of 20 ms real sleep, letting Picasso's threads work, then 200 ms of
        // looper time to deliver the result; the image is returned even if still empty.
        for (int i = 0; i < 250 && img.getDrawable() == null; i++) {
            Thread.sleep(20);
            idleFor(200);
        }
        return img;
    }

    @Test
    public void challengePushOpensChallengeScreenThenHome() {
        Notification n = push("Mario R. ti ha sfidato!", "sfida");
        assertEquals("default", n.getChannelId());
        assertEquals("Match Chain : sfida", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Mario R. ti ha sfidato!", n.extras.getString(Notification.EXTRA_TEXT));

        notifica_sfida screen = open(n, notifica_sfida.class);
        assertEquals("Match Chain : sfida", shadowOf(dialog()).getTitle().toString());
        assertEquals("Mario R. ti ha sfidato!", text(R.id.testo));
        assertEquals("VAI ALL'APP", dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("CHIUDI", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screen.isFinishing());
        next(Home.class);
    }

    @Test
    public void textPushShowsMessageWithoutImageThenHome() {
        Notification n = push("Nuove parole in arrivo", "");
        assertEquals("Match Chain", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Nuove parole in arrivo", n.extras.getString(Notification.EXTRA_TEXT));

        notifica screen = open(n, notifica.class);
        assertEquals("Match Chain", shadowOf(dialog()).getTitle().toString());
        assertEquals("Nuove parole in arrivo", text(R.id.testo));
        assertNull(((ImageView) dialog().findViewById(R.id.imgpush)).getDrawable());

        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screen.isFinishing());
        next(Home.class);
    }

    @Test
    public void imagePushLoadsItsPictureOrQuestionIcon() throws Exception {
        // A local server on a free port serves the app's own sfida.png, so the expected bitmap
        // width is known.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/sfida.png"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/promo.png", ex -> {
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        server.start();
        try {
            open(push("Guarda!", "http://127.0.0.1:" + server.getAddress().getPort() + "/promo.png"), notifica.class);
            assertEquals("Guarda!", text(R.id.testo));
            BitmapDrawable picture = (BitmapDrawable) loadedImage().getDrawable();
            assertEquals(BitmapFactory.decodeByteArray(png, 0, png.length).getWidth(), picture.getBitmap().getWidth());
            // -1 means the drawable was made from the downloaded bytes, not from a resource.
            assertEquals(-1, shadowOf(picture).getCreatedFromResId());
        } finally {
            server.stop(0);
        }

        // Nothing listens on loopback port 1, so the load fails and the questionicon drawable is
        // expected.
        notifica screen = open(push("Guarda!", "http://127.0.0.1:1/missing.png"), notifica.class);
        assertEquals(R.drawable.questionicon, shadowOf(loadedImage().getDrawable()).getCreatedFromResId());
        press(DialogInterface.BUTTON_NEGATIVE);
        next(Home.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void chiudiClosesEachScreenAfterTheInterstitialUnlessAdsRemoved() {
        String[] urls = {"sfida", "", "http://127.0.0.1:1/missing.png"};
        for (boolean removed : new boolean[] {false, true}) {
            // commit() writes at once, so the screen opened next reads the new flag.
            app.getSharedPreferences("ads", Context.MODE_PRIVATE).edit().putBoolean("isRemoved", removed).commit();
            for (String url : urls) {
                Class<? extends Activity> type = url.equals("sfida") ? notifica_sfida.class : notifica.class;
                Activity screen = open(push("ciao", url), type);
                // Kept to compare by reference after CHIUDI: with ads removed the same object
                // remains, otherwise a new one appears. In both cases no other activity starts.
                AdRequest request = MyApplication.adRequest;
                press(DialogInterface.BUTTON_POSITIVE);
                assertTrue(screen.isFinishing());
                assertNull(shadowOf(app).getNextStartedActivity());
                if (removed) assertSame(url, request, MyApplication.adRequest); // no ad shown
                else assertNotSame(url, request, MyApplication.adRequest); // shown, closed and loaded again
            }
        }
    }

    @Test
    public void backLeavesOnlyWhenTheInterstitialCloses() {
        notifica screen = open(push("ciao", ""), notifica.class);
        AdRequest request = MyApplication.adRequest;
        dialog().cancel();
        // Runs only the posted cancel handling: the ad is showing, so the screen stays and the
        // interstitial is no longer loaded.
        shadowOf(android.os.Looper.getMainLooper()).runOneTask(); // the cancel: the ad shows
        assertTrue(!screen.isFinishing() && !MyApplication.interstitial.isLoaded());
        // Running the rest closes the ad; only then does the screen finish, with a new ad request
        // loaded.
        idle(); // the ad closes
        assertTrue(screen.isFinishing() && MyApplication.interstitial.isLoaded());
        assertNotSame(request, MyApplication.adRequest);
    }
}
