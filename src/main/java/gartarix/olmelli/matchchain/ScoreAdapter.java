/*
 * Feeds a ListView-style widget from a list of Punteggio entries, one item_score row per entry.
 * getView inflates and styles a row only when no recycled view is offered. It caches the row's
 * child views in a GridHolder stored as the view tag. Then it binds name, level, position and
 * points text. Last, it loads the avatar URL through Picasso, cropped to a circle. Each row's
 * progress bar tracks its image load: it is hidden on success and made invisible on failure.
 */
package gartarix.olmelli.matchchain;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ScoreAdapter extends BaseAdapter {
    private Context context;
    int count;
    int PICASSO_DISK_CACHE_SIZE=750000000;
    private ArrayList<Punteggio> ListPunteggi;
    View row = null;
    ScoreAdapter adapter=this;
    /**
     * Keeps the caller's list by reference. Later changes to that list appear only after
     * notifyDataSetChanged is called.
     */
    public ScoreAdapter(Context context,  ArrayList<Punteggio> punteggio_lista) {
        super();
        this.context = context;
        this.ListPunteggi = punteggio_lista;
    }
    @Override
    public int getCount() {
        return ListPunteggi.size(); }
    @Override
    public Object getItem(int position) {
        return ListPunteggi.get(position); }
    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs shift whenever entries are inserted or removed.
        return position; }
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridHolder holder = null;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = vi.inflate(R.layout.item_score, parent, false);
            holder = new GridHolder(row);
            holder.link_img = row.findViewById(R.id.link_img);
            holder.nickname = row.findViewById(R.id.nickname);
            holder.posizione = row.findViewById(R.id.posizione);
            holder.punti = row.findViewById(R.id.punti);
            holder.livello = row.findViewById(R.id.livello);
            // Styling (bold black text, white 20px glow, 10px top padding) is applied only at
            // inflation. Recycled rows keep it, so binding need not repeat it.
            holder.nickname.setTypeface(null, Typeface.BOLD);
            holder.nickname.setTextColor(Color.BLACK);
            holder.nickname.setShadowLayer(20, 0, 0, Color.WHITE);
            holder.nickname.setPadding(0, 10, 0, 0);
            holder.posizione.setTypeface(null, Typeface.BOLD);
            holder.posizione.setTextColor(Color.BLACK);
            holder.posizione.setShadowLayer(20, 0, 0, Color.WHITE);
            holder.posizione.setPadding(0, 10, 0, 0);
            holder.punti.setTypeface(null, Typeface.BOLD);
            holder.punti.setTextColor(Color.BLACK);
            holder.punti.setShadowLayer(20, 0, 0, Color.WHITE);
            holder.punti.setPadding(0, 10, 0, 0);
            holder.livello.setTypeface(null, Typeface.BOLD);
            holder.livello.setTextColor(Color.BLACK);
            holder.livello.setShadowLayer(20, 0, 0, Color.WHITE);
            holder.livello.setPadding(0, 10, 0, 0);
            row.setTag(holder);
        } else {
            row = convertView;
            holder = (GridHolder) row.getTag();
            // An earlier load may have hidden this recycled row's spinner, so it is shown again
            // before the new request starts.
            holder.progressBar = row.findViewById(R.id.progressBar1);
            holder.progressBar.setVisibility(View.VISIBLE);
        }
        holder.nickname.setText(ListPunteggi.get(position).getNome());
        // Example: an entry with livello "3" and punti "120" shows "Livello :3" and "120 punti".
        // Name and position are shown as given.
        holder.livello.setText("Livello :"+ ListPunteggi.get(position).getLivello());
        holder.posizione.setText(ListPunteggi.get(position).getPosizione());
        holder.punti.setText(ListPunteggi.get(position).getPunti() + " punti");
        final String finalUrl = ListPunteggi.get(position).getUrl();
        try {
            // Cancels any request still pending on this ImageView from its previous position, so
            // an old image cannot land in the reused row.
            Picasso.get().cancelRequest(holder.link_img);
            // The image is center-cropped to 150x150, clipped by CircleTransform and cached under
            // its URL. The user drawable shows while loading and on failure. The callback hides
            // the spinner with GONE on success, and with INVISIBLE on error so it keeps its space.
            Picasso.get().load(finalUrl).placeholder(R.drawable.user).error(R.drawable.user).centerCrop().resize(150, 150).noFade().transform(new CircleTransform()).stableKey(ListPunteggi.get(position).getUrl()).into(holder.link_img, new Home.ImageLoadedCallback(holder.progressBar) {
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
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            holder.link_img.setImageResource(R.drawable.user);      }
        return row;
    }

    /**
     * Per-row view cache set as the row's tag; its constructor resolves all six child views once.
     */
    private class GridHolder {
        public ImageView link_img;
        public TextView nickname;
        public TextView punti;
        public TextView posizione;
        public TextView livello;
        public ProgressBar progressBar;
        public GridHolder(View view) {
            link_img = view.findViewById(R.id.link_img);
            nickname = view.findViewById(R.id.nickname);
            posizione = view.findViewById(R.id.posizione);
            punti = view.findViewById(R.id.punti);
            livello = view.findViewById(R.id.livello);
            progressBar = view.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Holds a progress bar reference for subclasses to act on; both hooks are empty here.
     */
    static class ImageLoadedCallback implements Callback {
        ProgressBar progressBar;

        public ImageLoadedCallback(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }
        @Override
        public void onSuccess() {
        }
        @Override
        public void onError(Exception e) {
        }
    }
}
