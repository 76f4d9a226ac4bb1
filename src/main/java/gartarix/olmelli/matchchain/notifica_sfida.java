/*
 * Shows a challenge notification's "messaggio" extra in a dialog titled "Match Chain : sfida",
 * drawn over the notificasfondo background. No image is loaded because link is fixed to an empty
 * string. The dialog fills the screen width and nine tenths of its height. Cancelling works as in
 * notifica: the activity finishes, after an interstitial when ads are not removed and one is
 * loaded. onResume refreshes MyApplication.remove_ads from the "ads" preferences.
 */
package gartarix.olmelli.matchchain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class notifica_sfida extends Activity {

    ImageView imgpush;
    TextView testo;
    Typeface face;
    Context ctx = this;
    public String messaggio=null;
    public String link=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notificasfondo);
        face = Typeface.createFromAsset(getAssets(), "fonts/font.ttf");

        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.notifica_sfida, null);

        imgpush = alertLayout.findViewById(R.id.imgpush );
        testo =  alertLayout.findViewById(R.id.testo );

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The screen height in pixels; for example 2000 gives a dialog height of 2000 * 9 / 10 =
        // 1800.
        int height = size.y;




        messaggio = getIntent().getStringExtra("messaggio");
        // Any "url" extra in the Intent is ignored.
        link = "";
        System.out.println("Messaggio:"+link);
        testo.setText(messaggio);
        testo.setTypeface(face);
        testo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle("Match Chain : sfida");
        builder.setCancelable(true).setIcon(R.drawable.launcher).setNegativeButton("VAI ALL'APP", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancelling first fires the OnCancelListener below, then Home is started.
                dialog.cancel();
                Intent i = new Intent(ctx, Home.class);
                // CLEAR_TOP with NEW_TASK opens Home in its task and clears any activities above
                // an existing Home. This activity is then finished explicitly.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                notifica_sfida.this.finish();

            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                // If ads are not removed and an interstitial is loaded, it is shown and finish
                // waits for onAdClosed, which also requests the next ad. Otherwise the activity
                // finishes at once.
                if(!MyApplication.remove_ads) {
                    if (MyApplication.interstitial.isLoaded()) {
                        MyApplication.interstitial.show();
                        MyApplication.interstitial.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                MyApplication.adRequest = new AdRequest.Builder().build();
                                MyApplication.interstitial.loadAd(MyApplication.adRequest);
                                finish();
                            }
                        });
                    } else
                        finish();

                } else
                    finish();

            }
        }).setPositiveButton("CHIUDI", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();

            }
        })
        .setView(alertLayout);
        AlertDialog dialog = builder.create(); // create alert dialog
        dialog.show();
        // Set after show(), once the window exists; full width, with the height set to nine tenths
        // of the screen.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, height*9/10);
    }

    /**
     * Persisted flag that defaults to false, so ads are shown until it is set.
     */
    public boolean getRemoveAds() {
        SharedPreferences prefs = getSharedPreferences("ads",MODE_PRIVATE);
        return prefs.getBoolean("isRemoved", false);
    }

    @Override
    public void onResume() {
        super.onResume();

        MyApplication.remove_ads = getRemoveAds();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applies Home.FullScreencall on every change of window focus.
        Home.FullScreencall(this);
    }
}
