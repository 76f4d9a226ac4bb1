package gartarix.olmelli.matchchain;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the tests share: the host's part that Android would play (media info, the player's permission grant,
 * Picasso's provider), a clean state before each test (statics live on between the tests of one run), and the
 * player's moves: waiting, opening the activity that the app started, tapping, touching, typing, pressing dialog
 * buttons, signing in; and what the tests read: views, dialogs, assets, the database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {

    protected Application app;

    @Before
    public void resetApp() {
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(PicassoProvider.class);
        Home.id_profile = "";
        Home.nickname = "";
        Home.log_con_fb = "";
        Home.link_image = "";
        Home.ero_loggato = false;
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference().removeValue();
    }

    /** MyApplication.remove_ads is a static: a new process starts with it false (ads on). */
    @After
    public void adsOnForTheNextTest() {
        MyApplication.remove_ads = false;
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the activity that the app asked to start last, as Android would. */
    protected <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The phone's Facebook account, as the Facebook app would hold it. */
    protected static void facebookAccount(String id, String firstName, String lastName) {
        AccessToken.setCurrentAccessToken(new AccessToken("token-" + id, "app", id));
        Profile.setCurrentProfile(new Profile(id, firstName, null, lastName, firstName + " " + lastName, null));
    }

    /** Signs in from Home's Facebook button with the device's account (id, first, last); the dashboard it opens. */
    protected Dati logIn(String id, String firstName, String lastName) {
        facebookAccount(id, firstName, lastName);
        tap(Robolectric.buildActivity(Home.class).setup().get(), R.id.accedi_fb);
        return next(Dati.class);
    }

    /** Signs in as Mario Rossi (nickname "Mario R.") with the given Facebook id; the dashboard it opens. */
    protected Dati logIn(String id) {
        return logIn(id, "Mario", "Rossi");
    }

    /** Home's guest button: the game it opens, its welcome dialog still showing. */
    protected MainActivity guestGame() {
        tap(Robolectric.buildActivity(Home.class).setup().get(), R.id.ospite);
        return next(MainActivity.class);
    }

    /** Lets a game settle and closes its welcome dialog (HO CAPITO); the game. */
    protected static MainActivity welcome(MainActivity game) {
        idle();
        press(DialogInterface.BUTTON_NEUTRAL);
        return game;
    }

    /** The AlertDialog shown last. */
    protected static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button of the AlertDialog shown last and lets the app act on it. */
    protected static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** A player's touch on a view (the keys listen to touches): through the window, DOWN then UP, then idle. */
    protected static void touch(View view) {
        dispatch(view);
        idle();
    }

    /** The touch alone, before the app's posted work (and its animations, which Robolectric runs on its clock). */
    protected static void dispatch(View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        float x = xy[0] + view.getWidth() / 2f, y = xy[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Types the keys on the game's keyboard: letters, '<' for the cancel key, '\n' for ENTER. */
    protected static void type(MainActivity game, String keys) {
        for (char c : keys.toCharArray()) {
            touch(game.findViewById(c == '\n' ? R.id.enter : c == '<' ? R.id.cancel
                    : game.getResources().getIdentifier(String.valueOf(c), "id", game.getPackageName())));
        }
    }

    /** The tiles of the chain's row at index as letters, '_' for an empty block. */
    protected static String chainRow(MainActivity game, int index) {
        ViewGroup row = (ViewGroup) ((ViewGroup) game.findViewById(R.id.innerLay)).getChildAt(index);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            String name = game.getResources().getResourceEntryName(
                    shadowOf(((ImageView) row.getChildAt(i)).getDrawable()).getCreatedFromResId());
            s.append(name.length() == 1 ? name : "_");
        }
        return s.toString();
    }

    /** The player scrolls shown lists each to its last row, which then shows; the changes that their adapters announced
     *  meanwhile, none while their rows stand as they are. Frames run one by one, 50 at most: a list that keeps
     *  rebinding never settles. */
    protected static int changesWhileScrolled(ListView... lists) {
        int[] changes = new int[1];
        for (ListView list : lists) {
            list.getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override public void onChanged() { changes[0]++; }
            });
            list.setSelection(list.getCount() - 1);
        }
        for (int i = 0; i < 50; i++) shadowOf(getMainLooper()).runOneTask();
        for (ListView list : lists) {
            assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        }
        return changes[0];
    }

    /** The text that a TextView shows. */
    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The text that the activity's TextView with this id shows. */
    protected static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    /** The lines of an asset (e.g. a word list). */
    protected static List<String> lines(String asset) throws IOException {
        List<String> all = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(RuntimeEnvironment.getApplication().getAssets().open(asset)))) {
            for (String line; (line = r.readLine()) != null; ) all.add(line);
        }
        return all;
    }

    /** The words of a list that may follow the last one of the chain (two letters, same length, not used yet). */
    protected static List<String> followers(List<String> words, List<String> chain) {
        String last = chain.get(chain.size() - 1);
        List<String> f = new ArrayList<>();
        for (String w : words) {
            if (w.length() == last.length() && w.startsWith(last.substring(last.length() - 2)) && !chain.contains(w)) f.add(w);
        }
        return f;
    }

    /** The value at a path of the database (Map, Long, String...), or null. */
    protected static Object dbValue(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { value[0] = s.getValue(); }
            public void onCancelled(DatabaseError e) { }
        });
        idle();
        return value[0];
    }

    /** The value at a path of the database as text, or null. */
    protected static String dbText(String path) {
        Object value = dbValue(path);
        return value == null ? null : value.toString();
    }

    /** Writes one value at a path of the database. */
    protected static void dbPut(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().updateChildren(Collections.singletonMap(path, value));
    }
}
