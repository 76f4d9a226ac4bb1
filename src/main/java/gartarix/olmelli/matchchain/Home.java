/*
 * Shows the start screen, where the player either signs in through the Facebook SDK or plays as a
 * guest. It records who is playing in public static fields that other screens read, then starts
 * the next activity. The Facebook button only asks LoginManager for permissions; the answer comes
 * back through onActivityResult, which must hand it to callbackManager so that the registered
 * callback runs. On success the callback fills the statics from the current Profile and opens
 * Dati, while the guest button sets them itself and opens MainActivity. Every window focus change
 * reapplies full-screen mode through the static FullScreencall.
 */
package gartarix.olmelli.matchchain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.squareup.picasso.Callback;

import java.util.Arrays;

/**
 * Entry screen: log in with Facebook (then Dati) or play as a guest (then MainActivity).
 * Its static fields hold the player for the whole app.
 */
public class Home extends Activity {

    /**
     * The player's Facebook id, set when the login succeeds and used to build link_image.
     */
    public static String id_profile = "";
    /**
     * Either "Ospite" or a Facebook nickname in the form "First L.".
     */
    public static String nickname = "";
    /**
     * "fb" after a Facebook login and "ospite" after the guest button; it stays empty until one of
     * them runs.
     */
    public static String log_con_fb = "";
    public static String link_image = "";
    /**
     * True after a Facebook login and false for a guest; its default false holds until either
     * button acts.
     */
    public static boolean ero_loggato;

    Button accedi_fb, ospite;
    TextView titolo;
    Typeface face;
    /**
     * The activity itself, kept so the anonymous listeners below can pass it as a Context, since
     * this inside them means the listener.
     */
    Context ctx = this;
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        face = Typeface.createFromAsset(getAssets(), "fonts/font.ttf");

        titolo = findViewById(R.id.titolo);
        accedi_fb = findViewById(R.id.accedi_fb);
        ospite = findViewById(R.id.ospite);
        titolo.setTypeface(face);
        accedi_fb.setTypeface(face);
        ospite.setTypeface(face);

        // Must exist before registerCallback below and before any result reaches onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Reads the profile that the SDK holds as current, not anything carried by
                // loginResult.
                Profile profile = Profile.getCurrentProfile();
                log_con_fb = "fb";
                ero_loggato = true;
                id_profile = profile.getId();
                // First name, a space, the last name's first letter and a dot: Mario Rossi gives
                // "Mario R.".
                nickname = profile.getFirstName() + " " + profile.getLastName().substring(0, 1) + ".";
                // Graph API picture address for this id; type=large asks for the large size.
                link_image = "https://graph.facebook.com/" + id_profile + "/picture?type=large";
                Log.i("Login", "id_profile : " + id_profile);
                startActivity(new Intent(ctx, Dati.class));
            }

            @Override
            public void onCancel() {
                Toast.makeText(ctx, "Accesso con Facebook annullato", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException error) {
                Log.i("Login", "errore : " + error);
                Toast.makeText(ctx, "Accesso con Facebook non riuscito, controlla la tua connessione" +
                        " e prova di nuovo", Toast.LENGTH_LONG).show();
            }
        });

        accedi_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for user_friends along with public_profile; the outcome arrives later
                // through onActivityResult, not in this listener.
                LoginManager.getInstance().logInWithReadPermissions(Home.this, Arrays.asList("public_profile", "user_friends"));
            }
        });

        ospite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log_con_fb = "ospite";
                ero_loggato = false;
                nickname = "Ospite";
                startActivity(new Intent(ctx, MainActivity.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this hand-off the callback registered in onCreate never runs, so a Facebook
        // login would open nothing.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every gain and loss of focus, so bars that came back, for instance around a
        // dialog, are hidden again.
        FullScreencall(this);
    }

    /**
     * Immersive full screen on the activity's decor view, as the dialogs get it.
     */
    public static void FullScreencall(Activity activity) {
        // API levels 12 to 18 get View.GONE passed as the flags, 19 and up get sticky immersive
        // mode with the navigation bar hidden, and 11 and below are left as they are.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = activity.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = activity.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Holds the progress bar for subclasses to hide; the base callbacks do nothing.
     */
    public static class ImageLoadedCallback implements Callback {
        ProgressBar progressBar;

        public ImageLoadedCallback(ProgressBar progBar) {
            progressBar = progBar;
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(Exception e) {
        }
    }
}
