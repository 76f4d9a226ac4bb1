/*
 * Shows the challenges the current user has received, one row per Sfidante, with the opponent's
 * name, picture and score on the left and the user's own, read from Home's static fields, on the
 * right. getView builds or reuses a row through GridHolder and fills it according to the status
 * strings "vero", "sfida in corso . . ." and "TUO TURNO". It also attaches a click handler that
 * starts a defence game, shows a waiting toast, or opens the result dialog built by punteggio.
 * punteggio can write to or delete the challenge's node under
 * utenti/<Home.id_profile>/sfide_subite/<id>/<idCode> in Firebase Realtime Database.
 */
package gartarix.olmelli.matchchain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SfidantiAdapter extends BaseAdapter {
    String id_profilo_amico = "";
    /**
     * Holds the row most recently built or reused by getView; each call overwrites it before
     * returning it, so its value only means something within one call.
     */
    View row = null;
    SfidantiAdapter adapter = this;
    /**
     * Used to inflate rows and dialogs, show toasts and start MainActivity.
     */
    private Context context;
    /**
     * The caller's list itself, not a copy, so the rows follow whatever the caller puts in it once
     * the adapter is notified.
     */
    private ArrayList<Sfidante> ListAmici = null;
    int count;
    /**
     * Fetched afresh from FirebaseDatabase.getInstance() in punteggio before each use.
     */
    private DatabaseReference mDatabase;

    public SfidantiAdapter(Context context, ArrayList<Sfidante> amici) {
        this.context = context;
        ListAmici = amici;
    }


    @Override
    public int getCount() {
        return ListAmici.size();
    }

    @Override
    public Object getItem(int i) {
        return ListAmici.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        GridHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.item_sfide, viewGroup, false);
            holder = new GridHolder(row);
            holder.punt_sfid = row.findViewById(R.id.punti);
            holder.link_img_att = row.findViewById(R.id.link_img);
            holder.nickname_att = row.findViewById(R.id.nickname);
            holder.link_img_vit = row.findViewById(R.id.link_img2);
            holder.nickname_vit = row.findViewById(R.id.nickname2);
            holder.punt_vit = row.findViewById(R.id.punti2);

            // Styling is applied once per inflated row and kept on reuse: bold black text with a
            // white glow, 10 sp for scores and 13 sp for names.
            holder.punt_sfid.setTypeface(null, Typeface.BOLD);
            holder.punt_sfid.setTextColor(Color.BLACK);
            holder.punt_sfid.setShadowLayer(20, 0, 0, Color.WHITE);
            holder.punt_sfid.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
            holder.punt_sfid.setPadding(0, 10, 0, 0);

            holder.punt_vit.setTypeface(null, Typeface.BOLD);
            holder.punt_vit.setTextColor(Color.BLACK);
            holder.punt_vit.setShadowLayer(20, 0, 0, Color.WHITE);
            holder.punt_vit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
            holder.punt_vit.setPadding(0, 10, 0, 0);

            holder.nickname_vit.setTypeface(null, Typeface.BOLD);
            holder.nickname_vit.setTextColor(Color.BLACK);
            holder.nickname_vit.setShadowLayer(20, 0, 0, Color.WHITE);
            holder.nickname_vit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
            holder.nickname_vit.setPadding(0, 10, 0, 0);

            holder.nickname_att.setTypeface(null, Typeface.BOLD);
            holder.nickname_att.setTextColor(Color.BLACK);
            holder.nickname_att.setShadowLayer(20, 0, 0, Color.WHITE);
            holder.nickname_att.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
            holder.nickname_att.setPadding(0, 10, 0, 0);

            // The holder is stored as the tag so that a recycled convertView can skip the view
            // lookups.
            row.setTag(holder);
        } else {
            row = convertView;
            holder = (GridHolder) row.getTag();
        }


        // getCount is the list size, so with an empty list no position is ever requested and this
        // guard is not reached.
        if (ListAmici.size() > 0) {


            // A withdrawal wins over any score string. The in-progress marker is shown as it is,
            // and any other value gets a suffix, e.g. "12" becomes "12 punti".
            if(ListAmici.get(position).getRitirato().equals("vero")){
                holder.punt_sfid.setText("SI E' RITIRATO");
            }
            else if(ListAmici.get(position).getPuntiSfidante().equals("sfida in corso . . .")){
                holder.punt_sfid.setText("sfida in corso . . .");
            }
            else{
                holder.punt_sfid.setText(ListAmici.get(position).getPuntiSfidante() + " punti");
            }
            holder.nickname_att.setText(ListAmici.get(position).getNome());

            // Loads the opponent's picture as a 150x150 circle, with the URL as the cache key. The
            // user drawable shows until it loads or if it fails. The first progress bar is hidden
            // with GONE on success and with INVISIBLE (still taking space) on error.
            Picasso.get()
                    .load(ListAmici.get(position).getUrl())
                    .placeholder(R.drawable.user)
                    .error(R.drawable.user)
                    .centerCrop()
                    .stableKey(ListAmici.get(position).getUrl())
                    .resize(150, 150)
                    .noFade()
                    .transform(new CircleTransform())
                    .into(holder.link_img_att, new Home.ImageLoadedCallback(holder.progressBar1) {
                        @Override public void onSuccess() {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                        @Override public void onError(Exception e) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        }
                    });


            // The right side shows the logged-in user from Home's static fields, the same on every
            // row.
            holder.nickname_vit.setText(Home.nickname);

            // "TUO TURNO" is shown as it is; any other value is the user's score and gets " punti"
            // appended.
            if(ListAmici.get(position).getPuntiSfidato().equals("TUO TURNO")){
                holder.punt_vit.setText("TUO TURNO");

            }
            else {
                holder.punt_vit.setText(ListAmici.get(position).getPuntiSfidato() + " punti");
            }
            Picasso.get()
                    .load(Home.link_image)
                    .placeholder(R.drawable.user)
                    .error(R.drawable.user)
                    .centerCrop()
                    .stableKey(Home.link_image)
                    .resize(150, 150)
                    .noFade()
                    .transform(new CircleTransform())
                    .into(holder.link_img_vit, new Home.ImageLoadedCallback(holder.progressBar2) {
                        @Override public void onSuccess() {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                        @Override public void onError(Exception e) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
        }

        // A new listener is set on each bind so that the captured position matches the item now
        // shown in this possibly recycled row.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // It is the user's turn and the opponent has not withdrawn: the dialog held in
                // Dati.myAlertDialog is dismissed and MainActivity opens in the "difesa" role. The
                // intent carries the starting word and both ids needed to play this challenge.
                if(ListAmici.get(position).getPuntiSfidato().equals("TUO TURNO") && !ListAmici.get(position).getRitirato().equals("vero")){

                    Dati.myAlertDialog.dismiss();
                    Intent main = new Intent(context, MainActivity.class);
                    main.putExtra("parola_iniziale", ListAmici.get(position).getParola_iniziale());
                    main.putExtra("ruolo", "difesa");
                    main.putExtra("id_sfidante",ListAmici.get(position).getId());
                    main.putExtra("id_code",ListAmici.get(position).getIdCode());
                    context.startActivity(main);


                }
                else if(ListAmici.get(position).getPuntiSfidante().equals("sfida in corso . . .") && !ListAmici.get(position).getRitirato().equals("vero") && !ListAmici.get(position).getPuntiSfidato().equals("TUO TURNO")){


                    // The opponent is still playing and the user has nothing to do yet, so the
                    // click gives only a message and no navigation.
                    Toast.makeText(context, "Attendi che il tuo avversario termini la sfida", Toast.LENGTH_SHORT).show();



                }
                else if(ListAmici.get(position).getRitirato().equals("vero")){
                    // Withdrawn challenges open the result dialog whatever the score strings hold.
                    // If it was also the user's turn, punteggio then records 0 for the user.
                    punteggio("Il tuo avversario ha abbandonato la sfida.\n\n",position);
                }
                else {
                    // Both sides have played, e.g. nickname "ann" with score "7" gives "ann hai
                    // totalizzato 7 punti." followed by two newlines.
                    String messaggio = Home.nickname + " hai totalizzato " + ListAmici.get(position).getPuntiSfidato() + " punti.\n\n";

                    punteggio(messaggio,position);


                }
            }
        });
        return row;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Caches one row's views; the constructor resolves all eight ids once per inflated row.
     */
    private class GridHolder {
        public ImageView link_img_vit;
        public ImageView link_img_att;
        public TextView nickname_vit;
        public TextView nickname_att;
        public ProgressBar progressBar1;
        public ProgressBar progressBar2;

        public TextView punt_sfid;
        public TextView punt_vit;

        public GridHolder(View view) {
            link_img_vit = view.findViewById(R.id.link_img2);
            link_img_att = view.findViewById(R.id.link_img);
            nickname_vit = view.findViewById(R.id.nickname2);
            nickname_att = view.findViewById(R.id.nickname);
            progressBar1 = view.findViewById(R.id.progressBar1);
            progressBar2 = view.findViewById(R.id.progressBar2);

            punt_vit = view.findViewById(R.id.punti2);
            punt_sfid = view.findViewById(R.id.punti);

        }

    }

    /**
     * Shows a result dialog for the challenge at position, with the option to close it or delete
     * the record. From the row click handler it is reached when the opponent withdrew, or when
     * neither "TUO TURNO" nor "sfida in corso . . ." applies.
     */
    public void punteggio(String messaggio, final int position) {

        LayoutInflater inflater = LayoutInflater.from(context);
        final View alertLayout = inflater.inflate(R.layout.alert_sfide, null);

        // The opponent withdrew while it was the user's turn: the user's score in the
        // received-challenge node is set to "0". The write is not awaited before the dialog is
        // built.
        if(ListAmici.get(position).getPuntiSfidato().equals("TUO TURNO") && ListAmici.get(position).getRitirato().equals("vero")){
            Map<String, Object> childUpdates = new HashMap<>();
            mDatabase = FirebaseDatabase.getInstance().getReference();
            childUpdates.put("punteggio_vittima", "0");
            mDatabase.child("utenti").child(Home.id_profile).child("sfide_subite").child(ListAmici.get(position).getId()).child(ListAmici.get(position).getIdCode()).updateChildren(childUpdates);
        }
        // The image is chosen by comparing the scores as integers, e.g. user 15 vs opponent 9
        // shows winner, 9 vs 15 shows lose, and 12 vs 12 shows pareggio. Withdrawn challenges keep
        // the layout's default image.
        if(!ListAmici.get(position).getRitirato().equals("vero")){

            if(Integer.parseInt(ListAmici.get(position).getPuntiSfidato())>Integer.parseInt(ListAmici.get(position).getPuntiSfidante())){
                ((ImageView) alertLayout.findViewById(R.id.dialog_imageview)).setImageResource(R.drawable.winner);
            }
            else if(Integer.parseInt(ListAmici.get(position).getPuntiSfidato())<Integer.parseInt(ListAmici.get(position).getPuntiSfidante())){
                ((ImageView) alertLayout.findViewById(R.id.dialog_imageview)).setImageResource(R.drawable.lose);
            }
            else{
                ((ImageView) alertLayout.findViewById(R.id.dialog_imageview)).setImageResource(R.drawable.pareggio);
            }


        }

        // The dialog repeats the row layout: same view ids, same styling, and the opponent on the
        // left with the user on the right.
        final TextView nick_vit = alertLayout.findViewById(R.id.nickname2);
        final TextView nick_att = alertLayout.findViewById(R.id.nickname);
        nick_vit.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
        nick_att.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
        final ImageView prof_img2 = alertLayout.findViewById(R.id.link_img2);
        final ImageView prof_img1 = alertLayout.findViewById(R.id.link_img);

        final ProgressBar progressBar1 = alertLayout.findViewById(R.id.progressBar1);
        final ProgressBar progressBar2 = alertLayout.findViewById(R.id.progressBar2);

        final TextView punt_att = alertLayout.findViewById(R.id.punti);
        final TextView punt_vit = alertLayout.findViewById(R.id.punti2);
        punt_att.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
        punt_vit.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);

        punt_att.setTypeface(null, Typeface.BOLD);
        punt_att.setTextColor(Color.BLACK);
        punt_att.setShadowLayer(20, 0, 0, Color.WHITE);
        punt_att.setPadding(0, 10, 0, 0);

        punt_vit.setTypeface(null, Typeface.BOLD);
        punt_vit.setTextColor(Color.BLACK);
        punt_vit.setShadowLayer(20, 0, 0, Color.WHITE);
        punt_vit.setPadding(0, 10, 0, 0);

        nick_vit.setTypeface(null, Typeface.BOLD);
        nick_vit.setTextColor(Color.BLACK);
        nick_vit.setShadowLayer(20, 0, 0, Color.WHITE);
        nick_vit.setPadding(0, 10, 0, 0);

        nick_att.setTypeface(null, Typeface.BOLD);
        nick_att.setTextColor(Color.BLACK);
        nick_att.setShadowLayer(20, 0, 0, Color.WHITE);
        nick_att.setPadding(0, 10, 0, 0);

        nick_vit.setText(Home.nickname);

        if(ListAmici.get(position).getPuntiSfidato().equals("TUO TURNO")){
            punt_vit.setText("TUO TURNO");
        }
        else {
            punt_vit.setText(ListAmici.get(position).getPuntiSfidato() + " punti");
        }
        // The user's picture goes in the right slot, with the same progress-bar handling as the
        // list rows.
        Picasso.get()
                .load(Home.link_image)
                .placeholder(R.drawable.user)
                .error(R.drawable.user)
                .centerCrop()
                .stableKey(Home.link_image)
                .resize(150, 150)
                .noFade()
                .transform(new CircleTransform())
                .into(prof_img2, new Home.ImageLoadedCallback(progressBar2) {
                    @Override public void onSuccess() {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                    @Override public void onError(Exception e) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                });

        // Unlike the row, no in-progress marker is checked here; the click handler sends that
        // state to a toast instead of this dialog.
        if(ListAmici.get(position).getRitirato().equals("vero")){
            punt_att.setText("SI E' RITIRATO");
        }
        else{
            punt_att.setText(ListAmici.get(position).getPuntiSfidante() + " punti");
        }

        nick_att.setText(ListAmici.get(position).getNome());
        Picasso.get()
                .load(ListAmici.get(position).getUrl())
                .placeholder(R.drawable.user)
                .error(R.drawable.user)
                .centerCrop()
                .stableKey(ListAmici.get(position).getUrl())
                .resize(150, 150)
                .noFade()
                .transform(new CircleTransform())
                .into(prof_img1, new Home.ImageLoadedCallback(progressBar1) {
                    @Override public void onSuccess() {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                    @Override public void onError(Exception e) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                });


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("MATCH CHAIN");
        // Not cancelable, so back or a tap outside cannot close it; only CHIUDI or ELIMINA
        // RISULTATO does.
        builder.setCancelable(false)
                .setNegativeButton("CHIUDI",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();
                            }
                        })
                .setPositiveButton("ELIMINA RISULTATO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // The result dialog closes at once, before the delete below has
                                // finished.
                                dialog.cancel();

                                mDatabase = FirebaseDatabase.getInstance().getReference();

                                // Deletes this challenge result. Only after the server confirms is
                                // the outer dialog dismissed and the activity recreated to reload
                                // the list; a failed delete leaves both. This cast requires context to be an Activity.
                                mDatabase.child("utenti").child(Home.id_profile).child("sfide_subite").child(ListAmici.get(position).getId()).child(ListAmici.get(position).getIdCode())
                                        .removeValue()
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    Dati.myAlertDialog.dismiss();
                                                    ((Activity)(context)).recreate();
                                                }
                                            }
                                        });
                            }
                        })
                .setView(alertLayout);


        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // getButton returns the buttons only after the dialog is shown, so the 11 sp sizing has to
        // come after show().
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_SP,11);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_SP,11);


    }

    /**
     * A Picasso Callback that only keeps a progress bar for subclasses to act on; its own success
     * and error hooks do nothing.
     */
    static class ImageLoadedCallback implements Callback {
        ProgressBar progressBar;

        public  ImageLoadedCallback(ProgressBar progBar){
            progressBar = progBar;
        }

        @Override public void onSuccess() {
        }
        @Override public void onError(Exception e) {
        }
    }

}
