/*
 * Completion callback for the Firebase sign-in that Dati starts with a Facebook credential. It
 * brings the database online, subscribes to the "all" topic and writes the messaging token under
 * utenti/<id>. Once that write succeeds, it has Dati load the user data.
 */
package gartarix.olmelli.matchchain;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

class SignInListener implements OnCompleteListener<AuthResult> {

    Dati dati;

    SignInListener(Dati dati) {
        this.dati = dati;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        Log.i("FIREBASE", "appena loggato signInAnonymously:onComplete:" + task.isSuccessful());
        dati.mDatabase = FirebaseDatabase.getInstance().getReference();
        FirebaseDatabase.getInstance().goOnline();

        FirebaseMessaging.getInstance().subscribeToTopic("all")
                .addOnCompleteListener(new SubscribeListener(this));
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(token -> {
                    // In this lambda, this is the SignInListener; UserDataAfterTokenListener uses
                    // it to reach Dati once the token is stored.
                    if (token != null) {
                        System.out.println("Token ricevuto");
                        Map<String, Object> posizion = new HashMap<String, Object>();
                        posizion.put("tkn", token);
                        dati.mDatabase.child("utenti").child(Home.id_profile).updateChildren(posizion).addOnSuccessListener(new UserDataAfterTokenListener(this));
                    }
                });
        // Failure is checked only after the requests above are issued: the exception is logged and
        // the activity backs out.
        if (!task.isSuccessful()) {
            Log.i("FIREBASE", "signInAnonymously", task.getException());
            dati.onBackPressed();
        }
    }
}
