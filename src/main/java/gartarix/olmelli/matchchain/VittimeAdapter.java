/*
 * Shows a list of challenges, one row per Vittima entry. Each row pairs the signed-in user's
 * nickname, avatar and score, taken from static fields of Home, with the opponent's name, avatar
 * and score. getView inflates a row or recycles one, fills it, and attaches a click listener that
 * opens one of two dialogs depending on the row's state. While the opponent's score is still "SUO
 * TURNO" it opens a wait-or-delete prompt; otherwise it opens punteggio's result dialog. Both
 * dialogs can delete the challenge at utenti/<Home.id_profile>/sfide_lanciate/<id>/<idCode> in the
 * Firebase Realtime Database and then dismiss Dati.myAlertDialog.
 */
package gartarix.olmelli.matchchain;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class VittimeAdapter extends BaseAdapter {

    /**
     * Picasso callback type that only stores a progress bar; its own onSuccess and onError do
     * nothing.
     */
    class ImageLoadedCallback implements Callback {
        ProgressBar progressBar;

        public  ImageLoadedCallback(ProgressBar progBar){
            progressBar = progBar;
        }
        @Override
        public void onSuccess() {

        }
        @Override
        public void onError(Exception e) {

        }
    }
    private Context context;
    /**
     * The caller's list is kept by reference, so getCount and getView always read its current
     * contents.
     */
    private ArrayList<Vittima> ListAmici;
    VittimeAdapter adapter;
    String id_profilo_amico="";
    /**
     * Holds the row most recently produced by getView; each call reassigns it before filling and
     * returning it.
     */
    View row=null;
    int count;
    /**
     * Set to the database root reference only when one of the delete buttons is pressed.
     */
    private DatabaseReference mDatabase;
    public VittimeAdapter(Context context,ArrayList<Vittima> listAmici) {
        this.context = context;
        this.adapter = this;
        this.ListAmici = listAmici;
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
        // The position doubles as the id, so an id follows its slot in the list, not a particular
        // challenge.
        return i;
    }


    /**
     * Caches a row's child views so a recycled row skips findViewById; it is stored in the row's
     * tag. The two progress bars are looked up only in this constructor.
     */
    private class GridHolder
    {
        public ImageView link_img_vit,link_img_att;
        public TextView nickname_vit;
        public TextView punt_sfid,punt_vit;
        public TextView nickname_att;
        public ProgressBar progressBar1;
        public ProgressBar progressBar2;

        public GridHolder(View v) {

            link_img_vit = v.findViewById(R.id.link_img2);
            link_img_att = v.findViewById(R.id.link_img);
            nickname_vit = v.findViewById(R.id.nickname2);
            nickname_att = v.findViewById(R.id.nickname);
            progressBar1 = v.findViewById(R.id.progressBar1);
            progressBar2 = v.findViewById(R.id.progressBar2);
            punt_vit = v.findViewById(R.id.punti2);
            punt_sfid = v.findViewById(R.id.punti);

        }
    }


    /**
     * A fresh row gets its text styling once, at inflation time. A recycled row (convertView
     * non-null) keeps that styling and gets its holder back from the tag. On every call the texts,
     * images and click listener are set again for the current position.
     */
    @Override
    public View getView( final int position, View convertView, ViewGroup parent) {

        GridHolder holder = null;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the AdapterView adds the returned row itself; parent
            // is passed only so the layout params resolve.
            row = inflater.inflate(R.layout.item_sfide, parent, false);
            holder = new GridHolder(row);

            holder.punt_sfid = row.findViewById(R.id.punti);
            holder.link_img_att = row.findViewById(R.id.link_img);
            holder.nickname_att = row.findViewById(R.id.nickname);

            holder.link_img_vit = row.findViewById(R.id.link_img2);
            holder.nickname_vit = row.findViewById(R.id.nickname2);
            holder.punt_vit = row.findViewById(R.id.punti2);

            holder.punt_sfid.setTypeface(null, Typeface.BOLD);
            holder.punt_sfid.setTextColor(Color.BLACK);
            holder.punt_sfid.setShadowLayer(20, 0, 0, Color.WHITE);
            holder.punt_sfid.setPadding(0,10,0,0);
            holder.punt_sfid.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

            holder.punt_vit.setTypeface(null, Typeface.BOLD);
            holder.punt_vit.setTextColor(Color.BLACK);
            holder.punt_vit.setShadowLayer(20, 0, 0, Color.WHITE);

            holder.punt_sfid.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

            holder.nickname_vit.setTypeface(null, Typeface.BOLD);
            holder.nickname_vit.setTextColor(Color.BLACK);
            holder.nickname_vit.setShadowLayer(20, 0, 0, Color.WHITE);
            holder.nickname_vit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            holder.nickname_vit.setPadding(0,10,0,0);

            holder.nickname_att.setTypeface(null, Typeface.BOLD);
            holder.nickname_att.setTextColor(Color.BLACK);
            holder.nickname_att.setShadowLayer(20, 0, 0, Color.WHITE);
            holder.nickname_att.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            holder.nickname_att.setPadding(0,10,0,0);


            // Storing the holder in the tag is what lets the else branch get it back from a
            // recycled row.
            row.setTag(holder);

        } else {
            row=convertView;
            holder = (GridHolder)row.getTag();

        }


        // The user's own side comes from Home's static fields, so it is the same on every row.
        if (ListAmici.size()>0) {
            holder.punt_sfid.setText(ListAmici.get(position).getPunti_sfidante()+" punti");
            holder.nickname_att.setText(Home.nickname);
            // Loads the user's avatar at 150x150 with a centre crop, made circular by
            // CircleTransform, with the user drawable shown while loading and on error.
            // progressBar1 is hidden only in onSuccess, so it stays visible if the load fails.
            Picasso.get().load(Home.link_image).placeholder(R.drawable.user).error(R.drawable.user)
                    .centerCrop()
                    .resize(150,150)
                    .noFade().transform(new CircleTransform()).into(holder.link_img_att,
                    new Home.ImageLoadedCallback(holder.progressBar1) {
                        @Override
                        public void onSuccess() {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
        }

        // The opponent's score text is picked in order. A "vero" retired flag wins and shows "SI
        // E' RITIRATO". Otherwise a score such as "12" becomes "12 punti", and the marker "SUO
        // TURNO" is shown as it is.
        if(ListAmici.get(position).getRitirato().equals("vero")){
            holder.punt_vit.setText("SI E' RITIRATO");
         }else
        if(!ListAmici.get(position).getPunti_vittima().equals("SUO TURNO")){
        holder.punt_vit.setText(ListAmici.get(position).getPunti_vittima()+" punti");}
        else{
            holder.punt_vit.setText(ListAmici.get(position).getPunti_vittima());
        }

        holder.nickname_vit.setText(ListAmici.get(position).getNome());
        Picasso.get().load(ListAmici.get(position).getUrl()).placeholder(R.drawable.user).error(R.drawable.user)
                .centerCrop()
                .resize(150,150) .noFade().transform(new CircleTransform())
                .into(holder.link_img_vit, new Home.ImageLoadedCallback(holder.progressBar2) {
                    @Override
                    public void onSuccess() {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });




        // The listener is replaced on every getView call, so a recycled row acts on the position
        // it currently shows. There are three cases: the opponent has not played yet, the opponent
        // has retired, or both scores are present.
        row .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The opponent has not played and has not retired, so the user may only wait or
                // delete the challenge.
                if(ListAmici.get(position).getPunti_vittima().equals("SUO TURNO") && !ListAmici.get(position).getRitirato().equals("vero") ){

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Il tuo avversario deve ancora giocare il suo turno, attendi o elimina la sfida");
                    builder.setCancelable(true);
                    builder.setPositiveButton("ATTENDO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {dialog.cancel();}
                    }).setNegativeButton("ELIMINA LA SFIDA", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.cancel();
                            // The removal is not awaited here; Dati.myAlertDialog is dismissed
                            // straight away, unlike in punteggio, which waits for the removal task
                            // to complete.
                            mDatabase = FirebaseDatabase.getInstance().getReference();
                            mDatabase.child("utenti").child(Home.id_profile).child("sfide_lanciate").child(ListAmici.get(position).getId()).child(ListAmici.get(position).getIdCode()).removeValue();
                            Dati.myAlertDialog.dismiss();

                        }
                    });


                    AlertDialog Alert = builder.create();
                    Alert.show(); // apre la finestra di dialogo
                    // getButton returns the buttons only after show(), so resizing them has to
                    // come after it.
                    Alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    Alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);

                }else
                    if(ListAmici.get(position).getRitirato().equals("vero")){

                    // For a retired opponent, punteggio skips the score comparison and sets no
                    // win, lose or draw image.
                    punteggio("Il tuo avversario ha abandonato la sfida.\n\n", position);

                }else {

                    // For a score of 12 the text reads "<nickname> hai totalizzato 12 punti."
                    // followed by a blank line.
                    String messaggio = Home.nickname + " hai totalizzato " + ListAmici.get(position).getPunti_sfidante() + " punti.\n\n";
                    punteggio(messaggio, position);
                }



            }
        });

         return row;
    }


    /**
     * Defers to BaseAdapter, which reports a single view type, so every row is recycled as the
     * same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    /**
     * Builds the result dialog for one row from the alert_sfide layout. It picks an outcome image,
     * fills both sides the same way getView does, and offers close or delete. Unless the opponent
     * retired, both scores must parse as integers; the click listener only calls this when the
     * opponent's score is not "SUO TURNO".
     */
    public void punteggio(String messaggio,int position) {
        // Inflated with no parent because the AlertDialog supplies the container through setView.
        View ViewDia = LayoutInflater.from(context).inflate(R.layout.alert_sfide, null);
        if(!ListAmici.get(position).getRitirato().equals("vero")) {
            // Compares the user's score with the opponent's. For example, 15 vs 9 shows
            // winner_vit, 9 vs 15 shows lose, and 9 vs 9 shows pareggio. Text that is not numeric
            // makes Integer.parseInt throw NumberFormatException.
            if (Integer.parseInt(ListAmici.get(position).getPunti_sfidante()) > Integer.parseInt(ListAmici.get(position).getPunti_vittima())) {
                ImageView imageView = ViewDia.findViewById(R.id.dialog_imageview);
                imageView.setImageResource(R.drawable.winner_vit);
            } else if (Integer.parseInt(ListAmici.get(position).getPunti_sfidante()) < Integer.parseInt(ListAmici.get(position).getPunti_vittima())) {
                ImageView imageView = ViewDia.findViewById(R.id.dialog_imageview);
                imageView.setImageResource(R.drawable.lose);
            } else {
                ImageView imageView = ViewDia.findViewById(R.id.dialog_imageview);
                imageView.setImageResource(R.drawable.pareggio);

            }
        }

        TextView vittima = ViewDia.findViewById(R.id.nickname2);
        TextView sfidante = ViewDia.findViewById(R.id.nickname);

        ImageView vittima_img = ViewDia.findViewById(R.id.link_img2);
        ImageView sfidante_img = ViewDia.findViewById(R.id.link_img);

        ProgressBar progressBar1 = ViewDia.findViewById(R.id.progressBar1);
        ProgressBar progressBar2= ViewDia.findViewById(R.id.progressBar2);

        TextView punt = ViewDia.findViewById(R.id.punti);
        TextView punt2 = ViewDia.findViewById(R.id.punti2);

        punt.setTypeface(null, Typeface.BOLD);
        punt.setTextColor(Color.BLACK);
        punt.setShadowLayer(20, 0, 0, Color.WHITE);
        punt.setPadding(0,10,0,0);

        punt2.setTypeface(null, Typeface.BOLD);
        punt2.setTextColor(Color.BLACK);
        punt2.setShadowLayer(20, 0, 0, Color.WHITE);
        punt2.setPadding(0,10,0,0);


        vittima.setTypeface(null, Typeface.BOLD);
        vittima.setTextColor(Color.BLACK);
        vittima.setShadowLayer(20, 0, 0, Color.WHITE);
        vittima.setPadding(0,10,0,0);

        sfidante.setTypeface(null, Typeface.BOLD);
        sfidante.setTextColor(Color.BLACK);
        sfidante.setShadowLayer(20, 0, 0, Color.WHITE);
        sfidante.setPadding(0,10,0,0);
        punt.setText(ListAmici.get(position).getPunti_sfidante()+" punti");

        sfidante.setText(Home.nickname);
        // stableKey makes Picasso cache the image under the URL itself.
        Picasso.get().load(Home.link_image).placeholder(R.drawable.user).error(R.drawable.user).centerCrop()
                .stableKey(Home.link_image)
                .resize(150,150)
                .noFade().transform(new CircleTransform()).into(sfidante_img, new Home.ImageLoadedCallback(progressBar1) {
            @Override
            public void onSuccess() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        if(ListAmici.get(position).getRitirato().equals("vero")){
            punt2.setText("SI E' RITIRATO");
        }else
        if(!ListAmici.get(position).getPunti_vittima().equals("SUO TURNO")){
            punt2.setText(ListAmici.get(position).getPunti_vittima()+" punti");}
        else{
            punt2.setText(ListAmici.get(position).getPunti_vittima());
        }
        vittima.setText(ListAmici.get(position).getNome());
        Picasso.get().load(ListAmici.get(position).getUrl()).placeholder(R.drawable.user).error(R.drawable.user)
                .centerCrop()
                .stableKey(ListAmici.get(position).getUrl())
                .resize(150,150)
                .noFade().transform(new CircleTransform()).into(vittima_img, new Home.ImageLoadedCallback(progressBar2) {
            @Override
            public void onSuccess() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("MATCH CHAIN");
        // Not cancelable, so only the two buttons close this dialog.
        builder.setCancelable(false) .setNegativeButton("CHIUDI", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).setPositiveButton("ELIMINA RISULTATO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

                mDatabase = FirebaseDatabase.getInstance().getReference();
                // Dati.myAlertDialog is dismissed in onComplete, which runs once the removal task
                // ends, whether it succeeded or failed.
                mDatabase.child("utenti").child(Home.id_profile).child("sfide_lanciate").child(ListAmici.get(position).getId()).child(ListAmici.get(position).getIdCode()).removeValue()
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                Dati.myAlertDialog.dismiss();
                            }
                        });
            }
        })
        .setView(ViewDia);

        AlertDialog dialog = builder.create();
        dialog.show(); // apre la finestra di dialogo
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);



    }


}
