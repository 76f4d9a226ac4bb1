/*
 * Shows the user's friends as rows with a round avatar and a bold name, and turns a tap on a row
 * into a challenge. On a tap it sends a push message to the friend and closes the dialog held in
 * Dati. It then writes a challenge record under the friend's sfide_subite node and, only after
 * that write succeeds, a mirrored record under the user's sfide_lanciate node. Once the second
 * write succeeds it opens MainActivity in the "attacco" role. The message fields, the database
 * reference, the challenge id and the short name are instance fields shared by every row and
 * overwritten on each tap, while the user's own id, nickname and image come from Home's static
 * fields.
 */
package gartarix.olmelli.matchchain;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AmiciAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, to build the Volley queue and to start MainActivity.
     */
    private Context context;
    /**
     * Held by reference: getCount, getItem and every click handler index straight into this list.
     */
    private ArrayList<TaggableFriends> ListAmici;




    /**
     * Overwritten by each sendFCMPush call and read inside its asynchronous callbacks.
     */
    String token = "",msg="",title="",id_profilo_amico = "";

    private DatabaseReference mDatabase;
    int count;

    /**
     * Set on each tap and used as the key of both database records, so the two sides of one
     * challenge share the same id.
     */
    String unique_id;
    /**
     * Short display name built on tap, such as "Foo B.", written to the user's record and passed
     * to MainActivity.
     */
    String nome_cognome_point;

    /**
     * Holds whichever view the latest getView call built or reused; that view is the one returned.
     */
    View row = null;
    AmiciAdapter adapter = this;


    public AmiciAdapter(Context c, ArrayList<TaggableFriends> list){
        this.context = c;
        this.ListAmici = list;

    }


    @Override
    public int getCount() {
        return ListAmici.size();
    }

    @Override
    public Object getItem(int position) {
        return ListAmici.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply its position.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final GridHolder holder;


        // A new row gets its holder and the nickname styling only once, because a recycled row
        // keeps both.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.item_amici, viewGroup, false);
            holder = new GridHolder(row);
            holder.link_img = row.findViewById(R.id.link_img);
            holder.nickname = row.findViewById(R.id.nickname);


            holder.nickname.setTypeface(null, Typeface.BOLD);
            holder.nickname.setTextColor(Color.BLACK);
            holder.nickname.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

            // A white shadow with radius 20 around the black text keeps the name readable over any
            // background.
            holder.nickname.setShadowLayer(20, 0, 0, Color.WHITE);

            holder.nickname.setPadding(0,10,0,0);




            // Storing the holder as the tag lets a recycled row skip the view lookups.
            row.setTag(holder);



        } else {
            // A recycled row shows its spinner again, because the previous image load hid it.
            row = view;
            holder = (GridHolder) row.getTag();
            holder.progressBar = row.findViewById(R.id.progressBar1);
            holder.progressBar.setVisibility(View.VISIBLE);
        }


        final TaggableFriends classObj = this.ListAmici.get(position);



        Log.i("Amici Adp", classObj.getPicture() + " Position: " + position);
        holder.nickname.setText(classObj.getName());
        // The picture URL is also the stable cache key, and the image is cropped to 150x150 and
        // then made round. A failed load shows the user drawable, and the callback hides the
        // spinner: GONE on success, INVISIBLE on error so it keeps its space.
        Picasso.get()
                .load(classObj.getPicture())
                .placeholder(R.drawable.user)
                .error(R.drawable.user)
                .centerCrop()
                .stableKey(classObj.getPicture())
                .resize(150, 150)
                .noFade()
                .transform(new CircleTransform())
                .into(holder.link_img, new Home.ImageLoadedCallback(holder.progressBar) {
                    @Override
                    public void onSuccess() {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                    @Override
                    public void onError(Exception e) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                    }
                });


        // Each bind replaces the row's listener, so the click always acts on the position
        // currently shown.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                  // The push is started on its own, and its outcome does not gate the database
                  // writes below.
                  sendFCMPush(position);


                // The name is split on single spaces: "Foo Bar" gives "Foo B.", "Foo" gives "Foo",
                // and "Foo  Bar" with two spaces gives an empty second part and so "Foo".
                final String[] nome_cognome_sfidato = ListAmici.get(position).getName().split(" ");
                String nome_sfidato, cognome_sfidato;
                nome_sfidato = nome_cognome_sfidato[0];
                if (nome_cognome_sfidato.length > 1 && !nome_cognome_sfidato[1].isEmpty()) {
                    cognome_sfidato = nome_cognome_sfidato[1];
                    String primaLettera = cognome_sfidato.substring(0, 1);
                    nome_cognome_point = nome_sfidato + " " + primaLettera + ".";
                } else {
                    // single-word name: no surname initial to append
                    nome_cognome_point = nome_sfidato;
                }


                // Dati.myAlertDialog must be non-null here, or the tap ends in a
                // NullPointerException before anything is written.
                Dati.myAlertDialog.dismiss();


                mDatabase = FirebaseDatabase.getInstance().getReference();


                Map<String, Object> lanciate_data = new HashMap<>();

                lanciate_data.put("id_sfidante", Home.id_profile);
                lanciate_data.put("nome_sfidante", Home.nickname);
                lanciate_data.put("img_sfidante", Home.link_image);

                // inserisco lo stesso codice nei 2 nodi
                SimpleDateFormat sdf = new SimpleDateFormat("yyyMMddHHmmssSS");

                // The id is "n" followed by the current year, month, day, hour, minute, second and
                // millisecond digits.
                unique_id = "n"  + sdf.format(new Date());
                // Writes to utenti/<friendId>/sfide_subite/<ownId>/<unique_id>; updateChildren
                // merges these keys into that node. Without a failure listener, a failed write
                // simply ends the chain.
                mDatabase.child("utenti").child(ListAmici.get(position).getId()).child("sfide_subite").child(Home.id_profile).child(unique_id).updateChildren(lanciate_data).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                        Map<String, Object> lancianti_data = new HashMap<>();

                        lancianti_data.put("id_vittima", ListAmici.get(position).getId());
                        lancianti_data.put("nome_vittima", nome_cognome_point);
                        lancianti_data.put("img_vittima", ListAmici.get(position).getPicture());


                        // Mirror record at utenti/<ownId>/sfide_lanciate/<friendId>/<unique_id>,
                        // written only after the friend's record succeeds.
                        mDatabase.child("utenti").child(Home.id_profile).child("sfide_lanciate").child(ListAmici.get(position).getId()).child(unique_id).updateChildren(lancianti_data).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {

                                // Reached only after both writes succeed; the id_code extra
                                // carries the same id used in both records.
                                Intent i = new Intent(context, MainActivity.class);
                                i.putExtra("nome_sfidato", nome_cognome_point);
                                i.putExtra("id_sfidato", ListAmici.get(position).getId());
                                i.putExtra("img_sfidato", ListAmici.get(position).getPicture());
                                i.putExtra("ruolo", "attacco");
                                i.putExtra("id_code", unique_id);

                                context.startActivity(i);


                            }
                        });
                    }
                });


            }
        });
        return row;
    }

    @Override
    public int getItemViewType(int position) {

        return super.getItemViewType(position);
    }





    /**
     * Caches the three row views so that rebinding does not search the layout again.
     */
    private class GridHolder {
        public ImageView link_img;
        public TextView nickname;
        public ProgressBar progressBar;


        public GridHolder(View v) {
            link_img = v.findViewById(R.id.link_img);
            nickname = v.findViewById(R.id.nickname);
            progressBar = v.findViewById(R.id.progressBar1);
        }



    }


    /**
     * Reads the friend's node once and, when it holds a non-empty tkn value, POSTs a JSON body
     * {to, data:{title, body, url:"sfida"}} to the FCM HTTP endpoint. When there is no tkn child
     * the token is reset to "", and a cancelled read does nothing.
     */
    private void sendFCMPush(final int posizione) {
        msg = "Hai appena ricevuto una sfida da parte di " + Home.nickname+"\n\nEntra nell'App ed accetta la sfida ! ! !\n\nInizierete entrambi il match con la stessa parola.";


        title = "Match Chain : sei stato sfidato";
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabase.child("utenti").child(ListAmici.get(posizione).getId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.hasChild("tkn")) {

                    token = dataSnapshot.child("tkn").getValue().toString();
                    if (!token.equals("")) {

                        // Each push gets its own queue, which both response callbacks stop once
                        // the single request finishes.
                        RequestQueue queue = Volley.newRequestQueue(context);
                        JSONObject json = new JSONObject();


                        try {
                            json.put("to", token);
                            JSONObject notification = new JSONObject();
                            notification.put("title", title);
                            notification.put("body", msg);
                            notification.put("url", "sfida");

                            // The content goes under "data", not "notification", so the receiving
                            // app's message handler decides how to show it.
                            json.put("data", notification);
                            String URL = "https://fcm.googleapis.com/fcm/send";
                            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, URL, json, new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.d("MUR", "onResponse: ");
                                    queue.stop(); // one push a queue: its threads end with it
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.d("MUR", "onError: " + error.networkResponse);
                                    queue.stop();
                                }
                            }) {
                                // Volley takes the request headers from this override rather than
                                // from the JSON body.
                                @Override
                                public Map<String, String> getHeaders() {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("content-type", "application/json");
                                    params.put("authorization", "key=YOUR_FCM_SERVER_KEY");
                                    return params;
                                }
                            };
                            queue.add(jsObjRequest);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    token = "";
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


}
