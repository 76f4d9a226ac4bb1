/*
 * Main screen after login. It shows the player's jolly count, coins and level. From it the player
 * can start a game, open the top-100 leaderboard, open the friend challenge lists, watch a
 * rewarded video for coins, turn 150 coins into a jolly, or buy 750 coins through Play Billing.
 * When it resumes online with a nickname set, it rebuilds the nickname from the Facebook profile
 * and signs into Firebase Auth if needed. It then stores the messaging token under utenti/<id> and
 * loads the profile with get_user_data, which feeds setData. Coin and jolly totals live in static
 * fields: they are changed locally first, then written back with updateChildren. The challenge
 * screen is a chain of async reads: elenco_amici, then elenco_attacchi_subiti, then
 * elenco_attacchi_effettuati, then lista_amici.
 */
package gartarix.olmelli.matchchain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements PurchasesUpdatedListener so the billing client built in setUpBillingClient reports
 * purchases to onPurchasesUpdated. Implements RewardedVideoAdListener so the rewarded video set up
 * in onCreate reports its events to the callbacks near the end of the class.
 */
public class Dati extends Activity implements PurchasesUpdatedListener, RewardedVideoAdListener{

    ImageView regalo, livello_img;
    ImageView riscatta_jolly,jolly,coins,acquista_monete,sfida_amici,classifica,start;
    /**
     * Watches for the Home button. It is started at the end of onCreate, and its callback can take
     * the database offline and sign the user out.
     */
    private HomeWatcher mHomeWatcher;
    DatabaseReference mDatabase;
    public RewardedVideoAd mRewardedVideoAd;
    Context ctx=this;
    /**
     * Set to the formatted price of the 750-coin product when its SKU details come back, just
     * before the billing flow is launched.
     */
    String prezzo_monete="";
    /**
     * Kept as fields so each info icon can cancel the toasts of the other two.
     */
    Toast livelloToast,coinsToast,jollyToast;
    TextView jollyText,livello,monete;
    /**
     * Static, so the totals outlive this instance and other classes can read them. setData fills
     * them from the database; convertMoneteInJolly and store_monete change them before writing
     * back.
     */
    public static int totMonete,totParole,jolly_tot;
    /**
     * dati is the five-slot array filled by get_user_data: jolly, coins, words, score and the
     * pending-challenge flag, in that order. setData keeps a reference to it as dati_utente.
     */
    public String[] dati_utente,dati;
    /**
     * Score stored for this user, parsed from slot 3 by setData.
     */
    public static int lastScore;
    /**
     * True when setData found a received challenge still waiting for this player.
     */
    boolean sei_sfidato;
    /**
     * Scratch values overwritten for every row visited by the database loops. get_score and both
     * challenge readers share them, which is why the challenge readers copy user_id and
     * user_id_code into finals before starting async writes.
     */
    String user_link_img="",user_nickname="",user_punti="",user_livello="",user_posizione="",user_id="",user_id_code="",img_sfidante="",nome_sfidante="";
    String parola_iniziale="",punteggio_sfidante="",punteggio_sfidato="",ritirato="",start_game="",img_vittima="",nome_vittima="",punteggio_sfid="",punteggio_vittima="";
    /**
     * Read by the Home-button callback; set to true in onCreate, onPause and onResume.
     */
    public static boolean homeWatcherON;
    /**
     * Assigned in handleFacebookAccessToken and used to sign out on a Home press and in onDestroy.
     */
    public static FirebaseAuth mAuth ;
    /**
     * Full-screen challenge dialog created by lista_amici. It is public static, so code outside
     * this instance can reach it.
     */
    public static AlertDialog myAlertDialog;
    /**
     * Builders for the reward, redeem and leaderboard dialogs; each is set back to null when its
     * dialog is closed by a button.
     */
    AlertDialog.Builder alertDialogBuilderReward=null,alertDialogBuilder=null,alertDialogBuilderPunti=null;
    Typeface face;
    /**
     * Copy of slot 4; "1" means a received challenge is still pending.
     */
    String subito_sfida="";
    /**
     * Leaderboard rows, cleared and rebuilt by every get_score call.
     */
    ArrayList<Punteggio> elencoPunteggi = new ArrayList<>();
    /**
     * Sent (Vittima) and received (Sfidante) challenges. Both are static and are cleared and
     * refilled each time the challenge screen loads.
     */
    public static ArrayList<Vittima> elencoVittime= new ArrayList<>();
    public static ArrayList<Sfidante> elencoSfidanti= new ArrayList<>();
    BillingClient billingClient;
    /**
     * Friends returned by the Graph request in elenco_amici; lista_amici reads it, so elenco_amici
     * must have run first.
     */
    ArrayList<TaggableFriends> friendListFacebook;
    FirebaseUser user;

    /**
     * Only logs the billing debug message; the coins have already been credited by handlePurchase
     * before the acknowledgement is sent.
     */
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener =new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            Log.i("AccessTokenManager",billingResult.getDebugMessage());
        }
    };

    /**
     * Only logs the result of consuming the 750-coin purchase; no coins are added or removed here.
     */
    ConsumeResponseListener consumeResponseListener =new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String s) {
            Log.i("AccessTokenManager",billingResult.getDebugMessage());
        }
    };

    /**
     * Builds the screen: loads the font, starts a rewarded video load, loads the banner unless ads
     * are removed, styles the three counters, connects billing and wires every button. The user
     * data itself is loaded later from onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
        // Reports an app activation to the Facebook events logger.
        AppEventsLogger.activateApp(getApplication());
        setContentView(R.layout.power);
        homeWatcherON =true;
        face = Typeface.createFromAsset(getAssets(), "fonts/font.ttf");
        // The rewarded video starts loading here so it can be ready when the gift icon is tapped;
        // onRewardedVideoAdClosed loads the next one.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        mRewardedVideoAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",new AdRequest.Builder().build());

        // onResume refreshes MyApplication.remove_ads from preferences only after onCreate has
        // run. The banner decision therefore uses the value held when the activity is created.
        if(!MyApplication.remove_ads){ //se ads da rimuovere è false
            AdView adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        jollyText = findViewById(R.id.jolly_totale);
        jollyText.setTypeface(face);
        jollyText.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        jollyText.setShadowLayer(20, 0, 0, Color.RED);

        livello= findViewById(R.id.livello_text);

        livello.setTypeface(face);
        livello.setTextSize(TypedValue.COMPLEX_UNIT_SP,26);
        livello.setShadowLayer(20, 0, 0, Color.RED);
        monete = findViewById(R.id.monete);
        monete.setTypeface(face);
        monete.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        monete.setShadowLayer(20, 0, 0, Color.RED);

        // Connecting now gives the client time to be ready by the time the purchase button is
        // tapped.
        setUpBillingClient();

        riscatta_jolly= findViewById(R.id.riscatta_jolly);
        regalo=findViewById(R.id.regalo);
        livello_img=findViewById(R.id.livello_img);
        jolly=findViewById(R.id.jolly);
        coins=findViewById(R.id.coins);

        // Each info icon shows its explanation and cancels the other two toasts, so only one
        // explanation is on screen at a time.
        livello_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                livelloToast= Toast.makeText(ctx, "Questo è livello di esperienza di gioco.\n" +
                        "Ogni 100 parole valide inserite durante le partite si sale di un livello.\n", Toast.LENGTH_LONG);
                livelloToast.show();
                if(coinsToast!=null){coinsToast.cancel(); }
                if(jollyToast!=null){jollyToast.cancel(); }
            }
        });

        coins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coinsToast= Toast.makeText(ctx, "Ogni parola valida inserita in fase di gioco dà diritto ad una moneta.\n" +
                        "Con 150 monete si può riscattare un Jolly.\n" +
                        "Le monete possono essere anche acquistate.\n", Toast.LENGTH_LONG);
                coinsToast.show();
                if(livelloToast!=null){livelloToast.cancel(); }
                if(jollyToast!=null){jollyToast.cancel(); }
            }
        });

        jolly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jollyToast= Toast.makeText(ctx, "I Jolly suggeriscono le parole in caso di difficoltà.\n" +
                        "Puoi utilizzare al massimo 3 Jolly a partita.\n", Toast.LENGTH_LONG);
                jollyToast.show();
                if(livelloToast!=null){livelloToast.cancel(); }
                if(coinsToast!=null){coinsToast.cancel(); }
            }
        });

        // dialogReward always builds the reward dialog. When the stored reward flag is true, that
        // dialog is hidden and the video is shown from here; otherwise the dialog's GUARDA VIDEO
        // button shows it.
        regalo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogReward();
                if (getDialogRewardStatus()){
                    alertDialogBuilderReward =null;
                    if(isOnline()) {
                        // If no video has finished loading yet, the tap does nothing.
                        if (mRewardedVideoAd.isLoaded()) {
                            mRewardedVideoAd.show();
                        }
                    }else{
                        Toast.makeText(ctx, "Connessione internet non disponibile, controlla la tua connessione" +
                                " e prova di nuovo.\n" +
                                "Altrimenti gioca offline accedendo come ospite",Toast.LENGTH_LONG).show();
                        onBackPressed();
                    }
                }
            }
        });

        riscatta_jolly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A jolly needs at least 150 coins. For example, 160 coins go on to the redeem
                // path, while 149 only shows the explanation toast.
                if(totMonete>=150){
                    dialogRiscatto();
                    // With the redeem dialog's don't-show-again flag stored, the dialog is hidden
                    // and the conversion runs here. Without it, the conversion waits for the HO
                    // CAPITO button.
                    if(getDialogStatus()){
                        alertDialogBuilder =null;
                        if(isOnline()) {
                            convertMoneteInJolly();
                        }else{
                            Toast.makeText(ctx, "Connessione internet non disponibile, controlla la tua connessione" +
                                    " e prova di nuovo.\n" +
                                    "Altrimenti gioca offline accedendo come ospite",Toast.LENGTH_LONG).show();
                            onBackPressed();
                        }
                    }
                }else{
                    Toast.makeText(ctx, "Per riscattare un Jolly servono almeno 150 monete.\n"+
                            "Puoi acquistarle o guadagnarle giocando, una moneta per ogni parola esatta.\n" +
                            "Non puoi utilizzare più di 3 Jolly a partita.",Toast.LENGTH_LONG).show();
                }
            }
        });

        acquista_monete=findViewById(R.id.acquista_monete);
        acquista_monete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled so a second billing flow can't be launched while one is in progress. It
                // is re-enabled on failure below, after coins are credited in store_monete, and in
                // onResume.
                acquista_monete.setEnabled(false);
                if(billingClient.isReady()) {
                    // Asks only for the one-time in-app product 750_monete.
                    SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Arrays.asList("750_monete"))
                            .setType("inapp").build();
                    billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                            // Response code 0 is the billing OK code; any other code, or a null
                            // list, is reported as no products and gives the button back.
                            if (billingResult.getResponseCode() == 0 && list != null) {
                                for (SkuDetails substanceDetails : list) {
                                    String product_id = substanceDetails.getSku();
                                    String prezzo = substanceDetails.getPrice();
                                    // Only the 750-coin product launches the purchase flow; its
                                    // result arrives in onPurchasesUpdated.
                                    if ("750_monete".equals(product_id)) {
                                        prezzo_monete = prezzo;
                                        BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().
                                                setSkuDetails(substanceDetails).build();
                                        billingClient.launchBillingFlow(Dati.this, purchaseParams);
                                    }
                                }
                            } else {
                                Toast.makeText(Dati.this, "Non ci sono prodotti", Toast.LENGTH_SHORT).show();
                                acquista_monete.setEnabled(true);
                            }
                        }
                    });
                }else {
                    // If the billing connection isn't ready yet, the tap is dropped and the button
                    // comes back.
                    acquista_monete.setEnabled(true);
                }
            }
        });

        start=findViewById(R.id.start);
        classifica=findViewById(R.id.classifica);
        sfida_amici=findViewById(R.id.sfida_amici);

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isOnline()) {
                    Intent intent = new Intent(Dati.this,MainActivity.class);
                    startActivity(intent);
                }else{
                    Toast.makeText(ctx, "Connessione internet non disponibile, controlla la tua connessione" +
                            " e prova di nuovo.\n" +
                            "Altrimenti gioca offline accedendo come ospite",Toast.LENGTH_LONG).show();
                    onBackPressed();
                }
                // Disabled after every tap so a second tap can't open MainActivity twice; onResume
                // re-enables it.
                start.setEnabled(false);
            }
        });

        classifica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays disabled until the leaderboard dialog's CHIUDI button or the next
                // onResume.
                classifica.setEnabled(false);
                if(isOnline()) {
                    // Swaps the main layout for the loading panel while get_score runs; classifica
                    // swaps them back.
                    findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                    findViewById(R.id.tutto).setVisibility(View.GONE);
                    get_score();
                }else{
                    Toast.makeText(ctx, "Connessione internet non disponibile, controlla la tua connessione" +
                            " e prova di nuovo.\n" +
                            "Altrimenti gioca offline accedendo come ospite",Toast.LENGTH_LONG).show();
                    onBackPressed();
                }
            }
        });

        sfida_amici.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sfida_amici.setEnabled(false);
                if(isOnline()) {
                    if(!sei_sfidato) {
                        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                        findViewById(R.id.tutto).setVisibility(View.GONE);
                        // Starts the async chain that ends in lista_amici. The button is
                        // re-enabled as soon as the Graph request is issued, not when the dialog
                        // opens.
                        elenco_amici();

                        Log.i("toccato", "toccato");
                        sfida_amici.setEnabled(true);
                    }else{
                        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                        findViewById(R.id.tutto).setVisibility(View.GONE);
                        elenco_amici();

                        Log.i("toccato", "toccato");
                        sfida_amici.setEnabled(true);
                    }
                }else{
                    Toast.makeText(ctx, "Connessione internet non disponibile, controlla la tua connessione" +
                            " e prova di nuovo.\n" +
                            "Altrimenti gioca offline accedendo come ospite",Toast.LENGTH_LONG).show();
                    onBackPressed();
                }
            }
        });

        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                // Only acts when Home.ero_loggato is set: the database connection is dropped
                // before Firebase Auth signs out.
                if(homeWatcherON && Home.ero_loggato) {
                    FirebaseDatabase.getInstance().goOffline();
                    mAuth.signOut();
                }
            }
            @Override
            public void onHomeLongPressed() {
            }
        });
        mHomeWatcher.startWatch();
    }

    /**
     * Builds the client with pending purchases enabled and this activity as the purchase listener,
     * then starts connecting. Both connection callbacks are empty, so readiness is only checked
     * through isReady() at purchase time and a dropped connection is not restarted here.
     */
    private void setUpBillingClient() {
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases().setListener(this).build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });

    }

    /**
     * Reads the whole utenti node once and fills dati from the current user's child, using
     * defaults for missing fields. A user with no child at all gets 3 jolly, 350 coins, 0 words
     * and score 0. The callback ends in setData, which needs the views found in onCreate.
     */
    public void get_user_data() {
        dati = new String[5];
        mDatabase = FirebaseDatabase.getInstance().getReference();

        mDatabase.child("utenti").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.hasChild(Home.id_profile)) {
                    if (dataSnapshot.child(Home.id_profile).hasChild("jolly")) {
                        // getValue().toString() keeps numbers in their string form; setData parses
                        // them back with Integer.parseInt.
                        String jolly = dataSnapshot.child(Home.id_profile).child("jolly").getValue().toString();
                        dati[0] = jolly;
                    } else {
                        dati[0] = "3";
                    }
                    if (dataSnapshot.child(Home.id_profile).hasChild("coins")) {
                        String coins = dataSnapshot.child(Home.id_profile).child("coins").getValue().toString();
                        dati[1] = coins;
                    } else {
                        dati[1] = "350";
                    }
                    if (dataSnapshot.child(Home.id_profile).hasChild("parole")) {
                        String parole = dataSnapshot.child(Home.id_profile).child("parole").getValue().toString();
                        dati[2] = parole;
                    } else {
                        dati[2] = "0";
                    }
                    if (dataSnapshot.child(Home.id_profile).hasChild("score")) {
                        String score = dataSnapshot.child(Home.id_profile).child("score").getValue().toString();
                        dati[3] = score;
                    } else {
                        dati[3] = "0";
                    }
                    if (dataSnapshot.child(Home.id_profile).hasChild("sfide_subite")) {
                        // una sfida non ancora giocata basta per segnalare la sfida subita
                        sfide:
                        for (DataSnapshot dataSnapshotID : dataSnapshot.child(Home.id_profile).
                                child("sfide_subite").getChildren()) {
                            for (DataSnapshot dataSnapshotAttacco : dataSnapshotID.getChildren()) {
                                // A received challenge counts as pending only if it has neither
                                // punteggio_vittima (already played) nor start (already begun).
                                // The first pending one sets "1", and the labelled break leaves
                                // both loops so later entries can't reset it to "0".
                                if (dataSnapshotAttacco.hasChild("punteggio_vittima")
                                        || dataSnapshotAttacco.hasChild("start")) {
                                    dati[4] = "0";
                                } else {
                                    dati[4] = "1";
                                    break sfide;
                                }
                            }
                        }
                    } else {
                        dati[4] = "0";

                    }

                    setData(dati);

                } else { //se è il primo accesso
                    dati[0] = "3";
                    dati[1] = "350";
                    dati[2] = "0";
                    dati[3] = "0";
                    dati[4] = "0";

                    setData(dati);
                }
            }

            // A cancelled read never reaches setData, so the loading panel shown by onResume stays
            // up.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
    /**
     * Parses the five slots into the static totals and refreshes the labels. Level is words / 100
     * + 1: 250 words give level 3 and 99 give level 1. Integer.parseInt throws
     * NumberFormatException if a slot isn't a plain integer string.
     */
    public void setData(final String[] dati_utente) {
        subito_sfida = "";
        this.dati_utente = dati_utente;
        jolly_tot = Integer.parseInt(dati_utente[0]);
        totMonete = Integer.parseInt(this.dati_utente[1]);
        totParole = Integer.parseInt(this.dati_utente[2]);
        lastScore = Integer.parseInt(this.dati_utente[3]);
        subito_sfida = this.dati_utente[4];
        int livello_int = (totParole / 100) + 1;

        jollyText.setText("Jolly : " + jolly_tot);
        livello.setText(livello_int + "");
        monete.setText(totMonete + "");
        // When a challenge is pending, the challenge icon switches to the challenged image. The
        // else branch only clears the flag and leaves the image as it was.
        if (subito_sfida.equals("1")) {

            sfida_amici.setImageResource(R.drawable.sfidato);
            sei_sfidato = true;
        } else {
            sei_sfidato = false;
        }
        // Hides the spinner that onResume showed and brings back the main layout.
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        findViewById(R.id.tutto).setVisibility(View.VISIBLE);

    }

    /**
     * Orders utenti by score and keeps the last 100, which are the 100 highest scores; the
     * snapshot returns them in ascending order. Users without a score are skipped.
     * Collections.reverse then puts the top score first before the rows go to classifica.
     */
    public void get_score() {
        // Cleared first so reopening the leaderboard doesn't stack old rows.
        elencoPunteggi.clear();
        mDatabase = FirebaseDatabase.getInstance().getReference();

        mDatabase.child("utenti").orderByChild("score").limitToLast(100).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getChildrenCount()>0) {
                    for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                        user_id = dataSnapshot1.getKey();
                        Log.i("user_id", user_id);
                        if (dataSnapshot1.hasChild("link_image")) {
                            // The picture address is built from the user key; link_image only has
                            // to exist and its value isn't read. Without it the row gets the
                            // marker "errore".
                            user_link_img = "https://graph.facebook.com/" + user_id + "/picture?type=large";

                        } else {
                            user_link_img = "errore";
                        }
                        if (dataSnapshot1.hasChild("nickname")) {
                            user_nickname = dataSnapshot1.child("nickname").getValue().toString();
                        } else {
                            user_nickname = "";
                        }
                        if (dataSnapshot1.hasChild("parole")) {
                            String parole = dataSnapshot1.child("parole").getValue().toString();
                            // Same level formula as setData: 1234 words give 12 + 1 = 13.
                            int user_livello_int = (Integer.parseInt(parole) / 100) + 1;
                            user_livello = user_livello_int + "";
                        } else {

                            user_livello = "";
                        }
                        if (dataSnapshot1.hasChild("score"))
                            user_punti = dataSnapshot1.child("score").getValue().toString();
                        else {
                            user_punti = "";
                        }
                        // Users with no score field get no row, even if they have a nickname or
                        // words.
                        if (!user_punti.equals("")) {
                            Punteggio punteggio = new Punteggio(user_link_img, user_nickname, user_punti, user_livello, user_posizione, user_id);
                            elencoPunteggi.add(punteggio);
                        }
                    }
                }
                Collections.reverse(elencoPunteggi);
                ScoreAdapter scoreAdapter = new ScoreAdapter(Dati.this, elencoPunteggi);
                classifica(scoreAdapter);
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reads this user's received challenges, stored as sfide_subite/<challenger id>/<challenge
     * code>. It builds one Sfidante row per kept challenge, then passes both adapters on to
     * elenco_attacchi_effettuati. The list is cleared at once but only filled in the callback.
     */
    public void elenco_attacchi_subiti(AmiciAdapter amiciAdpt) {
        elencoSfidanti.clear();
        mDatabase = FirebaseDatabase.getInstance().getReference();

        mDatabase.child("utenti").child(Home.id_profile).child("sfide_subite").
                addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getChildrenCount()>0) {
                            for (DataSnapshot dataSnapshotA : dataSnapshot.getChildren()) {
                                user_id = dataSnapshotA.getKey();
                                for (DataSnapshot dataSnapshotAttacco : dataSnapshotA.getChildren()) {
                                    user_id_code = dataSnapshotAttacco.getKey();

                                    if (dataSnapshotAttacco.hasChild("img_sfidante")) {
                                        img_sfidante = "https://graph.facebook.com/" + user_id + "/picture?type=large";
                                        Log.i("img_sfidante", img_sfidante);
                                    } else {
                                        img_sfidante = "errore";
                                        Log.i("img_sfidante", img_sfidante);
                                    }
                                    if (dataSnapshotAttacco.hasChild("nome_sfidante")) {
                                        nome_sfidante = dataSnapshotAttacco.child("nome_sfidante").getValue().toString();
                                    } else {
                                        nome_sfidante = "";
                                    }
                                    if (dataSnapshotAttacco.hasChild("punteggio_sfidante")) {
                                        punteggio_sfidante = dataSnapshotAttacco.child("punteggio_sfidante").getValue().toString();
                                    } else {
                                        // Placeholder when the challenger hasn't posted a score
                                        // yet; "TUO TURNO" below marks that this player hasn't
                                        // played.
                                        punteggio_sfidante = "sfida in corso . . .";
                                    }
                                    if (dataSnapshotAttacco.hasChild("punteggio_vittima")) {
                                        punteggio_sfidato = dataSnapshotAttacco.child("punteggio_vittima").getValue().toString();
                                    } else {
                                        punteggio_sfidato = "TUO TURNO";
                                    }
                                    if (dataSnapshotAttacco.hasChild("parola_iniziale")) {
                                        parola_iniziale = dataSnapshotAttacco.child("parola_iniziale").getValue().toString();
                                    } else {
                                        parola_iniziale = "";
                                    }
                                    if (dataSnapshotAttacco.hasChild("ritirato")) {
                                        ritirato = "vero";
                                    } else {
                                        ritirato = "";
                                    }

                                    // Kept when this player hasn't begun it (no start) or has
                                    // already finished it (punteggio_vittima present).
                                    if (!dataSnapshotAttacco.hasChild("start") || dataSnapshotAttacco.hasChild("punteggio_vittima")) {
                                        Sfidante sfidante = new Sfidante(img_sfidante, nome_sfidante, punteggio_sfidante, punteggio_sfidato,
                                                parola_iniziale, user_id, ritirato, user_id_code);

                                        elencoSfidanti.add(sfidante);
                                    } else {
                                        // sfida iniziata e non conclusa: segnata come ritirata e rimossa
                                        mDatabase = FirebaseDatabase.getInstance().getReference();
                                        Map<String, Object> posizione = new HashMap<String, Object>();
                                        posizione.put("ritirato", "vero");
                                        final String id = user_id, code = user_id_code; // the loop moves on before onSuccess
                                        // The withdrawal is first written to the challenger's copy
                                        // under sfide_lanciate. This user's entry is removed only
                                        // after that write succeeds, so a failed write leaves the
                                        // entry to be met again on the next load.
                                        mDatabase.child("utenti").child(user_id).child("sfide_lanciate").child(Home.id_profile).
                                                child(user_id_code).updateChildren(posizione).addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                mDatabase.child("utenti").child(Home.id_profile).child("sfide_subite").child(id).child(code).removeValue().
                                                        addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(Task<Void> task) {

                                                            }
                                                        });
                                            }
                                        });
                                    }
                                }
                            }
                        }
                        // The list reflects what this snapshot contained; the removals started
                        // above complete later and don't change it.
                        SfidantiAdapter sfidAdpt = new SfidantiAdapter(Dati.this, elencoSfidanti);
                        elenco_attacchi_effettuati(amiciAdpt,sfidAdpt);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Reads the challenges this user sent, stored as sfide_lanciate/<opponent id>/<code>, and
     * builds Vittima rows. It then opens the challenge dialog through lista_amici with all three
     * adapters.
     */
    public void elenco_attacchi_effettuati(AmiciAdapter amiciAdpt, SfidantiAdapter sfidAdpt) {
        elencoVittime.clear();
        mDatabase = FirebaseDatabase.getInstance().getReference();

        mDatabase.child("utenti").child(Home.id_profile).child("sfide_lanciate").
                addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getChildrenCount()>0) {
                            for (DataSnapshot dataSnapshotA : dataSnapshot.getChildren()) {
                                user_id = dataSnapshotA.getKey();
                                for (DataSnapshot dataSnapshotAttacco : dataSnapshotA.getChildren()) {
                                    user_id_code = dataSnapshotAttacco.getKey();

                                    if (dataSnapshotAttacco.hasChild("img_vittima")) {
                                        img_vittima = "https://graph.facebook.com/" + user_id + "/picture?type=large";
                                        Log.i("img_vittima", img_vittima);
                                    } else {
                                        img_vittima = "errore";
                                        Log.i("img_vittima", img_vittima);
                                    }
                                    if (dataSnapshotAttacco.hasChild("nome_vittima")) {
                                        nome_vittima = dataSnapshotAttacco.child("nome_vittima").getValue().toString();
                                    } else {
                                        nome_vittima = "";
                                    }
                                    if (dataSnapshotAttacco.hasChild("ritirato")) {
                                        ritirato = "vero";
                                    } else {
                                        ritirato = "";
                                    }

                                    if (dataSnapshotAttacco.hasChild("punteggio_sfidante")) {
                                        punteggio_sfid = dataSnapshotAttacco.child("punteggio_sfidante").getValue().toString();
                                    } else {
                                        punteggio_sfid = "";
                                    }
                                    if (dataSnapshotAttacco.hasChild("punteggio_vittima")) {
                                        punteggio_vittima = dataSnapshotAttacco.child("punteggio_vittima").getValue().toString();
                                    } else {
                                        // Placeholder for an opponent who hasn't played yet.
                                        punteggio_vittima = "SUO TURNO";
                                    }

                                    // A sent challenge without this user's own score gets no row.
                                    // It is marked ritirato in the opponent's sfide_subite, and
                                    // once that write succeeds it is deleted from this user's
                                    // sfide_lanciate.
                                    if (punteggio_sfid.equals("")) {
                                        mDatabase = FirebaseDatabase.getInstance().getReference();
                                        Map<String, Object> posizione = new HashMap<String, Object>();
                                        posizione.put("ritirato", "vero");
                                        final String id = user_id, code = user_id_code; // the loop moves on before onSuccess
                                        mDatabase.child("utenti").child(user_id).child("sfide_subite").child(Home.id_profile).
                                                child(user_id_code).updateChildren(posizione).addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                mDatabase.child("utenti").child(Home.id_profile).child("sfide_lanciate").child(id).
                                                        child(code).removeValue().
                                                        addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(Task<Void> task) {

                                                            }
                                                        });
                                            }
                                        });

                                    } else {
                                        Vittima vittima = new Vittima(img_vittima, nome_vittima, user_id, ritirato,
                                                punteggio_sfid, punteggio_vittima, user_id_code);
                                        elencoVittime.add(vittima);
                                    }
                                }
                            }
                        }
                        VittimeAdapter vittAdpt = new VittimeAdapter(Dati.this, elencoVittime);
                        Log.i("size elencoVittime", "size elencoVittime " + elencoVittime.size());
                        lista_amici(amiciAdpt,sfidAdpt,vittAdpt);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Inflates the list layout, attaches the score adapter and shows it in a dialog that can't be
     * dismissed by tapping outside. CHIUDI closes it and re-enables the leaderboard button; ESCI
     * DAL GIOCO closes it and backs out of the activity.
     */
    public void classifica(ScoreAdapter scoreAdapter) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View myView = inflater.inflate(R.layout.lista, null);
        ListView lista_score = myView.findViewById(R.id.listview);
        lista_score.setAdapter(scoreAdapter);
        scoreAdapter.notifyDataSetChanged();

        alertDialogBuilderPunti = new AlertDialog.Builder(this);
        alertDialogBuilderPunti.setTitle("CLASSIFICA TOP 100");
        alertDialogBuilderPunti.setCancelable(false)
                .setNegativeButton("ESCI DAL GIOCO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                onBackPressed();
                            }
                        })
                .setPositiveButton("CHIUDI",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                alertDialogBuilderPunti = null;
                                classifica.setEnabled(true);
                            }
                        })

                .setView(myView);
        // The loading panel is hidden before the dialog is created, so the main layout is back
        // behind it.
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        findViewById(R.id.tutto).setVisibility(View.VISIBLE);
        AlertDialog alertDialog = alertDialogBuilderPunti.create();
        alertDialog.show();
        // Button text sizes are set after show(), because getButton has no buttons to return
        // before the dialog is shown.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);

        // API levels 12 to 18 take the first branch. Level 19 and above use sticky immersive mode
        // with the navigation bar hidden, keeping the dialog full screen.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            alertDialog.getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            alertDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            findViewById(R.id.tutto).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the challenge screen from three lists: friends, received challenges and sent
     * challenges. Each list is one fifth of the screen height tall, e.g. 1920 px high gives 384
     * px. An empty list is replaced by a message text of the same height. Needs friendListFacebook
     * and both static challenge lists filled first.
     */
    public void lista_amici(AmiciAdapter amiciAdpt, SfidantiAdapter sfidAdpt, VittimeAdapter vittAdpt) {
        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        LayoutInflater inflater = LayoutInflater.from(this);
        View myView = inflater.inflate(R.layout.lista_sfida, null);
        ListView lista_amici = myView.findViewById(R.id.listview);
        // With no friends, the friend ListView gets no adapter and an invitation text is added to
        // linear_amici instead.
        if (friendListFacebook.isEmpty()) {
            LinearLayout linear = myView.findViewById(R.id.linear_amici);
            TextView elenco = new TextView(this);
            elenco.setText("Nessun amico Fb utilizza ancora l'App.\nInvitali a provarla e a sfidarti.");
            elenco.setTypeface(face);
            elenco.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            elenco.setTextColor(Color.BLACK);
            elenco.setShadowLayer(24, 0, 0, Color.WHITE);
            elenco.setGravity(Gravity.CENTER);
            elenco.setPadding(0, 10, 0, 0);
            elenco.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height / 5));
            linear.addView(elenco);
        } else {
            lista_amici.setAdapter(amiciAdpt);
            lista_amici.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height / 5));
            amiciAdpt.notifyDataSetChanged();
        }
        ListView listview_subiti = myView.findViewById(R.id.listview_subiti);
        // An empty list is replaced by a "Lista vuota" text placed in its own container.
        if (elencoSfidanti.isEmpty()) {
            LinearLayout linear2 = myView.findViewById(R.id.vuoto_sub);
            TextView elenco2 = new TextView(this);
            elenco2.setText("Lista vuota\n");
            elenco2.setTypeface(face);
            elenco2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            elenco2.setTextColor(Color.BLACK);
            elenco2.setShadowLayer(24, 0, 0, Color.WHITE);
            elenco2.setGravity(Gravity.CENTER);
            elenco2.setPadding(0, 10, 0, 0);
            elenco2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height / 5));
            linear2.addView(elenco2);
        } else {
            listview_subiti.setAdapter(sfidAdpt);
            listview_subiti.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height / 5));
            sfidAdpt.notifyDataSetChanged();
        }

        ListView listview_effettuati = myView.findViewById(R.id.listview_effettuati);
        if (elencoVittime.isEmpty()) {
            LinearLayout linear3 = myView.findViewById(R.id.vuoto_eff);
            TextView elenco3 = new TextView(this);
            elenco3.setText("Lista vuota\n");
            elenco3.setTypeface(face);
            elenco3.setTextColor(Color.BLACK);
            elenco3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            elenco3.setShadowLayer(24, 0, 0, Color.WHITE);
            elenco3.setGravity(Gravity.CENTER);
            elenco3.setPadding(0, 10, 0, 0);
            elenco3.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height / 5));
            linear3.addView(elenco3);
        } else {
            listview_effettuati.setAdapter(vittAdpt);
            listview_effettuati.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height / 5));
            vittAdpt.notifyDataSetChanged();
        }

        // Uses a full-screen theme without a title bar; the window is also stretched to
        // MATCH_PARENT after show().
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        alertDialogBuilder.setCancelable(false)
                .setNegativeButton("ESCI DAL GIOCO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                onBackPressed();
                            }
                        })
                .setPositiveButton("CHIUDI",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // CHIUDI re-enables the challenge button; ESCI DAL GIOCO backs out
                                // of the activity.
                                sfida_amici.setEnabled(true);
                            }
                        })

                .setView(myView);

        myAlertDialog = alertDialogBuilder.create();
        myAlertDialog.show();

        myAlertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            myAlertDialog.getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            myAlertDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        if (myAlertDialog != null && myAlertDialog.isShowing()) {
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            findViewById(R.id.tutto).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Trades 150 coins for one jolly; e.g. 400 coins and 2 jolly become 250 and 3. Both fields are
     * written in one updateChildren. The static totals change at once, but the labels only change
     * when the write succeeds. Precondition: totMonete is at least 150, which the riscatta_jolly
     * click checks before either path gets here.
     */
    public void convertMoneteInJolly(){
        mDatabase = FirebaseDatabase.getInstance().getReference();
        totMonete=totMonete-150;
        jolly_tot++;
        Map<String, Object> updates = new HashMap<String, Object>();
        updates.put("jolly",jolly_tot);
        updates.put("coins",totMonete);
        mDatabase.child("utenti").child(Home.id_profile).updateChildren(updates).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                jollyText.setText("Jolly : "+jolly_tot);
                monete.setText(totMonete+"");
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                findViewById(R.id.tutto).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Adds quantita to the coin total and writes it back: 750 for a purchase and 10 for a watched
     * video, e.g. 340 + 10 = 350. On success the label updates and the purchase button is enabled
     * again.
     */
    public void store_monete(int quantita){
        mDatabase = FirebaseDatabase.getInstance().getReference();
        totMonete=totMonete+quantita;
        Map<String, Object> updates = new HashMap<String, Object>();
        updates.put("coins",totMonete);
        mDatabase.child("utenti").child(Home.id_profile).updateChildren(updates).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                monete.setText(totMonete+"");
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                findViewById(R.id.tutto).setVisibility(View.VISIBLE);
                acquista_monete.setEnabled(true);
            }
        });
    }

    private String[] useValueFire(String[] dati) {
    return dati;
    }

    /**
     * Brings the database online and sets Home.id_profile from the current Facebook profile. With
     * no Firebase user it signs in using the Facebook token, and SignInListener carries on from
     * there. Otherwise it subscribes to the "all" topic and writes the messaging token itself, and
     * UserDataListener then calls get_user_data.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        Log.d("FacebookToken", "handleFacebookAccessToken:" + token);
        mAuth= FirebaseAuth.getInstance();
        user = FirebaseAuth.getInstance().getCurrentUser();
        FirebaseDatabase.getInstance().goOnline();
        // Must be set before either branch, since the token write and get_user_data both key
        // utenti by this id.
        Home.id_profile = Profile.getCurrentProfile().getId();
        Log.i("id_profile Dato", "id_profile: " + Home.id_profile);

        if (user==null) {
            AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
            mAuth.signInWithCredential(credential).addOnCompleteListener(this, new SignInListener(this));
        }else{
            Log.i("FIREBASE", "sei già loggato");
            mDatabase = FirebaseDatabase.getInstance().getReference();
            FirebaseDatabase.getInstance().goOnline();
            FirebaseMessaging.getInstance().subscribeToTopic("all")
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            String msg = "Sottoscrizione avvenuta";
                            if (!task.isSuccessful()) {
                                msg = "Sottoscrizione fallita";
                            }
                            Log.i("AccessTokenManager",msg);
                        }
                    });
            FirebaseMessaging.getInstance().getToken()
                    .addOnSuccessListener(fcmToken -> {
                        // Inside this lambda, this is still the activity, so UserDataListener
                        // receives Dati. The user data loads only after the token write succeeds,
                        // and not at all when the token is null.
                        if (fcmToken != null) {
                            System.out.println("Token ricevuto");
                            Map<String, Object> posizion = new HashMap<String, Object>();
                            posizion.put("tkn", fcmToken);
                            mDatabase.child("utenti").child(Home.id_profile).updateChildren(posizion).addOnSuccessListener(new UserDataListener (this));
                        }
                    });

        }
    }

    /**
     * Called by the billing client for purchases made through launchBillingFlow. Only an OK
     * response with a list is handled; cancellations and errors change nothing here.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == 0 && list != null) {
            for (Purchase acquisto : list) {
                handlePurchase(acquisto);
            }
        }
    }

    /**
     * Credits 750 coins for every purchase in PURCHASED state, before its acknowledgement is
     * checked; pending purchases are skipped. An unacknowledged purchase containing 750_monete is
     * consumed so it can be bought again; any other is acknowledged.
     */
    void handlePurchase(Purchase acquisto) {
        if (acquisto.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            store_monete(750);
            if (!acquisto.isAcknowledged()) {
                if(acquisto.getSkus().contains("750_monete")) {
                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(acquisto.getPurchaseToken())
                            .build();
                    billingClient.consumeAsync(consumeParams, consumeResponseListener);
                }else{
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                            .newBuilder()
                            .setPurchaseToken(acquisto.getPurchaseToken())
                            .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                }
            }

        }
    }

    /**
     * Counts as online only when there is an active network that reports both connected and
     * available. No active network means offline.
     */
    public boolean isOnline(){
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if(activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable()) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * Releases the rewarded video. If Home.ero_loggato is set, it also takes the database offline
     * and signs out.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRewardedVideoAd.destroy(this);
        if(Home.ero_loggato) {
            FirebaseDatabase.getInstance().goOffline();
            mAuth.signOut();
        }
    }

    /**
     * Pauses the rewarded video and stops the music service that onResume starts.
     */
    @Override
    public void onPause() {
        super.onPause();
        mRewardedVideoAd.pause(this);
        Intent svc = new Intent(this, SoundServiceHome.class);
        stopService(svc);
        homeWatcherON=true;
    }

    /**
     * Reads the isRemoved flag from the ads preferences, false if never stored.
     */
    public boolean getRemoveAds() {
        SharedPreferences sPref = getSharedPreferences("ads", MODE_PRIVATE);
        return sPref.getBoolean("isRemoved", false);
    }

    /**
     * Re-enables the four buttons that their clicks disable. When online, it either returns to
     * Home if no nickname is set, or rebuilds the profile data and starts the sign-in and data
     * load. When offline, it warns and backs out.
     */
    @Override
    public void onResume() {
        super.onResume();
        mRewardedVideoAd.resume(this);
        homeWatcherON=true;
        boolean removeAds = getRemoveAds();
        MyApplication.remove_ads = removeAds;
        start.setEnabled(true);
        acquista_monete.setEnabled(true);
        sfida_amici.setEnabled(true);
        classifica.setEnabled(true);

        if(isOnline()) {
            // The loading panel stays up until setData hides it after the data load.
            findViewById(R.id.tutto).setVisibility(View.GONE);
            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            if(Home.nickname.equals("")){
                Intent intent = new Intent(getApplicationContext(), Home.class);
                // CLEAR_TASK together with NEW_TASK drops this activity and starts Home as the
                // only activity in a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }else {
                //prendiamo le informazioni sul profilo
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                Log.i("Resume","Token presente");
                Profile profile = Profile.getCurrentProfile();
                String nome = profile.getFirstName();
                String cognome = profile.getLastName();
                Home.id_profile = profile.getId();
                Log.i("id","id_profile : "+Home.id_profile);
                Home.log_con_fb = "fb";
                // The nickname is the first name plus the last initial: first "Abc", last "Def"
                // gives "Abc D.". substring(0, 1) needs a last name of at least one character.
                Home.nickname = nome + " " + cognome.substring(0, 1) + ".";
                handleFacebookAccessToken(accessToken);
                Intent svc = new Intent(this, SoundServiceHome.class);
                // The music service started here is stopped again in onPause.
                startService(svc);
            }
        }else{
            Toast.makeText(ctx, "Connessione internet non disponibile, controlla la tua connessione" +
                    " e prova di nuovo.\n" +
                    "Altrimenti gioca offline accedendo come ospite",Toast.LENGTH_LONG).show();
            onBackPressed();
        }

    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
     // Loads the next video as soon as one closes, so the gift icon has one ready.
     mRewardedVideoAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",new AdRequest.Builder().build());
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Each completed rewarded video is worth 10 coins, credited through store_monete.
        Toast.makeText(this, "Hai guadagnato 10 monete", Toast.LENGTH_SHORT).show();
        store_monete(10);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
    }
    @Override
    public void onRewardedVideoCompleted() {
    }

    /**
     * Builds the reward offer from the shared dialog layout with its checkbox hidden. GUARDA VIDEO
     * shows a loaded video; ESCI backs out of the activity. When the stored reward flag is true
     * the dialog is hidden again, and the caller shows the video itself.
     */
    public void dialogReward() {
        LayoutInflater inf = getLayoutInflater();
        View myView = inf.inflate(R.layout.dialog_app_updates, null);
        CheckBox chk = myView.findViewById(R.id.checkBox);
        chk.setVisibility(View.GONE);
        alertDialogBuilderReward = new AlertDialog.Builder(this);
        alertDialogBuilderReward.setTitle("GUADAGNA 10 MONETE");
        alertDialogBuilderReward.setCancelable(false)
                .setNeutralButton("GUARDA VIDEO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                alertDialogBuilderReward =null;
                                if(isOnline()) {
                                    if (mRewardedVideoAd.isLoaded()) {
                                        mRewardedVideoAd.show();
                                    }
                                }else{
                                    Toast.makeText(ctx, "Connessione internet non disponibile, controlla la tua connessione" +
                                            " e prova di nuovo.\n" +
                                            "Altrimenti gioca offline accedendo come ospite",Toast.LENGTH_LONG).show();
                                    onBackPressed();
                                }
                            }
                        })
                .setNegativeButton("ESCI",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                alertDialogBuilder =null;
                                onBackPressed();
                            }
                        })
                .setView(myView);

        TextView tv = myView.findViewById(R.id.testo_alert);
        tv.setTypeface(face);
        tv.setTextColor(Color.WHITE);
        tv.setText("Guarda un video pubblicitario e guadagna 10 monete che potrai utilizzare per riscattare nuovi Jolly.\n" +
                "Puoi al massimo guardare 15 video al giorno");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

        AlertDialog alertDialog = alertDialogBuilderReward.create();
        alertDialog.show();
        // Ties the checkbox to the reward flag that getDialogRewardStatus reads.
        chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    storeDialogRewardStatus(true);
                } else {
                    storeDialogRewardStatus(false);
                }
            }
        });
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            alertDialog.getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            alertDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        // The dialog was already shown above, so with the flag set it appears and is hidden at
        // once.
        if(getDialogRewardStatus()){
            alertDialog.hide();
        }else{
            alertDialog.show();
        }
    }

    /**
     * The reward flag is kept in the DialogReward preferences under the key reward.
     */
    private void storeDialogRewardStatus(boolean saveDontShowAgain) {
        SharedPreferences mPrefs = getSharedPreferences("DialogReward", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean("reward", saveDontShowAgain);
        editor.apply();
    }

    /**
     * False when never stored, so the reward dialog is shown until the flag is set.
     */
    private boolean getDialogRewardStatus() {
        SharedPreferences mPrefs = getSharedPreferences("DialogReward", MODE_PRIVATE);
        Boolean  defaultValue = false;
        return mPrefs.getBoolean("reward", defaultValue);
    }

    /**
     * Explains the 150-coin jolly price. HO CAPITO closes it and converts coins if online.
     * Checking its box stores a flag, after which riscatta_jolly hides the dialog and converts
     * directly.
     */
    public void dialogRiscatto() {
        LayoutInflater inf = getLayoutInflater();
        View myView = inf.inflate(R.layout.dialog_app_updates, null);
        CheckBox chk = myView.findViewById(R.id.checkBox);

        alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("MATCH CHAIN");
        alertDialogBuilder.setCancelable(false)
                .setNeutralButton("HO CAPITO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                alertDialogBuilder =null;
                                if(isOnline()) {
                                    convertMoneteInJolly();
                                }else{
                                    Toast.makeText(ctx, "Connessione internet non disponibile, controlla la tua connessione" +
                                            " e prova di nuovo.\n" +
                                            "Altrimenti gioca offline accedendo come ospite",Toast.LENGTH_LONG).show();
                                    onBackPressed();
                                }
                            }
                        })
                .setView(myView);

        TextView tv = myView.findViewById(R.id.testo_alert);
        tv.setTypeface(face);
        tv.setTextColor(Color.WHITE);
        tv.setText("Ogni acquisto di Jolly comporta la spesa di 150 monete, i Jolly ti suggeriscono la parola da inserire nel caso tu non sapessi con quale parola continuare nel gioco.\n" +
                "Puoi acquistare monete con il pulsante sottostante o guadagnarle durante il gioco, una moneta ogni parola esatta\n");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    storeDialogStatus(true);
                } else {
                    storeDialogStatus(false);
                }
            }
        });
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            alertDialog.getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            alertDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        if(getDialogStatus()){
            alertDialog.hide();
        }else{
            alertDialog.show();
        }
    }

    /**
     * The redeem flag is kept in the DatoRiscatto preferences under the key riscatto.
     */
    private void storeDialogStatus(boolean saveDontShowAgain) {
        SharedPreferences mPrefs = getSharedPreferences("DatoRiscatto", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean("riscatto", saveDontShowAgain);
        editor.apply();
    }

    /**
     * False when never stored, so the redeem explanation is shown until the box has been checked.
     */
    private boolean getDialogStatus() {
        SharedPreferences mPrefs = getSharedPreferences("DatoRiscatto", MODE_PRIVATE);
        Boolean  defaultValue = false;
        return mPrefs.getBoolean("riscatto", defaultValue);
    }

    /**
     * Asks the Graph API for me/friends, up to 5000, and parses the JSON with Gson into
     * TaggableFriends. The friends are copied into friendListFacebook and an adapter goes to
     * elenco_attacchi_subiti. The list is replaced before the request, so lista_amici sees only
     * this call's result.
     */
    void elenco_amici() {
        friendListFacebook = new ArrayList<>();
        GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "me/friends", new GraphRequest.Callback() {
            @Override

            public void onCompleted(GraphResponse graphResponse) {
            // With a null response the chain stops here, so the challenge dialog doesn't open and
            // the loading panel stays visible.
            if(graphResponse != null) {
                // a failed request (e.g. an expired token) has no JSON: no friends to list, the challenges still show
                String myResponse = graphResponse.getJSONObject() != null ? graphResponse.getJSONObject().toString() : "{}";


                Gson gson = new Gson();

                Log.i("taggable", myResponse);
                TaggableFriendsWrapper friends = gson.fromJson(myResponse, TaggableFriendsWrapper.class);

                ArrayList<TaggableFriends> friendLIst = friends.getData();
                Log.i("Amici1", " " + friendLIst.size());
                for (int i = 0; i < friendLIst.size(); i++) {
                    // An entry that throws while being logged or added is skipped; the remaining
                    // entries are still added.
                    try {
                        Log.i("Amici", "Amici :" + friendLIst.get(i).getPicture());
                        friendListFacebook.add(friendLIst.get(i));
                    } catch (Exception ex) {

                    }
                }
                AmiciAdapter amiciAdpt = new AmiciAdapter(Dati.this, friendListFacebook);
                elenco_attacchi_subiti(amiciAdpt);
            }
            }
        });
        Bundle params = new Bundle();
        params.putInt("limit", 5000);
        request.setParameters(params);
        request.executeAsync();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Home.FullScreencall(this);
    }

}
