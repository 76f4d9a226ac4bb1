/*
 * Shows a push notification's text in a dialog drawn over the notificasfondo background, reading
 * the "messaggio" and "url" extras from the launching Intent. An empty url gives a text-only
 * dialog. Any other url is loaded with Picasso into the image above the text, and that dialog's
 * height is set to nine tenths of the screen. Cancelling the dialog first shows
 * MyApplication.interstitial when ads are not removed and an ad is loaded, and finishes the
 * activity once the ad closes. onResume refreshes MyApplication.remove_ads from the "ads"
 * preferences so this check stays current.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.squareup.picasso.Picasso;

public class notifica extends Activity {

    ImageView imgpush;
    TextView testo;
    Typeface face;
    /**
     * The activity itself, used as the context for the dialog builders and the intents.
     */
    Context ctx = this;
    public String messaggio=null;
    public String link=null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notificasfondo);
        face = Typeface.createFromAsset(getAssets(), "fonts/font.ttf");

        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent because it becomes the dialog's content through setView.
        View alertLayout = inflater.inflate(R.layout.notifica, null);

        imgpush = alertLayout.findViewById(R.id.imgpush );
        testo =  alertLayout.findViewById(R.id.testo );

        // The screen height in pixels, used later for integer sizing: 1920 * 9 / 10 gives 1728.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;



        messaggio = getIntent().getStringExtra("messaggio");
        link = getIntent().getStringExtra("url");
        System.out.println("Messaggio:"+link);
        testo.setText(messaggio);
        testo.setTypeface(face);
        testo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // These fill-parent params are applied to the image only in the branch that loads a URL.
        LinearLayout.LayoutParams imgLayout =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        // The Intent must carry a "url" extra; an empty string selects the text-only dialog.
        if(link.equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle("Match Chain");
            builder.setCancelable(true).setIcon(R.drawable.launcher).setNegativeButton("VAI ALL'APP", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // dialog.cancel() also fires the OnCancelListener below, so the ad-or-finish
                    // path runs as well.
                    dialog.cancel();
                    finish();
                    Intent i = new Intent(ctx, Home.class);
                    // NEW_TASK together with CLEAR_TASK starts Home as the root of a task whose
                    // earlier activities are cleared.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    notifica.this.finish();

                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // When ads are not removed and an interstitial is ready, it is shown and the
                    // activity finishes only when the ad closes. Otherwise the activity finishes
                    // immediately.
                    if(!MyApplication.remove_ads) {
                        if (MyApplication.interstitial.isLoaded()) {
                            MyApplication.interstitial.show();
                            MyApplication.interstitial.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    // A new request is loaded when the ad closes so that the next
                                    // cancel has an ad ready.
                                    MyApplication.adRequest = new AdRequest.Builder().build();
                                    MyApplication.interstitial.loadAd(MyApplication.adRequest);
                                    finish();
                                }
                            });
                        } else
                            finish();

                    }else finish();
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
        }else {
            imgpush.setLayoutParams(imgLayout);
            // A failed load shows questionicon in place of the image.
            Picasso.get().load(link).error(R.drawable.questionicon).into(imgpush);
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle("Match Chain");

            builder.setCancelable(true).setIcon(R.drawable.launcher).setNegativeButton("VAI ALL'APP", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();

                    Intent i = new Intent(ctx, Home.class);
                    // CLEAR_TOP alone brings back an existing Home in this task and clears the
                    // activities above it. This listener does not call finish itself; it relies on
                    // the cancel listener.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);

                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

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

                    } else  finish();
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
            // The window size is set after show(), once the dialog's window exists. The width
            // wraps the content and the height is nine tenths of the screen.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, height*9/10);
        }
    }

    /**
     * Reads the persisted flag; the default of false means ads are shown until the flag is set.
     */
    public boolean getRemoveAds() {
        SharedPreferences prefs = getSharedPreferences("ads",MODE_PRIVATE);
        return prefs.getBoolean("isRemoved", false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on every resume so the cancel listeners act on the current value.
        MyApplication.remove_ads = getRemoveAds();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applies Home.FullScreencall on every focus change, including when a dialog takes or
        // returns focus.
        Home.FullScreencall(this);
    }
}
