/*
 * Starts Dati's get_user_data once the token write for an already signed-in user succeeds.
 */
package gartarix.olmelli.matchchain;

import com.google.android.gms.tasks.OnSuccessListener;

class UserDataListener implements OnSuccessListener<Void> {

    Dati dati;

    UserDataListener (Dati dati){
        this.dati = dati;
    }

    @Override
    public void onSuccess(Void aVoid) {
        this.dati.get_user_data();
    }
}
