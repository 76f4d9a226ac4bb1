/*
 * Runs one round of a timed word-chain game: each typed word must match the first word's length,
 * start with the previous word's last two letters, be in the bundled word list and not repeat.
 * inserisci_lettera checks and draws each tapped letter into the current row; the enter key
 * accepts the row into chain, adds points and seconds, and restarts the countdown from
 * tempo_rimanente. When time runs out, stop freezes input, and signed-in online players get totals
 * and challenge scores written to Firebase Realtime Database before punteggio shows the result. A
 * ruolo from the launching intent ties the round to a challenge shared with an opponent.
 */
package gartarix.olmelli.matchchain;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All game state lives in instance fields shared by the touch listeners, the countdown callbacks
 * and the Firebase listeners, which all run on the main thread. A new round is started with
 * recreate(), which rebuilds the activity so every field starts again from its initializer.
 */
public class MainActivity extends Activity {

    /**
     * One view per letter key, plus the cancel, enter and jolly keys and the level and coin icons.
     * Each letter key is wired in onCreate to pass its own lowercase letter to inserisci_lettera.
     */
    ImageView letterA,letterB,letterC,letterD,letterE,letterF,letterG,letterH,letterI,letterJ,letterK,letterL,letterM,letterN,
            letterO,letterP,letterQ,letterR,letterS,letterT,letterU,letterV,letterW,letterX,letterY,letterZ,cancel,enter,jolly,livello_img,coins;
    /**
     * cont is the slot in imageView for the next typed tile, and so also the count of letters
     * drawn in the current row. lunghezza is the length of the last chain word and is refreshed by
     * every inserisci_lettera call. lunghezza_p is the starting word's length, which every later
     * word must match.
     */
    int cont = 0,lunghezza,lunghezza_p;
    /**
     * Tiles of the current row, indexed by cont and sized to the word length. cont cannot pass the
     * end because inserisci_lettera stops appending once parola_scelta holds lunghezza_p letters.
     */
    ImageView[] imageView;
    /**
     * Non-null while the welcome dialog is waiting for its button. onResume restarts the music
     * only when it is null, and the welcome button nulls it before starting music and timer.
     */
    AlertDialog.Builder alertDialogBuilder = null;
    AlertDialog.Builder alertDialogBuilderReset;
    /**
     * The restart confirmation dialog. Once it has been created, punteggio cancels it so it never
     * stays on top of the final score.
     */
    AlertDialog alertDialogReset = null;
    /**
     * Vertical container inside scroll. Every word, whether given or typed, gets its own
     * LinearLayout row appended here, so the rows form the visible chain.
     */
    LinearLayout linerascroll;
    /**
     * The row currently receiving typed tiles. It is replaced with a fresh row each time a word is
     * accepted or a jolly is played.
     */
    LinearLayout linearL;
    String parola_iniziale="";
    /**
     * Letters typed so far for the current row. Cancel and rejected first or second letters trim
     * it, and an accepted word clears it.
     */
    String parola_scelta="";
    /**
     * True while the current row still shows placeholder blocks. rimuovi_blocco_vuoto sets it
     * false when the first letter is accepted, and enter refuses a word unless it is false.
     */
    boolean back=true;
    /**
     * more_tempo is the last time bonus in ms, shown by move_tempo_to_up. cont_parole counts
     * accepted words and is also the index of the last entry in chain, because chain holds the
     * starting word at index 0. ultima and penultima index the last two letters of that entry;
     * inserisci_lettera sets them and suggerimento reads them.
     */
    int more_tempo=0,cont_parole=0,punti=0,ultima,penultima;
    /**
     * Final score, read back from the score label in storeTotWord and written to the challenge
     * records.
     */
    int punti_ora;
    /**
     * Index 0 is the starting word. Enter rejects any word already present, and the suggestion
     * search skips every entry here.
     */
    ArrayList<String> chain = new ArrayList<>();  // elenco delle parole
    /**
     * Replaced by every crono() call. Callers cancel the old timer first; otherwise two timers
     * would tick and both would reach onFinish.
     */
    CountDownTimer count_timer;
    /**
     * The single validation toast. It is cancelled before each new one so messages do not queue up
     * behind each other.
     */
    Toast messaggio=null;
    /**
     * Gates the tick-tock and time-over sounds. kill_audio clears it and riprendi sets it again.
     */
    boolean time_sound=true;
    /**
     * Countdown length in ms, one minute at the start. onTick copies the remaining time here, so a
     * restarted timer continues from that point plus any bonus.
     */
    long tempo_rimanente=60000;
    /**
     * Set when the countdown finishes. From then on the letter keys, cancel, enter and jolly
     * ignore input.
     */
    boolean stop=false;
    ScrollView scroll;
    TextView score,tempo,increase_punti,increase_tempo,monete,livello,jollyText,ricomincia;
    Typeface face;
    public String[] dati;
    String nome="",cognome="";

    /**
     * Challenge context from the launching intent. ruolo picks the side and id_code names the
     * challenge record. id_sfidato is the opponent when attacking, and id_sfidante is the
     * challenger when defending. All of them stay empty in a normal game.
     */
    public String nome_sfidato="";
    public String id_sfidato="";
    public String img_sfidato="";
    public String ruolo="",id_sfidante="",id_code="";
    /**
     * Value of the tkn child read from the challenger's user node in sendFCMPush; empty when that
     * node stores none.
     */
    String token_sfidante="";
    /**
     * Jollies used this round; the jolly key refuses a fourth.
     */
    int cont_jolly=0;
    /**
     * Root reference of the Firebase Realtime Database, reassigned by each method that reads or
     * writes.
     */
    private DatabaseReference mDatabase;


    /**
     * Builds the board for a new round. It styles the labels, picks or receives the starting word,
     * and draws that word as the first row with a row of placeholder blocks under it. It then
     * wires the keys and asks for storage permission before the welcome dialog. Music and
     * countdown start here only when the welcome is turned off; otherwise the welcome button
     * starts them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports an app activation to the Facebook SDK event logger.
        AppEventsLogger.activateApp(getApplication());
        setContentView(R.layout.main_layout);
        Dati.homeWatcherON=false;
// Font and TEXT Stile -------------------------------------------------------
       face = Typeface.createFromAsset(getAssets(), "fonts/font.ttf");
        jolly = findViewById(R.id.jolly);
        livello_img = findViewById(R.id.livello_img);
        coins = findViewById(R.id.coins);
        // Level, jolly and coin icons stay hidden until handleFacebookAccessToken finishes the
        // sign-in and shows them.
        livello_img.setVisibility(View.GONE);
        jolly.setVisibility(View.GONE);
        coins.setVisibility(View.GONE);
       // -----------------------
        linerascroll =  findViewById(R.id.innerLay);
        scroll = findViewById(R.id.scrollview);
        // autoscroll
        scroll.post(new Runnable() {
            @Override
            public void run() {
                scroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        // -----------------------
        tempo = findViewById(R.id.tempo);
        tempo.setTypeface(face);
        tempo.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        // -----------------------
        jollyText = findViewById(R.id.jolly_totale);
        jollyText.setTypeface(face);
        jollyText.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        jollyText.setShadowLayer(20,0,0, Color.RED);
        // -----------------------
        livello = findViewById(R.id.livello_text);
        livello.setTypeface(face);
        livello.setTextSize(TypedValue.COMPLEX_UNIT_SP,26);
        livello.setShadowLayer(20,0,0, Color.RED);
        // -----------------------
        monete = findViewById(R.id.monete);
        monete.setTypeface(face);
        monete.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        monete.setShadowLayer(20,0,0, Color.RED);
        // -----------------------
        score = findViewById(R.id.score);
        score.setTypeface(face);
        score.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        // Shows 0, the initial value of punti.
        score.setText(String.valueOf(punti));
        // -----------------------
        increase_punti = findViewById(R.id.increase_punti);
        increase_punti.setTypeface(face);
        increase_punti.setTextSize(TypedValue.COMPLEX_UNIT_SP,32);
        increase_punti.setShadowLayer(10,0,0,Color.BLACK);
        // -----------------------
        increase_tempo = findViewById(R.id.increase_tempo);
        increase_tempo.setTypeface(face);
        increase_tempo.setTextSize(TypedValue.COMPLEX_UNIT_SP,32);
        increase_tempo.setShadowLayer(10,0,0,Color.BLACK);
        // -----------------------
        ricomincia = findViewById(R.id.ricomincia);
        ricomincia.setTypeface(face);
        ricomincia.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        // -----------------------


        // se il benvenuto non va mostrato avvio subito audio e cronometro
        if(getDialogStatus()==true){
            // With the welcome turned off, music and countdown start straight away. benvenuto,
            // reached later through the permission check, still builds its dialog but hides it at
            // once.
            alertDialogBuilder = null;
            riprendi();                     // riavvio l'audio
            crono();                        // cronometro

        }
        // ---- primo anello
        linearL = new LinearLayout(this);                           // nuovo layout vuoto
        linerascroll.addView(linearL);                // aggiungiamo il linearL


// leggo Intent
        Bundle extras = getIntent().getExtras();
        // Without extras this is a normal game with a random starting word; any extras make it a
        // challenge.
        if(extras != null){


            ruolo = extras.getString("ruolo","");
            // The attacking player picks the starting word and stores it on the opponent's record
            // utenti/<id_sfidato>/sfide_subite/<own id>/<id_code>, so both sides play from the
            // same word.
            if(ruolo.equals("attacco")){
                parola_iniziale = word();
                nome_sfidato = extras.getString("nome_sfidato","");
                id_sfidato = extras.getString("id_sfidato","");
                img_sfidato = extras.getString("img_sfidato","");
                id_code = extras.getString("id_code","");
                mDatabase = FirebaseDatabase.getInstance().getReference();
                Map<String, Object> postValues_update1 = new HashMap<>();
                postValues_update1.put("parola_iniziale",parola_iniziale);
                mDatabase.child("utenti").child(id_sfidato).child("sfide_subite").child(Home.id_profile).child(id_code).updateChildren(postValues_update1);
            }else {
                // Any ruolo other than attacco takes this path. The starting word comes from the
                // intent, and start is set to "1" on the player's own record utenti/<own
                // id>/sfide_subite/<id_sfidante>/<id_code>.
                nome_sfidato = "";
                id_sfidato = "";
                img_sfidato = "";
                id_code = extras.getString("id_code","");
                parola_iniziale = extras.getString("parola_iniziale","");
                mDatabase = FirebaseDatabase.getInstance().getReference();
                Map<String, Object> postValues_update1 = new HashMap<>();
                postValues_update1.put("start","1");
                id_sfidante = extras.getString("id_sfidante","");
                mDatabase.child("utenti").child(Home.id_profile).child("sfide_subite").child(id_sfidante).child(id_code).updateChildren(postValues_update1);
            }
        } else {
            // Normal game: random starting word and no challenge identifiers.
            parola_iniziale = word();
            nome_sfidato = "";
            id_sfidato = "";
            img_sfidato = "";
            id_sfidante = "";
            id_code = "";
        }

        // In a challenge this button abandons instead of restarting; its touch handler makes the
        // same test.
        if(ruolo.equals("attacco") || ruolo.equals("difesa")){
            ricomincia.setText("ABBANDONA");
        }else {
            ricomincia.setText("RICOMINCIA");
        }

        // chain[0] is the starting word, and every later word must have its length, lunghezza_p.
        chain.add(parola_iniziale);
        lunghezza_p = parola_iniziale.length();
        // The array is sized to the word length. The loop below leaves cont at 0, so every
        // starting tile lands in slot 0 and only the row itself keeps all of them.
        imageView = new ImageView[lunghezza_p];                              // inizializzo l'ImageView
        // iniziali
        String ln;
        int resId = 0;

 // ---- mostro le lettere della prima parola
        for (int i = 0; i < lunghezza_p; i++) {
            ln = (parola_iniziale.substring(i, i + 1));   //attenzione la substring non include upper
            // Each letter doubles as a drawable name, so "casa" shows the drawables c, a, s and a.
            // getIdentifier returns 0 when no drawable has that name.
            resId = getResources().getIdentifier(ln, "drawable", getPackageName());
            imageView[cont] = new ImageView(this);                 // nuova ImageView
            linearL.addView(imageView[cont]);  // inserisco la ImageView
                                              // nella riga del linearLay
            imageView[cont].setImageResource(resId);
        }
 // -- secondo anello
        linearL = new LinearLayout(this);                           // nuovo layout vuoto
        // Row that takes the player's next word. It is first filled with one placeholder block per
        // letter.
        linerascroll.addView(linearL);                // aggiungiamo il linearL
        // Placeholders are drawn without moving cont, so the first typed letter still lands in
        // slot 0.
        cont=0;
 // - inserisco blocchi opachi
        for (int i = 0; i < lunghezza_p; i++) {
            // With parola_scelta empty, only the placeholder branch of inserisci_lettera draws.
            // Each call also sets lunghezza, penultima and ultima from the starting word, which
            // suggerimento needs before any letter is typed.
            inserisci_lettera("blocco_opaco");
        }


        // per blocco passaggio dopo la vincita
        back = true;


        // Jolly key: refused after the round ends, when offline, with no jollies left, or after
        // three this round. Otherwise suggerimento plays a word, and only a found word costs a
        // jolly. The handler runs for each touch event the key receives and does not check the
        // event action.
        jolly.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                if(!stop) {
                    if (isOnline()) {
                        if(Dati.jolly_tot > 0){
                            if(cont_jolly < 3){
                                if (suggerimento()) {
                                    cont_jolly++;
                                    decrementa_jolly();
                                }
                            }else {
                                Toast.makeText(MainActivity.this,"Non puoi utilizzare più di 3 Jolly a partita.",Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(MainActivity.this,"Jolly terminati.\nPuoi riscattare altri Jolly con le monete",Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MainActivity.this,"Connessione assente.\nNon puoi giocare i Jolly",Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        });

//-------------------- inserisco lettera a
        letterA = findViewById(R.id.a);
            // Every letter key follows this pattern: it passes its lowercase letter, which is also
            // the drawable name, to inserisci_lettera and returns false.
            letterA.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    inserisci_lettera("a");
                    return false;
                }
            });
//-------------------- inserisco lettera b
        letterB = findViewById(R.id.b);
            letterB.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    inserisci_lettera("b");
                    return false;
                }
            });
//-------------------- inserisco lettera c
        letterC = findViewById(R.id.c);
            letterC.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    inserisci_lettera("c");
                    return false;
                }
            });
//-------------------- inserisco lettera d
        letterD = findViewById(R.id.d);
            letterD.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    inserisci_lettera("d");
                    return false;
                }
            });
//-------------------- inserisco lettera e
        letterE = findViewById(R.id.e);
            letterE.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    inserisci_lettera("e");
                    return false;
                }
            });
//-------------------- inserisco lettera f
        letterF = findViewById(R.id.f);
            letterF.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    inserisci_lettera("f");
                    return false;
                }
            });
//-------------------- inserisco lettera g
        letterG = findViewById(R.id.g);
            letterG.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    inserisci_lettera("g");
                    return false;
                }
            });
//-------------------- inserisco lettera h
        letterH = findViewById(R.id.h);
            letterH.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    inserisci_lettera("h");
                    return false;
                }
            });
//                    -------------------- inserisco lettera j
        letterJ = findViewById(R.id.j);
            letterJ.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    inserisci_lettera("j");
                    return false;
                }
            });
//-------------------- inserisco lettera k
        letterK = findViewById(R.id.k);
            letterK.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    inserisci_lettera("k");
                    return false;
                }
            });
//-------------------- inserisco lettera i
        letterI = findViewById(R.id.i);
        letterI.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                inserisci_lettera("i");
                return false;
            }
        });
//           -------------------- inserisco lettera l
        letterL = findViewById(R.id.l);
            letterL.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    inserisci_lettera("l");
                    return false;
                }
            });
//                -------------------- inserisco lettera m
        letterM = findViewById(R.id.m);
            letterM.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    inserisci_lettera("m");
                    return false;
                }
            });
//          -------------------- inserisco lettera n
        letterN = findViewById(R.id.n);
            letterN.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    inserisci_lettera("n");
                    return false;
                }
            });
//  -------------------- inserisco lettera o
        letterO = findViewById(R.id.o);
        letterO.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                inserisci_lettera("o");
                return false;
            }
        });
//                  -------------------- inserisco lettera p
        letterP = findViewById(R.id.p);
            letterP.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    inserisci_lettera("p");
                    return false;
                }
            });
//                -------------------- inserisco lettera q
        letterQ = findViewById(R.id.q);
            letterQ.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    inserisci_lettera("q");
                    return false;
                }
            });
//                  -------------------- inserisco lettera r
        letterR = findViewById(R.id.r);
            letterR.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    inserisci_lettera("r");
                    return false;
                }
            });
//        -------------------- inserisco lettera s
        letterS = findViewById(R.id.s);
        letterS.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                inserisci_lettera("s");
                return false;
            }
        });
//                      -------------------- inserisco lettera t
        letterT = findViewById(R.id.t);
            letterT.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    inserisci_lettera("t");
                    return false;
                }
            });

//                       -------------------- inserisco lettera u
        letterU = findViewById(R.id.u);
        letterU.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                inserisci_lettera("u");
                return false;
            }
        });

//                        -------------------- inserisco lettera v
        letterV = findViewById(R.id.v);
            letterV.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    inserisci_lettera("v");
                    return false;
                }
            });
//                        -------------------- inserisco lettera w
        letterW = findViewById(R.id.w);
            letterW.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    inserisci_lettera("w");
                    return false;
                }
            });
//                        -------------------- inserisco lettera x
        letterX = findViewById(R.id.x);
            letterX.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    inserisci_lettera("x");
                    return false;
                }
            });
//                         -------------------- inserisco lettera y
        letterY = findViewById(R.id.y);
            letterY.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    inserisci_lettera("y");
                    return false;
                }
            });
//                         -------------------- inserisco lettera z
        letterZ = findViewById(R.id.z);
            letterZ.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    inserisci_lettera("z");
                    return false;
                }
            });
//                               -------------------- cancel
        cancel = findViewById(R.id.cancel);
            cancel.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {

                    // Removes the last typed tile and letter. The tile at cont-1 is the last
                    // letter drawn, because placeholders never move cont. Deleting back to an
                    // empty row leaves the row without placeholders, and back stays false.
                    if(cont>0 && !stop) {
                        linearL.removeView(imageView[cont-1]);
                                cont--;
                        String work = parola_scelta.substring(0,parola_scelta.length()-1);            //remove the last String character
                        parola_scelta = work;
                    }
                    return false;
                }
            });
//                     -------- il tasto INVIO onclick ---------------
        enter = findViewById(R.id.enter);
            enter.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                // A word must be new to chain, have lunghezza_p letters with back false, and be
                // found by check_word. Each of the three failures shows its own toast and shakes
                // the row.
                if(!stop) {

                    boolean parola_nuova = true;        // assunzione iniziale, se trovata nella chain diventa false
                    // Linear scan of every word so far, the starting one included.
                    for (int i = 0; i < chain.size(); i++) {
                        if (parola_scelta.equals(chain.get(i))) {
                            parola_nuova = false;
                            break;
                        }
                    }

                    if (parola_nuova) {
                        // lunghezza uguale
                        if ((parola_scelta.length() == lunghezza_p) && back != true) {
                            // ricerca della parola nel database

                            if(check_word(parola_scelta)) {

                                // annullo il messagio della parola non valida
                                if (messaggio != null) {
                                    messaggio.cancel();         //cosa che và fatta prima di fare la "new Toast (......) e non dopo"
                                }
                                // nuovo LinearLayout
                                linearL = new LinearLayout(MainActivity.this);                           // nuovo layout vuoto
                                linerascroll.addView(linearL);                // aggiungiamo il linearL

                                cont  =0;
                                // inserisco la parola scelta nella chain
                                chain.add(parola_scelta);
                                // cont_parole now points at the word just added, so
                                // inserisci_lettera checks the next word against it.
                                cont_parole++;
                                // la rendo valida per la volta successiva
                                parola_scelta = "";
                                // ridisegno la riga vuota
                                for (int i = 0; i < lunghezza_p; i++) {
                                    // This placeholder pass also recomputes penultima and ultima
                                    // from the new last word.
                                    inserisci_lettera("blocco_opaco");
                                }
                                // Placeholders are showing again, so enter stays refused until a
                                // first letter is accepted.
                                back = true;                        // sblocco il passaggio

                                // Stopped and then started, so a score sound service still running
                                // from the previous word starts over instead of only receiving
                                // another start command.
                                stopService(new Intent(MainActivity.this,SoundServiceScore.class));
                                startService(new Intent(MainActivity.this,SoundServiceScore.class));

                                // punti
                                punti = punti + lunghezza_p;
                                // One point per letter: a five-letter word adds 5.
                                score.setText(String.valueOf(punti));
                                move_score_to_up();
                                // più tempo secondo lunghezza
                                if((lunghezza_p == 5) || (lunghezza_p == 6)){
                                    // Time bonus by length: 5 or 6 letters add 2000 ms, 4 letters
                                    // add 1000 ms, and other lengths add nothing to
                                    // tempo_rimanente. Example: with 41000 ms left, a 5-letter
                                    // word makes crono restart from 43000 ms.
                                    more_tempo = 2000;
                                    tempo_rimanente = tempo_rimanente + more_tempo;
                                }
                                if(lunghezza_p == 4){
                                    more_tempo = 1000;
                                    tempo_rimanente = tempo_rimanente + more_tempo;
                                }
                                move_tempo_to_up();
                                  // The running timer is cancelled before crono builds a new one
                                  // from the updated tempo_rimanente.
                                  count_timer.cancel();
                                  crono();
                                return false;
                            } else {        // PAROLA SBAGLIATA
                                if (messaggio != null) {
                                    messaggio.cancel();
                                }
                                // Shown when check_word finds no matching line in
                                // database_parole.txt.
                                messaggio = Toast.makeText(MainActivity.this, "PAROLA NON VALIDA", Toast.LENGTH_SHORT);
                                messaggio.show();
                                onShakeImage(linearL);

                                return false;
                            }
                        } else {        // LUNGHEZZA SBAGLIATA
                            if (messaggio != null) {
                                messaggio.cancel();
                            }
                            // Reached when fewer than lunghezza_p letters are typed.
                            messaggio = Toast.makeText(MainActivity.this, "LUNGHEZZA NON VALIDA", Toast.LENGTH_SHORT);
                            messaggio.show();
                            onShakeImage(linearL);

                            return false;
                        }
                    } else {        // PAROLA GIA UTILIZZATA
                        if (messaggio != null) {
                            messaggio.cancel();
                        }
                        // Shown when the word equals any entry of chain, including the starting
                        // word.
                        messaggio = Toast.makeText(MainActivity.this, "PAROLA GIA UTILIZZATA", Toast.LENGTH_SHORT);
                        messaggio.show();
                        onShakeImage(linearL);

                        return false;
                    }
                }else {
                    return false;
                }
                }
            });

        //RICOMINCIA

        ricomincia.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // In a challenge this leads through onBackPressed to the abandon confirmation; in
                // a normal game it leads to the restart confirmation.
                if(ruolo.equals("attacco") || ruolo.equals("difesa")){
                    onBackPressed();
                }else {
                    DialogRicomincia();
                }
                return false;
            }
        });

        // permesso di scrittura prima del benvenuto
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The welcome dialog waits for the storage permission; onRequestPermissionsResult
            // calls benvenuto once it is granted.
            int hasExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(hasExternalStorage != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},0);
            } else{
                benvenuto();
            }
        } else {
            benvenuto();
        }


    }

    // CRONOMETRO START-------------------------------------------------------
    public void crono(){
        // Creates a fresh countdown from tempo_rimanente with one-second ticks and keeps it in
        // count_timer. It does not cancel a previous timer; callers must do that first.
        count_timer = new CountDownTimer(tempo_rimanente, 1000) {
            public void onTick(long millisUntilFinished) {
                // Example: 75400 ms left gives diff 75, seconds 15 and minutes 1, shown as "1:15".
                long diff=millisUntilFinished/1000;
                int seconds = (int) diff % 60;
                long minutes = (millisUntilFinished/(60*1000)) %60;
                tempo.setText(String.format("%d:%02d", minutes, seconds));
                // Saving the remaining time here lets cancel-and-restart keep the clock going
                // instead of starting from a full minute again.
                tempo_rimanente = millisUntilFinished;
                // In the last 15 seconds the tick-tock service is started on every tick, unless
                // kill_audio has turned the timer sounds off.
                if( diff <= 15){
                    if(time_sound) {
                        startService(new Intent(MainActivity.this, SoundServiceTicToc.class));
                    }
                }
                Log.i ("Tempo 1" , ""+ tempo_rimanente/1000);
                Log.i ("Tempo 2" , ""+ diff);
            }
            // At zero, music and ticking stop and stop blocks input. Which path shows the score
            // depends on connection and login.
            public void onFinish() {
                Log.i ("Tempo 2" , "FINITO");
                stopService(new Intent(MainActivity.this,SoundService.class));
                stopService(new Intent(MainActivity.this,SoundServiceTicToc.class));
                if(time_sound) {
                    startService(new Intent(MainActivity.this, SoundServiceTimeOver.class));
                }
                stop=true;
                // Only signed-in players who are online save totals. storeTotWord shows the result
                // itself once its writes succeed.
                if (isOnline()) {
                    if(Home.ero_loggato){
                        Log.i ("Finito" , "Carico sul server e mostro punteggio");
                        storeTotWord();
                    } else {
                        Log.i ("Finito" , "Sono ospite non carico in classifica");
                        // mostro punteggio
                        punteggio();
                    }
                } else {
                    Log.i ("Finito" , "connessione assente");
                    Toast.makeText(MainActivity.this,"Connessione assente.\nNon puoi caricare il punteggio nella classifica ne guadagnare monete.",Toast.LENGTH_LONG).show();
                    // mostro il punteggio
                    punteggio();
                }
            }
        }.start();
    }

    // FINE CRONOMETRO -------------------------------------------------------

    // PAROLA INIZIALE A CASO

    public String word() {

        // Returns the line just after a random line number n between 1 and 24698 of
        // 24699gioco.txt. LineNumberReader reports 1 once the first line is read, so n = 1 returns
        // the second line. The result is null if the file ends before that line or the asset
        // cannot be read.
        String content = null;
        BufferedReader br = null;

        try {
            br = new BufferedReader(new InputStreamReader(getAssets().open("24699gioco.txt")));
            LineNumberReader reader = new LineNumberReader(br);

            String line ;
            Random rand = new Random();
            int n = rand.nextInt(24698)+1;
            // restituisce la riga successiva alla riga n
            while ((line = reader.readLine()) != null) {
                if (reader.getLineNumber() == n) {
                    // Reads one line past the match; if n was the last line, this read gives null.
                    line = reader.readLine();
                    break;
                }
            }
            content = line;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content;


    }

    // ------------ CREAZIONE LISTA PAROLE DAL FILE ORIGINALE
    public void lista() {

        // Builds a filtered copy of database_parole.txt. It keeps words whose last letter is a
        // vowel and whose letter before it is a consonant other than q, w, y, h, j, k or x. For
        // example "casa" is kept, while "idea" (vowel pair) and "taxi" (x before the vowel) are
        // dropped. The kept list is written in its toString form, in square brackets and
        // comma-separated, to elenco_nuovo.txt in the public Downloads folder.
        ArrayList<String> elenco = new ArrayList<>();

        String line="";
        String lastTwoLetters="";
        String lastLetter="";
        int length=0;
        FileOutputStream outFile = null;
        BufferedReader br = null;

        try {
            br = new BufferedReader(new InputStreamReader(getAssets().open("database_parole.txt")));
            LineNumberReader reader = new LineNumberReader(br);

            while ((line = reader.readLine()) != null) {

                length = line.length();
                // Each line must have at least two characters for these substrings.
                lastLetter = (line.substring(length-1));        //attenzione substring non include upper

                // lastTwoLetters holds the single character before the last one.
                lastTwoLetters = (line.substring(length-2,length-1));        //attenzione substring non include upper
                if(  (lastLetter.equals("a") || (lastLetter.equals("e")) || (lastLetter.equals("i")) || (lastLetter.equals("o")) || (lastLetter.equals("u")) ))    {
                    if(lastTwoLetters.equals("q") ||lastTwoLetters.equals("w") || lastTwoLetters.equals("y") ||lastTwoLetters.equals("h") ||lastTwoLetters.equals("j") || lastTwoLetters.equals("k") ||lastTwoLetters.equals("x")  ||lastTwoLetters.equals(lastLetter)||  ( (lastTwoLetters.equals("a") || lastTwoLetters.equals("e") || lastTwoLetters.equals("i") || lastTwoLetters.equals("o") || lastTwoLetters.equals("u") ) && (lastLetter.equals("a") || lastLetter.equals("e") || lastLetter.equals("i") || lastLetter.equals("o") || lastLetter.equals("u") ) ))  {
                    } else {
                        elenco.add(line);
                        Log.i("Nomi: ",line);
                    }
                }
            }

            // CREO DOCUMENTO FINALE in file

            final File file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "elenco_nuovo.txt");
            // Creates the Downloads folder if it is missing; writing there needs the storage
            // permission requested in onCreate.
            file.getParentFile().mkdirs();
            outFile = new FileOutputStream(file); // no file to write: the outer catch reports it
            outFile.write(elenco.toString().getBytes());
            outFile.flush();
            outFile.close();


        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    // ------------ FINE CREAZIONE LISTA PAROLE


    // testo la presenza della parola nella lista
    public Boolean check_word(String word_control){

        // Scans database_parole.txt line by line for an exact, case-sensitive match; the keys only
        // produce lowercase letters. Returning from inside try still runs finally, so the reader
        // is closed for both answers. If the asset cannot be read, the method returns null rather
        // than false.
        String line;

        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(getAssets().open("database_parole.txt")));
            LineNumberReader reader = new LineNumberReader(br);


            while((line=reader.readLine())!=null){
                if (line.equals(word_control)) {
                   return true;
                }
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;

    }


    // aggiornare scroll
   void aggiorna_view(){
        // Queues a scroll to the bottom of the chain; called after every tile change so the row
        // being typed stays in view.
        scroll.post(new Runnable() {
            @Override
            public void run() {
                scroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

      // INSERISCO LETTERA
            void inserisci_lettera(String ln) {
            // Takes one tapped letter, or "blocco_opaco" for a placeholder, and draws it in the
            // current row. A letter is appended to parola_scelta first and then checked by
            // position: the first must equal the second-to-last letter of the last chain word, the
            // second its last letter, and later ones are free. Example: after "casa", "s" then "a"
            // pass, so "sala" can follow. A rejected letter is removed again. Nothing happens once
            // stop is set or the row is full.
            if(!stop) {
                if (parola_scelta.length() < lunghezza_p) {

                    // se non è il blocco opaco me lo memorizza nella parola scelta
                    if (!ln.equals("blocco_opaco")) {
                        parola_scelta = parola_scelta + ln;
                    }
                    // The last chain word drives both checks; these fields are refreshed on every
                    // call, placeholders included.
                    lunghezza = chain.get(cont_parole).length();
                    penultima = lunghezza - 2;
                    ultima = lunghezza - 1;
                    String ultima_lettera = (chain.get(cont_parole).substring(ultima));     //attenzione substring non include upper
                    String penultima_lettera = (chain.get(cont_parole).substring(penultima, penultima + 1));     //attenzione substring non include upper

                    // --- testo la prima lettera
                    if (parola_scelta.length() == 1) {
                        // First letter accepted: the placeholders are cleared from the row before
                        // the tile goes in.
                        if (parola_scelta.substring(0, 1).equals(penultima_lettera)) {

                            // annullo il messaggio precedente
                            if (messaggio != null) {
                                messaggio.cancel();
                            }
                            // inserisco lettera
                            rimuovi_blocco_vuoto();                       // rimuovo il blocco vuoto
                            imageView[cont] = new ImageView(MainActivity.this);                 // nuova ImageView
                            linearL.addView(imageView[cont]);  // inserisco la ImageView
                                                              // nella riga del linearL
                            int idd = getResources().getIdentifier(ln, "drawable", getPackageName());
                            imageView[cont].setImageResource(idd);
                            aggiorna_view();
                            // non aumento il cont se è il blocco opaco - per la cancellazione successiva
                            if (!ln.equals("blocco_opaco")) {
                                cont++;
                            }

                        } else {
                            if (messaggio != null) {
                                messaggio.cancel();
                            }
                            // After a rejected first letter, parola_scelta is empty again and the
                            // placeholders stay in the row.
                            messaggio = Toast.makeText(MainActivity.this, "La 1' lettera deve essere uguale alla penultima della parola precedente", Toast.LENGTH_SHORT);
                            messaggio.show();
                            // toglie la lettera dalla parola scelta
                            String work = parola_scelta.substring(0, parola_scelta.length() - 1);            //remove the last String character
                            parola_scelta = work;
                            onShakeImage(linearL);
                            aggiorna_view();
                        }
                    }
                    // ---- testo della seconda lettera  INIZIO
                    if (parola_scelta.length() == 2) {
                        // The second letter must equal the last letter of the previous word.
                        if (parola_scelta.substring(1, 2).equals(ultima_lettera)) {

                            // annullo il messaggio precedente
                            if (messaggio != null) {
                                messaggio.cancel();
                            }
                            imageView[cont] = new ImageView(MainActivity.this);                 // nuova ImageView
                            linearL.addView(imageView[cont]);  // inserisco la ImageView
                                                              // nella riga del linearL
                            int idd = getResources().getIdentifier(ln, "drawable", getPackageName());
                            imageView[cont].setImageResource(idd);
                            aggiorna_view();
                            // non aumento il cont se è il blocco opaco - per la cancellazione successiva
                            if (!ln.equals("blocco_opaco")) {
                                cont++;
                            }
                        } else {
                            if (messaggio != null) {
                                messaggio.cancel();
                            }
                            // After a rejected second letter, parola_scelta is back to its
                            // accepted first letter and no tile is drawn.
                            messaggio = Toast.makeText(MainActivity.this, "La 2' lettera deve essere uguale all'ultima della parola precedente", Toast.LENGTH_SHORT);
                            messaggio.show();
                            // toglie la lettera dalla parola scelta
                            String work = parola_scelta.substring(0, parola_scelta.length() - 1);            //remove the last String character
                            parola_scelta = work;
                            onShakeImage(linearL);
                        }
                    }
                    // ---- testo della seconda lettera  FINE

                    // le altre lettere  INIZIO
                    if (parola_scelta.length() > 2) {
                        // annullo il messaggio precedente
                        if (messaggio != null) {
                            messaggio.cancel();
                        }
                        // From the third letter on, any letter is drawn; the word as a whole is
                        // checked only on enter.
                        imageView[cont] = new ImageView(MainActivity.this);   // nuova ImageView
                        linearL.addView(imageView[cont]);  // inserisco la ImageView
                                                              // nella riga del linearL
                        int idd = getResources().getIdentifier(ln, "drawable", getPackageName());
                        imageView[cont].setImageResource(idd);
                        aggiorna_view();
                        // non aumento il cont se è il blocco opaco - per la cancellazione successiva
                        if (!ln.equals("blocco_opaco")) {
                            cont++;
                        }
                    }
                    // le altre lettere STOP

                    // ----------- disegno il blocco opaco quando la parola scelta è vuota
                    if (parola_scelta.length() == 0 && ln.equals("blocco_opaco")) {
                        // annullo il messaggio precedente
                        if (messaggio != null) {
                            messaggio.cancel();
                        }

                        // Placeholder tile: it is stored at imageView[cont] without advancing
                        // cont, so the next placeholder or the first letter overwrites that slot.
                        imageView[cont] = new ImageView(MainActivity.this);                 // nuova ImageView
                        linearL.addView(imageView[cont]);  // inserisco la ImageView
                                                              // nella riga del linearL
                        int idd = getResources().getIdentifier(ln, "drawable", getPackageName());
                        imageView[cont].setImageResource(idd);
                        aggiorna_view();
                    }
                }
            }
        }



            /**
             * Clears every tile of the current row, which at the first letter means the
             * placeholders. It also sets back to false, so enter may accept a full word.
             */
            public void rimuovi_blocco_vuoto() {
                linearL.removeAllViews();               // remove all view
                back = false;
            aggiorna_view();
    }


    /**
     * Request code 0 is the storage request made from onCreate and from the error dialog. A grant
     * opens the welcome; a refusal opens the explanation dialog, whose button asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch(requestCode) {
            case 0: {

                // For each permission
                for(int i=0 ; i<permissions.length ; i++) {

                    // Get permission name and grant results
                    String perm = permissions[i];
                    int res = grantResults[i];

                    // If permission granted, show the welcome dialog
                    if(perm.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        if(res == PackageManager.PERMISSION_GRANTED) {
                            benvenuto();
                        } else {
                            // also when denied for good: asking again would be refused at once, without end
                            getErrorDialog("Devi accettare il permesso per l'accesso ai File Multimediali.\nSe lo disabiliti il gioco non può accedere al database delle parole e non può funzionare. Grazie.",MainActivity.this).show();
                        }
                    }// /if perm
                }// /for
            }//

        }// /switch
    }// /permissionresult


    /* ANIMAZIONE SHAKE */
    public void onShakeImage(View view) {

        // Plays the shake animation on the given row and vibrates, as feedback for a rejected
        // letter or word.
        android.view.animation.Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        view.startAnimation(shake);
        vibra();
    }
    // ------- VIBRAZIONE !!!


    public void vibra() {
    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    // Android reads the pattern as alternating off and on times in ms, starting with a pause: 40
    // off, 100 on, 60 off, 100 on, 80 off, 100 on, 50 off. A repeat of -1 plays it once. API 26
    // and later take it as a VibrationEffect.
    long[] pattern = {40,100,60,100,80,100,50};
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
    } else {
        vibrator.vibrate(pattern, -1);
    }
}

    /**
     * Stops all four sound services and turns off time_sound, so the timer plays no tick-tock or
     * time-over sound until riprendi runs.
     */
    public void kill_audio(){
        stopService(new Intent(this,SoundService.class));
        stopService(new Intent(this,SoundServiceScore.class));
        stopService(new Intent(this,SoundServiceTimeOver.class));
        stopService(new Intent(this,SoundServiceTicToc.class));
        time_sound=false;
    }

    /**
     * Starts the background music service and turns the timer sounds back on.
     */
    public void riprendi(){
        startService(new Intent(this,SoundService.class));
        time_sound=true;
    }



    /**
     * Notifies the challenger through sendFCMPush, then shows the final score dialog, which cannot
     * be dismissed by tapping outside. In a challenge its only button goes to the Dati activity.
     * In a normal game it offers leaving to Home, or CONTINUA for a fresh round through
     * recreate(). When ads are on and an interstitial is loaded, navigation waits for the ad to
     * close and a new ad is requested.
     */
    public void punteggio(){
        // alertDialogBuilderReset exists once the restart dialog has been opened; cancelling keeps
        // that dialog from staying over the score.
        if(alertDialogBuilderReset!=null){
            alertDialogReset.cancel();
        }
        sendFCMPush();
        // creo il corpo alert dalla cartella Layout per mettere l'immagine
        LayoutInflater mInflater = LayoutInflater.from(MainActivity.this);
        // scelgo quale layout da inserire alert.xml
        View mView = mInflater.inflate(R.layout.alert, null);
        // Scrivo e faccio il set
        TextView testo = mView.findViewById(R.id.testo_alert);
        testo.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
        testo.setTextColor(Color.WHITE);
        //---------- img Dialog  ------------------
        ImageView img = new ImageView(MainActivity.this);
        img.setImageResource(R.drawable.congratulations);
        //---------- Fine img Dialog  ------------
        testo.setTypeface(face);
        // The points come from the score label, which always shows punti.
        testo.setText(Home.nickname.toUpperCase()+ " HAI TOTALIZZATO " + score.getText().toString() + " PUNTI");
        // init main builder
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this );
        // set title
        builder.setTitle("MATCH CHAIN");
        // attendo avversario sfida
        if(ruolo.equals("attacco")){
            // Attacking player: waits for the opponent's turn on the Dati screen.
            builder.setCancelable(false)
                    .setNegativeButton("ATTENDI TERMINE SFIDA",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    count_timer.cancel();
                                    kill_audio();
                                    dialog.cancel();
                                    // remove_ads is refreshed from preferences in onResume.
                                    if(MyApplication.remove_ads == false) {
                                        if (MyApplication.interstitial.isLoaded()) {
                                            MyApplication.interstitial.show();
                                            // start Other Activity after interstitial is displayed
                                            MyApplication.interstitial.setAdListener(new AdListener() {
                                                public void onAdClosed() {
                                                    MyApplication.adRequest = new AdRequest.Builder().build();
                                                    MyApplication.interstitial.loadAd(MyApplication.adRequest);

                                                    Intent intent = new Intent(getApplicationContext(), Dati.class);
                                                    // CLEAR_TOP closes any activities above an existing
                                                    // Dati instance, and finish() ends this round.
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            });
                                        } else {
                                            // No ad loaded: go to Dati at once.
                                            Intent intent = new Intent(getApplicationContext(), Dati.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }else {
                                        // Ads removed: go to Dati at once.
                                        Intent intent = new Intent(getApplicationContext(), Dati.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        finish();

                                    }
                                }
                            }).setView(mView);
        } else {
            // Defending player: the button opens Dati to see the challenge outcome, with the same
            // ad handling.
            if(ruolo.equals("difesa")){
                // guarda esito
                builder.setCancelable(false)
                        .setNegativeButton("VERIFICA ESITO",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        count_timer.cancel();
                                        kill_audio();
                                        dialog.cancel();
                                        if(MyApplication.remove_ads == false) {
                                            if (MyApplication.interstitial.isLoaded()) {
                                                MyApplication.interstitial.show();
                                                // start Other Activity after interstitial is displayed
                                                MyApplication.interstitial.setAdListener(new AdListener() {
                                                    public void onAdClosed() {
                                                        MyApplication.adRequest = new AdRequest.Builder().build();
                                                        MyApplication.interstitial.loadAd(MyApplication.adRequest);

                                                        Intent intent = new Intent(getApplicationContext(), Dati.class);
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                });
                                            } else {
                                                Intent intent = new Intent(getApplicationContext(), Dati.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }else {
                                            Intent intent = new Intent(getApplicationContext(), Dati.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            finish();

                                        }


                                    }
                                }).setView(mView);
            } else {
                // partita normale
                builder.setCancelable(false)
                        .setNegativeButton("ESCI DAL GIOCO",
                                new DialogInterface.OnClickListener() {
                                    // Exit: CLEAR_TASK with NEW_TASK starts Home as the only
                                    // activity of a new task, which also ends this round.
                                    public void onClick(DialogInterface dialog, int id) {
                                        count_timer.cancel();
                                        kill_audio();
                                        dialog.cancel();
                                        if(MyApplication.remove_ads == false) {
                                            if (MyApplication.interstitial.isLoaded()) {
                                                MyApplication.interstitial.show();
                                                // start Other Activity after interstitial is displayed
                                                MyApplication.interstitial.setAdListener(new AdListener() {
                                                    public void onAdClosed() {
                                                        MyApplication.adRequest = new AdRequest.Builder().build();
                                                        MyApplication.interstitial.loadAd(MyApplication.adRequest);

                                                        Intent intent = new Intent(getApplicationContext(), Home.class);
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        startActivity(intent);
                                                    }
                                                });
                                            } else {
                                                Intent intent = new Intent(getApplicationContext(), Home.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intent);
                                            }
                                        }else {
                                            Intent intent = new Intent(getApplicationContext(), Home.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);

                                        }
                                    }
                                })

                        // nuova partita ------------------
                        .setPositiveButton("CONTINUA",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // CONTINUA: recreate() rebuilds the activity, so every
                                        // field resets and a new random word is drawn. The timer
                                        // is cancelled first so it cannot finish on the old
                                        // instance.
                                        count_timer.cancel();
                                        dialog.cancel();
                                        if(MyApplication.remove_ads == false) {
                                            if (MyApplication.interstitial.isLoaded()) {
                                                MyApplication.interstitial.show();
                                                // start Other Activity after interstitial is displayed
                                                MyApplication.interstitial.setAdListener(new AdListener() {
                                                    public void onAdClosed() {
                                                        MyApplication.adRequest = new AdRequest.Builder().build();
                                                        MyApplication.interstitial.loadAd(MyApplication.adRequest);
                                                        // The new round starts only after the ad has closed.
                                                        recreate();
                                                    }
                                                });
                                            } else {
                                                recreate();
                                            }
                                        }else {
                                            recreate();

                                        }
                                    }
                                }
                        ).setView(mView);

            }
        }
        // create alert dialog
        AlertDialog alertDialog = builder.create();
        // show alert
        alertDialog.show();
    }



    /**
     * Builds the full-screen welcome dialog with the rules and a checkbox that stores whether to
     * skip it next time. Its button starts the music and the first countdown. When skipping is
     * already stored, the dialog is shown and hidden at once, because onCreate has already started
     * music and timer.
     */
    public void benvenuto(){
        // creo il corpo alert dalla cartella Layout per mettere l'immagine con caricamento Box
        View mView = getLayoutInflater().inflate(R.layout.dialog_app_updates, null);
        CheckBox dontShowAgain = mView.findViewById(R.id.checkBox);
        alertDialogBuilder = new AlertDialog.Builder(this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        // set title
        alertDialogBuilder.setTitle("MATCH CHAIN");
        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setNeutralButton("HO CAPITO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                        alertDialogBuilder =null;
                        riprendi();
                        crono();                        // cronometro
                    }
                        }).setView(mView);

        TextView textView = mView.findViewById(R.id.testo_alert);
        textView.setTextColor(Color.WHITE);
        textView.setTypeface(face);
        String testo = "\nBenvenuto in MatchChain.\nIl gioco consiste nel creare una nuova parola che inizia con le ultime 2 lettere della parola precedente e che abbia la sua stessa lunghezza.\nAd esempio se la parola iniziale è:\n\nCASA\n\npuoi continuare con:\n\nSALA\n\n e poi con:\n\nLATO\n\n e cosi via.\nLa prima parola viene scelta a caso dal gioco.\n";
        textView.setText(testo);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // getButton returns the button only once the dialog has been shown, so the size is set
        // after show().
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextSize(TypedValue.COMPLEX_UNIT_SP,11);
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        // API 12 to 18 get View.GONE passed as the decor view's system UI visibility; API 19 and
        // up get sticky immersive mode with the navigation bar hidden.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = alertDialog.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = alertDialog.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }

        // serve per dontShowAgain
        dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checked stores true under item in CheckItem, so later rounds skip the welcome;
                // unchecking stores false.
                if(buttonView.isChecked()){
                    storeDialogStatus(true);

                }
                else{

                    storeDialogStatus(false);
                }
            }
        });

        // The preference is read before the player can touch the checkbox, so a tick made in this
        // dialog takes effect from the next round only.
        if(getDialogStatus() == true)  {
            alertDialog.hide();
        }else{

            alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
    // ---------------- BONUS punti ------------------
    public void move_score_to_up()
   {
        // Floats the points bonus label 500 px upward over two seconds. setFillAfter keeps it at
        // the top afterwards, and each new animation starts it again from its layout position.
        // Example: a 5-letter word shows "+5".
        Animation a = new TranslateAnimation(0, 0, 0, -500);
        a.setDuration(2000);
        a.setFillAfter(true);
        increase_punti.setText("+" + lunghezza_p);
        increase_punti.startAnimation(a);
        increase_punti.setVisibility(View.VISIBLE);
   }
    // fine bonus -------------------------------------


    // ---------------- BONUS TEMPO------------------
    public void move_tempo_to_up()
    {
        // Same animation for the time bonus: more_tempo 2000 shows "+2". For lengths without a
        // bonus, more_tempo keeps its last value, which is 0 before any bonus.
        Animation t = new TranslateAnimation(0, 0, 0, -500);
        t.setDuration(2000);
        t.setFillAfter(true);
        increase_tempo.setText("+" + more_tempo/1000);
        increase_tempo.startAnimation(t);
        increase_tempo.setVisibility(View.VISIBLE);
    }
    // fine bonus -------------------------------------


    // ---------------- SUGGERIMENTO -----------------------


    public boolean suggerimento(){

        // Plays a word for the player under the same rules as enter: it starts with the last two
        // letters of the last chain word, has the same length and is not used yet. The current
        // input row is emptied and left in place, the suggestion is drawn in a new row, and a
        // fresh placeholder row follows. Points and time bonus match a typed word. When no word is
        // found it shows a toast and returns false, so the caller spends no jolly.
        String lettere_finali_ultima = chain.get(cont_parole).substring(penultima,penultima + 2);   //attenzione substring non include upper

        // penultima comes from the last inserisci_lettera call, so substring(penultima, penultima
        // + 2) gives the last two letters: "sa" for "casa".
        String parola_suggerita = parola_per_suggerimento(lettere_finali_ultima);
        // An empty string means neither word list has a usable match.
        if(!parola_suggerita.equals("")) {
            // ----- INIZIO CLONATURA
            rimuovi_blocco_vuoto();
            cont = 0;
            parola_scelta = "";
            linearL = new LinearLayout(MainActivity.this);                           // nuovo layout vuoto
            linerascroll.addView(linearL);                // aggiungiamo il linearL
            // inserisco la parola suggerita nella chain
            chain.add(parola_suggerita);
            cont_parole++;
            int lunghezza_parola = parola_suggerita.length();
            // ---- mostro le lettere della parola suggerita nella parte superiore
            imageView = new ImageView[lunghezza_parola];                              // inizializzo l'ImageView
            // cont stays 0 while the suggestion is drawn, so, as with the starting word, only the
            // row keeps every tile.
            for (int i = 0; i < lunghezza_parola; i++) {
                String ln = (parola_suggerita.substring(i, i + 1));   //attenzione la substring non include upper
                int resId = getResources().getIdentifier(ln, "drawable", getPackageName());
                imageView[cont] = new ImageView(MainActivity.this);                 // nuova ImageView
                linearL.addView(imageView[cont]);  // inserisco la ImageView
                // nella riga del linearL
                imageView[cont].setImageResource(resId);
            }
            // ---- nuova riga parte inferiore
            linearL = new LinearLayout(this);                           // nuovo layout vuoto
            linerascroll.addView(linearL);                // aggiungiamo il linearL
            cont = 0;

            // inserisco blocchi opachi
            for (int i = 0; i < lunghezza_parola; i++) {
                // This placeholder pass recomputes penultima and ultima from the suggested word.
                inserisci_lettera("blocco_opaco");
            }

            // per blocco passaggio dopo la vincita
            back = true;

            // Stopped then started, as on enter, so the score sound starts over.
            stopService(new Intent(MainActivity.this,SoundServiceScore.class));
            startService(new Intent(MainActivity.this,SoundServiceScore.class));

            // punti
            punti = punti + lunghezza_p;
            // Points use lunghezza_p, equal to the suggestion's length because every chain word
            // has that length.
            score.setText(String.valueOf(punti));
            move_score_to_up();
            // più tempo secondo lunghezza
            if((lunghezza_p == 5) || (lunghezza_p == 6)){
                more_tempo = 2000;
                tempo_rimanente = tempo_rimanente + more_tempo;
            }
            if(lunghezza_p == 4){
                more_tempo = 1000;
                tempo_rimanente = tempo_rimanente + more_tempo;
            }
            move_tempo_to_up();
            // The old timer is cancelled before crono restarts from tempo_rimanente plus the
            // bonus.
            count_timer.cancel();
            crono();
            // ----- FINE CLONATURA
            return true;
        } else {
            Toast.makeText(this,"Non esistono parole possibili" ,Toast.LENGTH_SHORT).show();
            return false;
        }

    }


    /**
     * Returns the first line of 24699gioco.txt that starts with the two given letters, has length
     * lunghezza and is not in chain. If there is none, it searches 7119gioco.txt through
     * parola_per_suggerimento_bad. Each line needs at least two characters for substring(0, 2).
     */
    public String parola_per_suggerimento(String primi_due_ultima) {

        String content = "", line="";
        BufferedReader br = null;
        ArrayList<String> elenco = new ArrayList<>();

        int b = 0;
        try {

            FileOutputStream outFile = null;
            br = new BufferedReader(new InputStreamReader(getAssets().open("24699gioco.txt")));
            LineNumberReader reader = new LineNumberReader(br);

            // prima parola non ancora usata che inizia con le due lettere e ha la stessa lunghezza
            while(((line=reader.readLine())!=null)){
                int length = line.length();
                // lunghezza is the last chain word's length, set by inserisci_lettera.
                if ((line .substring(0,2)).equals(primi_due_ultima) && (length==lunghezza)){
                    b=0;
                    // b becomes 1 when the candidate is already in chain, and the search moves on
                    // to the next line.
                    for(int i=0;i< chain.size();i++){
                        if(line.equals(chain.get(i))){
                            b=1;
                            break;
                        }
                    }
                    if (b==0) {
                        content = line;
                        break;
                    }
                }
            }

            // CREO LISTA
            final File file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "elenco_nuovo.txt");
            // content is set before this write, so a failed write only logs and the found word is
            // still returned.
            file.getParentFile().mkdirs();
            outFile = new FileOutputStream(file); // no file to write: the outer catch reports it
            outFile.write(elenco.toString().getBytes());
            outFile.flush();
            outFile.close();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // An empty result means no match in the first list, so the second list is tried.
        if(content.equals("")){
            return parola_per_suggerimento_bad(primi_due_ultima);
        }else {
            return content;
        }
    }

    /**
     * The same search over 7119gioco.txt, with no further fallback: "" means no word is possible.
     */
    public String parola_per_suggerimento_bad(String primi_due_ultima) {

        String content = "", line="";
        BufferedReader br = null;
        ArrayList<String> elenco = new ArrayList<>();

        int b = 0;
        try {

            FileOutputStream outFile = null;
            br = new BufferedReader(new InputStreamReader(getAssets().open("7119gioco.txt")));
            LineNumberReader reader = new LineNumberReader(br);

            while(((line=reader.readLine())!=null)){
                int length = line.length();
                if ((line .substring(0,2)).equals(primi_due_ultima) && (length==lunghezza)){
                    b=0;
                    for(int i=0;i< chain.size();i++){
                        if(line.equals(chain.get(i))){
                            b=1;
                            break;
                        }
                    }
                    if (b==0) {
                        content = line;
                        break;
                    }
                }
            }

            // CREO LISTA
            final File file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "elenco_nuovo.txt");
            file.getParentFile().mkdirs();
            outFile = new FileOutputStream(file); // no file to write: the outer catch reports it
            outFile.write(elenco.toString().getBytes());
            outFile.flush();
            outFile.close();


        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content;

    }

    // -------FINE suggerimento ----------

    private void storeDialogStatus(boolean isChecked){
        // Stores the welcome-skip flag as item in the private CheckItem preferences; apply()
        // writes in the background.
        SharedPreferences mSharedPreferences = getSharedPreferences("CheckItem", MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("item", isChecked);
        editor.apply();
    }
    /**
     * Reads the same flag, false when never stored, so the welcome shows on first launch.
     */
    private boolean getDialogStatus(){
        SharedPreferences mSharedPreferences = getSharedPreferences("CheckItem", MODE_PRIVATE);
        Boolean status = mSharedPreferences.getBoolean("item", false);
        return status;
    }




    // - jolly

    public void decrementa_jolly() {
        // Spends one jolly. The shared counter Dati.jolly_tot is lowered first, then written as
        // jolly under utenti/<id_profile>. The label updates only after the write succeeds.
        mDatabase = FirebaseDatabase.getInstance().getReference();
        Dati.jolly_tot--;
        Map<String, Object> postValues_update1 = new HashMap<>();
        Log.i("FIREBASE", "jollytot2: " + Dati.jolly_tot);
        postValues_update1.put("jolly",Dati.jolly_tot);
        mDatabase.child("utenti").child(Home.id_profile).updateChildren(postValues_update1).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                jollyText.setText("Jolly : " + Dati.jolly_tot);
            }
        });
    }

    /**
     * When no Firebase user exists, links the current Facebook login to FirebaseAuth. It then
     * loads the player data into the labels and shows the level, jolly and coin icons.
     * Home.id_profile is taken from the current Facebook profile, so one must be present. The
     * setup runs for both outcomes of the sign-in.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        Log.i("FacebookToken", "handleFacebookAccessToken:" + token);
        Dati.mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        Home.id_profile = Profile.getCurrentProfile().getId();
        Log.i("id_profile MainActivity", "id_profile: " + Home.id_profile);

        // No Firebase user yet: sign in with a credential built from the Facebook token.
        if(user == null) {
            AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
            Dati.mAuth.signInWithCredential(credential)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            Log.i("FIREBASE", "appena loggato signInAnonymously:onComplete:" + task.isSuccessful());
                            mDatabase = FirebaseDatabase.getInstance().getReference();
                            FirebaseDatabase.getInstance().goOnline();
                            setData();
                            livello_img.setVisibility(View.VISIBLE);
                            jolly.setVisibility(View.VISIBLE);
                            coins.setVisibility(View.VISIBLE);

                            if (!nome_sfidato.equals("")) {
                                // nessuna azione per ora
                            }

                            // se il login fallisce torno alla Home
                            if (!task.isSuccessful()) {
                                Log.i("FIREBASE", "signInAnonymously", task.getException());
                                Intent intent = new Intent(getApplicationContext(), Home.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);

                            }
                        }
                    });
        } else {
            // Already signed in: same setup without a new sign-in.
            Log.i("FIREBASE", "sei già loggato");
            mDatabase = FirebaseDatabase.getInstance().getReference();
            FirebaseDatabase.getInstance().goOnline();
            setData();
            livello_img.setVisibility(View.VISIBLE);
            jolly.setVisibility(View.VISIBLE);
            coins.setVisibility(View.VISIBLE);
            if (!nome_sfidato.equals("")) {
                    // nessuna azione per ora
            }
        }
    }

    public void setData(){
        Log.i("data", "setto data | Jolly:" + Dati.jolly_tot);
        // set data
        jollyText.setText("Jolly : " + Dati.jolly_tot);
        // Level rises every 100 words: 0 to 99 gives 1, and 250 gives 3.
        int level = Dati.totParole / 100 + 1;
        livello.setText(level + "");
        monete.setText(Dati.totMonete + "");
    }

    /**
     * Adds this round's accepted words to both coins and word total, then writes them to
     * utenti/<id_profile> with the jolly count, nickname and image link. Example: 7 words with 20
     * coins and 300 words give 27 and 307. After that write succeeds, a challenge writes the score
     * to both challenge records in turn. punteggio runs from the last success listener, or right
     * away in a normal game.
     */
    public void storeTotWord(){
        mDatabase = FirebaseDatabase.getInstance().getReference();
        Dati.totMonete = Dati.totMonete + cont_parole;
        Dati.totParole = Dati.totParole + cont_parole;
        Map<String, Object> postValues_update1 = new HashMap<>();
        postValues_update1.put("jolly",Dati.jolly_tot);
        postValues_update1.put("coins",Dati.totMonete);
        postValues_update1.put("parole",Dati.totParole);
        postValues_update1.put("nickname",Home.nickname);
        postValues_update1.put("link_image",Home.link_image);
        // punti_ora is parsed from the label, which holds punti as digits.
        punti_ora = Integer.parseInt(score.getText().toString());
        // score is written only when this round beats the stored best, Dati.lastScore.
        if(punti_ora > Dati.lastScore){
            postValues_update1.put("score",punti_ora);
            Dati.lastScore = punti_ora;
        }

        mDatabase.child("utenti").child(Home.id_profile).updateChildren(postValues_update1).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

                Map<String, Object> postValues_update = new HashMap<>();
                // Attacking: first the opponent's received record, then the player's own launched
                // record, both under id_code and keyed punteggio_sfidante.
                if (ruolo.equals("attacco")) {
                    postValues_update.put("punteggio_sfidante",punti_ora);
                    mDatabase.child("utenti").child(id_sfidato).child("sfide_subite").child(Home.id_profile).child(id_code).updateChildren(postValues_update).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Map<String, Object> postValues = new HashMap<>();
                            postValues.put("punteggio_sfidante",punti_ora);
                            mDatabase.child("utenti").child(Home.id_profile).child("sfide_lanciate").child(id_sfidato).child(id_code).updateChildren(postValues).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    punteggio();
                                }
                            });
                        }
                    });
                } else if (ruolo.equals("difesa")) {
                    // Defending: first the player's own received record, then the challenger's
                    // launched record, keyed punteggio_vittima.
                    postValues_update.put("punteggio_vittima",punti_ora);
                    mDatabase.child("utenti").child(Home.id_profile).child("sfide_subite").child(id_sfidante).child(id_code).updateChildren(postValues_update).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Map<String, Object> postValues = new HashMap<>();
                            postValues.put("punteggio_vittima",punti_ora);
                            mDatabase.child("utenti").child(id_sfidante).child("sfide_lanciate").child(Home.id_profile).child(id_code).updateChildren(postValues).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    punteggio();
                                }
                            });
                        }
                    });
                } else {
                    punteggio();
                }


            }
        });
    }

    /**
     * Asks before restarting a normal game. SI cancels the timer and calls recreate(), which
     * resets score, chain and cont_jolly but not Dati.jolly_tot; NO only closes the dialog. The
     * dialog is kept in alertDialogReset so punteggio can close it.
     */
    public void DialogRicomincia() {
        alertDialogBuilderReset = new AlertDialog.Builder(MainActivity.this);
        // creo il corpo alert dalla cartella Layout
        LayoutInflater mInflater = LayoutInflater.from(MainActivity.this);
        // scelgo quale layout da inserire dialog_generico.xml
        View myView = mInflater.inflate(R.layout.dialog_generico, null);
        TextView testo_generico = myView.findViewById(R.id.text);
        testo_generico.setTypeface(face);
        testo_generico.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
        if(Home.ero_loggato){
            testo_generico.setText("\nSei sicuro di voler ricominciare la partita da capo ?\nGli eventuali Jolly utilizzati non verranno recuperati ed il punteggio e le monete non verranno conteggiate.\n");
        } else {
            testo_generico.setText("\nSei sicuro di voler ricominciare la partita da capo ?\n");
        }
        // set title
        alertDialogBuilderReset.setTitle("ATTENZIONE");
        // set dialog message
        alertDialogBuilderReset
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // ricomincio la partita
                        dialog.cancel();
                        // The timer must stop first, or the old instance's onFinish would still
                        // fire.
                        count_timer.cancel();
                        recreate();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing

                        dialog.cancel();
                    }
                }).setView(myView);
        // create alert dialog
        alertDialogReset = alertDialogBuilderReset.create();

        // show it
        alertDialogReset.show();
        // Buttons exist only after show(), so their text size is set here.
        alertDialogReset.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_SP,11);
        alertDialogReset.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_SP,11);
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = alertDialogReset.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = alertDialogReset.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
        // -------- FINE DIALOG RESET   -------------------------------------------------
    }


    // ---------------------------- stato della connessione -------------------------------

  public boolean isOnline(){
      // True only when an active network exists and reports both connected and available.
      ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
              .getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
      return (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable());
  }

    // ------------- USCITA DALLA COMPETIZIONE----------------

    public AlertDialog.Builder abbandona_partita(final Context context, final String id1, final String id2, final String s1, final String s2, String ruolo) {
        // Builds, without showing, the leave-challenge confirmation. id1 and s1 name the player's
        // own record; id2 and s2 name the opponent's. SI sits in the negative button slot and NO
        // in the positive one. Example from onBackPressed when attacking: SI marks
        // utenti/<id_sfidato>/sfide_subite/<own id>/<id_code> and removes utenti/<own
        // id>/sfide_lanciate/<id_sfidato>/<id_code>.
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // Initialize a new instance of
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Set a title for alert dialog
        builder.setTitle(getString(R.string.app_name)).setMessage("Se sicuro di voler abbandonare la sfida ?");

        // Set the alert dialog yes button click listener
        builder.setNegativeButton("SI", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // segno il ritiro per l'avversario e rimuovo la mia sfida
                Map<String, Object> postValues = new HashMap<>();
                postValues.put("ritirato","vero");
                // SI sets ritirato to "vero" on utenti/id2/s2/id1/id_code.
                mDatabase.child("utenti").child(id2).child(s2).child(id1).child(id_code).updateChildren(postValues).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Only after that write succeeds is the own record removed and Home
                        // started in a new task.
                        mDatabase.child("utenti").child(id1).child(s1).child(id2).child(id_code).removeValue();
                                dialog.cancel();
                            Intent intent = new Intent(getApplicationContext(), Home.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                        }
                    });

            }
        });

        // Set the alert dialog no button click listener
        builder.setPositiveButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do something when user press the no button
                dialog.cancel();
            }
        });

        return builder;
    }


    // ------------- FINE USCITA E ABBANDONO PARTITA --------------------------------------------------------------

    public AlertDialog.Builder getErrorDialog(String msg, Context context) {
        // Builds the permission explanation dialog; the caller shows it. HO CAPITO asks for
        // storage permission again on API 23 and up.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Set a title for alert dialog
        builder.setTitle(getString(R.string.app_name)).setMessage(msg);
        // Set the alert dialog yes button click listener
        builder.setPositiveButton("HO CAPITO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // richiedo di nuovo il permesso
                dialog.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},0);
                }
            }
        });
        // Set the alert dialog no button click listener
        builder.setNegativeButton("NON ACCETTO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // NON ACCETTO leaves through onBackPressed, which abandons a challenge or finishes
                // a normal game.
                onBackPressed();
            }
        });
        return builder;
    }


    /**
     * Home.FullScreencall runs on every focus change, whether focus is gained or lost.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Home.FullScreencall(MainActivity.this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        alertDialogBuilder =null;
        // count_timer is null if no countdown ever started, for example while the welcome or the
        // permission request was still open.
        if(count_timer!=null) {
            count_timer.cancel();
        }
        kill_audio();
    }



    @Override
    public void onPause() {
        // Only the sound stops here; the countdown keeps running. Clearing alertDialogBuilder lets
        // onResume restart the music.
        super.onPause();
        alertDialogBuilder =null;
        Dati.homeWatcherON = false;
        kill_audio();
    }


    /**
     * In a challenge, Back asks to abandon instead of leaving. In a normal game the activity
     * finishes through super.onBackPressed(), and an interstitial is shown if ads are on and one
     * is loaded; closing it requests a new ad and calls recreate().
     */
    @Override
    public void onBackPressed() {

        if(ruolo.equals("attacco")){
            // Attacking: own launched record against the opponent's received record.
            abbandona_partita(MainActivity.this, Home.id_profile, id_sfidato,"sfide_lanciate","sfide_subite","attacco").show();
        }else {
            if(ruolo.equals("difesa")){
                // Defending: own received record against the challenger's launched record.
                abbandona_partita(MainActivity.this, Home.id_profile, id_sfidante,"sfide_subite","sfide_lanciate","difesa").show();
            }else {
                super.onBackPressed();
                if(MyApplication.remove_ads == false) {
                    if (MyApplication.interstitial.isLoaded()) {
                        MyApplication.interstitial.show();
                        // start Other Activity after interstitial is displayed
                        MyApplication.interstitial.setAdListener(new AdListener() {
                            public void onAdClosed() {
                                MyApplication.adRequest = new AdRequest.Builder().build();
                                MyApplication.interstitial.loadAd(MyApplication.adRequest);
                                recreate();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Ads count as removed only when ads/isRemoved was stored as true; the default is false.
     */
    public boolean getRemoveAds(){
        SharedPreferences mSharedPreferences2 = getSharedPreferences("ads", MODE_PRIVATE);
        Boolean removed = mSharedPreferences2.getBoolean("isRemoved", false);
        return removed;
    }

    /**
     * Runs each time the round comes to the front. It refreshes the ads flag and checks the login.
     * A Facebook login rebuilds the nickname and reconnects through handleFacebookAccessToken.
     * Both Facebook and guest players get their music back unless the welcome dialog is pending.
     */
    @Override
    public void onResume() {
        super.onResume();
        Dati.homeWatcherON=false;
        MyApplication.remove_ads = getRemoveAds();
        // senza nickname torno alla Home
        if(Home.nickname.equals("")){
            // An empty nickname takes the database offline and starts Home, but the method carries
            // on with the checks below.
            FirebaseDatabase.getInstance().goOffline();
            Log.i("Resume", "Torno alla home connessione Fb scaduta");
            Intent intent = new Intent(getApplicationContext(), Home.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }


        if(Home.log_con_fb.equals("fb")){
            AccessToken token = AccessToken.getCurrentAccessToken();
            Profile profile = Profile.getCurrentProfile();
            nome = profile.getFirstName();
            cognome = profile.getLastName();
            Home.id_profile = profile.getId();
            Log.i("id", "id_profile : " + Home.id_profile);
            Home.log_con_fb = "fb";

            // Nickname is the first name, a space, the first letter of the last name and a dot, so
            // a last name starting with R gives "<first name> R."; the last name must not be
            // empty.
            Home.nickname = nome + " " + cognome.substring(0,1)  + ".";
            Log.i("Resume", "sono ancora loggato con Fb | ero_loggato : " + Home.ero_loggato);

            handleFacebookAccessToken(token);

            // alertDialogBuilder is null unless the welcome dialog is waiting, so the music does
            // not start underneath it.
            if(alertDialogBuilder==null) {
                riprendi();
            }
        }
        // Guests get their music back only when a nickname is set.
        if(Home.log_con_fb.equals("ospite")){
            if(!Home.nickname.equals("")) {
                Log.i("Resume", "ero loggato come Ospite | ero_loggato : " + Home.ero_loggato);
                if (alertDialogBuilder == null) {
                    riprendi();
                }
            }
        }
    }


    /**
     * Reads the challenger's user node once. If it has a non-empty tkn, posts a data message with
     * title, body and url "sfida" to the FCM send endpoint through a new Volley queue. After a
     * successful read, a signed-in player is taken offline and signed out of FirebaseAuth, whether
     * or not a push was sent. A cancelled read does nothing.
     */
    private void sendFCMPush() {
        String msg = Home.nickname + " ha giocato il suo turno\n\nEntra nell'App e verifica il risultato";
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabase.child("utenti").child(id_sfidante).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Without a tkn child, token_sfidante is set empty and no request is made.
                if(dataSnapshot.hasChild("tkn")){
                    token_sfidante = dataSnapshot.child("tkn").getValue().toString();
                    if(!token_sfidante.equals("")){
                        RequestQueue myrequest = Volley.newRequestQueue(MainActivity.this);
                        JSONObject json = new JSONObject();
                        try {
                            json.put("to",token_sfidante);
                            JSONObject notification = new JSONObject();
                            notification.put("title","Match Chain : sfida terminata");
                            notification.put("body",msg);
                            notification.put("url","sfida");
                            json.put("data",notification);

                            String URL = "https://fcm.googleapis.com/fcm/send";
                            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL, json, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.d("MUR","onResponse: ");
                                    myrequest.stop(); // one push a queue: its threads end with it
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.d("MUR","onError: "+ error.networkResponse);
                                    myrequest.stop();
                                }
                            }){
                                @Override
                                public Map<String, String> getHeaders() {

                                    Map<String, String> headers = new HashMap<>();
                                    headers.put("content-type", "application/json");
                                    headers.put("authorization", "key=YOUR_FCM_SERVER_KEY");
                                    return headers;
                                }
                            };
                            myrequest.add(request);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    token_sfidante = "";
                }
                // This runs at the end of every round that reaches punteggio, so a signed-in
                // player leaves each round offline and signed out.
                if(Home.ero_loggato) {
                    FirebaseDatabase.getInstance().goOffline();
                    Dati.mAuth.signOut();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }



}    // fine MainActivity
